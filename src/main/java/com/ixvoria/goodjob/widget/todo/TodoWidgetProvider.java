/*
 * Drives the to-do home-screen widget: its views come from ViewHelper.buildTodoRemoteViews, and
 * the only action it handles is the refresh broadcast, which redraws the widget named in the
 * appWidgetId extra.
 */
package com.ixvoria.goodjob.widget.todo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.ui.ViewHelper;

import app.widget2.BaseWidgetProvider;

public class TodoWidgetProvider extends BaseWidgetProvider {
    public static final int initMarker;

    static {
        initMarker = 0;
    }

    @Override
    public final RemoteViews buildRemoteViews(Context context, int i) {
        return ViewHelper.buildTodoRemoteViews(context, i);
    }

    @Override
    public final ComponentName getComponentName(Context context) {
        return new ComponentName(context, TodoWidgetProvider.class);
    }

    @Override
    public final boolean handleAction(Context context, Intent intent, String str) {
        if (str.equals("com.ixvoria.goodjob.widget.WidgetsActionHandler.REFRESH_WIDGET")) {
            int intExtra = intent.getIntExtra("appWidgetId", 0);
            // A missing extra defaults to 0, the invalid widget id, so the action is then reported
            // as not handled.
            if (intExtra != 0) {
                refreshWidget(context, intExtra);
                return true;
            }
        }
        return false;
    }
}
