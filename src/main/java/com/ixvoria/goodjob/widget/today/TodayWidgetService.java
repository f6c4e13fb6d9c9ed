/*
 * Feeds the Today widget's list by creating a TodayRemoteViewsFactory for each request from the
 * application context and the request intent.
 */
package com.ixvoria.goodjob.widget.today;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget.today.TodayRemoteViewsFactory;

public class TodayWidgetService extends RemoteViewsService {
    @Override
    public final RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TodayRemoteViewsFactory(getApplicationContext(), intent);
    }
}
