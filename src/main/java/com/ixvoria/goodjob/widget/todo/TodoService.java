package com.ixvoria.goodjob.widget.todo;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.ixvoria.goodjob.Debug;

public class TodoService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		Debug.log(Debug.LogType.WIDGET, "TodoService.onGetViewFactory()");

		// The factory gets the application context rather than this service instance.
		return (new TodoRemoteViewsFactory(this.getApplicationContext(),
				intent));
	}
}
