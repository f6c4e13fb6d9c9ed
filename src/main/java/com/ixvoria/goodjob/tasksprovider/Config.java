/*
 * Persists task-provider settings in a multi-process SharedPreferences file: busy calendar ids as
 * a comma-separated string, a default calendar id as a long, and work hours as JSON produced by
 * WorkHours. Getters fill in missing values. Busy ids and the default calendar fall back to
 * findDefaultCalendar, which queries the Android calendar provider in tiers through getFirst and
 * stores what it finds. Unreadable work hours fall back to WorkHours defaults. Both calendar
 * lookups return null without calendar permission.
 */
package com.ixvoria.goodjob.tasksprovider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.text.TextUtils;

import com.bi.perms.Perms;
import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;

import org.json.JSONObject;

public class Config {
   public static final String PREF_FILE_NAME = "com.ixvoria.tasksprovider";

   static final String BUSY_CALENDAR_IDS = "busy_calendar_ids";
   static final String DEFAULT_CALENDAR_ID = "default_calendar_id";
   static final String WORK_HOURS = "work_hours";
   static final long INVALID_ID = -1;
   /**
    * MODE_MULTI_PROCESS makes the platform reload the file when another process has written it, so
    * settings written here can be read by other processes that open the same file.
    */
   static SharedPreferences getPrefs(Context cxt) {
      return cxt.getSharedPreferences(PREF_FILE_NAME, Context.MODE_MULTI_PROCESS);
   }

   /**
    * Joins ids with commas, e.g. {3, 7} gives "3,7". Null gives null and an empty array gives the
    * empty string, so calendarIdsFromString can tell "never set" from "set to none".
    */
   public static String calendarIdsToString(long... calendarIds) {
      if (calendarIds == null)
         return null;
      if (calendarIds.length <= 0)
         return "";
      StringBuilder sb = new StringBuilder(calendarIds.length * 10);
      for (int i = 0; i < calendarIds.length; i++) {
         if (i > 0)
            sb.append(',');
         sb.append(calendarIds[i]);
      }
      return sb.toString();
   }

   /**
    * Inverse of calendarIdsToString: null stays null and the empty string gives an empty array.
    * Any token that is not a long, such as the empty middle token of "3,,7", makes the whole
    * result null, which callers treat as unset.
    */
   public static long[] calendarIdsFromString(String calendarIds) {
      if (calendarIds == null)
         return null;
      if (TextUtils.isEmpty(calendarIds))
         return new long[0];
      String[] strs = calendarIds.split(",");
      long[] ids = new long[strs.length];
      for (int i = 0; i < strs.length; i++)
         try {
            ids[i] = Long.parseLong(strs[i]);
         } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return null;
         }
      return ids;
   }

	   /**
	    * Commits synchronously and only then raises TasksProvider.sPendingOrdering, so the flag is
	    * set after the new ids are stored.
	    */
	   public static void setBusyCalendarIds(Context cxt, long... ids) {
		   Editor ed = getPrefs(cxt).edit();
		   ed.putString(BUSY_CALENDAR_IDS, calendarIdsToString(ids));
		   ed.commit();
		   TasksProvider.sPendingOrdering = true;
	   }

   /**
    * Linear search; a null array counts as no busy calendars.
    */
   public static boolean calendarIsBusy(long[] busyCalendarIds, long calendarId) {
      if (busyCalendarIds != null)
         for (long busyId : busyCalendarIds)
            if (calendarId == busyId)
               return true;
      return false;
   }

   /**
    * A null parse result means the key is absent or its stored text is unreadable.
    */
   public static long[] getBusyCalendarIds(Context cxt) {
      long[] ids = calendarIdsFromString(getPrefs(cxt).getString(
            BUSY_CALENDAR_IDS, null));
      // The fallback stores either the found calendar or an empty array (also when calendar
      // permission is missing). The empty array is saved as "", which reads back as an empty array
      // and not null, so the provider query does not repeat once something is stored.
      if (ids == null) {
         synchronized (Config.class) {
            Long cid = findDefaultCalendar(cxt);
            if (cid != null)
               ids = new long[] { cid };
            else
               ids = new long[0];
            setBusyCalendarIds(cxt, ids);
         }
      }
      return ids;
   }

   /**
    * Returns the _ID of the first matching calendar row, or null when the cursor is null or has no
    * rows; the cursor is closed before returning.
    */
   private static Long getFirst(ContentResolver cr, String where, String[] vals) {
      Uri uri = Calendars.CONTENT_URI;
      uri.buildUpon().appendQueryParameter("limit", "1");
      Cursor cur = cr.query(uri, new String[] { Calendars._ID }, where, vals,
            null);
      Long id = null;
      if (cur != null) {
         if (cur.moveToNext())
            id = cur.getLong(0);
         cur.close();
      }
      return id;
   }

   /**
    * Tries filters in order of preference and returns the first hit: Exchange accounts, then
    * Google accounts, each with contributor access or better, visible and syncing events; then any
    * visible, syncing calendar with that access; then any visible one; finally any with
    * contributor access. Selection args follow placeholder order: account type, visible, sync
    * events.
    */
   public static Long findDefaultCalendar(Context cxt) {
	   if(!Perms.areCalendarGranted(cxt))
		   return null;
	  ContentResolver cr = cxt.getContentResolver();
      String where_orig = Calendars.CALENDAR_ACCESS_LEVEL
            + " >= "
            + Calendars.CAL_ACCESS_CONTRIBUTOR
            + " AND "
            + Calendars.VISIBLE + " = ?";

      String where = where_orig + " AND " + Calendars.SYNC_EVENTS + " = ?";
      String[] arrArgs = { "com.android.exchange", "1", "1" };
      Long id = getFirst(cr, Calendars.ACCOUNT_TYPE + " = ? AND " + where,
            arrArgs);
      if (id != null)
         return id;

      arrArgs[0] = "com.google";
      where = where_orig + " AND " + Calendars.SYNC_EVENTS + " = ?";
      id = getFirst(cr, Calendars.ACCOUNT_TYPE + " = ? AND " + where, arrArgs);
      if (id != null)
         return id;

      arrArgs = new String[] { "1", "1" };
      id = getFirst(cr, where, arrArgs);
      if (id != null)
         return id;

      arrArgs = new String[] { "1" };
      id = getFirst(cr, where_orig, arrArgs);
      if (id != null)
         return id;

      return getFirst(cr, Calendars.CALENDAR_ACCESS_LEVEL + " >= "
            + Calendars.CAL_ACCESS_CONTRIBUTOR, null);

   }

   /**
    * INVALID_ID marks an unset value. A found calendar is persisted so later calls skip the query,
    * while a miss leaves the key unset and the search runs again on the next call.
    */
   public static Long getDefaultCalendar(Context cxt) {
	   if(!Perms.areCalendarGranted(cxt))
		   return null;
      SharedPreferences prefs = getPrefs(cxt);
      Long id = prefs.getLong(DEFAULT_CALENDAR_ID, INVALID_ID);
      if (id == INVALID_ID) {
         id = findDefaultCalendar(cxt);
         if (id != null)
        	 setDefaultCalendar(cxt, id);
      }
      return id;
   }

   /**
    * Null removes the key, which getDefaultCalendar then reads as INVALID_ID.
    */
   public static void setDefaultCalendar(Context cxt, Long id) {
      Editor ed = getPrefs(cxt).edit();
      if (id == null)
         ed.remove(DEFAULT_CALENDAR_ID);
      else
         ed.putLong(DEFAULT_CALENDAR_ID, id);
      ed.commit();
   }

   /**
    * Validation runs first and rounds the slots of wh in place to 15-minute bounds, so the stored
    * JSON holds the rounded values. On any error nothing is written and that error is returned.
    */
   public static WorkHours.Err setWorkHours(Context cxt, WorkHours wh) {
      Editor ed = getPrefs(cxt).edit();
      WorkHours.Err ans = wh.validate();
      if (ans != WorkHours.Err.NONE)
         return ans;
      JSONObject jobj = wh.exportToJson();
      if (jobj == null)
         return WorkHours.Err.INTERNAL;
      ed.putString(WORK_HOURS, jobj.toString());
      ed.commit();
      return WorkHours.Err.NONE;
   }

   /**
    * Returns stored hours only if they parse, import and validate. A missing key, a JSON error, a
    * failed import or a validation error all yield a fresh default schedule.
    */
   public static WorkHours getWorkHours(Context cxt) {
      SharedPreferences prefs = getPrefs(cxt);
      try {
         String s = prefs.getString(WORK_HOURS, null);
         if (s != null) {
            JSONObject jobj = new JSONObject(s);
            WorkHours wh = new WorkHours();
            if (wh.importFromJson(jobj))
               if (wh.validate() == WorkHours.Err.NONE)
                  return wh;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return new WorkHours().initDefault();
   }
}
