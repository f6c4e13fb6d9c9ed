/*
 * Holds one calendar's metadata and colors on top of EventList, with visibility read from the
 * calendar provider and overridden by a per-calendar shared preference. The first isVisible call
 * queries the provider's VISIBLE column, lets any saved preference win and caches the result in
 * mIsVisible. setVisible updates both the cache and the preference. isSynched queries SYNC_EVENTS
 * on every call. sortByAccountAndCalendar orders a list by account name, then account type, then
 * display name, ignoring case.
 */
package com.ixvoria.goodjob.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

public class CalendarInfo extends EventList {
  private final String  mOwnerAccount;

  private final int     mColor;

  private final int     mDisplayColor;

  private final int     mDisplayColorEdit;

  /**
   * Boxed so that null means not yet loaded; it is filled by the first read or by setVisible.
   */
  private Boolean       mIsVisible;

  public int getColor() {
    return mColor;
  }

  public int getDisplayColor() {
    return mDisplayColor;
  }

  public int getDisplayColorEdit() {
    return mDisplayColorEdit;
  }

  public String getOwnerAccount() {
    return mOwnerAccount;
  }

  CalendarInfo(int id, String displayName, String accountName, String accountType, String name, int color, String timeZone, String ownerAccount) {
    super(id, displayName, accountName, accountType, name, timeZone);
    mOwnerAccount = ownerAccount;
    mColor = color;
    // Alpha is forced opaque: color 0x3366CC gives 0xFF3366CC. The edit color applies the same
    // mask to an already opaque value, so it always equals mDisplayColor.
    mDisplayColor = 0xFF000000 | mColor;
    mDisplayColorEdit = 0xFF000000 | mDisplayColor;
  }

  public boolean isVisible(Context context) {

    boolean result;

    if (mIsVisible == null) {
      result = readIsVisible(context);
    } else {
      result = mIsVisible;
    }
    return result;
  }

  public void setVisible(Context context, boolean visible) {
    mIsVisible = visible;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(getCalendarPrefName(), visible);
    // commit writes the preference synchronously before returning.
    editor.commit();
  }

  private boolean readIsVisible(Context context) {
    // Defaults to visible when the query returns no cursor or no row.
    mIsVisible = true;

    Cursor calendarCursor;

    ContentResolver cr = context.getContentResolver();
    String[] calendarsProjection = new String[] {
      CalendarContract.Calendars.VISIBLE
    };
    String[] calendarsSelectionArgs = new String[] {
      Long.toString(getId())
    };
    calendarCursor = cr.query(CalendarContract.Calendars.CONTENT_URI, calendarsProjection, "_id = ?", calendarsSelectionArgs, null);
    if (calendarCursor != null) {
      if (calendarCursor.moveToFirst()) {
        mIsVisible = calendarCursor.getInt(0) != 0;
      }
      calendarCursor.close();
    }
    // Get the preferences
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // A stored preference overrides the provider value; without one, the provider value (or true)
    // is kept.
    mIsVisible = prefs.getBoolean(getCalendarPrefName(), mIsVisible);
    return mIsVisible;
  }

  public boolean isSynched(Context context) {
    boolean result = false;

    Cursor calendarCursor;

    ContentResolver cr = context.getContentResolver();
    String[] calendarsProjection = new String[] {
      CalendarContract.Calendars.SYNC_EVENTS
    };
    String[] calendarsSelectionArgs = new String[] {
      Long.toString(getId())
    };
    // Not cached: every call queries the provider, and no row gives false.
    calendarCursor = cr.query(CalendarContract.Calendars.CONTENT_URI, calendarsProjection, "_id = ?", calendarsSelectionArgs, null);
    if (calendarCursor != null) {
      if (calendarCursor.moveToFirst()) {
        result = calendarCursor.getInt(0) != 0;
      }
      calendarCursor.close();
    }
    return result;
  }

  private String getCalendarPrefName() {
    // The key joins account name and display name: account "Work" and calendar "Team" give
    // "CalendarVisibility_WorkTeam".
    return "CalendarVisibility_" + getAccountName() + getDisplayName();
  }

  @Override
  public String toString() {
    String s = "CalendarInfo : " + super.toString();
    s += "\n  mOwnerAccount : " + mOwnerAccount;
    s += "\n  mDisplayColor : " + mDisplayColor;
    return s;
  }

  public static void sortByAccountAndCalendar(Vector<CalendarInfo> calendarList) {
    // Names are lower-cased with the default locale. Each later key is compared only when the
    // earlier ones are equal, and calendars matching on all three compare as equal;
    // Collections.sort is stable, so such calendars keep their order.
    final Locale locale = Locale.getDefault();
    Collections.sort(calendarList, new Comparator<CalendarInfo>() {
      @Override
      public int compare(CalendarInfo o1, CalendarInfo o2) {
        String a1 = o1.getAccountName().toLowerCase(locale);
        String a2 = o2.getAccountName().toLowerCase(locale);
        if (a1.equals(a2)) {
          a1 = o1.getAccountType().toLowerCase(locale);
          a2 = o2.getAccountType().toLowerCase(locale);
          if (a1.equals(a2)) {
            a1 = o1.getDisplayName().toLowerCase(locale);
            a2 = o2.getDisplayName().toLowerCase(locale);
            return a1.compareTo(a2);
          } else {
            return a1.compareTo(a2);
          }
        } else {
          return a1.compareTo(a2);
        }
      }
    });
  }
}
