/*
 * Compares items in one of two ways chosen by mode, with extra carrying what that way needs. Mode
 * 0 orders calendars by account name, then account type, then display name, each lowercased in the
 * Locale held in extra. Any other mode orders material buttons using the toggle group held in
 * extra.
 */
package calendar;

import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Comparator;
import java.util.Locale;

final public class ItemComparator implements Comparator
{
   /**
    * 0 selects the calendar ordering; every other value selects the button ordering.
    */
   public final int mode;
   
   public final Object extra;
   
   public ItemComparator(int mode, Object extra)
   {
      this.mode = mode;
      this.extra = extra;
   }
   
   @SuppressWarnings("unchecked")
   @Override
   final public int compare(Object object1, Object object2)
   {
      switch(mode)
      {
         // accounts
         case 0:
         {
            Locale locale = (Locale) extra;

            CalendarInfo loadable1 = (CalendarInfo) object1;
            CalendarInfo loadable2 = (CalendarInfo) object2;
            
            // Lowercasing with the given locale makes the order ignore case; compareTo then orders
            // by UTF-16 code units, not by language-aware collation.
            String accountName1 = loadable1.accountName.toLowerCase(locale);
            String accountName2 = loadable2.accountName.toLowerCase(locale);
            
            if (accountName1.equals(accountName2))
            {
               String accountType1 = loadable1.accountType.toLowerCase(locale);
               String accountType2 = loadable2.accountType.toLowerCase(locale);
               
               if (accountType1.equals(accountType2))
               {
                  String displayName1 = loadable1.displayName.toLowerCase(locale);
                  String displayName2 = loadable2.displayName.toLowerCase(locale);
                  
                  return displayName1.compareTo(displayName2);
               }
               else return accountType1.compareTo(accountType2);
            }
            else return accountName1.compareTo(accountName2);
         }
         
         
         /*
          * Orders toggle buttons by checked state, then by pressed state, then
          * by their position in the group.
          */
         default:
         {
            ViewGroup toggleButton = (MaterialButtonToggleGroup) extra;
            
            MaterialButton b2 = (MaterialButton) object1;
            MaterialButton b3 = (MaterialButton) object2;
            
            // Boolean ordering puts false before true, so unchecked buttons sort ahead of checked
            // ones, and unpressed ahead of pressed.
            int comp = Boolean.valueOf(b2.isChecked()).compareTo(b3.isChecked());
            if (comp == 0)
            {
               comp = Boolean.valueOf(b2.isPressed()).compareTo(b3.isPressed());
               // indexOfChild gives -1 for a button not in the group, which sorts it first.
               if (comp == 0) comp = Integer.compare(toggleButton.indexOfChild(b2), toggleButton.indexOfChild(b3));
               
               return comp;
            }
            else return comp;
         }
      }
   }
}
