/*
 * Stacks modal popups over the 3D screen's root layout and reports the chosen button to the 3D
 * fragment. addPopup runs its builder at once on the UI thread or posts it there; when init has
 * not yet given a layout, the builder parks itself in sPending and init replays it. sPopups keeps
 * the shown popups in order, so removeTopPopup takes the newest one, and each popup's tag holds
 * its left validation for a close with notify.
 */
package com.ixvoria.goodjob.edit;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoria.zime.Zime3DFragment;

import java.util.Vector;

/**
 * Modal popups stacked over the 3D screen's root layout. Each one has a title, a subtitle, a
 * body and two buttons whose validation goes to the 3D fragment. Popups added before init wait
 * and show once the layout is known. Everything runs on the UI thread.
 */
public class Popup {

	public enum Validation {
		DEMO_UPDATE, DEMO_EXPIRED, CANCEL_EDIT_RECURRENT, VALIDATE_EDIT_RECURRENT
	}

	private static Zime3DFragment sFragment;
	private static RelativeLayout sRootLayout;
	/**
	 * Shown popups, oldest first; isVisible is true while any is listed.
	 */
	private static final Vector<View> sPopups = new Vector<View>();
	private static final Vector<Runnable> sPending = new Vector<Runnable>();
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	public static void init(Zime3DFragment fragment, RelativeLayout rootLayout) {
		sFragment = fragment;
		sRootLayout = rootLayout;
		// A new layout starts with no popups listed, since views added to an earlier layout are
		// not in this one.
		sPopups.clear();
		// Pending builders run after both fields are set, so each finds the layout and shows
		// instead of parking again.
		for (Runnable pending : sPending) {
			pending.run();
		}
		sPending.clear();
	}

	public static boolean isVisible() {
		return !sPopups.isEmpty();
	}

	/** Closes the top popup; with notify, its left button's validation is sent as if pressed. */
	public static void removeTopPopup(boolean notify) {
		if (sPopups.isEmpty()) {
			return;
		}
		View popup = sPopups.remove(sPopups.size() - 1);
		((ViewGroup) popup.getParent()).removeView(popup);
		if (notify && (sFragment != null)) {
			sFragment.onPopupClick((Validation) popup.getTag());
		}
	}

	public static void addPopup(final int titleId, final String subTitle, final int bodyId,
								final int leftTextId, final Validation leftValidation,
								final int rightTextId, final Validation rightValidation) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				if (sRootLayout == null) {
					sPending.add(this);
					return;
				}
				showPopup(titleId, subTitle, bodyId, leftTextId, leftValidation, rightTextId, rightValidation);
			}
		};
		// Views may only be touched on the UI thread, so calls from other threads are posted to
		// the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			sHandler.post(show);
		}
	}

	private static void showPopup(int titleId, String subTitle, int bodyId, int leftTextId, Validation leftValidation,
								  int rightTextId, Validation rightValidation) {
		final LinearLayout popup = new LinearLayout(sRootLayout.getContext());
		popup.setOrientation(LinearLayout.VERTICAL);
		popup.setBackgroundColor(Color.argb(0xEE, 0x30, 0x30, 0x30));
		// Padding is in pixels, so it doesn't scale with screen density.
		popup.setPadding(32, 32, 32, 32);
		popup.setClickable(true);	// Touches don't reach the 3D view under it
		// Read back by removeTopPopup when it closes this popup with notify.
		popup.setTag(leftValidation);
		addText(popup, sRootLayout.getContext().getString(titleId), 20);
		if (subTitle != null) {
			addText(popup, subTitle, 16);
		}
		addText(popup, sRootLayout.getContext().getString(bodyId), 14);

		LinearLayout buttons = new LinearLayout(popup.getContext());
		buttons.setGravity(Gravity.END);
		addButton(buttons, popup, leftTextId, leftValidation);
		addButton(buttons, popup, rightTextId, rightValidation);
		popup.addView(buttons);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Centered, full width and as tall as its content; added last, it lies above earlier
		// popups.
		sRootLayout.addView(popup, params);
		sPopups.add(popup);
	}

	private static void addText(LinearLayout popup, String text, float size) {
		TextView textView = new TextView(popup.getContext());
		textView.setText(text);
		textView.setTextSize(size);
		textView.setTextColor(Color.WHITE);
		popup.addView(textView);
	}

	private static void addButton(LinearLayout buttons, final View popup, int textId, final Validation validation) {
		Button button = new Button(buttons.getContext());
		button.setText(textId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes this very popup, which need not be the top one, before the fragment
				// hears of the choice.
				sPopups.remove(popup);
				((ViewGroup) popup.getParent()).removeView(popup);
				if (sFragment != null) {
					sFragment.onPopupClick(validation);
				}
			}
		});
		buttons.addView(button);
	}
}
