/*
 * Shows a debriefing card with a quote of the day, a list of past or late tasks that can be ticked
 * off, and the week's statistics. Stats may arrive before or after the view exists:
 * setStatsOfTheWeek stores them in mWeekStats and shows them if the view is ready, and
 * onCreateView shows whatever is stored. Ticking a task saves it as done and hides its row. It
 * also counts down mRemainingTasks, hiding the task block at zero, and asks the activity's
 * DebriefingFragment to recompute.
 */
package com.ixvoria.zime.cards;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.debriefing.DebriefingFragment;
import com.ixvoria.goodjob.debriefing.DebriefingStats;
import com.ixvoria.goodjob.prefs.Prefs;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;

import java.util.GregorianCalendar;
import java.util.Vector;

public class CardDebriefingFragment extends ZimeFragment {

    private View mView;
    private DebriefingStats mWeekStats;
    /**
     * Number of task rows not yet ticked; set when the list is built and decremented on each tick.
     */
    private int mRemainingTasks;

    @Override
    public String getFragmentName() {
        return "DebriefingCard";
    }

    @Override
    public Bundle getBundle(Context context) {
        Bundle bundle = new Bundle();

        bundle.putString("Fragment", getFragmentName());
        return bundle;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.card_zenday_debrief, container, false);
        setCardActionBar((ViewGroup) mView);

        handleInfoBubbleDeployable(getActivity(), mView, R.string.debriefing_bubble_small_text, R.string.debriefing_bubble_big_text);
        // On the first launch for this card, the info bubble is forced open.
        if (isFirstLaunch(getActivity(), Prefs.InfoBubble.CARD_DEBRIEF_INFO_BUBBLE)) {
            forceOpenBubble(mView);
        }

        showQuoteOfTheDay(mView);
        addPastTasks(mView);
        showStatsOfTheWeek(mView, mWeekStats);

        return mView;
    }

    public void setStatsOfTheWeek(DebriefingStats weekStats) {
        mWeekStats = weekStats;
        showStatsOfTheWeek(mView, weekStats);
    }

    private void showStatsOfTheWeek(View view, DebriefingStats stats) {

        // Both callers pass mView, so checking mView also covers the view being read; null stats
        // leave the block as it is.
        if (mView != null && stats != null) {

            ((LinearLayout) view.findViewById(R.id.stats_week_block)).setVisibility(View.VISIBLE);
            TextView mainTitle = (TextView) view.findViewById(R.id.stats_week_title);
            TextView weekName = (TextView) view.findViewById(R.id.stats_week_subtitle);
            TextView weekContent = (TextView) view.findViewById(R.id.stats_week_content);

            Resources res = getResources();

            mainTitle.setText(Html.fromHtml(String.format(res.getString(R.string.debriefcard_stats_title), stats.getWeekNumber())));
            weekName.setText(Html.fromHtml(stats.getWeekName()));

            String stringEvents = "", stringDuration = "", stringTasks = "";
            int nbEvents = stats.getNbEventsDone(), duration = stats.getEventsDoneDuration(), nbTasks = stats.getNbTasksDone();

            // With no events, the duration string stays empty and the no-events text is used
            // instead. Plural forms follow the counts, so 1 event and 3 events pick different
            // strings.
            if (stats.getNbEventsDone() > 0) {
                stringEvents = res.getQuantityString(R.plurals.debriefcard_stats_events, nbEvents, nbEvents);
                stringDuration = res.getQuantityString(R.plurals.debriefcard_stats_hours, duration, duration);
            } else {
                stringEvents = res.getString(R.string.debriefcard_stats_no_events);
            }

            if (stats.getNbTasksDone() > 0) {
                stringTasks = res.getQuantityString(R.plurals.debriefcard_stats_tasks, nbTasks, nbTasks);
            } else {
                stringTasks = res.getString(R.string.debriefcard_stats_no_tasks);
            }

            // The content format receives the three parts in order: events, duration, tasks.
            weekContent.setText(Html.fromHtml(String.format(res.getString(R.string.debriefcard_stats_content), stringEvents, stringDuration, stringTasks)));
        }
    }

    private void showQuoteOfTheDay(View view) {
        String[] quotes = getResources().getStringArray(R.array.debrief_quotes);
        int lengthquotes = quotes.length;

        GregorianCalendar calendar = new GregorianCalendar();
        // Whole days since the epoch modulo the quote count, so the same quote shows all day; for
        // example, day 19003 with 10 quotes picks index 3.
        int chosenQuote = (int) ((calendar.getTimeInMillis() / TimeCursor.MILLISECONDS_PER_DAY) % lengthquotes);

        TextView quoteTextView = (TextView) view.findViewById(R.id.quoteTextView);
        quoteTextView.setText(Html.fromHtml(quotes[chosenQuote]));
    }

    private void addPastTasks(View view) {
        Context context = getActivity();
        if (context == null) {
            return;
        }

        LinearLayout taskLayout = (LinearLayout) view.findViewById(R.id.taskListLayout);
        taskLayout.removeAllViews();

        Vector<TaskEvent> absolutelyPastTasks = SharedInstances.get(context).getTaskRequestManager().getPastOrLateTasks();
        // Starts the countdown that hides the block once every row has been ticked.
        mRemainingTasks = absolutelyPastTasks.size();


        // If there's no missing tasks to be done, then we can hide the entire block.
        if (absolutelyPastTasks.size() == 0) {
            view.findViewById(R.id.tasks_todone_block).setVisibility(View.GONE);
            return;
        } else {
            view.findViewById(R.id.tasks_todone_block).setVisibility(View.VISIBLE);
        }

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < absolutelyPastTasks.size(); i++) {

            View item = vi.inflate(R.layout.debrief_item, null);
            final TaskEvent task = absolutelyPastTasks.get(i);
            TextView title = (TextView) item.findViewById(R.id.calendarEvent_title);
            title.setText(task.getTitle());
            Resources res = getResources();

            // Only the first matching state labels a row: fixed tasks use the time since the fixed
            // stop, urgent tasks the deadline-in text, and late tasks the deadline text.
            if (task.isFixed()) {
                String timeWas;
                long inverseLateness = task.getStartTime() - task.getFixedTimeStop();
                timeWas = res.getString(R.string.scheduled) + " " + longToTextualDuration(res, inverseLateness) + res.getString(R.string.ago);

                ((TextView) item.findViewById(R.id.calendarEvent_subText)).setText(timeWas);
                item.findViewById(R.id.thumb_fixed).setVisibility(View.VISIBLE);
            } else if (task.taskIsUrgent()) {
                String timeWas;
                long urgence = task.getDeadlineTime() - task.getStopTime();
                timeWas = res.getString(R.string.deadline_in) + " " + longToTextualDuration(res, urgence) + res.getString(R.string.ago);

                ((TextView) item.findViewById(R.id.calendarEvent_subText)).setText(timeWas);
                item.findViewById(R.id.thumb_urgent).setVisibility(View.VISIBLE);
            } else if (task.taskIsLate()) {
                String timeWas;
                long lateness = task.getDeadlineTime() - task.getStopTime();
                timeWas = res.getString(R.string.deadline) + " " + longToTextualDuration(res, lateness) + res.getString(R.string.ago);

                ((TextView) item.findViewById(R.id.calendarEvent_subText)).setText(timeWas);
                item.findViewById(R.id.thumb_late).setVisibility(View.VISIBLE);

            }
            final CheckBox checkBox = (CheckBox) item.findViewById(R.id.doneButton);
            final View thisView = view;

            // Runs on any change of the checkbox, whatever isChecked is, and the task's row is
            // hidden right afterwards.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    task.setAsDone();
                    task.save(getActivity(), true);
                    ((View) checkBox.getParent()).setVisibility(View.GONE);
                    mRemainingTasks--;
                    if (mRemainingTasks == 0) {
                        thisView.findViewById(R.id.tasks_todone_block).setVisibility(View.GONE);
                    }
                    ZimeActivity activity = (ZimeActivity) CardDebriefingFragment.this.getActivity();
                    if (activity != null) {
                        DebriefingFragment df = activity.getDebriefingFragment();
                        if (df != null) {
                            df.computeAllDebriefing();
                        }
                    }
                }
            });
            // Separators go only between rows, never before the first one.
            if (taskLayout.getChildCount() > 0) {
                addSeparator(getActivity(), taskLayout);
            }
            taskLayout.addView(item);
        }
    }
}
