package com.ixvoria.goodjob.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * List service of the older widget (WidgetProvider): serves its rows through WidgetFactory.
 */
public class WidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new WidgetFactory(getApplicationContext(), intent);
	}
}
