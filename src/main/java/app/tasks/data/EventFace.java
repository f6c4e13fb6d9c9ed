package app.tasks.data;

import android.database.ContentObserver;
import android.os.Handler;

import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;

/**
 * Watches the calendars: a change makes the next instances query plan the tasks again.
 */
public final class EventFace extends ContentObserver {

    public EventFace(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        TasksProvider.sPendingOrdering = true;
    }
}
