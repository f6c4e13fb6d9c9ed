/*
 * Builds a summary of how punctually this week's calendar events and tasks were debriefed, as one
 * bar per kind, and puts it into a parent view. The constructor fixes the period, from the latest
 * Monday at midnight up to the moment of construction. doInBackground reads both lists for that
 * period and builds a view for each through createBarGraph, storing them in mEventBar and
 * mTaskBar. onPostExecute then replaces the parent's children with a titled event bar followed by
 * a titled task bar. Tapping an incomplete-debriefing placeholder goes through onClick.
 */
package com.ixvoria.zime.cards.graphs;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;
import com.ixvoria.zime.actionbar.ZenDayActionBar;

import java.util.Calendar;
import java.util.Vector;

public class BarGraph extends AsyncTask<Void, Void, Void> implements 
View.OnClickListener
{
    final private ZimeActivity mActivity;
    final private ViewGroup mParent;
    
    final private long mStart;
    final private long mStop;
    
    private View mEventBar;
    private View mTaskBar;
    
    public BarGraph(ZimeActivity activity, ViewGroup parent)
    {
        super();
        
        mParent = parent;
        mActivity = activity;
        
        // start of the current week (Monday, midnight) until now
        TimeCursor startCursor = (TimeCursor) Pool
                .getObject(TimeCursor.class);
        startCursor.setNow();
        startCursor.copyFromDayId(0);
        startCursor.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        startCursor.setHour(0, 0, 0, 0);
        // Setting the weekday can land on a Monday later than now, depending on which day the
        // calendar treats as the start of the week. In that case the start is moved back seven
        // days so that the range always ends at now.
        if (startCursor.getTimeInMillis() > TimeCursor.getNow())
            startCursor.addDays(-7);
        
        mStart = startCursor.getTimeInMillis();
        mStop = TimeCursor.getNow();
        
        Pool.recycleObject(startCursor);
    }
    
    @Override
    protected Void doInBackground(Void... arg0)
    {
        SharedInstances si = SharedInstances.get(mActivity);

        // Both lists are read and both views are built here, off the UI thread. The results are
        // kept in fields for onPostExecute to attach.
        Vector<CalendarEvent> events = si.getCalendarRequestManager().
        		readDebriefingEvents(mActivity, mStart, mStop);
        mEventBar = createBarGraph(mActivity, events, false);
        
        Vector<TaskEvent> tasks = si.getTaskRequestManager().
        		getDebriefingTasks(mActivity, mStart, mStop);
        mTaskBar = createBarGraph(mActivity, tasks, true);
        
        return null;
    }
    
    
    /**
     * Returns either a two-part late/on-time bar or a placeholder message, and never returns null.
     * Each element is cast to EventInfo, so the list may hold calendar events or tasks.
     */
    private View createBarGraph(Context context, Vector<?> eventList, boolean isTask)
    {
        int onTime = 0;
        int late = 0;
        int total = 0;
        
        if (eventList != null)
        {
            total = eventList.size();
            for (int i = 0; i < total; i++)
            {
                EventInfo event = (EventInfo) eventList.get(i);
                int debriefStatus = 0;
                if (event.isTask())
                {
                    debriefStatus = event.getTaskEvent().getDebriefStatus();
                }
                else if (event.isEvent())
                {
                    CalendarEvent calendarEvent = event.getCalendarEvent();
                    // A calendar event's debriefing must be loaded before its status is read.
                    // Tasks carry their status directly.
                    calendarEvent.loadDebriefing(context);
                    debriefStatus = calendarEvent.getDebriefStatus();
                }
                
                // 1 = on time, 2 = late
                if (debriefStatus == 2)
                {
                    late++;
                }
                else if (debriefStatus == 1)
                {
                    onTime++;
                }
            }
        }
        
        // Items whose status is neither 1 nor 2 count towards total but not towards debriefed, so
        // a single one of them makes the bar unavailable.
        int debriefed = onTime + late;
        
        // if all (and at least one) task has been debriefed, display bar
        if (debriefed == total && debriefed > 0)
        {
            // Integer division rounds the late share down and on time takes the rest, so the two
            // weights always sum to 100. For example, 1 late out of 3 gives 33 late and 67 on
            // time.
            int percentageLate = late * 100 / debriefed;
            int percentageOnTime = 100 - percentageLate;
            
            RelativeLayout inflatedLayout = (RelativeLayout) LayoutInflater.from(context). 
            inflate(R.layout.bar_graph, null);
            
            ViewGroup.LayoutParams lateLayoutParam = ((LinearLayout)
                    inflatedLayout.findViewById(R.id.bar_late)). 
                    getLayoutParams();
            ((LinearLayout.LayoutParams) lateLayoutParam).weight = 
                    percentageLate;
            ViewGroup.LayoutParams onTimeLayoutParam = ((LinearLayout) 
                    inflatedLayout.findViewById(R.id.bar_ontime)).
                    getLayoutParams();
            ((LinearLayout.LayoutParams) onTimeLayoutParam).weight = 
                    percentageOnTime;
            
            // At most one label is hidden, because the shares cannot both be zero. The label of a
            // zero-width segment is removed.
            if (percentageOnTime == 0)
            {
                inflatedLayout.findViewById(R.id.ontime_text).
                        setVisibility(View.GONE);
            }
            else if (percentageLate == 0)
            {
                inflatedLayout.findViewById(R.id.late_text).
                setVisibility(View.GONE);
            }
            
            return inflatedLayout;
        }
        else
        {
            LinearLayout inflatedLayout = (LinearLayout) LayoutInflater.
                    from(context).inflate(R.layout.bar_graph_unavailable, 
                            null);
            
            TextView textView = (TextView) inflatedLayout.findViewById(
                    R.id.unavailable_bar);
            
            // A null or empty list means there was nothing to debrief this week, and that message
            // is not clickable.
            if (eventList == null || eventList.size() == 0)
            {
                if (isTask)
                    textView.setText(R.string.debrief_notaskthisweek);
                else
                    textView.setText(R.string.debrief_noeventthisweek);
            }
            else
            {
                if (isTask)
                    textView.setText(R.string.debrief_incomplete_task);
                else
                    textView.setText(R.string.debrief_incomplete_event);
                
                // Only the incomplete case reacts to taps, which leads the user on through
                // onClick.
                inflatedLayout.setOnClickListener(this);
            }
            
            return inflatedLayout;
        }
    }

    
    private TextView getTitle(int resId, boolean withTopPadding)
    {
    	TextView title = new TextView(mActivity);
    	title.setText(resId);
    	if (withTopPadding)
			title.setPadding(0, ZenDayActionBar.dpToPixel(mActivity, 30.f), 0, 0);
    	title.setTextSize(18);
    	return title;
    }

	@Override
	protected void onPostExecute(Void result)
	{
	    // Clearing first means earlier content is replaced, not added to.
	    mParent.removeAllViews();
	    if (mEventBar != null)
        {
	        TextView textView = getTitle(R.string.event_plural_firstcap, false);
	        mParent.addView(textView);
            mParent.addView(mEventBar);
        }
        if (mTaskBar != null)
        {
            TextView textView = getTitle(R.string.task_plural, true);
            mParent.addView(textView);
            mParent.addView(mTaskBar);
        }
	}

    @Override
    public void onClick(View view)
    {
        // The page swipe is attempted only in portrait device mode. Otherwise the tap does
        // nothing.
        if (mActivity.isPortraitDeviceMode())
        {
            mActivity.tryToSwipeToPage(0);
        }
    }

}
