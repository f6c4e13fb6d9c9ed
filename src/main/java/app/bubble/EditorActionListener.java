/*
 * Handles the keyboard action key for two editors, chosen by the action code. Code 0 hides the
 * soft keyboard in the more-options editor. Any other code adds a new entry in the event editor
 * when Done is pressed.
 */
package app.bubble;

import app.ui.BaseActivity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;

public final class EditorActionListener implements TextView.OnEditorActionListener {

	public final BaseEventFragment fragment;

	public final int action;

	public EditorActionListener(BaseEventFragment baseEventFragment, int action) {
		this.action = action;
		this.fragment = baseEventFragment;
	}

	@Override
	public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		switch(this.action) {
			case 0:
				EditMoreEventFragment editMoreEventFragment = (EditMoreEventFragment) fragment;
				Context context = ((BaseActivity) editMoreEventFragment.getActivity());
				if(context != null) {
					InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
				}
				// Returns true for every action id, so the key press is always consumed.
				return true;
			default:
				EventEditorFragment eventEditorFragmentDialog = (EventEditorFragment) fragment;
				boolean z = false;
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					// The typed text becomes an entry; the field is then emptied and refocused for
					// the next entry, and the scroll view is scrolled to its bottom.
					eventEditorFragmentDialog.addEntryFromText(eventEditorFragmentDialog.newEntryField);
					eventEditorFragmentDialog.newEntryField.setText("");
					((ScrollView)eventEditorFragmentDialog.rootView.findViewById(R.id.event_edit_scroll_view)).fullScroll(130);
					eventEditorFragmentDialog.newEntryField.requestFocus();
					z = true;
				}
				// Action ids other than Done return false, so the system handles them as usual.
				return z;
		}
	}
}
