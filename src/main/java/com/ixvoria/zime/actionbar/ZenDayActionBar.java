package com.ixvoria.zime.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;
import com.ixvoria.zime.cards.CardBrowserFragment;

/**
 * Action bar of the older main screen. The 3D one holds the drawer toggle, Today and the date
 * picker; a card's one holds the back arrow (portrait) and the spinner choosing the card.
 */
public class ZenDayActionBar {

	public interface ActionBarListener {
		void onClickOnToday();

		void onCalendarButtonPressed();
	}

	private final ZimeActivity mActivity;
	private final LinearLayout mLayout;
	private ZenDayDrawerLayout mDrawer;
	private Spinner mSpinner;

	public ZenDayActionBar(ZimeActivity activity) {
		mActivity = activity;
		mLayout = new LinearLayout(activity);
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLayout.setGravity(Gravity.CENTER_VERTICAL);
		mLayout.setBackgroundColor(Color.rgb(0xE0, 0x11, 0x5C));
		mLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPixel(activity, 48)));
	}

	/**
	 * The bar of the 3D timeline. The drawer is the activity's (R.id.drawer_layout holding the
	 * menu R.id.drawer_menu); without one the bar has no menu button.
	 */
	public static ZenDayActionBar get3DActionBar(ZimeActivity activity, View view, final ActionBarListener listener) {
		final ZenDayActionBar actionBar = new ZenDayActionBar(activity);
		View drawerView = activity.findViewById(R.id.drawer_layout);
		View menuView = activity.findViewById(R.id.drawer_menu);
		if ((drawerView instanceof DrawerLayout) && (menuView instanceof LinearLayout)) {
			actionBar.mDrawer = new ZenDayDrawerLayout(activity, (DrawerLayout) drawerView, (LinearLayout) menuView);
			actionBar.addButton(R.string.menu, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (actionBar.mDrawer.isOpened()) {
						actionBar.mDrawer.close();
					} else {
						actionBar.mDrawer.open();
					}
				}
			});
		}
		actionBar.addSpace();
		actionBar.addButton(R.string.today, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickOnToday();
			}
		});
		actionBar.addButton(R.string.calendar, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCalendarButtonPressed();
			}
		});
		return actionBar;
	}

	public static int dpToPixel(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public View getLayout() {
		return mLayout;
	}

	public ZenDayDrawerLayout getDrawer() {
		return mDrawer;
	}

	public void closeDrawer() {
		if (mDrawer != null) {
			mDrawer.close();
		}
	}

	/** In portrait the card is page 1 of the pager: the arrow goes back to page 0. */
	public void setBackArrowIfPortrait() {
		if (mActivity.isPortraitDeviceMode()) {
			addButton(R.string.back, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.tryToSwipeToPage(0);
				}
			});
		}
	}

	/**
	 * The spinner starts on the card shown: the browser card is the second title, any other card
	 * the first.
	 */
	public void setSpinnerTitle(String[] titles, AdapterView.OnItemSelectedListener listener) {
		mSpinner = new Spinner(mActivity);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, titles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		int selection = (mActivity.getRightFragment() instanceof CardBrowserFragment) ? 1 : 0;
		if (selection < titles.length) {
			mSpinner.setSelection(selection, false);
		}
		mSpinner.setOnItemSelectedListener(listener);
		mLayout.addView(mSpinner, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	/** Stops the bar reacting and takes it out of its parent. */
	public void disable() {
		if (mSpinner != null) {
			mSpinner.setOnItemSelectedListener(null);
		}
		for (int i = 0; i < mLayout.getChildCount(); i++) {
			if (mLayout.getChildAt(i) instanceof Button) {
				mLayout.getChildAt(i).setOnClickListener(null);
			}
			mLayout.getChildAt(i).setEnabled(false);
		}
		ViewGroup parent = (ViewGroup) mLayout.getParent();
		if (parent != null) {
			parent.removeView(mLayout);
		}
	}

	private void addButton(int textId, View.OnClickListener listener) {
		Button button = new Button(mActivity);
		button.setText(textId);
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(listener);
		mLayout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void addSpace() {
		mLayout.addView(new View(mActivity), new LinearLayout.LayoutParams(0, 1, 1));
	}
}
