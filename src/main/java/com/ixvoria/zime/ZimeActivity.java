/*
 * Runs the app's main screen as two fragment slots. The left slot holds the 3D timeline, the
 * edit-more and attendees editors, or the debriefing host. The right slot holds a card such as
 * manage, view, edit, browser, coach or debriefing. On a landscape tablet the slots sit side by
 * side; otherwise they are the two pages of a ZimePager. The activate methods go through
 * saveAndReplace helpers: each stores the outgoing fragment's bundle in the StateKeeper, swaps the
 * fragment on the UI thread and records the new fragment's name, so onCreate can rebuild both
 * slots from those names after a relaunch. The activity also drives saving and cancelling of
 * edited events and tasks, the phone hand-off to the month view, calendar permissions, sync
 * requests and the card tabs.
 */
package com.ixvoria.zime;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bi.perms.Perms;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.Recycler;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.about.VersionInfo;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.CalendarRequestManager;
import com.ixvoria.goodjob.calendar.ContactInfoManager;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.debriefing.DebriefingFragment;
import com.ixvoria.goodjob.debriefing.DebriefingStats;
import com.ixvoria.goodjob.display.helpers.BundleHelper;
import com.ixvoria.goodjob.edit.EditAttendeesFragment;
import com.ixvoria.goodjob.edit.EditMoreEventFragment;
import com.ixvoria.goodjob.edit.EditMoreTaskFragment;
import com.ixvoria.goodjob.edit.Popup;
import com.ixvoria.goodjob.prefs.Prefs;
import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.goodjob.undo.Undo;
import com.ixvoria.goodjob.undo.UndoTask;
import com.ixvoria.zime.actionbar.ZenDayActionBar;
import com.ixvoria.zime.actionbar.ZenDayDrawerLayout;
import com.ixvoria.zime.cards.CardBrowserFragment;
import com.ixvoria.zime.cards.CardCoachFragment;
import com.ixvoria.zime.cards.CardDebriefingFragment;
import com.ixvoria.zime.cards.CardEditFragment;
import com.ixvoria.zime.cards.CardManageFragment;
import com.ixvoria.zime.cards.CardPlanFragment;
import com.ixvoria.zime.cards.CardViewFragment;
import com.ixvoria.zime.cards.DebriefingHostFragment;
import com.ixvoria.zime.cards.VerticalTextView;
import com.ixvoria.zime.cards.ZimeFragment;
import com.ixvoria.zime.googlecalendar.ZimeGoogleCalendar;
import com.ixvoria.zime.month.MonthViewActivity;
import com.ixvoria.zime.month.OrientationManager;

import fr.gardatro.shoplib.ShopHelperV3;

import java.util.Vector;

/**
 * Implements the orientation listener, used to hand off to the month view, and the shop purchase
 * listener. The fields below hold the two current fragments and the device mode chosen once in
 * onCreate.
 */
public class ZimeActivity extends FragmentActivity implements OrientationManager.OrientationChangeListener, ShopHelperV3.ShopPurchaseListener {

	/**
	 * Static, so a new toast can cancel the one shown by an earlier call, even from another
	 * instance of the activity; toast() only touches it on the UI thread.
	 */
	private static Toast sToast;
	private ZimePager mViewPager;
	/**
	 * Current occupant of the left slot. The getters below compare its exact class, so a subclass
	 * of Zime3DFragment or DebriefingHostFragment would not be recognised.
	 */
	private ZimeFragment mLeftFragment;
	private ZimeFragment mRightFragment;
	private StateKeeper mStateKeeper;
	private OrientationManager mOrientationManager;
	/**
	 * True only for a tablet whose display is wider than tall at creation, which selects the
	 * side-by-side layout with no pager; phones force it to false.
	 */
	private boolean mIsLandscapeDeviceMode;
	/**
	 * Starts as isTablet, then stays true only for a tablet in portrait; a tablet in landscape
	 * ends with false here and true in mIsLandscapeDeviceMode.
	 */
	private boolean mIsHiResDeviceMode;
	private boolean mSwiping;
	/**
	 * Set on phones from the ForcePortrait intent extra. While true, an orientation report does
	 * not launch the month view; onOrientationChanged clears it after any report.
	 */
	private boolean mLockPortraitUntilUserMoveToPortrait;
	/**
	 * Set in onPause and cleared in onResume; while it is true, the saveAndReplace helpers drop
	 * fragment swaps instead of queueing them.
	 */
	private boolean mIsPaused;
	private ShopHelperV3 mShopHelper;
	/**
	 * Fixed to true, so isMonthViewAvailable comes down to the device not being a tablet.
	 */
	private final static boolean MONTH_VIEW_AVAILABLE = true;

	/**
	 * Request code passed to requestPermissions for the calendar permissions;
	 * onRequestPermissionsResult does not check it.
	 */
	public static final int REQUEST_PERMISSION = 3;
	public static final int ACTIVITY_RESULT_SETTINGS = 2;


	public StateKeeper getStateKeeper() {
		return mStateKeeper;
	}

	/**
	 * Returns the stored default calendar id, or 0 when none is stored; the Long is unboxed only
	 * after the null check.
	 */
	static long getDefaultCalendarId(Context context) {
		long retVal = 0;
		Long defaultCalendar = Prefs.getDefaultCalendar(context);
		if (defaultCalendar != null) retVal = defaultCalendar;
		return retVal;
	}

	public ZimePager getViewPager() {
		return mViewPager;
	}

	/**
	 * Returns the left fragment only when its class is exactly Zime3DFragment, else null. Callers
	 * must handle null whenever another left screen is showing.
	 */
	public Zime3DFragment getZime3DFragment() {
		Zime3DFragment retVal = null;
		if (mLeftFragment != null) {
			if (mLeftFragment.getClass() == Zime3DFragment.class) {
				retVal = (Zime3DFragment) mLeftFragment;
			}
		}
		return retVal;
	}

	/**
	 * Reaches the debriefing fragment through the host fragment in the left slot; it is null when
	 * the left slot holds anything else.
	 */
	public DebriefingFragment getDebriefingFragment() {
		DebriefingFragment retVal = null;
		if (mLeftFragment != null) {
			if (mLeftFragment.getClass() == DebriefingHostFragment.class) {
				retVal = ((DebriefingHostFragment) mLeftFragment).getDebriefingFragment();
			}
		}
		return retVal;
	}

	/**
	 * True while the left slot shows the event editor, the task editor or the attendees screen.
	 * The orientation handler and the card tabs use it to treat the screen as editing.
	 */
	public boolean isEditMoreScreen() {
		boolean retVal = false;
		if (mLeftFragment == null) {
			return false;
		}
		Class leftFragmentClass = mLeftFragment.getClass();
		if ((leftFragmentClass == EditMoreEventFragment.class) || (leftFragmentClass == EditMoreTaskFragment.class) || (leftFragmentClass == EditAttendeesFragment.class)) {
			retVal = true;

		}
		return retVal;
	}

	public boolean isHiResDeviceMode() {
		return mIsHiResDeviceMode;
	}

	public boolean isPortraitDeviceMode() {
		return !mIsLandscapeDeviceMode;
	}

	/**
	 * Sets the field only, with no fragment transaction and no StateKeeper update, so the caller
	 * must already have placed the fragment.
	 */
	public void setLeftFragment(Zime3DFragment leftFragment) {
		mLeftFragment = leftFragment;
	}

	/**
	 * Builds the activity in a fixed order: static helpers and shop, state from the saved bundle
	 * or the intent extras, device mode from the display size, the layout, both fragments, and
	 * finally the pager page.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialised before anything that may format times; onResume repeats it.
		TimeCursor.initStatics(this);
		mShopHelper = new ShopHelperV3(this);
		// When the shop is ready, the subscription state is copied into the preferences.
		mShopHelper.activity_onCreate(this, new ShopHelperV3.ShopCreationListener() {
			@Override
			public void onShopCreated(ShopHelperV3 shopInstance) {
				boolean premium = shopInstance.isSubscriptionActive();
				Prefs.updatePremiumDonation(ZimeActivity.this, premium);
			}
		});

		boolean startFromSavedPoint = false;
		// A saved state takes precedence over the intent extras, though the intent is still passed
		// along.
		if (savedInstanceState != null) {
			mStateKeeper = new StateKeeper(getIntent(), savedInstanceState);
			startFromSavedPoint = true;
		} else {
			// Runs only on a fresh start, because it may start another activity and finish this
			// one.
			checkForGoogleCalendarData();
			mStateKeeper = new StateKeeper(getIntent(), getIntent().getExtras());
		}
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point deviceDimension = new Point();
		display.getSize(deviceDimension);
		// Example: a 1200x1920 display gives false here (portrait), and a 1920x1200 display gives
		// true.
		mIsLandscapeDeviceMode = (deviceDimension.x > deviceDimension.y);
		mIsHiResDeviceMode = isTablet(this);
		if (isMonthViewAvailable()) {
			mOrientationManager = new OrientationManager(this);
		}
		// Traced: a tablet in portrait ends with landscape false and hi-res true; a tablet in
		// landscape ends with landscape true and hi-res false; a phone ends with both false and
		// the orientation locked to portrait.
		if (mIsHiResDeviceMode) {
			mIsHiResDeviceMode = !mIsLandscapeDeviceMode;
		} else {
			// Lo Res mode is always portrait
			mIsLandscapeDeviceMode = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mLockPortraitUntilUserMoveToPortrait = getIntent().getBooleanExtra("ForcePortrait", false);
		}
		if (Debug.isLoggableDebug(Debug.LogType.ACTIVITY)) {
			StringBuilder logText = new StringBuilder("onCreate ");
			logText.append(VersionInfo.getBuildDateTime(this));
			logText.append(" @").append(this);
			Debug.log(Debug.LogType.ACTIVITY, logText.toString());
		}
		Debug.setThreadId(Debug.ThreadName.MAIN);
		// Fetched once here, before any fragment is created; the result is not kept.
		SharedInstances.get(getApplication());

		// The landscape layout holds the two placeholders and the portrait one holds the pager.
		// The pager is started before any fragment is placed in it.
		if (mIsLandscapeDeviceMode) {
			setContentView(R.layout.main_landscape);
		} else {
			setContentView(R.layout.main);
			mViewPager = (ZimePager) findViewById(R.id.pager);
			mViewPager.start(this, true);
		}

		// A landscape tablet always rebuilds both slots from the names in the StateKeeper, even
		// after a restore. Only the portrait pager reuses the fragment instances saved by
		// onSaveInstanceState.
		if ((startFromSavedPoint == false) || (mIsLandscapeDeviceMode == true)) {
			// If this is a new start

			String leftFragName = mStateKeeper.getLeftFragment();
			String rightFragName = mStateKeeper.getRightFragment();

			// LEFT FRAGMENT CREATION
			//
			if (leftFragName.equals("Debriefing")) {
				activateDebriefingFragment();
			} else
			if (leftFragName.equals("EditMoreEvent")) {
				activateEditMoreEventFragment();
			} else
			if (leftFragName.equals("EditMoreTask")) {
				activateEditMoreTaskFragment();
			} else
			if (leftFragName.equals("EditAttendees")) {
				activateEditAttendeesFragment();
			} else
			if (leftFragName.equals("3DView")) {
				// false means no fade animation is requested for the first timeline; returning
				// from an editor passes true.
				activateZime3DFragment(false);
			}
			else {
				Debug.assertMessage("Left Fragment error");
			}


			// RIGHT FRAGMENT CREATION
			//
			if (rightFragName.equals("BrowserCard")) {
				activateWebCardFragment();
			} else
			if (rightFragName.equals("PlanCard") ||
				rightFragName.equals("ManageCard")) {
				// Both the plan and the manage names restore the manage card;
				// activatePlanCardFragment is not used here.
				activateCardManageFragment();
			} else
			if (rightFragName.equals("ViewCard")) {
				// The view and edit cards are rebuilt with the event stored under NewEvent in
				// their own bundle, which activateViewCardFragment or activateEditCardFragment
				// wrote.
				Bundle bundle = mStateKeeper.getBundle(rightFragName);
				EventInfo editedEvent = BundleHelper.getFromBundle(this, bundle, "NewEvent");
				activateViewCardFragment(editedEvent);
			} else if (rightFragName.equals("EditCard")) {
				Bundle bundle = mStateKeeper.getBundle(rightFragName);
				EventInfo editedEvent = BundleHelper.getFromBundle(this, bundle, "NewEvent");
				activateEditCardFragment(editedEvent);
			}
			else if (rightFragName.equals("PrioritiesCard")) {
				// Priorities card is not activated at startup
			}
			else if (rightFragName.equals("DebriefingCard")) {
				activateDebriefingCardFragment();
			} else if (rightFragName.equals("CoachCard")) {
				activateCoachCardFragment();
			}
			else
			{
				Debug.assertMessage("Right Fragment error");
			}
		} else {
			// Restored fragment instance.
	        //
			FragmentManager fm = getSupportFragmentManager();
			// Instances are looked up by the keys onSaveInstanceState used. A key that was not
			// written gives null, and the replace call then returns without a change.
			mRightFragment = (ZimeFragment) fm.getFragment(savedInstanceState, "RightFragmentInstance");
			mLeftFragment = (ZimeFragment) fm.getFragment(savedInstanceState, "LeftFragmentInstance");
			// Reattaches the instances through the replace methods, which also record their names
			// in the StateKeeper again.
			replaceRightFragment(mRightFragment);
			replaceLeftFragment(mLeftFragment, false);
		}


		// Applied after both fragments exist; in landscape there is no pager, so the saved page is
		// ignored.
		int startSwipePage = mStateKeeper.getSwipePage();
		if (mViewPager != null) {
			mViewPager.setCurrentItem(startSwipePage);
		}

		if (Debug.dateHasExpired()) {
			Popup.addPopup(R.string.pop_DemoExpired_Title, "Please update your version", R.string.pop_DemoExpired_Body, R.string.pop_DemoExpired_Left, Popup.Validation.DEMO_EXPIRED, R.string.pop_DemoExpired_Right, Popup.Validation.DEMO_UPDATE);
		}

	}

	/**
	 * Handles an incoming link to a Google Calendar event web page. If ZimeGoogleCalendar turns
	 * the URI into a calendar intent, that intent is started and this activity finishes. Otherwise
	 * the original intent is offered to the next matching activity. Any other URI, or none, leaves
	 * the normal start untouched.
	 */
	private void checkForGoogleCalendarData() {
		Intent intent = getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				String host = uri.getHost();
				String path = uri.getPath();
				if ((host != null) && (path != null)) {
					if (host.equals("www.google.com")) {
						if (path.contains("/event") == true) {
							// The user has clicked on a Event link in the Google Calendar web page
							// Call the Google Calendar viewer to show this Event
							Intent calendarIntent = ZimeGoogleCalendar.getCalendarIntentFromUri(uri, this);
							if (calendarIntent == null) {
								// Let another activity handle the original intent
								try {
									// startNextMatchingActivity returns false when no other
									// activity takes the intent; this activity then stays and
									// starts normally.
									if (startNextMatchingActivity(intent)) {
										finish();
									}
								} catch(ActivityNotFoundException ex) {
									// Nothing found
								}
							} else {
								startActivity(calendarIntent);
								finish();
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Wires the two tabs of a card fragment's view; a view without the tab strip is ignored. The
	 * main tab picks the card with the same precedence as updateRightTab's label: quick edit gives
	 * the view card, an editing screen gives the edit card, the debriefing host gives the coach
	 * card, and anything else gives the manage card.
	 */
	private void addTabsListeners(final ZimeFragment fragment, View fragmentView) {
		LinearLayout cardTabs = (LinearLayout) fragmentView.findViewById(R.id.card_tabs);
		if (cardTabs != null) {
			final ImageButton zimeTabButton = (ImageButton) cardTabs.findViewById(R.id.imageButton_ZimeCard);
			ImageButton webTabButton = (ImageButton) cardTabs.findViewById(R.id.imageButton_WebCard);
			// Sets the label and highlight for the card just created, before the listeners exist.
			updateRightTab(fragment.getClass());
			zimeTabButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Zime3DFragment zime3DFragment = getZime3DFragment();
					if ((zime3DFragment != null) && zime3DFragment.isQuickEdit()) {
						EventInfo newEvent = zime3DFragment.getEditedEvent();
						activateViewCardFragment(newEvent);
					}
					else if (isEditMoreScreen() || ((zime3DFragment != null) && (zime3DFragment.getEdit3DFragment() != null))) {
						EventInfo newEvent = null;
						if (zime3DFragment != null) {
							newEvent = zime3DFragment.getEditedEvent();
						}
						activateEditCardFragment(newEvent);
					}
					else if ((mLeftFragment != null) && (mLeftFragment.getClass() == DebriefingHostFragment.class)) {
						activateCoachCardFragment();
					}
					else {
						activateCardManageFragment();
					}
				}
			});
			webTabButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activateWebCardFragment();
				}
			});
		}
	}

	/**
	 * Finds the tab strip among the activity's views, so it does nothing until the card's view is
	 * attached. clazz is the card to highlight: the browser card lights the web tab, and any other
	 * card lights the main tab.
	 */
	private void updateRightTab(Class clazz) {
		LinearLayout cardTabs = (LinearLayout) findViewById(R.id.card_tabs);
		if (cardTabs != null) {
			ImageButton zimeTabButton = (ImageButton) cardTabs.findViewById(R.id.imageButton_ZimeCard);
			VerticalTextView zimeTabText = (VerticalTextView) cardTabs.findViewById(R.id.zenDayTabText);
			ImageButton webTabButton = (ImageButton) cardTabs.findViewById(R.id.imageButton_WebCard);
			VerticalTextView webTabText = (VerticalTextView) cardTabs.findViewById(R.id.webTabText);

			// The plan label is the fallback. The checks below run in the same order as the main
			// tab's click handler, so the label matches the card that a click would open.
			int stringId = R.string.tabname_plan;
			Zime3DFragment zime3DFragment = getZime3DFragment();
			if ((zime3DFragment != null) && zime3DFragment.isQuickEdit()) {
				stringId = R.string.tabname_view;
			} else
			if (isEditMoreScreen() || ((zime3DFragment != null) && (zime3DFragment.getEdit3DFragment() != null))) {
				stringId = R.string.tabname_edit;
			} else if (clazz == CardDebriefingFragment.class) {
				stringId = R.string.tabname_debriefing;
			} else if ((mLeftFragment != null) && (mLeftFragment.getClass() == DebriefingHostFragment.class)) {
				stringId = R.string.tabname_debriefing;
			} else {
				stringId = R.string.tabname_plan;
			}
			zimeTabText.setText(stringId);

			if (clazz == CardBrowserFragment.class) {
				webTabButton.setImageResource(R.drawable.tablet_tab_web_on_big);
				// Colours for the active and inactive tabs; the same grey literal is used for both
				// inactive texts.
				webTabText.setTextColor(0xFF2A9BC4);
				zimeTabButton.setImageResource(R.drawable.tablet_tab_zime_off_big);
				zimeTabText.setTextColor(0xFFD7D7D8);
			} else {
				zimeTabButton.setImageResource(R.drawable.tablet_tab_zime_on_big);
				zimeTabText.setTextColor(0xFFE0115C);
				webTabButton.setImageResource(R.drawable.tablet_tab_web_off_big);
				webTabText.setTextColor(0xFFD7D7D8);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Debug.isLoggableDebug(Debug.LogType.ACTIVITY)) {
			StringBuilder logText = new StringBuilder("onStart");
			logText.append(" @").append(this);
			Debug.log(Debug.LogType.ACTIVITY, logText.toString());
		}
	}

	/**
	 * mIsPaused is cleared before anything can swap fragments. Permissions are requested again on
	 * every resume while they are missing, and the listener registration made here is undone in
	 * onPause.
	 */
	@Override
	protected void onResume() {
		mIsPaused = false;
		super.onResume();
		final boolean hasPerms = Perms.areCalendarGranted(this);
		if (!hasPerms) {
			// The answer arrives in onRequestPermissionsResult, which finishes the activity if the
			// permissions were refused.
			ActivityCompat.requestPermissions(this, Perms.CALENDAR_PERMISSIONS, REQUEST_PERMISSION);
		}

		TimeCursor.initStatics(this);
		SharedInstances sharedInstances = SharedInstances.get(this);
		if (sharedInstances != null) {
			TaskRequestManager taskRequestManager = sharedInstances.getTaskRequestManager();
			if (taskRequestManager != null) {
				// Task lists and calendars are re-read on every resume, not only at creation.
				taskRequestManager.readTaskLists(this);
			}
			CalendarRequestManager calendarRequestManager = sharedInstances.getCalendarRequestManager();
			if (calendarRequestManager != null) {
				calendarRequestManager.readCalendars(this);
			}
			ContactInfoManager contactInfoManager = sharedInstances.getContactInfoManager();
			if (contactInfoManager != null) {
				contactInfoManager.registerListener(this);
			}
		}

		// mOrientationManager exists only when isMonthViewAvailable was true in onCreate, and the
		// same check guards its use here.
		if (isMonthViewAvailable()) {
			mOrientationManager.setListener(this);
			mOrientationManager.enable();
		}

	}

	/**
	 * Checks the actual grant state rather than grantResults, so a result for any request code
	 * leads here; without calendar permissions the activity closes.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean hasPerms = Perms.areCalendarGranted(this);
		if (hasPerms == false) {
			finish();
		}
	}

	/**
	 * Lets other code redo the TimeCursor setup that onCreate and onResume perform.
	 */
	void initStaticHelpers() {
		TimeCursor.initStatics(this);
	}

	@Override
	protected void onPause() {
		if (Debug.isLoggableDebug(Debug.LogType.ACTIVITY)) {
			StringBuilder logText = new StringBuilder("onPause");
			logText.append(" @").append(this);
			Debug.log(Debug.LogType.ACTIVITY, logText.toString());
		}
		if (mOrientationManager != null) {
			mOrientationManager.disable();
			mOrientationManager.setListener(null);
		}
		// From here on, the saveAndReplace helpers ignore fragment changes.
		mIsPaused = true;
		super.onPause();
		SharedInstances sharedInstances = SharedInstances.get(this);
		if (sharedInstances != null) {
			ContactInfoManager contactInfoManager = sharedInstances.getContactInfoManager();
			if (contactInfoManager != null) {
				contactInfoManager.unregisterListener(this);
			}
		}
	}

	@Override
	protected void onStop() {
		if (Debug.isLoggableDebug(Debug.LogType.ACTIVITY)) {
			StringBuilder logText = new StringBuilder("onStop ");
			logText.append(" @").append(this);
			Debug.log(Debug.LogType.ACTIVITY, logText.toString());
		}
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Releases the Recycler and Pool caches after the framework's own teardown; onLowMemory
	 * releases the same two.
	 */
	@Override
	protected void onDestroy() {
		if (mShopHelper != null) {
			mShopHelper = null;
		}
		super.onDestroy();
		if (Debug.isLoggableDebug(Debug.LogType.ACTIVITY)) {
			StringBuilder logText = new StringBuilder("onDestroy Begin ");
			logText.append(VersionInfo.getBuildDateTime(this));
			logText.append(" @").append(this);
			Debug.log(Debug.LogType.ACTIVITY, logText.toString());
		}
		Recycler.releaseResources();
		Pool.releaseResources();
		if (Debug.isLoggableDebug(Debug.LogType.ACTIVITY)) {
			Debug.log(Debug.LogType.ACTIVITY, "onDestroy End");
		}
	}

	/**
	 * Portrait: the card gets the key first, but its consumption only counts on page 1; next, page
	 * 1 goes back to page 0; then the left fragment may consume the key. Landscape: the left
	 * fragment goes first, then the card. The default back handling runs only when nothing
	 * consumed the key.
	 */
	@Override
	public void onBackPressed() {

		hideKeyboard();	// Needed if user plans to a new event

		if (mIsLandscapeDeviceMode == false) {
			if (mRightFragment != null) {
				if (mRightFragment.onBackPressed() == true) {
					// On page 0 the card's onBackPressed is still called, but its result is
					// ignored and the key is passed on.
					if ((mViewPager != null) && (mStateKeeper.getSwipePage() == 1)) {
						// The back button has been consumed by the Fragment
						return;
					}
				}
			}
			if (mViewPager != null) {
				if (mStateKeeper.getSwipePage() == 1) {
					mStateKeeper.setSwipePage(0);
					mViewPager.setCurrentItem(0, true);
					return;
				}
			}
			if (mLeftFragment != null) {
				if (mLeftFragment.onBackPressed() == true) {
					// The back button has been consumed by the Fragment
					return;
				}
			}

		} else {
			if (mLeftFragment != null) {
				if (mLeftFragment.onBackPressed() == true) {
					// The back button has been consumed by the Fragment
					return;
				}
			}
			if (mRightFragment != null) {
				if (mRightFragment.onBackPressed() == true) {
					// The back button has been consumed by the Fragment
					return;
				}
			}
		}

		super.onBackPressed();
	}

	/**
	 * Keeps the page in the StateKeeper, so it survives saving and a relaunch.
	 */
	void onSwipePageChanged(int page) {
		mStateKeeper.setSwipePage(page);
	}

	/**
	 * Returns 0 before onCreate has built the StateKeeper.
	 */
	public int getSwipePage() {
		if (mStateKeeper != null) {
			return mStateKeeper.getSwipePage();
		} else {
			return 0;
		}
	}

	/**
	 * Records whether a swipe is in progress: true at its start, false at its end. isSwiping reads
	 * the flag back.
	 */
	void onSwiping(boolean startSwipe) {
		mSwiping = startSwipe;
	}

	public boolean isSwiping() {
		return mSwiping;
	}

	/**
	 * Has no effect in landscape, where there is no pager.
	 */
	public void tryToSwipeToPage(int nextPageToDisplay) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(nextPageToDisplay, true);
		}
	}

	/**
	 * Callable from any thread, because the work is posted to the UI thread. The previous toast is
	 * cancelled first, so rapid calls replace each other instead of queueing up.
	 */
	void toast(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (sToast != null) {
					sToast.cancel();
					sToast = null;
				}
				sToast = Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT);
				sToast.show();
			}
		});
	}

	void vibrate() {
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 40 milliseconds.
		v.vibrate(40);
	}

	/**
	 * Only logs; nothing is released here.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (Debug.isLoggableDebug(Debug.LogType.ACTIVITY)) {
			Debug.log(Debug.LogType.ACTIVITY, "Finalize");
		}
		super.finalize();
	}

	/**
	 * The menu key toggles the 3D timeline's drawer. The key is reported as handled even when
	 * there is no timeline or drawer, so the default menu handling never sees it.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			Zime3DFragment zime3DFragment = getZime3DFragment();
			if (zime3DFragment != null) {
				ZenDayActionBar actionBar = zime3DFragment.getActionBar();
				if (actionBar != null) {
					ZenDayDrawerLayout drawerLayout = actionBar.getDrawer();
					if (drawerLayout != null) {
						if (drawerLayout.isOpened()) {
							drawerLayout.close();
						} else {
							drawerLayout.open();
						}
					}
				}
			}

			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Requests a manual sync of both the calendar provider and the tasks provider for each account
	 * the AccountManager returns; with no accounts, nothing is requested. A fresh extras bundle is
	 * built for each account.
	 */
	public void startAccountSync() {
		Account[] accounts = AccountManager.get(this).getAccounts();

		String calendarAuthority = CalendarContract.Calendars.CONTENT_URI.getAuthority();
		String tasksAuthority = TasksContract.Tasks.CONTENT_URI.getAuthority();


		for (int i=0; i<accounts.length; i++) {
			Bundle settingsBundle = new Bundle();
			settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			 ContentResolver.requestSync(accounts[i], calendarAuthority, settingsBundle);
			 ContentResolver.requestSync(accounts[i], tasksAuthority, settingsBundle);
		}
	}

	/**
	 * Orientation 2 hands off to the month view unless portrait is still locked or the user is
	 * editing; orientation 1 only applies the new screen orientation. The lock is cleared after
	 * every report, so with ForcePortrait the first report of 2 is ignored and a later one goes
	 * through.
	 */
	@Override
	public void onOrientationChanged(int newOrientation, int newScreenOrientation) {
		Log.i("zenday", this + " onOrientationChanged orient:" + newOrientation + " screen:" + newScreenOrientation);
		if (newOrientation == 2) {
			if (mLockPortraitUntilUserMoveToPortrait == false) {
				if (isEditMoreScreen() == true) {
					return;
				}
				Zime3DFragment zime3DFragment = getZime3DFragment();
				if (zime3DFragment == null) {
					return;
				}
				if (zime3DFragment.isEdit3D() == true) {
					return;
				}
				// Day to centre the month view on; it stays 0 when the timeline has no view.
				int monthDayId = 0;
				ZimeView zimeView = zime3DFragment.getZimeView();
				if (zimeView != null) {
					monthDayId = zimeView.getMiddleOfScreenDayId();
				}

				// The orientation is applied and this activity is finished before the month view
				// starts with NEW_TASK and CLEAR_TOP.
				setRequestedOrientation(newScreenOrientation);
				finish();
				// Launch MonthView activity when user really goes to Landscape
				Intent intent = new Intent(this, MonthViewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("CenterOnDay", monthDayId);
				startActivity(intent);
			}
		} else
		if (newOrientation == 1) {
			setRequestedOrientation(newScreenOrientation);
		}
		mLockPortraitUntilUserMoveToPortrait = false; // Allow rotation if user moves to Portrait
	}

	/**
	 * When the month view is available (phones), only the framework handling runs, so the code
	 * after the early return is reached only on tablets, where forceLandscape is true. The tablet
	 * then saves both slot bundles, finishes and restarts itself with the StateKeeper bundle as
	 * extras, so onCreate picks the layout for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		if (isMonthViewAvailable() == true) {
			super.onConfigurationChanged(newConfig);
			return;
		}

		if (Debug.isLoggableDebug(Debug.LogType.ACTIVITY)) {
			Debug.log(Debug.LogType.ACTIVITY, "ZimeActivity onConfigurationChanged");
		}
		super.onConfigurationChanged(newConfig);
		boolean forceLandscape = isTablet(this);
		int newOrientation = newConfig.orientation;
		boolean callOnCreate = true;
		if (forceLandscape == false) {
			callOnCreate = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			callOnCreate = true;
			setRequestedOrientation((newOrientation == Configuration.ORIENTATION_LANDSCAPE) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		if (callOnCreate == true) {
			// Both bundles are saved before getBundle. Otherwise the restart would restore each
			// fragment's state from when it was last replaced.
			updateAndSaveLeftBundle();
			updateAndSaveRightBundle();
			Bundle bundle = mStateKeeper.getBundle();
			finish();
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ZimeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	private boolean isMonthViewAvailable() {
		if (MONTH_VIEW_AVAILABLE == false) {
			return false;
		}
		return !isTablet(this);
	}

	/**
	 * A tablet is a device whose smallest screen width is at least 600dp: 600 gives true and 599
	 * gives false. A null context counts as not a tablet.
	 */
	public static boolean isTablet(Context context) {
		if (context == null) {
			return false;
		}
        return ((context.getResources().getConfiguration().smallestScreenWidthDp >= 600));
    }

	/**
	 * Posted to the UI thread. Swaps the left slot to the debriefing host with a fade and makes
	 * sure the coach card is on the right.
	 */
	public void activateDebriefingFragment() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DebriefingHostFragment fragment = new DebriefingHostFragment();
				saveAndReplaceLeftFragment(fragment, true);
				activateCoachCardFragment();
			}
		});
	}

	/**
	 * Opens the full editor for a task or an event in the left slot and the edit card on the
	 * right; newEvent must not be null. The pager moves to page 0 first. The editor's bundle,
	 * holding both events, is stored under the editor's name before the editor is activated. It
	 * also gets SwipeOnQuit when the call came from the manage card on page 1.
	 */
	public void startEditMoreActivity(EventInfo originalEvent, EventInfo newEvent) {
		int currentSwipePage = getSwipePage();
		boolean swipeOnCancel = false;
		if (currentSwipePage == 1) {
			if (mRightFragment != null) {
				if (mRightFragment instanceof CardManageFragment) {
					// If in "Plan" tab when we come from Edit View mode
					swipeOnCancel = true;
				}
			}
		}

		if (mViewPager != null) {
			mViewPager.setCurrentItem(0, true);
		}

		if (newEvent.isTask()) {
			Bundle bundle = new Bundle();
			bundle.putString("Fragment", "EditMoreTask");
			BundleHelper.addToBundle(this, bundle, "OriginalEvent", originalEvent);
			BundleHelper.addToBundle(this, bundle, "NewEvent", newEvent);
			if (swipeOnCancel == true) {
				bundle.putBoolean("SwipeOnQuit", true);
			}
			mStateKeeper.setBundle("EditMoreTask", bundle);
			activateEditMoreTaskFragment();
			// Does nothing if the edit card is already showing.
			activateEditCardFragment(newEvent);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("Fragment", "EditMoreEvent");
			BundleHelper.addToBundle(this, bundle, "OriginalEvent", originalEvent);
			BundleHelper.addToBundle(this, bundle, "NewEvent", newEvent);
			if (swipeOnCancel == true) {
				bundle.putBoolean("SwipeOnQuit", true);
			}
			mStateKeeper.setBundle("EditMoreEvent", bundle);
			activateEditMoreEventFragment();
			activateEditCardFragment(newEvent);
		}
	}

	private void activateEditMoreEventFragment() {
		ZimeFragment fragment = new EditMoreEventFragment();
		saveAndReplaceLeftFragment(fragment, true);
	}

	private void activateEditMoreTaskFragment() {
		ZimeFragment fragment = new EditMoreTaskFragment();
		saveAndReplaceLeftFragment(fragment, true);
	}

	/**
	 * Unlike the other editors, this screen is swapped in without a fade.
	 */
	public void activateEditAttendeesFragment() {
		ZimeFragment fragment = new EditAttendeesFragment();
		saveAndReplaceLeftFragment(fragment, false);
	}

	/**
	 * fromBackButton is passed on as fadeOnly: a return from an editor fades, while the first
	 * display at creation does not.
	 */
	public void activateZime3DFragment(boolean fromBackButton) {
		ZimeFragment fragment = new Zime3DFragment();
		saveAndReplaceLeftFragment(fragment, fromBackButton);
	}

	/**
	 * Stores the current left fragment's bundle under its own name so the fragment can be rebuilt
	 * later; an empty slot stores nothing.
	 */
	private void updateAndSaveLeftBundle() {
		if (mLeftFragment != null) {
			Bundle bundle = mLeftFragment.getBundle(this);
			String leftFragmentName = mLeftFragment.getFragmentName();
			mStateKeeper.setBundle(leftFragmentName, bundle);
		}
	}

	private void updateAndSaveRightBundle() {
		if (mRightFragment != null) {
			Bundle bundle = mRightFragment.getBundle(this);
			String rightFragmentName = mRightFragment.getFragmentName();
			mStateKeeper.setBundle(rightFragmentName, bundle);
		}
	}

	/**
	 * Requests made while paused are dropped, not queued. The keyboard is hidden and the outgoing
	 * fragment's bundle is saved before the swap is posted to the UI thread.
	 */
	private void saveAndReplaceLeftFragment(final ZimeFragment fragment, final boolean fadeOnly) {
		if (isPaused() == true) {
			return;
		}
		hideKeyboard();
		updateAndSaveLeftBundle();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				replaceLeftFragment(fragment, fadeOnly);
			}
		});
	}

	/**
	 * In landscape the fragment is placed only if the layout has the left placeholder, and
	 * mLeftFragment changes only then; in portrait the pager does the swap. fadeOnly sets fade
	 * animations for entering, leaving and both pop directions. Either way, the StateKeeper
	 * records the fragment's name, which onCreate reads after a relaunch.
	 */
	private void replaceLeftFragment(final ZimeFragment fragment, final boolean fadeOnly) {
		if (fragment == null) {
			return;
		}
		if (mIsLandscapeDeviceMode) {
			if (findViewById(R.id.leftFragmentPlaceHolder) != null) {
				// We can add a Left fragment only if there is a place for it.
                //
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                mLeftFragment = fragment;
                if (fadeOnly) {
                	ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
                }
                ft.replace(R.id.leftFragmentPlaceHolder, fragment);
                ft.commit();
            }
		} else {
			mLeftFragment = fragment;
			mViewPager.replaceLeftFragment(fragment, fadeOnly);
		}

		if (mStateKeeper != null) {
            mStateKeeper.setLeftFragment(fragment.getFragmentName());
		}
	}

	/**
	 * Leaves the editor without keeping the changes. backFromEditMore runs first and writes its
	 * possibly changed events back into the bundle, so the events read afterwards carry its id
	 * changes; cancelEdition then restores the original. The timeline and the manage card return,
	 * and the pager moves to page 1 if asked.
	 */
	public void cancelFromEditMore(ZimeFragment leftFragment, boolean swipeOnBackPressed) {
		Bundle bundle = leftFragment.getBundle(this);

		backFromEditMore(bundle);

		EventInfo newEvent = null;
		EventInfo originalEvent = null;
		originalEvent = BundleHelper.getFromBundle(this, bundle, "OriginalEvent");
		newEvent = BundleHelper.getFromBundle(this, bundle, "NewEvent");
		cancelEdition(originalEvent, newEvent);

		activateZime3DFragment(true);
		activateCardManageFragment();

		if (swipeOnBackPressed) {
			tryToSwipeToPage(1);
		}
	}

	/**
	 * Same order as cancelFromEditMore, but the edits are kept with saveEditedEvent. For a task
	 * with goToToDoTab, the task is then focused and its schedule is shown.
	 */
	public void saveFromEditMore(ZimeFragment leftFragment, boolean goToToDoTab, boolean swipeOnBackPressed) {
		Bundle bundle = leftFragment.getBundle(this);

		backFromEditMore(bundle);

		EventInfo newEvent = null;
		EventInfo originalEvent = null;
		originalEvent = BundleHelper.getFromBundle(this, bundle, "OriginalEvent");
		newEvent = BundleHelper.getFromBundle(this, bundle, "NewEvent");
		saveEditedEvent(originalEvent, newEvent);

		activateZime3DFragment(true);
		activateCardManageFragment();

		if (goToToDoTab) {
			notifyAndFocusOnTask(newEvent);
		}

		if (swipeOnBackPressed) {
			tryToSwipeToPage(1);
		}
	}

	/**
	 * Keeps the edits made in the 3D editor and clears the timeline's edited event before it
	 * leaves that mode. Then it shows the manage card and, for a task with goToToDoTab, focuses
	 * the task and shows when it is scheduled.
	 */
	public void saveFromEdit3D(EventInfo originalEvent, EventInfo newEvent, boolean goToToDoTab) {
		saveEditedEvent(originalEvent, newEvent);
		Zime3DFragment z3DFragment = getZime3DFragment();
		if (z3DFragment != null) {
			z3DFragment.setEditedEvent(null);
			z3DFragment.exitFromEdit3D(false);
		}
		activateCardManageFragment();
		if (goToToDoTab) {
			notifyAndFocusOnTask(newEvent);
		}
	}

	/**
	 * Events are ignored. The task is read again by id after saving, so the toast shows the stored
	 * start: the scheduled-for text and date, then the time left. Nothing is focused or shown when
	 * the timeline is not in the left slot.
	 */
	private void notifyAndFocusOnTask(EventInfo newEvent) {
		if (newEvent.isTask() == false) {
			return;
		}
		TaskEvent taskEvent = newEvent.getTaskEvent();
		SharedInstances sharedInstances = SharedInstances.get(this.getApplicationContext());
		TaskRequestManager taskRequestManager = sharedInstances.getTaskRequestManager();
		TaskEvent modifiedTaskEvent = taskRequestManager.readTask(this.getApplicationContext(), taskEvent.getTaskId());

		Zime3DFragment z3DFragment = getZime3DFragment();
		if (z3DFragment != null) {
			z3DFragment.setTaskIdToFocus(modifiedTaskEvent.getTaskId());
			String strStart = getResources().getString(R.string.task_scheduled_for) + " " + TimeCursor.getBottomDate(modifiedTaskEvent.getStartTime());
			String strRemain = ", " + TimeCursor.getAdaptativeTime(modifiedTaskEvent.getStartTime(), getApplicationContext());
			Toast.makeText(getApplicationContext(), strStart + strRemain, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Undoes the 3D editor's changes and returns to the manage card; same steps as saveFromEdit3D,
	 * except that it exits with true.
	 */
	public void cancelFromEdit3D(EventInfo originalEvent, EventInfo newEvent) {
		cancelEdition(originalEvent, newEvent);
		Zime3DFragment z3DFragment = getZime3DFragment();
		if (z3DFragment != null) {
			z3DFragment.setEditedEvent(null);
			z3DFragment.exitFromEdit3D(true);
		}
		activateCardManageFragment();
	}

	/**
	 * Leaves the 3D editor and asks the timeline to open the full editor with the same pair of
	 * events.
	 */
	public void activateEditMoreFromEdit3D(EventInfo originalEvent, EventInfo newEvent) {
		Zime3DFragment z3DFragment = getZime3DFragment();
		if (z3DFragment != null) {
			z3DFragment.exitFromEdit3D(true);
			z3DFragment.clickOnMore(originalEvent, newEvent);
		}
	}


	/**
	 * Handles only calendar events with both versions present; tasks are written back unchanged.
	 * When mustUpdateEvent reports a change that needs a new event, a new event is saved, while an
	 * existing one is deleted and saved again as a fresh event with its attendees, debriefing and
	 * reminders. Both events are then put back into the bundle so callers read the changed ids.
	 */
	private void backFromEditMore(Bundle bundle) {
		EventInfo originalEvent = BundleHelper.getFromBundle(this, bundle, "OriginalEvent");
		EventInfo newEvent = BundleHelper.getFromBundle(this, bundle, "NewEvent");

		if ((newEvent != null) && (originalEvent != null)) {
			if (newEvent.isTask() == false) {
				CalendarEvent originalCalendarEvent = originalEvent.getCalendarEvent();
				CalendarEvent newCalendarEvent = newEvent.getCalendarEvent();
				boolean updateEvent = mustUpdateEvent(originalCalendarEvent, newCalendarEvent);
				if (updateEvent) {
					if (newCalendarEvent.isNew()) {
						// If this item is a new Event
						newCalendarEvent.save(this, false);
					} else {
						// Delete the original event and save the new one as a fresh event
						originalCalendarEvent.delete(this, false);
						// Both copies get zero ids: the original has just been deleted, and the
						// new copy is saved as a fresh event.
						originalCalendarEvent.setEventId(0);
						originalCalendarEvent.setEventInstanceId(0);
						newCalendarEvent.setEventId(0);
						newCalendarEvent.setEventInstanceId(0);
						newCalendarEvent.save(this, false);
						newCalendarEvent.saveAttendees(this);
						newCalendarEvent.saveDebriefing(this);
						newCalendarEvent.saveReminders(this);
					}
				}
			}
			BundleHelper.addToBundle(this, bundle, "OriginalEvent", originalEvent);
			BundleHelper.addToBundle(this, bundle, "NewEvent", newEvent);
		}
	}

	/**
	 * True when the calendar changed, the recurrence rules differ, or a recurring event's start or
	 * stop changed. Example: a weekly event moved from 9:00 to 10:00 gives true, while the same
	 * move of a one-off event gives false. Both arguments must be non-null.
	 */
	private boolean mustUpdateEvent(CalendarEvent originalEvent, CalendarEvent newEvent) {
		boolean updateEvent = false;
		if (originalEvent.getCalendarId() != newEvent.getCalendarId()) {
			updateEvent = true;
		} else
			if (originalEvent.areSameRecurrenceRules(newEvent) == false) {
			updateEvent = true;
		} else {
			if (newEvent.isRecurrent()) {
				if ((originalEvent.getStartTime() != newEvent.getStartTime()) || (originalEvent.getStopTime() != newEvent.getStopTime())) {
					updateEvent = true;
				}
			}
		}
		return updateEvent;
	}


	/**
	 * Same pause rule as the left slot: requests are dropped while paused, the outgoing card's
	 * bundle is saved, and the swap is posted to the UI thread. The keyboard is not hidden here.
	 */
	private void saveAndReplaceRightFragment(final ZimeFragment fragment) {
		if (isPaused() == true) {
			return;
		}
		updateAndSaveRightBundle();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				replaceRightFragment(fragment);
			}
		});
	}


	/**
	 * The outgoing card's action bar is disabled before the swap. In landscape the card is placed,
	 * and mRightFragment changed, only when the layout has the right placeholder; the name is
	 * recorded in the StateKeeper either way.
	 */
	private void replaceRightFragment(final ZimeFragment fragment) {
		if (fragment == null) {
			return;
		}
		if (mRightFragment != null) {
			mRightFragment.disableActionBar();
		}
        if (mIsLandscapeDeviceMode) {
			if (findViewById(R.id.rightFragmentPlaceHolder) != null) {
				// We can add a Right fragment only if there is a place for it.
                //
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.rightFragmentPlaceHolder, fragment);
                ft.commit();
                mRightFragment = fragment;
            }
		} else {
			mViewPager.replaceRightFragment(fragment);
			mRightFragment = fragment;
		}
		if (mStateKeeper != null) {
			mStateKeeper.setRightFragment(fragment.getFragmentName());
		}
	}

	public void activateWebCardFragment() {
		CardBrowserFragment fragment = new CardBrowserFragment();
		saveAndReplaceRightFragment(fragment);
	}

	/**
	 * Puts the address and the back fragment into the browser card's bundle, creating and storing
	 * that bundle first if it is missing. A null backFragmentName removes an earlier one. With
	 * isSwipe, the pager moves to page 1 after the card is requested.
	 */
	public void activateWebCardFragment(String address, boolean isSwipe, String backFragmentName) {
		Bundle bundle = mStateKeeper.getBundle("BrowserCard");
		if (bundle == null) {
			bundle = new Bundle();
			bundle.putString("Fragment", "BrowserCard");
			mStateKeeper.setBundle("BrowserCard", bundle);
		}
		bundle.putString("ADDRESS", address);
		if (backFragmentName != null) {
			bundle.putString("BACKFRAG", backFragmentName);
		} else {
			bundle.remove("BACKFRAG");
		}
		activateWebCardFragment();
		if (isSwipe) {
			if (mViewPager != null) {
				mViewPager.setCurrentItem(1, true);
			}
		}
	}

	/**
	 * An existing coach card, or a subclass of it, is kept as it is, so repeated calls do not
	 * reset it.
	 */
	public void activateCoachCardFragment() {
		// This code is also called from activateDebriefingFragment
		if ((mRightFragment != null) && (mRightFragment instanceof CardCoachFragment)) {
			// Do nothing!
		} else {
			CardCoachFragment fragment = new CardCoachFragment();
			saveAndReplaceRightFragment(fragment);
		}
	}

	public void activateDebriefingCardFragment() {
		CardDebriefingFragment fragment = new CardDebriefingFragment();
		saveAndReplaceRightFragment(fragment);
	}

	/**
	 * Stores the event under NewEvent in the ViewCard bundle, which onCreate reads to rebuild this
	 * card after a relaunch, and gives the same event to the new card.
	 */
	public void activateViewCardFragment(EventInfo newEvent) {
		Bundle bundle = new Bundle();
		bundle.putString("Fragment", "ViewCard");
		BundleHelper.addToBundle(this, bundle, "NewEvent", newEvent);
		mStateKeeper.setBundle("ViewCard", bundle);
		CardViewFragment fragment = new CardViewFragment();
		fragment.setEditedEvent(newEvent);
		saveAndReplaceRightFragment(fragment);
	}

	/**
	 * Ignored while an edit card is already showing, so its bundle and event are not replaced.
	 * Otherwise it follows the same steps as the view card, using the EditCard bundle; the event
	 * may be null.
	 */
	public void activateEditCardFragment(EventInfo originalEvent) {
		if ((mRightFragment != null) && (mRightFragment.getClass() == CardEditFragment.class)) {
			// Do nothing in case activateEditCardFragment was already called before
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("Fragment", "EditCard");
		BundleHelper.addToBundle(this, bundle, "NewEvent", originalEvent);
		mStateKeeper.setBundle("EditCard", bundle);
		CardEditFragment fragment = new CardEditFragment();
		fragment.setEditedEvent(originalEvent);
		saveAndReplaceRightFragment(fragment);
	}

	/**
	 * onCreate does not use this; it maps PlanCard to the manage card.
	 */
	public void activatePlanCardFragment() {
		CardPlanFragment fragment = new CardPlanFragment();
		saveAndReplaceRightFragment(fragment);
	}

	public void activateCardManageFragment() {
		CardManageFragment fragment = new CardManageFragment();
		saveAndReplaceRightFragment(fragment);
	}


	/**
	 * Hides the soft keyboard for the view that has focus; with no focused view, there is nothing
	 * to do.
	 */
	private void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}


	/**
	 * The FragmentManager still finds a fragment by its id only while it sits in a container. A
	 * fragment it does not find is not saved, and the portrait restore in onCreate then gets null
	 * for it.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Bundle bundle = mStateKeeper.getBundle();
		// The fragments' current bundles are written after the kept ones, which they update (the
		// kept 3DView bundle only holds the timeline's state from when it was last replaced).
		outState.putAll(bundle);
		saveActivityStateToBundle(outState);

		FragmentManager fm = getSupportFragmentManager();
		if (mLeftFragment != null) {
			if (fm.findFragmentById(mLeftFragment.getId()) != null) {
				fm.putFragment(outState, "LeftFragmentInstance", mLeftFragment);
			}
		}
		if (mRightFragment != null) {
			if (fm.findFragmentById(mRightFragment.getId()) != null) {
				fm.putFragment(outState, "RightFragmentInstance", mRightFragment);
			}
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * Expects a left fragment. Writes the fragment names under LeftFragment and RightFragment and
	 * each current bundle under its fragment's name; a null bundle skips that side. The right
	 * bundle also carries its own name.
	 */
	private void saveActivityStateToBundle(Bundle bundle) {
		Bundle leftBundle = mLeftFragment.getBundle(this);
		if (leftBundle != null) {
			String leftFragmentName = mLeftFragment.getFragmentName();
			bundle.putString("LeftFragment", leftFragmentName);
			bundle.putBundle(leftFragmentName, leftBundle);
		}

		if (mRightFragment != null) {
			Bundle rightBundle = mRightFragment.getBundle(this);
			if (rightBundle != null) {
				String rightFragmentName = mRightFragment.getFragmentName();
				bundle.putString("RightFragment", rightFragmentName);
				rightBundle.putString("RightFragment", rightFragmentName);
				bundle.putBundle(rightFragmentName, rightBundle);
			}
		}
	}

	/**
	 * Called once a fragment's view exists. Only the card slot gets tab listeners; the card is
	 * found through the pager in portrait and through mRightFragment in landscape.
	 */
	public void onZimeFragmentCreated(ZimeFragment fragment, View fragmentView) {
		if (mViewPager != null) {
			if (fragment == mViewPager.getRightFragment()) {
				addTabsListeners(fragment, fragmentView);
			}
		} else {
			if (fragment == mRightFragment) {
				addTabsListeners(fragment, fragmentView);
			}
		}
	}

	/**
	 * Reads NewEvent from the task or event editor's bundle; returns null when no bundle is
	 * stored.
	 */
	private EventInfo getEditMoreEventFromBundle(boolean isTask) {
		EventInfo newEvent = null;
		Bundle bundle = null;
		if (isTask) {
			bundle = getStateKeeper().getBundle("EditMoreTask");
		} else {
			bundle = getStateKeeper().getBundle("EditMoreEvent");
		}
		if (bundle != null) {
			newEvent = BundleHelper.getFromBundle(this, bundle, "NewEvent");
		}
		return newEvent;
	}

	/**
	 * Returns from the attendees screen to the event editor; when refreshAttendees is true, the
	 * card is updated with the event from the EditMoreEvent bundle.
	 */
	public void backFromAttendees(boolean refreshAttendees) {
		activateEditMoreEventFragment();
		if (refreshAttendees) {
			EventInfo newCalendarEvent = getEditMoreEventFromBundle(false);
			editFieldUpdated(newCalendarEvent);
		}
	}

	/** Back from the time screen to the editor it came from; with refresh, the cards show the picked time. */
	public void backFromEditTime(boolean isTask, boolean refresh) {
		if (isTask) {
			activateEditMoreTaskFragment();
		} else {
			activateEditMoreEventFragment();
		}
		if (refresh) {
			editFieldUpdated(getEditMoreEventFromBundle(isTask));
		}
	}

	/**
	 * The date screen returns the same way as the time screen.
	 */
	public void backFromEditDate(boolean isTask, boolean refresh) {
		backFromEditTime(isTask, refresh);
	}

	/**
	 * Frees the same caches as onDestroy.
	 */
	@Override
	public void onLowMemory() {
		if (Debug.isLoggableWarning(Debug.LogType.ACTIVITY)) {
			Debug.warn(Debug.LogType.ACTIVITY, "LOW MEMORY !!! Releasing some cached resources");
		}
		Recycler.releaseResources();
		Pool.releaseResources();
		super.onLowMemory();
	}

	/**
	 * Does nothing for a null edited event. A calendar event is saved, and the original is deleted
	 * only when its id is nonzero and differs from the edited one. Examples: ids 42 and 42 give an
	 * update; 42 and 57 delete 42 and save; 0 and 57 only save. Attendees, debriefing and
	 * reminders follow for events only. Tasks use the same rule with unique ids, taking the new id
	 * from the EventInfo.
	 */
	private void saveEditedEvent(EventInfo originalEvent, EventInfo editedEvent) {
		if (editedEvent != null) {
			Context context = getApplicationContext();
			CalendarEvent originalCalendarEvent = null;
			CalendarEvent editedCalendarEvent = editedEvent.getCalendarEvent();
			TaskEvent originalTaskEvent = null;
			TaskEvent editedTaskEvent = editedEvent.getTaskEvent();
			if (editedCalendarEvent != null) {
				if (originalEvent != null) {
					originalCalendarEvent = originalEvent.getCalendarEvent();
				}
				// A new Event has been planned
				if (originalCalendarEvent == null) {
					editedCalendarEvent.save(context, true);
				} else {
					long originalEventId = originalCalendarEvent.getEventId();
					long newEventId = editedCalendarEvent.getEventId();

					boolean deleteEvent = true;
					if (originalEventId == 0) {
						// A new Event has been planned
						deleteEvent = false;
					}
					if (originalEventId == newEventId) {
						// An existing event has been updated
						deleteEvent = false;
					}
					if (deleteEvent  == true) {
						originalCalendarEvent.delete(context, false);
					}
					editedCalendarEvent.save(context, true);
				}
				editedCalendarEvent.saveAttendees(context);
				editedCalendarEvent.saveDebriefing(context);
				editedCalendarEvent.saveReminders(context);
			} else if (editedTaskEvent != null) {
				if (originalEvent != null) {
					originalTaskEvent = originalEvent.getTaskEvent();
				}
				// A new Task has been planned
				if (originalTaskEvent == null) {
					editedTaskEvent.save(context, true);
				} else {
					long originalTaskId = originalTaskEvent.getUniqueId();
					long newTaskId = editedEvent.getUniqueId();
					// If task has always the same Id, then it exists and we update it
					// Otherwise the old one is deleted

					boolean deleteTask = true;
					if (originalTaskId == 0) {
						// This is a new Task
						deleteTask = false;
					}
					if (originalTaskId == newTaskId) {
						// An existing task has been updated
						deleteTask = false;
					}
					if (deleteTask == true) {
						originalTaskEvent.delete(context, false);
					}
					editedTaskEvent.save(context, true);
				}
			}
		}
	}

	/**
	 * Restores the original version and removes what the edit wrote. With no original, an edited
	 * item with a nonzero unique id has already been written and is deleted. When the original's
	 * id differs from a nonzero edited id, the edited copy is deleted and the original is saved
	 * again.
	 */
	private void cancelEdition(EventInfo originalEvent, EventInfo editedEvent) {
		if (editedEvent == null) {
			return;
		}
		if (editedEvent.isTask()) {
			TaskRequestManager taskRequestManager = SharedInstances.get(this).getTaskRequestManager();
			if (originalEvent != null) {
				// A task exists and has been modified
				long originalStartTime = originalEvent.getStartTime();
				TaskEvent originalTaskEvent = originalEvent.getTaskEvent();
				long originalTaskId = originalEvent.getUniqueId();
				long newTaskId = editedEvent.getUniqueId();
				boolean taskIdChanged = false;
				if ((newTaskId != 0) && (newTaskId != originalTaskId)) {
					// The sub items must be moved to the new Task
					taskIdChanged = true;
				}
				long originalTaskListId = originalEvent.getTaskEvent().getTaskListIdValue();
				// The children are read by the edited id before the edited task may be deleted
				// below, so they can be moved to the restored task.
				Vector<TaskEvent> allSubItems = taskRequestManager.readChildren(this, newTaskId);
				long returnedTaskId = 0;
				if (taskIdChanged) {
					editedEvent.delete(this, false);
					// The task id is set to 0 so the original is saved as a new task; the id that
					// save returns becomes the children's parent.
					originalEvent.getTaskEvent().setTaskId(0);
					returnedTaskId = originalEvent.save(this, false);
				} else {
					returnedTaskId = originalEvent.save(this, false);
				}
				// A floating original is placed after the task that precedes its original start,
				// unless that task is itself; with no preceding task, it stays where save put it.
				if (originalTaskEvent.isFloating()) {
					TaskEvent previousTaskToOriginalTask = taskRequestManager.getTaskBeforeDate(originalStartTime, false);
					if (previousTaskToOriginalTask != null) {
						if (previousTaskToOriginalTask.equals(originalTaskEvent) == false) {
							Long previousTaskId = null;
							if (previousTaskToOriginalTask != null) {
								previousTaskId = previousTaskToOriginalTask.getTaskId();
							}
							taskRequestManager.moveTaskAfterOther(this, originalTaskEvent, previousTaskId);
						}
					}
				}
				if (taskIdChanged) {
					// Each child is saved as a new task (id 0) in the original's list, under the
					// restored parent.
					for (int idx=0; idx<allSubItems.size(); idx++) {
						TaskEvent subTask = allSubItems.get(idx);
						subTask.setTaskId(0);
						subTask.setTaskListId(originalTaskListId);
						subTask.setParentTaskId(returnedTaskId);
						subTask.save(this, false);
					}
				}
			} else {
				// Here editedEvent is a new task if editedEvent.getUniqueId() != 0
				if ((editedEvent != null) && (editedEvent.getUniqueId() != 0)) {
					editedEvent.delete(this, false);
				}
			}
		} else {
			// The Event selected is a Calendar Event
			if (originalEvent != null) {
				// An event exists and has been modified
				long originalEventId = originalEvent.getUniqueId();
				long editedEventId = editedEvent.getUniqueId();
				boolean eventIdChanged = false;

				if ((editedEventId != 0) && (editedEventId != originalEventId)) {
					// This event is a new one
					// The editedEvent must be deleted
					eventIdChanged = true;
				}

				// The edited copy is deleted before the original is saved back with its attendees,
				// debriefing and reminders.
				if (eventIdChanged) {
					editedEvent.delete(this, false);
				}
				CalendarEvent originalCalendarEvent = originalEvent.getCalendarEvent();
				originalEvent.save(this, false);
				originalCalendarEvent.saveAttendees(this);
				originalCalendarEvent.saveDebriefing(this);
				originalCalendarEvent.saveReminders(this);
			} else {
				// Here editedEvent is a new event if editedEvent.getUniqueId() != 0
				if ((editedEvent != null) && (editedEvent.getUniqueId() != 0)) {
					editedEvent.delete(this, false);
				}
			}
		}
	}

	/**
	 * Forwards the event only when the card is exactly a view card or an edit card; other cards
	 * ignore the update.
	 */
	public void editFieldUpdated(EventInfo newEvent) {
		if (mRightFragment != null) {
			if (mRightFragment.getClass() == CardViewFragment.class) {
				((CardViewFragment) mRightFragment).editFieldUpdated(newEvent);
			} else if (mRightFragment.getClass() == CardEditFragment.class) {
				((CardEditFragment) mRightFragment).editFieldUpdated(newEvent);
			}
		}
	}

	/**
	 * A null event, a missing timeline or a missing view makes this a no-op.
	 */
	public void requestScrollAndQuickEdit(EventInfo newEvent) {
		if (newEvent == null) {
			return;
		}
		Zime3DFragment z3DFragment = getZime3DFragment();
		if (z3DFragment != null) {
			ZimeView zimeView = z3DFragment.getZimeView();
			if (zimeView != null) {
				zimeView.requestScrollAndQuickEdit(newEvent);
			}
		}
	}

	public ZimeFragment getRightFragment() {
		return mRightFragment;
	}

	public ZimeFragment getLeftFragment() {
		return mLeftFragment;
	}

	/**
	 * The stats reach only a debriefing card that is showing; otherwise they are dropped.
	 */
	public void onStatsReady(DebriefingStats newStats) {
		if (mRightFragment != null) {
			if (mRightFragment.getClass() == CardDebriefingFragment.class) {
				((CardDebriefingFragment) mRightFragment).setStatsOfTheWeek(newStats);
			}
		}
	}

	public boolean isPaused() {
		return mIsPaused;
	}

	/**
	 * The undo bar is shown on the left fragment's view, so a left fragment must be present.
	 */
	public void displayUndo(Undo undo) {
		undo.show(getLeftFragment().getView());
	}

	public void displayShareUndo(UndoTask undoTask) {
		undoTask.show(getLeftFragment().getView());
	}

	/**
	 * Menu route to the month view. It does the same hand-off as onOrientationChanged, but forces
	 * landscape first and marks the start with FromMenu. The day id stays 0 without a timeline
	 * view.
	 */
	public void launchMonthView() {
		int monthDayId = 0;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		Zime3DFragment zime3DFragment = getZime3DFragment();
		if (zime3DFragment != null) {
			ZimeView zimeView = zime3DFragment.getZimeView();
			if (zimeView != null) {
				monthDayId = zimeView.getMiddleOfScreenDayId();
			}
		}
		finish();
		Intent intent = new Intent(this, MonthViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("CenterOnDay", monthDayId);
		intent.putExtra("FromMenu", true);
		startActivity(intent);
	}

	@Override
	public void onShopPurchased(final boolean premiumPurchased, ShopHelperV3 shopHelper) {
	}
}
