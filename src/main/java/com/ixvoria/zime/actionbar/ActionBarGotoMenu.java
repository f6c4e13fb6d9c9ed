/*
 * Shows a full-width dropdown popup with a quick date picker and a Today button, and sends the
 * chosen date to one listener. setListener gives the listener to both the picker and the Today
 * button's handler. show loads the given date into the picker and then shows the popup under an
 * anchor.
 */
package com.ixvoria.zime.actionbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ixvoria.goodjob.calendar.QuickDateSelectView;
import com.ixvoria.zime.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ActionBarGotoMenu {

	private View mParent;
	private View mView;
	private PopupWindow mPopup;
	private QuickDateSelectView.QuickDateSelectListener mListener;

	public ActionBarGotoMenu(Context ctx, View parent) {
		mParent = parent;
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.actionbar_goto_menu, null);
		mPopup = new PopupWindow(mView,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.back_fav));
		mPopup.setOutsideTouchable(true);
		mPopup.setClippingEnabled(false);
		mPopup.setContentView(mView);
		Button todayButton = (Button) mView.findViewById(R.id.todayButton);
		todayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null){
					// The date is today with the hour set to 0, while minutes, seconds and
					// milliseconds keep the current time, so 14:35:20 becomes 00:35:20.
					GregorianCalendar cal = new GregorianCalendar();
					cal.set(Calendar.HOUR_OF_DAY, 0);
					mListener.onDateChanged(cal);
				}
				// The popup closes on Today even when no listener is set.
				mPopup.dismiss();
			}
		});
	}

	public void setListener(QuickDateSelectView.QuickDateSelectListener listener){
		mListener = listener;
		QuickDateSelectView calendar = (QuickDateSelectView) mView.findViewById(R.id.quickDateSelectView);
		calendar.setListener(listener);
	}

	public void show(View anchor, GregorianCalendar calendar) {
		QuickDateSelectView calendarView =  (QuickDateSelectView) mView.findViewById(R.id.quickDateSelectView);
		calendarView.setCalendar(calendar);
		// A call while the popup is already showing only updates the picker's date.
		if (mPopup.isShowing() == false){
			// The width is read from the parent at each show, so the popup matches it.
			mPopup.setWidth(mParent.getWidth());
			mPopup.showAsDropDown(anchor);
		}
	}
}
