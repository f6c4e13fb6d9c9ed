package com.ixvoria.goodjob.widget.todo;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget3.TodoRemoteViewsFactory;

public class TodoWidgetService extends RemoteViewsService {
    @Override
    public final RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TodoRemoteViewsFactory(getApplicationContext());
    }
}
