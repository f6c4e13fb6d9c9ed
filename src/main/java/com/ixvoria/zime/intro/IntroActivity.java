/*
 * Runs the introduction tutorial as a fixed chain of pages shown one at a time in
 * R.id.layoutPlaceHolder: welcome, floating tasks, deadline, GPS, phone or tablet, adding tasks,
 * then work hours. Each page button sends Analytics the time spent on the page being left,
 * measured from mStartMs, restarts that clock, and swaps in the next page through replaceFragment,
 * which also records it in mFragment. onBackPressed reads mFragment to rebuild the previous page
 * by hand. Skip, start and settings mark the tutorial done and launch ZimeActivity before this
 * activity finishes.
 */
package com.ixvoria.zime.intro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;

import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.analytics.Analytics;
import com.ixvoria.goodjob.prefs.Prefs;
import com.ixvoria.goodjob.prefs.PrefsActivity;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;

/**
 * IntroActivity shows the introduction tutorial, one fragment per page.
 */
public class IntroActivity extends FragmentActivity
{
	/**
	 * Set when the activity object is built and reset whenever a button or back press shows
	 * another page, so each tracked duration covers only the page being left.
	 */
	private long mStartMs = SystemClock.elapsedRealtime();

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.intro_container);

		// Display the fragment as the main content.
		if (savedInstanceState == null)
		{
			IntroWelcomeFragment fragment = new IntroWelcomeFragment();
			replaceFragment(fragment);
		}
		else
		{
			// After a restore the fragment manager has already put back the last page, so it is
			// fetched here to let onBackPressed work from the right page.
			mFragment = getSupportFragmentManager().findFragmentById(R.id.layoutPlaceHolder);
			// The tablet flag is not saved with the restored page, so it is set again before its view is made.
			if (mFragment instanceof IntroPhoneTabletFragment)
			{
				((IntroPhoneTabletFragment)mFragment).setIsTablet(ZimeActivity.isTablet(this));
			}
		}
		
		createSingletons();
	}
	
	/**
	 * Load/Reload a fragment
	 * @param fragment
	 */
	private void replaceFragment(Fragment fragment)
	{
		Debug.assertTrue(fragment != null);
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.layoutPlaceHolder, fragment);
		// commit only schedules the swap, so mFragment is updated at once and back handling sees
		// the new page even before the transaction runs. Nothing is added to the back stack, which
		// is why onBackPressed rebuilds earlier pages itself.
		fragmentTransaction.commit();
		
		// Set the current fragment
		mFragment = fragment;
	}
	
	public void onClickOnWelcomeSkipButton(View view)
	{
		// Skipping logs the time on page 0 and jumps straight to the main activity; mStartMs needs
		// no reset because the activity finishes.
		Analytics.qTrack(this, "App", "Tutorial_p0", Analytics.getTutorialDurationLabel(SystemClock.elapsedRealtime() - mStartMs));
		start3DActivity();
		finish();
	}
	
	public void onClickOnWelcomeDoneButton(View view)
	{
		// Every step handler keeps this order: track the page just left, restart the clock, then
		// show the next page; resetting first would report near-zero durations.
		Analytics.qTrack(this, "App", "Tutorial_p0", Analytics.getTutorialDurationLabel(SystemClock.elapsedRealtime() - mStartMs));
		mStartMs = SystemClock.elapsedRealtime();
		IntroFloatingFragment fragment = new IntroFloatingFragment();
		replaceFragment(fragment);
	}
	
	public void onClickOnFloatingTasksButton(View view)
	{
		Analytics.qTrack(this, "App", "Tutorial_p1", Analytics.getTutorialDurationLabel(SystemClock.elapsedRealtime() - mStartMs));
		mStartMs = SystemClock.elapsedRealtime();
		IntroDeadlineFragment fragment = new IntroDeadlineFragment();
		replaceFragment(fragment);

	}

	public void onClickOnDeadlineButton(View view)
	{
		Analytics.qTrack(this, "App", "Tutorial_p2", Analytics.getTutorialDurationLabel(SystemClock.elapsedRealtime() - mStartMs));
		mStartMs = SystemClock.elapsedRealtime();
		IntroGPSFragment fragment = new IntroGPSFragment();
		replaceFragment(fragment);
	}
	
	public void onClickOnGPSButton(View view)
	{
		Analytics.qTrack(this, "App", "Tutorial_p3", Analytics.getTutorialDurationLabel(SystemClock.elapsedRealtime() - mStartMs));
		mStartMs = SystemClock.elapsedRealtime();
		IntroPhoneTabletFragment fragment = new IntroPhoneTabletFragment();
		// The page picks its phone or tablet layout from this flag, so it must be set before
		// replaceFragment lets its view be created.
		boolean isTablet = ZimeActivity.isTablet(this);
		fragment.setIsTablet(isTablet);
		replaceFragment(fragment);
	}
	
	public void onClickOnPhoneTabletButton(View view)
	{
		Analytics.qTrack(this, "App", "Tutorial_p4", Analytics.getTutorialDurationLabel(SystemClock.elapsedRealtime() - mStartMs));
		mStartMs = SystemClock.elapsedRealtime();
		IntroAddTasksFragment fragment = new IntroAddTasksFragment();
		replaceFragment(fragment);
	}
	
	public void onClickOnAddTasksButton(View view)
	{
		Analytics.qTrack(this, "App", "Tutorial_p5", Analytics.getTutorialDurationLabel(SystemClock.elapsedRealtime() - mStartMs));
		mStartMs = SystemClock.elapsedRealtime();
		IntroWorkHoursFragment fragment = new IntroWorkHoursFragment();
		replaceFragment(fragment);
	}
	public void onClickOnWorkHoursSettings(View view)
	{
		Analytics.qTrack(this, "App", "Tutorial_p6", Analytics.getTutorialDurationLabel(SystemClock.elapsedRealtime() - mStartMs));
		// The main activity is started before the settings screen, so the settings screen sits on
		// top and the user lands in the main activity on leaving it.
		start3DActivity();
		
		Intent settingsActivity = new Intent(this,
				PrefsActivity.class);
		startActivity(settingsActivity);

		finish();
	}
	public void onClickOnWorkHoursStart(View view)
	{
		Analytics.qTrack(this, "App", "Tutorial_p6", Analytics.getTutorialDurationLabel(SystemClock.elapsedRealtime() - mStartMs));
		start3DActivity();
		finish();
	}
	
	private void start3DActivity()
	{
		Prefs.setIntroTutoDone(this, true);
		Prefs.updateRevisionNumber(this);
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ZimeActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing ZimeActivity in the task
		// instead of stacking a second copy on top of them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	private Fragment mFragment;
	
	@Override
	public void onBackPressed()
	{
		// Return to a previous fragment (if any)
		Fragment replaceFragment = null;
		if (mFragment != null)
		{
			// Exact class checks map each page to the one before it; the welcome page has no
			// entry, so back from it, or with no page recorded, falls through to the default
			// handling.
			if (mFragment.getClass() == IntroFloatingFragment.class)
			{
				// Return to the Welcome fragment
				replaceFragment = new IntroWelcomeFragment();
			}
			else if (mFragment.getClass() == IntroDeadlineFragment.class)
			{
				// Return to the Floating fragment
				replaceFragment = new IntroFloatingFragment();
			}
			else if (mFragment.getClass() == IntroGPSFragment.class)
			{
				// Return to the Deadline fragment
				replaceFragment = new IntroDeadlineFragment();
			}
			else if (mFragment.getClass() == IntroPhoneTabletFragment.class)
			{
				// Return to the GPS fragment
				replaceFragment = new IntroGPSFragment();
			}
			else if (mFragment.getClass() == IntroAddTasksFragment.class)
			{
				// Return to the Phone/Tablet fragment
				replaceFragment = new IntroPhoneTabletFragment();
				boolean isTablet = ZimeActivity.isTablet(this);
				((IntroPhoneTabletFragment)replaceFragment).setIsTablet(isTablet);
			}
			else if (mFragment.getClass() == IntroWorkHoursFragment.class)
			{
				// Return to the Add Tasks fragment
				replaceFragment = new IntroAddTasksFragment();
			}
		}
		
		if (replaceFragment != null)
		{
			// Going back only restarts the page clock; no analytics event is sent.
			mStartMs = SystemClock.elapsedRealtime();
			replaceFragment(replaceFragment);
		}
		else
		{
			super.onBackPressed();
		}
	}
	
    private SharedInstances mSharedInstances;
    
    /**
     * Create activity singletons
     * Requires to be executed in the main looper
     */
    private void createSingletons()
    {
		// runOnUiThread runs the task right away when called on the main thread, as from onCreate,
		// and otherwise posts it to the main looper.
		runOnUiThread(new Runnable() {
		    public void run() {
    
				Context context = IntroActivity.this;
    
				if (context != null) {
		
					mSharedInstances = SharedInstances.get(context);
		
					// Reloads the right 3D & 2D skin
					CustomSkinSetter.reload(IntroActivity.this, true);
		
				}
				
		    }
		});
    }
}
