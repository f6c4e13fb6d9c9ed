/*
 * Base class for home-screen widget providers. onReceive first offers each action to the
 * subclass's handleCustomActions and otherwise passes it to WidgetsActionHandler. It then queues
 * widget update work before handing the broadcast to the framework, which dispatches onUpdate and
 * onDisabled. onUpdate builds each widget's views through the subclass's getRemoteViews.
 * onDisabled stops the update service once no widget of any provider remains.
 */
package com.ixvoria.goodjob.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;

import com.ixvoria.logger.Log;
import com.ixvoria.zime.R;

/**
 * Base Widget provider define basic actions/methods when widgets events are happening.
 * It also define abstract methods to implement by child classes.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {
    private static final String TAG = Log.tag("Widget");
    private static final boolean LOGV = Log.isLoggable(TAG, 3);

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (LOGV) {
            Log.d(TAG, "WidgetProvider onReceive: " + action);
        }
        // A null action skips action handling but still starts the update work and reaches
        // super.onReceive.
        if(action != null) {
            // A true return means the subclass consumed the action, so the shared handler is
            // skipped.
            if(!handleCustomActions(context, intent, action)) {
                WidgetsActionHandler.handleWidgetAction(context, intent, action, getComponentName(context), this);
            }
        }
        // Runs on every broadcast. Update broadcasts then reach onUpdate through super.onReceive,
        // which starts the work again.
        startService(context);
        super.onReceive(context, intent);
    }
	
    /**
     * {@inheritDoc}
     */
    @Override
    public void onDisabled(Context context) {
        // Counts widgets across every widget component, not just this provider. For example, 0
        // here and 2 in another provider give 2, and the service keeps running.
        ComponentName[] componentNames = WidgetsHelpers.getAllComponentsName(context);
        int nbRemainingWidgets = 0;

        for (ComponentName componentName : componentNames) {
            nbRemainingWidgets += AppWidgetManager.getInstance(context).getAppWidgetIds(componentName).length;
        }

        if (LOGV) {
            Log.d(TAG, "onDisabled. remaining widgets: " + nbRemainingWidgets);
        }

        if (nbRemainingWidgets == 0) {
            // Stops only the WidgetsUpdateService used before Android N.
            context.stopService(new Intent(context, WidgetsUpdateService.class));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int N = appWidgetIds.length;
        // Widget update:
        // For each widget that needs an update:
        // - Create a RemoteViews object for it
        // - Tell the AppWidgetManager to show that views object for the widget.
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            if (LOGV) {
                Log.d(TAG, "WidgetProvider onUpdate appwidget: " + appWidgetId);
            }
            RemoteViews views = getRemoteViews(context, appWidgetId);
            // Each widget gets freshly built views; an empty id array updates nothing but still
            // starts the update work below.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        startService(context);
    }

    /**
     * Marks the listEvents collection data as changed, then rebuilds the views for this single
     * widget through onUpdate.
     */
    protected void updateWidget(Context context, int appWidgetId) {
       int[] appWidgetIds = new int[] {appWidgetId};
       AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
       appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listEvents);
       onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Start Widget service
     * @param context
     */
    private void startService(Context context) {
        // On Android N and later the work is queued as two JobIntentService jobs with fixed ids 1
        // and 2. JobIntentService expects each job class to keep one stable id. Earlier versions
        // start a plain service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent updateCalendarIntent = new Intent(context, WidgetsUpdateJob.UpdateCalendarJob.class);
            Intent updateTasksIntent = new Intent(context, WidgetsUpdateJob.UpdateTaskJob.class);

            JobIntentService.enqueueWork(context, WidgetsUpdateJob.UpdateCalendarJob.class,
                    1, updateCalendarIntent);
            JobIntentService.enqueueWork(context, WidgetsUpdateJob.UpdateTaskJob.class,
                    2, updateTasksIntent);
        } else {
            Intent serviceIntent = new Intent(context, WidgetsUpdateService.class);
            context.startService(serviceIntent);
        }

    }

    /**
     * Builds the complete widget layout for one widget id; called once per id in onUpdate.
     */
    protected abstract RemoteViews getRemoteViews(Context context, int appWidgetId);

    /**
     * The provider component passed on to WidgetsActionHandler with each unhandled action.
     */
    protected abstract ComponentName getComponentName(Context context);

    /**
     * Return true when the action was handled here, so the shared widget action handling is
     * skipped.
     */
    protected abstract boolean handleCustomActions(Context context, Intent intent, final String action);

}
