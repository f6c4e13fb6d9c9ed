/*
 * Passes content change notifications to the provider it was built with. Each constructor sets
 * exactly one provider, and the call passes the observer itself so the receiver knows which
 * observer fired. The handler given to the superclass decides which thread onChange runs on.
 */
package com.ixvoria.goodjob.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.ixvoria.goodjob.widget.todo.ToDoProvider;

/** Content observer used by the widget */
public class DataProviderObserver extends ContentObserver
{
    private WidgetProvider mWidgetProvider;
    private ToDoProvider mToDoProvider;
    private Context mContext;

    /**
     * Package-private, so only code in this package builds widget observers, and mToDoProvider
     * stays null here.
     */
    DataProviderObserver(Handler handler, Context context, WidgetProvider widgetProvider)
    {
        super(handler);
        mWidgetProvider = widgetProvider;
        mContext = context;
    }

    public DataProviderObserver(Handler handler, Context context, ToDoProvider todoprovider)
    {
        super(handler);
        mToDoProvider = todoprovider;
        mContext = context;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri)
    {
        super.onChange(selfChange);
        if (mWidgetProvider != null)
            mWidgetProvider.onChange(mContext, this, selfChange, uri);
        if (mToDoProvider != null)
            mToDoProvider.onChange(mContext, this, selfChange, uri);
    }
}
