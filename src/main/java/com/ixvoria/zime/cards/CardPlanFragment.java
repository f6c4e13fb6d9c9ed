/*
 * Builds a card listing urgent and past tasks that have already begun, or the next calendar event
 * when no task is listed. Content observers on the tasks and calendars URIs only raise
 * mRefreshRequest. A background thread started in onCreateView polls that flag every second and
 * reloads at most once per REFRESH_RATE. Each reload reads tasks and a preference on that thread,
 * then rebuilds the block on the UI thread. onDestroyView sets mExitThread, which ends the polling
 * loop, and unregisters the observer when an activity is still attached.
 */
package com.ixvoria.zime.cards;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.prefs.Prefs;
import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;

import java.util.GregorianCalendar;
import java.util.Vector;

public class CardPlanFragment extends ZimeFragment {

    private View mView;
    /**
     * Volatile because observers and the UI thread set it while the polling thread reads and
     * clears it.
     */
    private volatile boolean mRefreshRequest;
    /**
     * Set in removeListeners; the polling loop checks it once per second and stops after its
     * current pass.
     */
    private volatile boolean mExitThread;
    /**
     * Only the polling thread touches it; zero means no reload yet, which bypasses the rate check.
     */
    private long mLastRefreshDate;
    private static final long REFRESH_RATE = 2000; // milliseconds
    private ContentObserver mContentObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Create view
        mView = inflater.inflate(R.layout.card_zenday_plan, container, false);

        setCardActionBar((ViewGroup) mView);

        // The thread starts before the first request, which is then served on its first tick
        // because mLastRefreshDate is still zero.
        createRefreshThread();
        addListeners();
        refreshRequest();

        return mView;
    }


    @Override
    public void onDestroyView() {
        removeListeners();
        super.onDestroyView();
    }


    private void removeListeners() {
        Context ctx = getActivity();
        // mExitThread is set on both paths, so the polling thread stops even when no observer was
        // registered or the activity is gone.
        if (ctx == null || mContentObserver == null) {
            mExitThread = true;
            return;
        }
        ctx.getContentResolver().unregisterContentObserver(mContentObserver);
        mExitThread = true;
    }


    private void addListeners() {
        Context ctx = getActivity();
        if (ctx == null) {
            return;
        }

        if (mContentObserver == null) {
            // Created once and reused; with a null handler onChange may arrive on any thread,
            // which is why it only sets the volatile flag.
            mContentObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    refreshRequest();
                }
            };
        }

        ContentResolver cr = ctx.getContentResolver();

        // Unregistering first keeps a single registration per URI if this runs again with the same
        // observer; false limits notifications to the exact URIs, not their descendants.
        cr.unregisterContentObserver(mContentObserver);
        cr.registerContentObserver(TasksContract.Tasks.CONTENT_URI, false, mContentObserver);
        cr.registerContentObserver(CalendarContract.Calendars.CONTENT_URI, false, mContentObserver);
    }


    private void refreshRequest() {
        mRefreshRequest = true;
    }


    private void createRefreshThread() {
        mExitThread = false;
        // Shown until the first complete UI pass of reload hides it.
        mView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        Thread myThread = new Thread() {
            @Override
            public void run() {
                while (!mExitThread) {
                    try {
                        // Interruption is ignored; the loop ends only through mExitThread.
                        sleep(1000);
                    } catch (InterruptedException e) {
                    }

                    if (mRefreshRequest) {
                        long now = new GregorianCalendar().getTimeInMillis();
                        // Throttles reloads: after a reload at 10,000 ms, a request seen at 12,000
                        // waits because 12,000 is not greater than 12,000, and runs on the next
                        // tick near 13,000.
                        if (now > mLastRefreshDate + REFRESH_RATE || mLastRefreshDate == 0) {
                            // Cleared before reload runs, so a change reported during the reload
                            // is served on a later pass.
                            mRefreshRequest = false;
                            mLastRefreshDate = now;

                            reload();
                        }
                    }
                }
            }
        };
        myThread.setName("CardPlanFragment.CheckReload");
        myThread.start();
    }


    private void reload() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Read on the polling thread; only the finished vector and flag are handed to the UI
        // thread.
        final Vector<TaskEvent> lateTasks = SharedInstances.get(activity).getTaskRequestManager().getUrgentAndPastTasks();

        final boolean isInfoBubbleDisplayed = Prefs.getCardBubbleDisplayed(activity, Prefs.InfoBubble.CARD_PLAN_INFO_BUBBLE);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The fragment may be detached between the read and this posted run, so nothing is
                // built unless it is still added.
                if (activity == null || (Context) activity == null || mView == null || !isAdded()) {
                    // No more activated
                    return;
                }

                final View bubbleInfoView = mView.findViewById(R.id.bubble_info);
                if (bubbleInfoView == null) {
                    return;
                }

                // The close handler is set again on each reload while the bubble stays visible.
                if (isInfoBubbleDisplayed) {
                    bubbleInfoView.setVisibility(View.VISIBLE);

                    ImageButton close = (ImageButton) mView.findViewById(R.id.bubble_info_close);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int size = bubbleInfoView.getHeight();

                            // Slides the bubble up by its own height over 400 ms, then hides it;
                            // the preference is cleared at once so later reloads keep it gone.
                            ObjectAnimator moveAnim = ObjectAnimator.ofFloat(bubbleInfoView, "translationY", 0, size * -1);
                            moveAnim.setDuration(400);
                            moveAnim.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    bubbleInfoView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                            moveAnim.start();
                            Prefs.setCardBubbleDisplayed(activity, Prefs.InfoBubble.CARD_PLAN_INFO_BUBBLE, false);
                        }
                    });
                } else {
                    bubbleInfoView.setVisibility(View.GONE);
                }

                // Instantiate an XML layout
                LayoutInflater l = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

                LinearLayout taskBraid = (LinearLayout) mView.findViewById(R.id.tasksblock);

                LinearLayout llAllTasks = (LinearLayout) taskBraid.findViewById(R.id.block);

                // The block is cleared and rebuilt whenever the task list was read, so an empty
                // result leaves no earlier items in place.
                if (lateTasks != null) {
                    llAllTasks.removeAllViews();
                    // Hidden until at least one item is added below.
                    taskBraid.setVisibility(View.GONE);

                    for (int i = 0; i < lateTasks.size(); i++) {
                        final TaskEvent task = lateTasks.get(i);
                        final View item = l.inflate(R.layout.plan_item, null);
                        long baseTime = task.getBeginLineTime();

                        // Only tasks whose begin line has passed are listed; later ones are
                        // skipped entirely.
                        if (baseTime <= TimeCursor.getNow()) {
                            // Badge and subtext come from the first matching case in this order:
                            // fixed, urgent, late with the deadline still ahead, then late with
                            // the deadline passed; if none match, no badge is shown and the
                            // subtext is not set.
                            if (task.isFixed()) {
                                String dl = getTextualCountdown(getActivity(), R.string.scheduled, task.getFixedTimeStart());
                                ((TextView) item.findViewById(R.id.calendarEvent_subText)).setText(dl);
                                item.findViewById(R.id.thumb_fixed).setVisibility(View.VISIBLE);
                            } else if (task.taskIsUrgent()) {
                                String dl = getTextualCountdown(getActivity(), R.string.deadline, task.getDeadlineTime());
                                ((TextView) item.findViewById(R.id.calendarEvent_subText)).setText(dl);
                                item.findViewById(R.id.thumb_urgent).setVisibility(View.VISIBLE);
                            } else if (task.taskIsLate() && TimeCursor.getNow() < task.getDeadlineTime()) {
                                String dl = getTextualCountdown(getActivity(), R.string.due, task.getDeadlineTime());
                                ((TextView) item.findViewById(R.id.calendarEvent_subText)).setText(dl);
                                item.findViewById(R.id.thumb_willbelate).setVisibility(View.VISIBLE);
                            } else if (task.taskIsLate()) {
                                String dl = getTextualCountdown(getActivity(), R.string.due, task.getDeadlineTime());
                                ((TextView) item.findViewById(R.id.calendarEvent_subText)).setText(dl);
                                item.findViewById(R.id.thumb_late).setVisibility(View.VISIBLE);
                            }

                            final TaskRequestManager trm = SharedInstances.get(getActivity()).getTaskRequestManager();

                            // The priority zone appears only for a task that is not fixed, does
                            // not start today and is not already first by isFloatingTaskFirst.
                            if (task.getStartDayId() != TimeCursor.getTodayDayId() && !task.isFixed() && !trm.isFloatingTaskFirst(task.getTaskId())) {
                                item.findViewById(R.id.priorityZone).setVisibility(View.VISIBLE);
                                View btn = item.findViewById(R.id.setPriorityButton);
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Move this task to the first
                                        trm.moveTaskAfterOther(getActivity(), task, null);
                                        // Hidden right away rather than waiting for the next
                                        // reload.
                                        item.findViewById(R.id.priorityZone).setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                item.findViewById(R.id.priorityZone).setVisibility(View.GONE);
                            }

                            ((TextView) item.findViewById(R.id.calendarEvent_title)).setText(task.getTitle());

                            setClickToCenterIn3DView(item, task);

                            // A separator goes before every item but the first.
                            if (llAllTasks.getChildCount() > 0) {
                                ZimeFragment.addSeparator(activity, llAllTasks);
                            }
                            llAllTasks.addView(item);
                       }
                    }

                    // The title and the block become visible only when some item was added.
                    if (llAllTasks.getChildCount() > 0) {
                        taskBraid.findViewById(R.id.blocktitle).setVisibility(View.VISIBLE);
                        taskBraid.setVisibility(View.VISIBLE);
                    }
                }

                // Also reached when lateTasks is null; then the block was not cleared, and this
                // fallback runs only if it was already empty.
                if (llAllTasks.getChildCount() == 0) {
                    displayMessage(getActivity(), mView, R.string.no_urgent_tasks);

                    // The next event is read here on the UI thread, unlike the task list.
                    CalendarEvent ce = SharedInstances.get(getActivity()).getCalendarRequestManager().readNextEvent(getActivity());
                    if (ce != null) {
                        View item = l.inflate(R.layout.plan_item, null);

                        // The event is shown without the block title.
                        taskBraid.findViewById(R.id.blocktitle).setVisibility(View.GONE);

                        ((TextView) item.findViewById(R.id.calendarEvent_title)).setText(ce.getTitle());
                        String dl = getTextualCountdown(getActivity(), R.string.scheduled, ce.getStartTime());
                        ((TextView) item.findViewById(R.id.calendarEvent_subText)).setText(dl);
                        item.findViewById(R.id.thumb_event).setVisibility(View.VISIBLE);
                        item.findViewById(R.id.priorityZone).setVisibility(View.GONE);

                        setClickToCenterIn3DView(item, ce);

                        llAllTasks.addView(item);
                        taskBraid.setVisibility(View.VISIBLE);
                    }
                }

                // Hidden at the end of each full pass; once hidden it stays so for the rest of
                // this view's life.
                mView.findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        });
    }


    /**
     * Clicking the item hands the event to the host, which must be a ZimeActivity for the cast to
     * succeed; after detachment the click does nothing.
     */
    private void setClickToCenterIn3DView(View item, final EventInfo ev) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZimeActivity activity = (ZimeActivity) getActivity();
                if (activity != null) {
                    activity.requestScrollAndQuickEdit(ev);
                }
            }
        });
    }


    @Override
    public Bundle getBundle(Context ctx) {
        Bundle b = new Bundle();

        // The only key saved, holding the name from getFragmentName.
        b.putString("Fragment", getFragmentName());

        return b;
    }


    @Override
    public String getFragmentName() {
        return "PlanCard";
    }

    @Override
    public boolean onBackPressed() {
        // This card never consumes the back press.
        return false;
    }
}
