/*
 * Drives the Today home-screen widget, whose views come from ViewHelper. A static SparseArray
 * remembers, for each widget id, which tab (PAST or FUTURE) is shown, stored as the enum's name.
 * handleAction records a tab change and redraws that widget, or only redraws it on the refresh
 * action. The map lives only in memory, so after the process ends getTab falls back to FUTURE.
 */
package com.ixvoria.goodjob.widget.today;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.RemoteViews;

import app.ui.ViewHelper;

import app.widget2.BaseWidgetProvider;

public class TodayWidgetProvider extends BaseWidgetProvider {
    /**
     * Values are the strings "PAST" or "FUTURE"; getTab depends on them matching WidgetTab names
     * exactly.
     */
    public static final SparseArray modes = new SparseArray();

    public enum WidgetTab {PAST, FUTURE}

    /** The tab stored for the widget in modes; FUTURE until one is chosen. */
    public static WidgetTab getTab(int appWidgetId) {
        Object mode = modes.get(appWidgetId);
        // valueOf would throw on any other string, but handleAction only ever stores the two enum
        // names.
        return mode == null ? WidgetTab.FUTURE : WidgetTab.valueOf(mode.toString());
    }

    @Override
    public final RemoteViews buildRemoteViews(Context context, int i) {
        return ViewHelper.buildTodayRemoteViews(context, i);
    }

    @Override
    public final ComponentName getComponentName(Context context) {
        return new ComponentName(context, TodayWidgetProvider.class);
    }

    @Override
    public final boolean handleAction(Context context, Intent intent, String str) {
        int intExtra;
        if (str.equals("FUTURE")) {
            intExtra = intent.getIntExtra("appWidgetId", 0);
            // 0 is the invalid widget id and also the default for a missing extra, so such intents
            // are not handled.
            if (intExtra != 0) {
                modes.put(intExtra, "FUTURE");
                refreshWidget(context, intExtra);
                return true;
            }
        } else if (str.equals("PAST")) {
            intExtra = intent.getIntExtra("appWidgetId", 0);
            if (intExtra != 0) {
                modes.put(intExtra, "PAST");
                refreshWidget(context, intExtra);
                return true;
            }
        } else if (str.equals("com.ixvoria.goodjob.widget.WidgetsActionHandler.REFRESH_WIDGET")) {
            intExtra = intent.getIntExtra("appWidgetId", 0);
            if (intExtra != 0) {
                refreshWidget(context, intExtra);
                return true;
            }
        }
        // Reached for an unrecognized action, or for a recognized one without a usable widget id.
        return false;
    }
}
