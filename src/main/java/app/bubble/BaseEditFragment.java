/*
 * Base class of the small edit bubbles for one event. It inflates edit_bubble_fragment and binds
 * it to the event held in ZimeFragmentState.INSTANCE.newEvent. onViewCreated wires the two buttons
 * and the action button to ActionClickListener codes 0, 1 and 2. It also fills the title, keeps it
 * synced through TitleTextWatcher and asks bindDateText for the date line. Subclasses override
 * bindDateText, getFragmentTag and four predicate hooks that default to false. Every action needs
 * getHostActivity to return an EditorHost.
 */
package app.bubble;

import app.editor.EditorHost;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.fragment.BaseFragment;
import app.calendar.view.DayViewFragment;
import app.calendar.view.ZimeFragmentState;
import app.ui.BaseActivity;
import calendar.CalendarEvent2;
import com.ixvoria.ZenDayActivity;

public abstract class BaseEditFragment extends BaseFragment {

	public TextView titleView;

	public View rootView;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup) {
		// The inflated view is stored in rootView because onViewCreated finds every child view
		// through this field rather than through its own parameter.
		return rootView = inflater.inflate(R.layout.edit_bubble_fragment, viewGroup, false);
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		// With no activity, or no event being edited, the method returns before any listener is
		// set, and every button stays inert.
		if(((BaseActivity) getActivity()) == null)
			return;
		CalendarEvent2 newEvent = ZimeFragmentState.INSTANCE.newEvent;
		if(newEvent == null)
			return;
		((Button)rootView.findViewById(R.id.but1)).setOnClickListener(new ActionClickListener(this, 0));
		titleView = rootView.findViewById(R.id.title_field);
		// An empty title gets focus and a request for the soft keyboard; a title that is already
		// filled hides the keyboard instead.
		if(newEvent.title.isEmpty()) {
			titleView.requestFocus();
			Context context = ((BaseActivity) getActivity());
			if(context != null) {
				InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(titleView, 1);
			}
		}else {
			View view1 = titleView;
			Context context = ((BaseActivity) getActivity());
			if(context != null) {
				InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view1.getWindowToken(), 0);
			}
		}
		EditText editText = rootView.findViewById(R.id.title_field);
		editText.setText(newEvent.title);
		// The watcher is added after setText, so filling in the existing title does not trigger it
		// or notify the activity.
		editText.addTextChangedListener(new TitleTextWatcher(this, newEvent));
		if(rootView != null) {
			bindDateText(newEvent, rootView.findViewById(R.id.editSpanTimeText));
		}
		((Button)rootView.findViewById(R.id.but2)).setOnClickListener(new ActionClickListener(this, 1));
		// A click listener on the root makes the root take taps on empty bubble area, so those
		// taps do not reach the views beneath it.
		rootView.setOnClickListener(new NoOpClickListener(0));
		((ImageButton)rootView.findViewById(R.id.actionButton)).setOnClickListener(new ActionClickListener(this, 2));
	}

	/**
	 * Back does the same as the cancel button. It returns false when the activity is not an
	 * EditorHost, leaving back handling to the default.
	 */
	@Override
	public final boolean onBackPressed() {
		EditorHost editHost = getHostActivity();
		if(editHost != null) {
			ZimeFragmentState state = ZimeFragmentState.INSTANCE;
			ZenDayActivity activity = (ZenDayActivity) editHost;
			activity.hideKeyboard();
			state.clearEvent("Fragment", true);
			state.clearEvent("Fragment", true);
			DayViewFragment dayViewFragment = (DayViewFragment) activity.findCalendarFragment();
			if(dayViewFragment != null)
				dayViewFragment.closeDetail(true);
			androidx.fragment.app.FragmentManager m = activity.getSupportFragmentManager();
			m.popBackStack();
			return true;
		}else
			return false;
	}

	/**
	 * Predicate hooks for subclasses; the base returns false for every event, including null.
	 */
	public boolean isEventValid(CalendarEvent2 event) {
		return false;
	}

	public boolean isAllDayEvent(CalendarEvent2 event) {
		return false;
	}

	public boolean isEventSet(CalendarEvent2 event) {
		return false;
	}

	public boolean isAllDayEventSet(CalendarEvent2 event) {
		return false;
	}

	public String getFragmentTag() {
		return "EditEventFragment";
	}

	/**
	 * Returns null when there is no activity or it does not implement EditorHost, so callers must
	 * check.
	 */
	public final EditorHost getHostActivity() {
		BaseActivity baseActivity = ((BaseActivity) getActivity());
		if(baseActivity instanceof EditorHost) {
			return (EditorHost) baseActivity;
		}
		return null;
	}

	/**
	 * The base only clears the text, and only for a non-null event; subclasses call it first and
	 * then write their own text.
	 */
	public void bindDateText(CalendarEvent2 event, TextView dateText) {
		if(event != null) {
			dateText.setText("");
		}
	}

	/**
	 * This reads titleView, so it must only be called after onViewCreated has set that field.
	 */
	public void saveTitle(CalendarEvent2 newEvent) {
		newEvent.title = titleView.getText().toString();
	}
}
