/*
 * Runs a long-lived service that watches calendar and task content so that the widgets can be
 * refreshed. Its state is static: one worker HandlerThread with its Handler, reused by every later
 * instance in the same process, and two content observers. onCreate goes foreground on API 26 and
 * later and starts the worker if none exists. onStartCommand registers each observer only while
 * calendar permissions are granted and that observer is not yet registered. onDestroy unregisters
 * both and clears them so the next start registers fresh ones; the worker thread is left running.
 */
package com.ixvoria.goodjob.widget;

import android.app.Notification;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.provider.CalendarContract;

import app.tasks.TasksContract;

import app.widget2.ListUtils;

import app.permission.PermissionUtil;

public class WidgetsUpdateService extends Service {
    public static WidgetsContentObserver calendarObserver;
    public static WidgetsContentObserver eventObserver;
    public static Handler workerHandler;
    public static HandlerThread workerThread;

    @Override
    public final IBinder onBind(Intent intent) {
        // The service cannot be bound; it is used only through start commands.
        return null;
    }

    @Override
    public final void onCreate() {
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 a started service has to be promoted to the foreground with a
            // notification, here built on channel "ZendayChannel".
            startForeground(1, new Notification.Builder(this, "ZendayChannel").build());
        }
        // The thread and handler are static and survive onDestroy, so a restarted service reuses
        // them instead of starting a second thread.
        if (workerThread == null) {
            workerThread = new HandlerThread("WidgetsUpdateService-worker");
            workerThread.start();
        }
        if (workerHandler == null) {
            workerHandler = new Handler(workerThread.getLooper());
        }
    }

    @Override
    public final void onDestroy() {
        ContentResolver contentResolver = getContentResolver();
        if (eventObserver != null) {
            contentResolver.unregisterContentObserver(eventObserver);
            eventObserver = null;
        }
        if (calendarObserver != null) {
            contentResolver.unregisterContentObserver(calendarObserver);
            calendarObserver = null;
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int i, int i2) {
        ContentResolver contentResolver = getContentResolver();
        // Without permission nothing is registered; every later start command checks again.
        if (PermissionUtil.hasPermissions(this, PermissionUtil.CALENDAR_PERMISSIONS)) {
            if (calendarObserver == null) {
                AppWidgetManager instance = AppWidgetManager.getInstance(this);
                calendarObserver = new WidgetsContentObserver(instance, ListUtils.getWidgetComponents(this), workerHandler);
                // true delivers changes to any URI under the calendars URI as well, not only the
                // exact one.
                contentResolver.registerContentObserver(CalendarContract.Calendars.CONTENT_URI, true, calendarObserver);
            }
            if (eventObserver == null) {
                AppWidgetManager instance = AppWidgetManager.getInstance(this);
                eventObserver = new WidgetsContentObserver(instance, ListUtils.getWidgetComponents(this), workerHandler);
                // Despite its name, this observer watches the tasks provider's base URI, including
                // its descendants.
                contentResolver.registerContentObserver(TasksContract.baseUri, true, eventObserver);
            }
        }
        // The superclass result decides how the system restarts the service after it is killed.
        return super.onStartCommand(intent, i, i2);
    }
}
