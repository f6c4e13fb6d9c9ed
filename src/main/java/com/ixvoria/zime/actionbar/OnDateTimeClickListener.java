/*
 * Callback for single taps, which carry a position, and for double taps, which carry none.
 */
package com.ixvoria.zime.actionbar;

public interface OnDateTimeClickListener {
	public void onSingleTap(int position);
	
	public void onDoubleTap();
}
