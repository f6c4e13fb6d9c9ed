/*
 * Listens for content change notifications and, on each one, tells every placed instance of each
 * given widget provider to refetch the collection behind R.id.widget_listview. The onChange
 * callbacks are delivered on the thread of the Handler passed in.
 */
package com.ixvoria.goodjob.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.database.ContentObserver;
import android.os.Handler;

import com.ixvoria.logger.Log;
import com.ixvoria.zime.R;

public class WidgetsContentObserver extends ContentObserver
{
    private static final String TAG = Log.tag("Widget");
    private static final boolean LOGV = Log.isLoggable(TAG, 3);
    
    private final AppWidgetManager mAppWidgetManager;
    private final ComponentName[] mComponentsName;
            
    public WidgetsContentObserver(AppWidgetManager appWidgetManager, ComponentName[] componentsName,
                                  Handler handler)
    {
        super(handler);
        mAppWidgetManager = appWidgetManager;
        mComponentsName = componentsName;
    }
    
    @Override
    public void onChange(boolean selfChange) {
        if (LOGV)
            Log.d(TAG, "widget data provider observer onChange");
        
        // Instance ids are requested again on every change, so widgets placed after construction
        // are included.
        for (ComponentName componentName : mComponentsName)
            mAppWidgetManager.notifyAppWidgetViewDataChanged(
                mAppWidgetManager.getAppWidgetIds(componentName), R.id.widget_listview);
    }
}
