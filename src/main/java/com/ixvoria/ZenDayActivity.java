package com.ixvoria;

import activity.ActivityHolder;
import activity.BackStackListener;
import activity.DrawerListener;
import animation.FaceAnimation;
import app.bubble.BaseEventFragment;
import app.bubble.BubbleCallback;
import bubble.EventDropListener;
import bubble.SelectionListener;
import dayview.DayView;
import app.calendar.view.DayViewFragment;
import app.calendar.view.ZenDayHostFragment;
import app.calendar.view.ZimeFragmentState;
import drawer.BaseDrawerLayout;
import fragment.BaseFragment;
import app.pool.FragmentRegistry;
import app.schedule.ScheduleFragment;
import app.ui.BaseActivity;
import update.ConversationChangeRunnable;
import R.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.C_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.M_2;

import calendar.CalendarEvent2;
import calendar.TaskItem;
import calendar.TaskRequestManager;
import calendar.TimeCursor;

import com.ixvoria.zime.navigation.ZActionBar;
import com.ixvoria.zime.navigation.ZDrawerLayout;
import com.ixvoria.zime.navigation.ZDrawerMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZenDayActivity
  extends BaseActivity
        implements ZenDayHostFragment, EventDropListener, BubbleCallback, SelectionListener {

    public static final int FLAG_NONE = 0;
    public final BackStackListener backStackListener = new BackStackListener(this);
    public ZActionBar actionBar;
    public ZDrawerLayout drawerLayout;
    public ZDrawerMenu drawerMenu;

  public static Intent createIntent(Context context) {
    Intent intent = new Intent(context, ZenDayActivity.class);
    // NEW_TASK allows starting from a non-activity context. CLEAR_TOP finishes activities above an
    // existing instance.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    return intent;
  }

    public final void hideKeyboard() {
        // Without a focused view there is no window token, so nothing is hidden.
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
      // An open start drawer takes the back press first.
      View drawer = drawerLayout.findDrawerWithGravity(Gravity.START);
      if (drawer != null && BaseDrawerLayout.isDrawerOpen(drawer)) {
          drawerLayout.closeDrawers();
          return;
      }
      Fragment topFragment = null;
      List<Fragment> fragments = getSupportFragmentManager().c_2.l();
      // Walks from the end, so the last qualifying fragment in the calendar container wins.
      for (int f = fragments.size() - 1; f >= 0 ; f--) {
          Fragment frag = fragments.get(f);
          if (frag == null)
              continue;
          if (!frag.u() ||
                  frag.v() || frag.G == null || frag.G.getWindowToken() == null ||
                  frag.G.getVisibility() != View.VISIBLE)
              continue;
          if (frag.x != R.id.calendar_container)
              continue;
          topFragment = frag;
          break;
      }
      if (topFragment instanceof BaseFragment) {
          BaseFragment bf = (BaseFragment) topFragment;

          // A BaseFragment may consume the press itself. Other fragments go back to a fresh day
          // view, without a back stack entry, instead of leaving.
          if (bf.handlesBackPress())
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
        ((CopyOnWriteArrayList) getSupportFragmentManager().o.listeners)
                .add(new C_2(backStackListener, true));
        setContentView(R.layout.activity_main);

        actionBar = findViewById(R.id.zime_action_bar);
        drawerMenu = findViewById(R.id.drawer_menu);
        drawerLayout = findViewById(R.id.drawer_layout);
        // This is the same view as actionBar, found by the same id.
        ZActionBar bar = findViewById(R.id.zime_action_bar);
        bar.initialize();
        bar.setListener(new ActivityHolder(this));
        BaseDrawerLayout drawer = drawerLayout;
        DrawerListener drawerListener = new DrawerListener(this);
        // The listener list may be null until the first listener is added.
        if (drawer.drawerListeners == null) {
            drawer.drawerListeners = new ArrayList<>();
        }
        drawer.drawerListeners.add(drawerListener);
        drawerMenu.setListener(new ActivityHolder(this));
        // The day view is always installed first, and the "screen" extra may replace it. Unknown
        // values keep the day view.
        showFragment(new DayViewFragment(), false, false);
        if (savedInstanceState != null) {
            // Restored state takes precedence over intent extras.
            ZimeFragmentState.INSTANCE.initFromIntent(getIntent(), savedInstanceState);
        } else {
            ZimeFragmentState.INSTANCE.initFromIntent(getIntent(),getIntent().getExtras());
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String screen = extras.getString("screen");
            if (TextUtils.equals(screen, "debriefing")) {
                showFragment(new FaceAnimation(), false, false);
            } else if (TextUtils.equals(screen, "task_priority")) {
                showFragment(new ScheduleFragment(), false, false);
            }
        }
    }

    public final void showFragment(Fragment fragment, boolean addToBackStack, boolean zoomIn) {
        // The calendar button shows only while a DayViewFragment is displayed.
        actionBar.setCalendarButtonVisible(fragment instanceof DayViewFragment);
        FragmentManager fm = getSupportFragmentManager();
        BackStackRecord ft = new BackStackRecord(fm);
        if (zoomIn) {
            // Enter and exit animations, no pop animations
            ft.b = R.anim.abe_zoom_in;
            ft.c = R.anim.abe_zoom_out;
            ft.d = 0;
            ft.e = 0;
        }
        if (addToBackStack) {
            ft.i(R.id.calendar_container, fragment, null, 1);
            ft.c(fragment.getClass().getSimpleName());
        } else {
            ft.l(R.id.calendar_container, fragment);
        }
        ft.f();
    }

    @Override
    public final void onDestroy() {
        getSupportFragmentManager().h0(backStackListener);
        super.onDestroy();
    }

    public final void onEventDropped(CalendarEvent2 event) {
        // Only events carrying a task are handled. The task is looked up again by id before use.
        if (event.hasTask()) {
            TaskItem drop = event.getTask();
            TaskRequestManager taskRequestManager = FragmentRegistry.getInstance(getApplicationContext()).getCore();
            Context context = getApplicationContext();
            TaskItem retrieved = taskRequestManager.getTaskByInstance(drop.id, context);
            DayViewFragment cf = (DayViewFragment) findCalendarFragment();
            // Nothing is scrolled and no toast is shown unless a day view fragment exists.
            if (cf != null) {
                long eventId = retrieved.id;
                DayView dayView = cf.dayView;
                // Without a view yet, keep the event to scroll to later
                if (dayView == null) {
                    cf.pendingScrollEventId = eventId;
                } else {
                    // −1 means no event, both here and in pendingScrollEventId.
                    if (eventId != -1L) {
                        dayView.scrollToEventId = eventId;
                    }
                    cf.pendingScrollEventId = -1L;
                }
                // The toast gives the due date without the year, plus the due time.
                String txt = getString(R.string.drop_toast_due_by,
                        TimeCursor.formatDateNoYear(retrieved.dueMillis),
                        TimeCursor.formatTimeMillis(retrieved.dueMillis, this));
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
        runOnUiThread(new ConversationChangeRunnable(this, prevConversation, newConversation));
    }

    @Override
    public final void onConversationAdded(CalendarEvent2 newEvent) {
    }

    public final void onSelectionChanged(CalendarEvent2 prevEvent, CalendarEvent2 newEvent) {
        // Drop handling runs only when nothing was selected before.
        int sourceEmpty = prevEvent == null ? 1 : 0;

        AppUtils.syncCalendarItem(this, prevEvent, newEvent);
        ZimeFragmentState.INSTANCE.clearEvent("Fragment", false);
        ZimeFragmentState.INSTANCE.clearEvent("Fragment", false);
        FragmentManager fm = getSupportFragmentManager();
        // Pop the back stack
        fm.x(new M_2(fm, -1, 0), false);
        if (sourceEmpty != 0)
            onEventDropped(newEvent);
        // Both events are refreshed, and null ones are skipped in notifyEventChanged.
        notifyEventChanged(prevEvent);
        notifyEventChanged(newEvent);
    }

    /**
     * Returns the last DayViewFragment in the list, or null when there is none.
     */
    public final Fragment findCalendarFragment() {
        List<Fragment> fragments = getSupportFragmentManager().c_2.l();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (DayViewFragment.class.isInstance(f))
                return DayViewFragment.class.cast(f);
        }
        return null;
    }

    public final void notifyEventChanged(CalendarEvent2 event) {
        // Nothing happens until a day view and its DayView exist.
        if (event == null) return;
        DayViewFragment cf = (DayViewFragment) findCalendarFragment();
        if (cf != null) {
            DayView dayView = cf.dayView;
            if (dayView != null)
                dayView.updateEvent(event);
        }
    }

}
