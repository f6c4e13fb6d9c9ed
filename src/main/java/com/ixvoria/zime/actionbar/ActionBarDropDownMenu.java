package com.ixvoria.zime.actionbar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Drop-down popup listing string entries. A tapped entry carries its string resource id as tag
 * to the click listener, then the popup closes.
 */
public class ActionBarDropDownMenu {

	private final View mParent;
	private final PopupWindow mPopup;

	public ActionBarDropDownMenu(Activity activity, Integer[] stringIds, View parent, final View.OnClickListener listener) {
		mParent = parent;
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		int padding = ZenDayActionBar.dpToPixel(activity, 12);
		mPopup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		for (Integer stringId : stringIds) {
			TextView item = new TextView(activity);
			item.setText(stringId);
			item.setTag(stringId);
			item.setTextColor(Color.BLACK);
			item.setPadding(padding, padding, padding, padding);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopup.dismiss();
					listener.onClick(v);
				}
			});
			list.addView(item);
		}
		// The background with outside-touchable lets a tap outside the popup dismiss it.
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopup.setOutsideTouchable(true);
	}

	public void show(View anchor) {
		if (!mPopup.isShowing()) {
			mPopup.setWidth(mParent.getWidth() / 2);
			mPopup.showAsDropDown(anchor != null ? anchor : mParent);
		}
	}
}
