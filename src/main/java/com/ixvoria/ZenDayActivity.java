/*
 * An activity that hosts calendar screens in a single container, together with an action bar and a
 * navigation drawer. onCreate builds the views and shows the day view, then may replace it with a
 * debriefing or schedule screen named by the launching intent. showFragment handles all later
 * screen changes, either replacing the container's content or stacking over it. Back presses close
 * the drawer first, then go to the topmost visible screen, and fall back to the day view. Drop and
 * selection callbacks find the day view fragment and pass event ids or refresh requests to its
 * render controller, or store the id on the fragment while there is no controller yet.
 */
package com.ixvoria;

import activity.BackStackListener;
import activity.DrawerListener;
import com.ixvoria.goodjob.debriefing.DebriefingFragment;
import app.bubble.BaseEventFragment;
import app.bubble.BubbleCallback;
import app.editor.EditorHost;
import bubble.EventDropListener;
import bubble.SelectionListener;
import app.calendar.view.CalendarController;
import app.calendar.view.DayViewFragment;
import app.calendar.view.ZenDayHostFragment;
import app.calendar.view.ZimeFragmentState;
import app.fragment.BaseFragment;
import app.pool.FragmentRegistry;
import app.schedule.ScheduleFragment;
import app.ui.BaseActivity;
import update.ConversationChangeRunnable;
import app.main.ActivityHolder;
import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import calendar.CalendarEvent2;
import calendar.TaskItem;
import calendar.TaskRequestManager;
import calendar.TimeCursor;

import com.ixvoria.survey.SurveyService;
import com.ixvoria.zime.navigation.ZActionBar;
import com.ixvoria.zime.navigation.ZDrawerLayout;
import com.ixvoria.zime.navigation.ZDrawerMenu;

import java.util.List;

public class ZenDayActivity
  extends BaseActivity
        implements ZenDayHostFragment, EventDropListener, BubbleCallback, SelectionListener, EditorHost {

    public static final int FLAG_NONE = 0;
    public final BackStackListener backStackListener = new BackStackListener(this);
    public ZActionBar actionBar;
    public ZDrawerLayout drawerLayout;
    public ZDrawerMenu drawerMenu;

  public static Intent createIntent(Context context) {
    Intent intent = new Intent(context, ZenDayActivity.class);
    // NEW_TASK allows a start from a non-activity context. CLEAR_TOP removes activities above an
    // existing instance instead of stacking a new one.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    return intent;
  }

    public final void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public final void onDismissRequested() {
    }

  @Override
  public final void onBackPressed() {
      hideKeyboard();
      // An open drawer takes the first back press, and closing it ends the handling.
      if (drawerLayout.isDrawerOpen(Gravity.START)) {
          drawerLayout.closeDrawers();
          return;
      }
      Fragment topFragment = null;
      List<Fragment> fragments = getSupportFragmentManager().getFragments();
      // Scans from the newest fragment and picks the first one that is attached, shown, has a view
      // in a window, and lives in the calendar container.
      for (int f = fragments.size() - 1; f >= 0 ; f--) {
          Fragment frag = fragments.get(f);
          if (frag == null)
              continue;
          if (!frag.isAdded() ||
                  frag.isHidden() || frag.getView() == null || frag.getView().getWindowToken() == null ||
                  frag.getView().getVisibility() != View.VISIBLE)
              continue;
          if (frag.getId() != R.id.calendar_container)
              continue;
          topFragment = frag;
          break;
      }
      if (topFragment instanceof BaseFragment) {
          BaseFragment bf = (BaseFragment) topFragment;

          // The screen may handle back itself. The day view and event screens fall through to the
          // default back handling. Any other screen is replaced by a fresh day view instead of
          // closing the activity.
          if (bf.onBackPressed())
              return;
          else if (bf instanceof DayViewFragment || bf instanceof BaseEventFragment)
              super.onBackPressed();
          else
              showFragment(new DayViewFragment(), false, false);
      } else
          super.onBackPressed();
  }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register the fragment lifecycle callbacks, including child fragments
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(backStackListener, true);
        setContentView(R.layout.activity_main);

        // actionBar must be assigned before the first showFragment, which reads it.
        actionBar = findViewById(R.id.zime_action_bar);
        drawerMenu = findViewById(R.id.drawer_menu);
        drawerLayout = findViewById(R.id.drawer_layout);
        ZActionBar bar = findViewById(R.id.zime_action_bar);
        bar.initialize();
        bar.setListener(new ActivityHolder(this));
        DrawerLayout drawer = drawerLayout;
        DrawerListener drawerListener = new DrawerListener(this);
        drawer.addDrawerListener(drawerListener);
        drawerMenu.setListener(new ActivityHolder(this));
        // The day view is always shown first. The "screen" extra below may replace it, and back
        // from those replacements returns to a new day view through onBackPressed.
        showFragment(new DayViewFragment(), false, false);
        // A restored instance reads its state from the saved bundle. Only a fresh launch reads the
        // intent extras and notifies the survey service.
        if (savedInstanceState != null) {
            ZimeFragmentState.INSTANCE.initFromIntent(getIntent(), savedInstanceState);
        } else {
            ZimeFragmentState.INSTANCE.initFromIntent(getIntent(),getIntent().getExtras());
            SurveyService.notifyLaunchZenDay(this);
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String screen = extras.getString("screen");
            if (TextUtils.equals(screen, "debriefing")) {
                showFragment(new DebriefingFragment(), false, false);
            } else if (TextUtils.equals(screen, "task_priority")) {
                showFragment(new ScheduleFragment(), false, false);
            }
        }
    }

    public final void showFragment(Fragment fragment, boolean addToBackStack, boolean zoomIn) {
        // The calendar button appears only while a day view is shown.
        actionBar.setCalendarButtonVisible(fragment instanceof DayViewFragment);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (zoomIn) {
            // Enter and exit animations, no pop animations
            ft.setCustomAnimations(R.anim.abe_zoom_in, R.anim.abe_zoom_out, 0, 0);
        }
        if (addToBackStack) {
            // Adding keeps the current screen underneath. The back stack entry is named after the
            // fragment's simple class name, and popping it reveals that screen again.
            ft.add(R.id.calendar_container, fragment, null);
            ft.addToBackStack(fragment.getClass().getSimpleName());
        } else {
            ft.replace(R.id.calendar_container, fragment);
        }
        // The day's rollover (ActivityResumeRunnable) may replace the day view while this screen is stopped.
        ft.commitAllowingStateLoss();
    }

    @Override
    public final void onDestroy() {
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(backStackListener);
        super.onDestroy();
    }

    public final void onEventDropped(CalendarEvent2 event) {
        // Only tasks react. The task is fetched again by its instance id so that the toast shows
        // its stored due date.
        if (event.isTask()) {
            TaskItem drop = event.asTask();
            TaskRequestManager taskRequestManager = FragmentRegistry.getInstance(getApplicationContext()).getCore();
            Context context = getApplicationContext();
            TaskItem retrieved = taskRequestManager.getTaskByInstance(drop.dbId, context);
            DayViewFragment cf = (DayViewFragment) findCalendarFragment();
            if (cf != null) {
                long eventId = retrieved.dbId;
                // A controller that already exists receives the id at once, and the fragment's
                // stored id is cleared to -1 so that it is not applied a second time.
                CalendarController dayView = cf.renderController;
                // Without a view yet, keep the event to scroll to later
                if (dayView == null) {
                    cf.pendingEventId = eventId;
                } else {
                    // −1 means no event, both here and in pendingEventId.
                    if (eventId != -1L) {
                        dayView.pendingEventId = eventId;
                    }
                    cf.pendingEventId = -1L;
                }
                // Shown only when a day view exists. It gives the due date without the year and
                // the due time in the device's clock format.
                String txt = getString(R.string.drop_toast_due_by,
                        TimeCursor.formatDateNoYear(retrieved.dateDue),
                        TimeCursor.formatTimeMillis(retrieved.dateDue, this));
                Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onRefreshRequested() {
        DayViewFragment cf = (DayViewFragment) findCalendarFragment();
        if (cf != null)
            cf.onRefreshRequested();
    }

    @Override
    public final void onConversationChanged(CalendarEvent2 newConversation,
                                            CalendarEvent2 prevConversation) {
        // Posts the change to the UI thread; the runnable takes the previous conversation before
        // the new one.
        runOnUiThread(new ConversationChangeRunnable(this, prevConversation, newConversation));
    }

    @Override
    public final void onConversationAdded(CalendarEvent2 newEvent) {
    }

    public final void onSelectionChanged(CalendarEvent2 prevEvent, CalendarEvent2 newEvent) {
        // A null previous event means a new item, which is then handled like a drop after the back
        // stack is popped.
        int sourceEmpty = prevEvent == null ? 1 : 0;

        AppUtils.syncCalendarItem(this, prevEvent, newEvent);
        ZimeFragmentState.INSTANCE.clearEvent("Fragment", false);
        ZimeFragmentState.INSTANCE.clearEvent("Fragment", false);
        FragmentManager fm = getSupportFragmentManager();
        // Pop the back stack
        fm.popBackStack();
        if (sourceEmpty != 0)
            onEventDropped(newEvent);
        notifyEventChanged(prevEvent);
        notifyEventChanged(newEvent);
    }

    public final Fragment findCalendarFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Returns the newest DayViewFragment in the manager's list, or null. Callers cast the
        // result and check it for null.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (DayViewFragment.class.isInstance(f))
                return DayViewFragment.class.cast(f);
        }
        return null;
    }

    public final void notifyEventChanged(CalendarEvent2 event) {
        // Nothing happens until a day view and its controller exist.
        if (event == null) return;
        DayViewFragment cf = (DayViewFragment) findCalendarFragment();
        if (cf != null) {
            CalendarController dayView = cf.renderController;
            if (dayView != null)
                dayView.queueRefresh(event);
        }
    }

}
