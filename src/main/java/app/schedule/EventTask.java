/*
 * Runnable with two jobs chosen by kind. Kind 0 is built by ItemDragCallback.clearView and run on
 * a new thread: it writes a dragged task's new position through TaskOrder.updateOrder and, when
 * that returns 0, posts a ReloadTask to the main looper. Kind 1 writes the original and new event
 * into the shared ZimeFragmentState bundles for "3DView" and "EditCard", then asks the activity to
 * show the edit fragment.
 */
package app.schedule;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.bubble.BaseEditFragment;
import app.calendar.view.DayViewFragment;
import app.calendar.view.ZimeFragmentState;
import app.pool.FragmentRegistry;
import app.tasks.TaskOrder;
import app.ui.ViewHelper;

import calendar.CalendarEvent2;
import calendar.TaskItem;

import com.ixvoria.ZenDayActivity;

public final class EventTask implements Runnable {
	public final Object target, arg, extra;
	public final CalendarEvent2 item;
	public final int kind;

	/**
	 * destinationParentId is the dbId of the task that follows the dragged one, or null when it
	 * was dropped last.
	 */
	public EventTask(EventAdapter adapter, Context context, TaskItem ti, Long destinationParentId) {
		this.kind = 0; this.target = adapter; this.arg = context; this.item = ti; this.extra = destinationParentId;
	}

	public EventTask(ZenDayActivity activity, CalendarEvent2 originalEvent, CalendarEvent2 newEvent,
			DayViewFragment dayFragment, BaseEditFragment editFragment) {
		this.kind = 1; this.target = activity; this.arg = originalEvent; this.item = newEvent;
		this.extra = editFragment;
	}

	@Override
	public final void run() {
		switch(kind) {
			// Default falls through to case 0, so any kind other than 1 is treated as a reorder.
			default:
			case 0:
				EventAdapter adapter = (EventAdapter) target;
				Context context = (Context) arg;
				TaskItem ti = (TaskItem) item;
				Long destinationParentId = (Long) extra;
				// With a null context nothing is written and no reload is posted.
				if (context != null) {
					FragmentRegistry.getInstance(context).getCore();
					// The posted ReloadTask has kind 1, which posts a kind 0 task again, so the
					// reload runs on the main thread after two hops.
					if (TaskOrder.updateOrder(context.getContentResolver(), ti.dbId, destinationParentId) == 0)
						new Handler(Looper.getMainLooper()).post(new ReloadTask(adapter, 1));
				}
				break;
			case 1:
				ZenDayActivity dayActivity = (ZenDayActivity) target;
				CalendarEvent2 originalEvent =  (CalendarEvent2) arg;
				CalendarEvent2 newEvent =  item;
				BaseEditFragment fragment = (BaseEditFragment) extra;

				// edit3d view, just update the fragment args
				{
					ZimeFragmentState fragmentState = ZimeFragmentState.INSTANCE;
					// The "3DView" bundle must already exist in fragmentArgs: getBundle returns
					// null otherwise, and putString on it would throw.
					Bundle bundle = fragmentState.fragmentArgs.getBundle("3DView");
					ViewHelper.putEventInfo(bundle, "OriginalEvent", originalEvent);
					ViewHelper.putEventInfo(bundle, "NewEvent", newEvent);
					bundle.putString("EditMode", "3DView");
					fragmentState.fragmentArgs.putBundle("3DView", bundle);

					// update the editcard fragment arguments too
					Bundle bundleForFragment = new Bundle();
					// Unlike the 3DView bundle, the EditCard bundle is built new each time, so
					// only the Fragment tag and NewEvent are left in it.
					bundleForFragment.putString("Fragment", "EditCard");
					ViewHelper.putEventInfo(bundleForFragment, "NewEvent", newEvent);
					fragmentState.fragmentArgs.putBundle("EditCard", bundleForFragment);

					// Called only after both bundles have been written.
					dayActivity.showFragment(fragment, true,true);
				}
		}
	}
}
