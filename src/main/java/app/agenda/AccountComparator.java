/*
 * Orders AccountEntry objects so the best calendar for an account comes first when sorting. Each
 * step turns a boolean or number into an int, compares right against left, and returns at the
 * first difference. Later and costlier checks, such as counting events, run only for entries that
 * tie on every earlier one.
 */
package app.agenda;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;

import app.util.AppUtils;
import calendar.CalendarInfo;

import java.util.Comparator;
import java.util.List;

/**
 * Sorts best-first: each criterion compares right to left, so true or larger values come earlier.
 * Ties fall through in this order: auto-sync, sync events, higher access level, primary, account type
 * in accountTypes, visible, more events.
 */
public final class AccountComparator implements Comparator {
    /**
     * Used by every CalendarInfo query and by the event count in compare.
     */
    public final Context context;
    /**
     * Account type strings; entries whose account type is in this list win ties over those whose
     * type is not.
     */
    public final List accountTypes;

    public AccountComparator(Context context, List accountTypes) {
        this.context = context;
        this.accountTypes = accountTypes;
    }

    public final int compare(Object left, Object right) {
        AccountEntry leftEntry = (AccountEntry) left;
        AccountEntry rightEntry = (AccountEntry) right;
        Account leftAccount = leftEntry.account;
        CalendarInfo leftCalendar = leftEntry.info;

        // Reads each account's auto-sync setting for the calendar provider authority; an account
        // with it on sorts first.
        int leftSyncAuto = ContentResolver.getSyncAutomatically(leftAccount, "com.android.calendar") ? 1 : 0;
        int rightSyncAuto = ContentResolver.getSyncAutomatically(rightEntry.account, "com.android.calendar") ? 1 : 0;
        int autoSyncResult = Integer.compare(rightSyncAuto, leftSyncAuto);
        if (autoSyncResult != 0) {
            return autoSyncResult;
        }

        int leftSyncBit = leftCalendar.isSyncEvents(context) ? 1 : 0;
        int rightSyncBit = rightEntry.info.isSyncEvents(context) ? 1 : 0;
        int syncEventsResult = Integer.compare(rightSyncBit, leftSyncBit);
        if (syncEventsResult != 0) {
            return syncEventsResult;
        }

        // Example: access levels 700 on the left and 200 on the right give Integer.compare(200,
        // 700) = 1, so the right entry, the one with the lower level, sorts after the left.
        int leftOrder = leftCalendar.accessLevel;
        int rightOrder = rightEntry.info.accessLevel;
        int sortOrderResult = Integer.compare(rightOrder, leftOrder);
        if (sortOrderResult != 0) {
            return sortOrderResult;
        }

        int leftPrimary = leftCalendar.isPrimary(context) ? 1 : 0;
        int rightPrimary = rightEntry.info.isPrimary(context) ? 1 : 0;
        int primaryResult = Integer.compare(rightPrimary, leftPrimary);
        if (primaryResult != 0) {
            return primaryResult;
        }

        boolean leftIsManaged = accountTypes.contains(leftEntry.account.type);
        boolean rightIsManaged = accountTypes.contains(rightEntry.account.type);
        int typeMatchResult = Integer.compare(rightIsManaged ? 1 : 0, leftIsManaged ? 1 : 0);
        if (typeMatchResult != 0) {
            return typeMatchResult;
        }

        int leftVisible = leftCalendar.isVisible(context) ? 1 : 0;
        int rightVisible = rightEntry.info.isVisible(context) ? 1 : 0;
        int visibilityResult = Integer.compare(rightVisible, leftVisible);
        if (visibilityResult != 0) {
            return visibilityResult;
        }

        // Counted last because it queries events; the entry with more events sorts first, and
        // equal counts return 0.
        int leftEventCount = AppUtils.countEvents(context, leftCalendar);
        int rightEventCount = AppUtils.countEvents(context, rightEntry.info);
        return Integer.compare(rightEventCount, leftEventCount);
    }
}
