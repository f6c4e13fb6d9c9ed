/*
 * Describes one provider calendar with its owner account and colors, and answers primary, sync and
 * visibility questions by querying the Calendars table for its row id. Primary and visible answers
 * are cached in nullable Boolean fields after the first query, while the sync flag is queried on
 * every call. Visibility combines the provider value with a per-calendar preference that
 * setVisible writes.
 */
package calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

final public class CalendarInfo extends AccountInfo
{
   /**
    * Null means not yet loaded; setVisible also sets it directly.
    */
   public Boolean visibleCache;
   
   public Boolean primaryCache;
   
   public final String ownerAccount;
   
   public int displayColor;
   
   public int originalColor;
   
   public CalendarInfo(int rowId, String accountName, 
      String accountType, String name, String displayName, 
      int color, int accessLevel, String ownerAccount)
   {
      super(rowId, accountName, accountType, name, displayName, accessLevel);
      this.ownerAccount = ownerAccount;

      // The OR forces full alpha, so 0x3366CC becomes 0xFF3366CC; both colors start equal.
      this.originalColor = color | 0xff000000;
      this.displayColor = color | 0xff000000;
   }


   public final boolean isPrimary(Context mContext)
   {
      if (primaryCache == null)
      {
         // Set to false before the query so a null cursor or missing row caches false, and the
         // provider is not asked again.
         primaryCache = Boolean.FALSE;
         
         ContentResolver contentResolver = mContext.getContentResolver();
         
         String[] projection = new String[] 
         { 
            CalendarContract.Calendars.IS_PRIMARY
         };

         Cursor cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, projection, CalendarContract.Calendars._ID + " = ?", new String[] { Long.toString(rowId) }, null);
         if (cursor != null)
         {
            if (cursor.moveToFirst())
               primaryCache = cursor.getInt(0) != 0;
            
            cursor.close();
         }
      }
      
      return primaryCache.booleanValue();
   }
   
   
   /** Determines if events in the calendar are synced to the device. */
   public final boolean isSyncEvents(Context mContext)
   {
      // No cache here: each call queries the provider, and a null cursor or missing row gives
      // false.
      ContentResolver contentResolver = mContext.getContentResolver();
      String[] projection = new String[] 
      { 
         CalendarContract.Calendars.SYNC_EVENTS
      };

      Cursor cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, projection, CalendarContract.Calendars._ID + " = ?", new String[] { Long.toString(rowId) }, null);
      if (cursor != null)
      {
         if (cursor.moveToFirst())
         {
            int syncEvents = cursor.getInt(0);
            cursor.close();
            return syncEvents != 0;
         }
         
         cursor.close();
      }

      return false;
   }


   /** The calendar's visibility, overridden by a stored user preference. */
   public final boolean isVisible(Context context)
   {
      if (visibleCache == null)
      {
         // The provider value defaults to true, then a stored preference keyed by
         // "CalendarVisibility_" plus account name and display name overrides it when present; the
         // result is cached.
         visibleCache = Boolean.TRUE;
         
         ContentResolver contentResolver = context.getContentResolver();
         
         String[] projection = new String[] 
         { 
            CalendarContract.Calendars.VISIBLE
         };

         Cursor cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, projection, CalendarContract.Calendars._ID + " = ?", new String[] { Long.toString(rowId) }, null);
         if (cursor != null)
         {
            if (cursor.moveToFirst())
               visibleCache = cursor.getInt(0) != 0;
            
            cursor.close();
         }
         
         SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
         visibleCache = sharedPreferences.getBoolean("CalendarVisibility_" + accountName + displayName, 
            visibleCache.booleanValue());
      }
      
      return visibleCache.booleanValue();
   }
   
   
   public final void setVisible(Context context, boolean visible)
   {
   	// The cache is updated first so isVisible returns the new value at once, then the preference
   	// is stored with apply, which writes in the background.
   	visibleCache = visible;
   	
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putBoolean("CalendarVisibility_" + accountName + displayName, visible);
      editor.apply();
   }


   @Override
   public String toString()
   {
      return "CalendarInfo : " + super.toString() + "\n" + "  mOwnerAccount : " + ownerAccount + "\n" + "  mDisplayColor : " + displayColor;
   }
}
