/*
 * Click listener with an empty onClick; BaseEditFragment sets it on its root view so that taps
 * there do nothing.
 */
package app.bubble;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {

	public final int action;

	public NoOpClickListener(int action) {
		this.action = action;
	}

	private void onTapPrimary(View v) {
	}

	private void onTapSecondary(View v) {
	}

	// Consumes the click without doing anything
	@Override
	public final void onClick(View v) {
	}
}
