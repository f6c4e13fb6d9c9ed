/*
 * Lets the user pick one device calendar from the CalendarContract provider in a single-choice
 * dialog, and finds a default calendar when none is given. selectCalendar lists each calendar's id
 * and name, preselects the given or default id, and reports the chosen id to a Listener.
 * getDefaultCalendar tries a fixed series of queries, narrowest first, each resolved by getFirst
 * to the first matching _ID.
 */
package com.ixvoria.lib.calendarselect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.util.Log;

import java.util.ArrayList;

public class CalendarSelect {
    static final String TAG = "GJCalendarSelect";

    public static interface Listener {
        void onSelectCalendar(Long calendarId);
    }

    /**
     * Returns the _ID of the first row matching where and selectionArgs. Returns null when the
     * query yields no cursor or no rows, and closes any returned cursor in every case.
     */
    private static Long getFirst(ContentResolver contentResolver, String where, String[] selectionArgs) {
        Uri uri = Calendars.CONTENT_URI;
        uri.buildUpon().appendQueryParameter("limit", "1");
        Cursor cursor = contentResolver.query(uri, new String[] {Calendars._ID}, where, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Kept so the click handler can dismiss the dialog; each selectCalendar call replaces it.
     */
    private AlertDialog alert;
    
    public void selectCalendar(Activity activity, String title, Long calendarId, final Listener listener) {
        Cursor cursor = activity.getContentResolver().query(Calendars.CONTENT_URI, new String[] {Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME, Calendars.ACCOUNT_NAME}, null, null, null);
        final ArrayList<CharSequence> names = new ArrayList<CharSequence>();
        final ArrayList<Long> ids = new ArrayList<Long>();
        int index = 0;
        int defaultIndex = -1;
        
        // The default is looked up before the loop so each row can be matched against it.
        if (calendarId == null) {
            calendarId = getDefaultCalendar(activity);
        }
        
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            String displayName = cursor.getString(1);
            String accountName = cursor.getString(2);
            // A calendar with no display name is listed under its account name.
            if (displayName == null) displayName = accountName;
            names.add(displayName);
            ids.add(Long.valueOf(id));
            
            // names and ids share indexes, so a match here becomes the dialog's preselected item.
            // With no match, defaultIndex stays -1 and no item is checked.
            if (calendarId != null && id == calendarId) {
                defaultIndex = index;
            }
            
            index++;
        }
        cursor.close();
        
        // With no calendars, no dialog is shown and the listener is never called.
        if (ids.isEmpty()) {
            Log.i(TAG, "no calendar available");
            return;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        
        builder.setSingleChoiceItems(names.toArray(new CharSequence[names.size()]), defaultIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onSelectCalendar(ids.get(which));
                }
                // alert is assigned before show, so it is already set when any item is clicked.
                alert.dismiss();
            }
        });
        
        alert = builder.create();
        alert.show();
    }
    
    @Deprecated
    public static Long getDefaultCalendar(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        
        // The two placeholders take the visible and sync-events values. That is why the calls
        // below pass "1", "1" after any account type.
        String orClause = 
                Calendars.VISIBLE + " = ?" +
                " AND " + Calendars.SYNC_EVENTS + " = ?";
        Long calendarId;
        
        // Try Exchange
        String exchangeCalendarSelection =
                Calendars.ACCOUNT_TYPE + " = ?" +
                " AND " + orClause;
        calendarId = getFirst(contentResolver, exchangeCalendarSelection, new String[] {"com.android.exchange", "1", "1"});
        if (calendarId != null) return calendarId;

        // Try Google
        String googleCalendarSelection =
                Calendars.ACCOUNT_TYPE + " = ?" +
                " AND " + orClause;
        calendarId = getFirst(contentResolver, googleCalendarSelection, new String[] {"com.google", "1", "1"});
        if (calendarId != null) return calendarId;

        // Try any in-synced
        calendarId = getFirst(contentResolver, orClause, new String[] {"1", "1"});
        if (calendarId != null) return calendarId;

        // Try any visible
        calendarId = getFirst(contentResolver, Calendars.VISIBLE + " = ?", new String[] {"1"});
        if (calendarId != null) return calendarId;

        // Any calendar
        return getFirst(contentResolver, null, null);
    }
    
    public static void dumpAllCalendars(Context context) {
        // Requests every column and writes the cursor to the log through DatabaseUtils.dumpCursor.
        Cursor cursor = context.getContentResolver().query(Calendars.CONTENT_URI, new String[] {"*"}, null, null, null);
        while (cursor.moveToNext()) {
            DatabaseUtils.dumpCursor(cursor);
        }
        cursor.close();
    }
}
