/*
 * Runs the app's side navigation drawer. It fills the given menu container with the drawer layout
 * and sends every menu button to one click handler. It also marks the button that matches the
 * fragments the activity shows. A click closes the drawer, then either swaps the activity's
 * fragments and moves the highlight, or starts another activity or a sync. Portrait and landscape
 * wire different button sets, and buildMenu can run again because it clears the container first.
 */
package com.ixvoria.zime.actionbar;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixvoria.zime.cards.DebriefingHostFragment;
import com.ixvoria.goodjob.prefs.CalendarsToDisplayActivity;
import com.ixvoria.goodjob.prefs.ContactUsActivity;
import com.ixvoria.goodjob.prefs.DebugActivity;
import com.ixvoria.goodjob.prefs.PrefsActivity;
import com.ixvoria.goodjob.prefs.SyncPluginsActivity;
import com.ixvoria.zime.R;
import com.ixvoria.zime.Zime3DFragment;
import com.ixvoria.zime.ZimeActivity;
import com.ixvoria.zime.cards.CardCoachFragment;
import com.ixvoria.zime.cards.CardManageFragment;
import com.ixvoria.zime.cards.ZimeFragment;
import com.ixvoria.zime.premium.PremiumActivity;

public class ZenDayDrawerLayout implements View.OnClickListener {

	private final DrawerLayout mDrawerLayout;
	private final LinearLayout mMenu;
	/**
	 * The one menu button drawn as selected. It stays null until a shown fragment matches a
	 * button, and only setSelection and updateSelection change it.
	 */
	private View mCurrentSelection;
	private final ZimeActivity mActivity;

	public ZenDayDrawerLayout(ZimeActivity activity, DrawerLayout drawerLayout, LinearLayout drawerMenu) {
		mDrawerLayout = drawerLayout;
		mActivity = activity;
		// A drawer locked closed ignores edge swipes, but the programmatic openDrawer in open()
		// still works.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mMenu = drawerMenu;
		buildMenu(activity);
	}

	/**
	 * Picks the button for the current layout mode and highlights it. If no fragment matches,
	 * mCurrentSelection keeps its previous value.
	 */
	private void setSelection(ZimeActivity activity) {
		if (activity.isPortraitDeviceMode()) {
			setPortraitSelection(activity);
		} else
			setLandscapeSelection(activity);
		if (mCurrentSelection != null)
			mCurrentSelection.setSelected(true);
	}

	/**
	 * In portrait only one fragment shows at a time: page 0 holds the left fragment, and any other
	 * page holds the right one. For example, page 1 with a CardCoachFragment selects coach_button.
	 */
	private void setPortraitSelection(ZimeActivity activity) {
		if (activity.getSwipePage() == 0) {
			ZimeFragment zimeFrag = activity.getLeftFragment();
			if (zimeFrag instanceof Zime3DFragment)
				mCurrentSelection = mMenu.findViewById(R.id.timeline_button);
			else if (zimeFrag instanceof DebriefingHostFragment)
				mCurrentSelection = mMenu.findViewById(R.id.debrief_button);
		} else {
			ZimeFragment zimeFrag = activity.getRightFragment();
			if (zimeFrag instanceof CardManageFragment)
				mCurrentSelection = mMenu.findViewById(R.id.tasks_button);
			else if (zimeFrag instanceof CardCoachFragment)
				mCurrentSelection = mMenu.findViewById(R.id.coach_button);
		}
	}

	/**
	 * Landscape shows both fragments together, so the left fragment alone decides between the
	 * combined buttons.
	 */
	private void setLandscapeSelection(ZimeActivity activity) {
		ZimeFragment zimeFrag = activity.getLeftFragment();
		if (zimeFrag instanceof Zime3DFragment)
			mCurrentSelection = mMenu.findViewById(R.id.timeline_n_tasks_button);
		else if (zimeFrag instanceof DebriefingHostFragment)
			mCurrentSelection = mMenu.findViewById(R.id.debrief_n_coach_button);
	}

	public void buildMenu(ZimeActivity activity) {
		// Clearing first keeps repeated calls from stacking duplicate headers.
		mMenu.removeAllViews();
		/** Add the header */
		LinearLayout header = (LinearLayout) LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.drawer_menu_premium, null);
		// Returning true consumes every touch on the header, so presses do not fall through to
		// views behind the drawer.
		header.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		// The buttons looked up below live in this inflated layout, so it must be added before the
		// listeners are wired.
		mMenu.addView(header);
		// Does the same for the whole menu, so taps between buttons stay inside the drawer.
		mMenu.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		if (activity.isPortraitDeviceMode())
			addListenersForPortrait(mMenu);
		else
			addListernersForLandscape(mMenu);
		setSelection(activity);
	}

	/**
	 * Only timeline_n_tasks_button is required here, because a null lookup for it would throw. The
	 * two debrief buttons are optional.
	 */
	private void addListernersForLandscape(LinearLayout menu) {
		menu.findViewById(R.id.timeline_n_tasks_button).setOnClickListener(this);
		View debriefNCoachBtn = menu.findViewById(R.id.debrief_n_coach_button);
		if (debriefNCoachBtn != null)
			debriefNCoachBtn.setOnClickListener(this);
		View debriefButton = menu.findViewById(R.id.debrief_button);
		if (debriefButton != null)
			debriefButton.setOnClickListener(this);
		addGeneralListeners(menu);
	}

	/**
	 * The timeline, tasks and debrief buttons must exist in the portrait layout; the coach button
	 * is optional.
	 */
	private void addListenersForPortrait(LinearLayout menu) {
		menu.findViewById(R.id.timeline_button).setOnClickListener(this);
		menu.findViewById(R.id.tasks_button).setOnClickListener(this);
		menu.findViewById(R.id.debrief_button).setOnClickListener(this);
		View coachButton = menu.findViewById(R.id.coach_button);
		if (coachButton != null) {
			coachButton.setOnClickListener(this);
		}

		addGeneralListeners(menu);
	}

	/**
	 * Wires the buttons shared by both modes and fills the version label from a formatted string
	 * resource. The month view button is optional.
	 */
	private void addGeneralListeners(LinearLayout menu) {
		menu.findViewById(R.id.account_button).setOnClickListener(this);
		menu.findViewById(R.id.plugins_button).setOnClickListener(this);
		menu.findViewById(R.id.refresh_button).setOnClickListener(this);
		menu.findViewById(R.id.calendars_to_display_button).setOnClickListener(this);
		menu.findViewById(R.id.settings_button).setOnClickListener(this);
		menu.findViewById(R.id.contact_button).setOnClickListener(this);
		TextView versionNameView = (TextView) menu.findViewById(R.id.versionName);
		versionNameView.setText(versionNameView.getContext().getString(R.string.menu_version_name, "2.5.0", Integer.valueOf(6031)));
		View monthViewButton = menu.findViewById(R.id.monthview_button);
		if (monthViewButton != null)
			monthViewButton.setOnClickListener(this);
	}

	/**
	 * Activates the fragment pair that the selection methods map to the timeline and tasks
	 * buttons.
	 */
	private void openTimeline() {
		mActivity.activateZime3DFragment(true);
		mActivity.activateCardManageFragment();
	}

	/**
	 * Activates the debriefing side, then tries to move to page 1, where the right fragment shows
	 * in portrait.
	 */
	private void openCoaching() {
		if (mActivity != null) {
			mActivity.activateDebriefingFragment();
			mActivity.tryToSwipeToPage(1);
		}
	}

	private void openDebrief() {
		mActivity.activateDebriefingFragment();
	}


	public boolean isOpened() {
		return mDrawerLayout.isDrawerOpen(mMenu);
	}

	/**
	 * Hides the new-message marker each time the drawer opens.
	 */
	public void open() {
		if (mMenu != null) {
			View messageView = mMenu.findViewById(R.id.newMessage);
			messageView.setVisibility(View.GONE);
		}

		mDrawerLayout.openDrawer(Gravity.START);
	}

	public void close() {
		mDrawerLayout.closeDrawer(Gravity.START);
	}

	/**
	 * Keeps a single highlighted button by clearing the old one before marking the new one.
	 */
	public void updateSelection(View view) {
		if (mCurrentSelection != null)
			mCurrentSelection.setSelected(false);
		view.setSelected(true);
		mCurrentSelection = view;
	}

	@Override
	public void onClick(View v) {
		if (v == null)
			return;
		close();
		int menuButtonId = v.getId();
		// Views without an id report View.NO_ID, which is negative, so they skip every action.
		if (menuButtonId > 0) {
			close();
			// Cases that change the shown fragments move the highlight. Cases that start another
			// activity or a sync leave it on the current screen.
			switch (menuButtonId) {
				case R.id.timeline_button:
				case R.id.timeline_n_tasks_button:
					openTimeline();
					updateSelection(v);
					break;
				case R.id.debrief_button:
				case R.id.debrief_n_coach_button:
					openDebrief();
					updateSelection(v);
					break;
				case R.id.monthview_button:
					mActivity.launchMonthView();
					break;
				case R.id.coach_button:
					openCoaching();
					updateSelection(v);
					break;
				// Reuses the timeline pair, then swipes to page 1, where CardManageFragment is the
				// right fragment.
				case R.id.tasks_button:
					openTimeline();
                    mActivity.tryToSwipeToPage(1);
                    updateSelection(v);
					break;
				case R.id.settings_button:
					Intent prefsActivity = new Intent(mActivity, PrefsActivity.class);
					// Request code 2 lets the activity's onActivityResult recognise the result
					// coming back from settings.
					mActivity.startActivityForResult(prefsActivity, 2);
					break;
				case R.id.calendars_to_display_button:
					Intent calendarsToDisplayActivity = new Intent(
							mActivity, CalendarsToDisplayActivity.class);
					mActivity.startActivity(calendarsToDisplayActivity);
					break;
				case R.id.plugins_button:
					Intent syncPluginsActivity = new Intent(mActivity,
							SyncPluginsActivity.class);
					mActivity.startActivity(syncPluginsActivity);
					break;
				case R.id.account_button:
					Intent loginsIntent = new Intent(mActivity,
							PremiumActivity.class);
					mActivity.startActivity(loginsIntent);
					break;
				case R.id.contact_button:
					Intent contactUsIntent = new Intent(
							mActivity, ContactUsActivity.class);
					mActivity.startActivity(contactUsIntent);
					break;
				case R.id.debug_button:
					Intent debugIntent = new Intent(
							mActivity, DebugActivity.class);
					mActivity.startActivity(debugIntent);
					break;
				case R.id.refresh_button:
					mActivity.startAccountSync();
					break;

			}
		}
	}
}
