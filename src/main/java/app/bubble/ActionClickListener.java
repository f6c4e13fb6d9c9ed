/*
 * Runs the buttons of the edit bubble that BaseEditFragment builds, choosing the behaviour by the
 * action code given at construction. Code 0 discards the edit: it clears the shared
 * ZimeFragmentState, closes the day view's detail and pops the bubble off the back stack. Code 1
 * saves the title and syncs the new event against the original, then closes the bubble the same
 * way and may report a drop. Any other code saves the title and passes both events to an
 * EventActionRunnable without popping the bubble. Each path that touches the activity casts the
 * EditorHost to ZenDayActivity.
 */
package app.bubble;

import app.editor.EditorHost;

import android.view.View;

import app.actions.EventActionRunnable;
import app.calendar.view.DayViewFragment;
import app.calendar.view.ZimeFragmentState;
import app.util.AppUtils;
import calendar.CalendarEvent2;
import com.ixvoria.ZenDayActivity;

public final class ActionClickListener implements View.OnClickListener {

	public final int action;

	public final BaseEditFragment fragment;

	public ActionClickListener(BaseEditFragment editEventFragment, int action) {
		this.action = action;
		this.fragment = editEventFragment;
	}

	@Override
	public final void onClick(View v) {
		switch(this.action) {
			case 0:
				EditorHost hostActivity1 = fragment.getHostActivity();
				if(hostActivity1 != null) {
					ZimeFragmentState state = ZimeFragmentState.INSTANCE;
					ZenDayActivity baseActivity = (ZenDayActivity) hostActivity1;
					baseActivity.hideKeyboard();
					state.clearEvent("Fragment", true);
					state.clearEvent("Fragment", true);
					DayViewFragment dayViewFragment = (DayViewFragment) baseActivity.findCalendarFragment();
					if(dayViewFragment != null)
						dayViewFragment.closeDetail(true);
					androidx.fragment.app.FragmentManager m = baseActivity.getSupportFragmentManager();
					m.popBackStack();
				}
				break;
			case 1:
				EditorHost hostActivity2 = fragment.getHostActivity();
				if(hostActivity2 != null) {
					ZimeFragmentState state = ZimeFragmentState.INSTANCE;
					// The new and original events are read into locals before clearEvent runs, so
					// the sync and the drop below use these references whatever clearEvent leaves
					// in the shared state.
					CalendarEvent2 newEvent = state.newEvent;
					fragment.saveTitle(newEvent);
					// A drop is reported when the new event is editable or when there is no
					// original event.
					boolean isDropEvent = newEvent.isEditable() || state.originalEvent == null;
					CalendarEvent2 calendarEvent2 = state.originalEvent;
					ZenDayActivity mainActivity = (ZenDayActivity) hostActivity2;
					mainActivity.hideKeyboard();
					AppUtils.syncCalendarItem(mainActivity, calendarEvent2, newEvent);
					state.clearEvent("Fragment", false);
					state.clearEvent("Fragment", false);
					DayViewFragment dayViewFragment = (DayViewFragment) mainActivity.findCalendarFragment();
					if(dayViewFragment != null)
						dayViewFragment.closeDetail(false);
					androidx.fragment.app.FragmentManager m = mainActivity.getSupportFragmentManager();
					m.popBackStack();
					// onEventDropped runs last, after the bubble has been popped.
					if(isDropEvent)
						mainActivity.onEventDropped(newEvent);
				}
				break;
			default:
				ZimeFragmentState state = ZimeFragmentState.INSTANCE;
				CalendarEvent2 newEvent = state.newEvent;
				// The title is saved even when there is no host activity, unlike in the other
				// actions.
				fragment.saveTitle(newEvent);
				EditorHost hostActivity = fragment.getHostActivity();
				if(hostActivity != null) {
					CalendarEvent2 calendarEvent2 = state.originalEvent;
					ZenDayActivity baseActivity = (ZenDayActivity) hostActivity;
					DayViewFragment dayViewFragment = (DayViewFragment) baseActivity.findCalendarFragment();
					if(dayViewFragment != null)
						dayViewFragment.closeDetail(false);
					// The bubble is not popped here, unlike in action 1; the runnable gets the
					// activity and both events.
					baseActivity.runOnUiThread(new EventActionRunnable(baseActivity, newEvent, calendarEvent2));
				}
				break;
		}
	}
}
