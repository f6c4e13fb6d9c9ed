/*
 * Builds a guest entry from a name and an address, given directly or taken from an RFC 822 token,
 * and fills in a readable label. When the name is just the address, it searches the loaded
 * contacts for one listing that exact address and uses that contact's name.
 */
package calendar;

import android.content.Context;
import android.text.TextUtils;
import android.text.util.Rfc822Token;

import app.agenda.ContactsLoader;
import app.pool.FragmentRegistry;

import java.util.ArrayList;
import java.util.Iterator;

public final class Attendee
{
   public final String displayName;
   public final String email;
   public final int status;
   public final int relationship;
   public final int type;
   
   public String label;
   
   public Attendee(Context context, String name, String address, int status, int relationship, int type)
   {
      // After these two steps neither field is null: a missing name takes the address, or
      // "unknown" if both are missing, and a missing address takes the name.
      if (name == null)
         name = (address != null) ? address : "unknown";
      
      if (address == null) address = name;
      
      this.displayName = name;
      this.email = address;
      this.status = status;
      this.relationship = relationship;
      this.type = type;

      // look up a contact that owns this address to get a readable label
      if (name.equalsIgnoreCase(address))
      {
         FragmentRegistry.getInstance(context);
         ContactsLoader loader = ContactsLoader.instance;
         CalendarInfo2 match = null;
         Iterator iterator = loader.loadEntries(context).iterator();
         while (match == null && iterator.hasNext())
         {
            CalendarInfo2 contact = (CalendarInfo2) iterator.next();
            ArrayList emails = contact.entries;
            for (int i = 0; i < emails.size(); i++)
            {
               // This match is case-sensitive, unlike the name check above; the first contact
               // found ends the outer loop as well.
               if (TextUtils.equals((String) emails.get(i), address))
               {
                  match = contact;
                  break;
               }
            }
         }
         
         if (match != null) label = match.name;
      }
      
      if (label == null)
         label = (!name.equals("")) ? name : email;
   }
   
   
   public Attendee(Context context, Rfc822Token token)
   {
      this(context, token.getName(), token.getAddress(), 0, 0, 0);
   }
}
