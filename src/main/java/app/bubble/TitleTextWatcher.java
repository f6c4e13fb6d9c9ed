/*
 * Writes every change in the title field straight into the edited event and tells the host
 * activity that the event changed.
 */
package app.bubble;

import app.editor.EditorHost;

import android.text.Editable;
import android.text.TextWatcher;

import calendar.CalendarEvent2;
import com.ixvoria.ZenDayActivity;

public final class TitleTextWatcher implements TextWatcher {

	public final BaseEditFragment fragment;

	public final CalendarEvent2 event;

	public TitleTextWatcher(BaseEditFragment editEventFragment, CalendarEvent2 event) {
		this.fragment = editEventFragment;
		this.event = event;
	}

	/**
	 * Only onTextChanged acts; the before and after callbacks are empty.
	 */
	@Override
	public final void afterTextChanged(Editable editable) {
	}

	@Override
	public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		// Without an EditorHost activity the change is not written to the event.
		if(fragment.getHostActivity() != null) {
			event.title = charSequence.toString();
			((ZenDayActivity)fragment.getHostActivity()).notifyEventChanged(event);
		}
	}
}
