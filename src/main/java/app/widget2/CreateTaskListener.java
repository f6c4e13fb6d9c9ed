/*
 * Saves a new task when the widget's create dialog is confirmed. The title comes from the text
 * field, and the task is linked to the given contact action. It goes into the default task list
 * from settings and runs one hour from the start of the current hour. With the type spinner at
 * position 1, the task is also moved after the last ordered task. On success a toast reports its
 * date and time.
 */
package app.widget2;

import app.agenda.ContactAction;
import app.tasks.Settings;
import app.tasks.TaskInstances;
import app.tasks.TaskOrder;
import app.pool.ObjectPool;
import app.pool.FragmentRegistry;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.Toast;

import calendar.CalendarEvent2;
import calendar.TimeCursor;
import calendar.TaskItem;
import calendar.TaskRequestManager;

import com.ixvoria.goodjob.R;
import com.ixvoria.goodjob.widget.WidgetOnClickActivity;
import com.ixvoria.zenday.edit.MultiCompleteEditText;

public final class CreateTaskListener implements DialogInterface.OnClickListener {
	public final MultiCompleteEditText titleEdit;
	public final ContactAction target;
	public final WidgetOnClickActivity activity;
	public final Spinner typeSpinner;

	public CreateTaskListener(WidgetOnClickActivity widgetOnClickActivity, MultiCompleteEditText titleEdit, ContactAction target, Spinner typeSpinner) {
		this.activity = widgetOnClickActivity;
		this.titleEdit = titleEdit;
		this.target = target;
		this.typeSpinner = typeSpinner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Both contexts derived here are the application context; the activity itself supplies
		// getString and the resolver used for the ordering query.
		Context appContxt = activity.getApplicationContext();

		FragmentRegistry pool = FragmentRegistry.getInstance(appContxt);
		TaskRequestManager core = pool.getCore();
		Context context = activity;
		Context applicationContext = context.getApplicationContext();
		String name = titleEdit.getText().toString();
		Context content = applicationContext;
		// the new task starts at the current hour and lasts one hour
		TimeCursor pf = ObjectPool.obtain(TimeCursor.class);
		pf.setToNow();
		// The minute is set to 0, so at 14:37 the task starts at 14:00 and ends at 15:00.
		pf.setTimeOfDay(pf.get(java.util.Calendar.HOUR_OF_DAY), 0);
		long dt = pf.getTimeInMillis();
		long det = dt + TimeCursor.msPerHour;
		// The cursor returns to the pool once its millis are read and must not be touched after
		// this.
		ObjectPool.recycle(pf);
		ContentResolver con = content.getContentResolver();
		Long defaultTaskList = Settings.getSettingLong(con, "default-tlid");
		TaskItem event = new TaskItem(content, dt, det, 0L, //
				name, "", defaultTaskList, 0, true, det - dt, 0);
		event.action = target;
		// The returned instance id drives both the reorder and the re-read below.
		long instanceId = core.saveTask(content, event, true);

		if (typeSpinner.getSelectedItemPosition() == 1) {
			// place the new task after the last ordered task shown in the calendar
			ContentResolver cr = context.getContentResolver();
			Long lastOrder = null;
			{

				// Selects the row id of the highest-ordered unfinished task in a visible list
				// shown in the calendar; ties on order go to the larger id.
				String[] projection = new String[]{"_id"};
				String selection = "tlVisible=1 AND inCalendar=1 AND status <> 1";

				String order = "taskOrder DESC, _id DESC LIMIT 1";

				Uri q = TaskInstances.contentUri;
				q = q.buildUpon().appendQueryParameter("no_in_calendar_ordering", "true").build();
				Cursor c = cr.query(q, projection, selection, null, order);
				try {
					// With no matching row, lastOrder stays null and is passed to updateOrder that
					// way.
					if (c != null && c.moveToFirst()) {
						lastOrder = c.getLong(0);
					}
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}
			TaskOrder.updateOrder(cr, instanceId, lastOrder);
		}
		// The task is re-read from storage for its stored start time; if it is not found, no
		// message is shown.
		CalendarEvent2 newTask = core.getTaskByInstance(instanceId, activity.getApplicationContext());
		if (newTask != null) {
            String msg = activity.getString(R.string.task_created_msg, TimeCursor.formatDateNoYear(newTask.startMillis), TimeCursor.formatTimeMillis(newTask.startMillis, activity.getApplicationContext()));
			Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
	}
}
