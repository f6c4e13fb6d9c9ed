/*
 * Backs a list or spinner with a shared Vector of debriefing items, building every row from one
 * all-in-one layout by showing exactly one of three sections: the event row, the week separator,
 * or the empty block. Event rows show a title and a date line, and, when the item is ready,
 * on-time and late toggles. Tapping a toggle writes status 1, 2 or 0 into the event, recolours the
 * row, saves it as a task or a calendar event, and asks the fragment to update its scoring. A
 * non-event item at position 0 is drawn as the empty block, and later separators show a week
 * range.
 */
package com.ixvoria.goodjob.debriefing;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.pool.FragmentRegistry;

import calendar.CalendarEvent2;
import calendar.CalendarRequestManager;
import calendar.TaskItem;
import calendar.TimeCursor;

import com.ixvoria.zime.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

class DebriefingAdapter extends ArrayAdapter<DebriefingItem>
{
  private final Vector<DebriefingItem> mData;
  private final DebriefingFragment mFragment;
  
  /**
   * The third argument goes to the superclass only as a resource id, and the superclass gets no
   * list, so the count and item overrides read the stored Vector reference directly; changes the
   * caller makes to that Vector show up on the next redraw.
   */
  DebriefingAdapter(DebriefingFragment fragment, Context context, int ignored, Vector<DebriefingItem> data)
  {
    super(context, ignored);
    
    mFragment = fragment;
    mData = data;
  }

  @Override
  public int getCount()
  {
    return mData.size();
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent)
  {
    return getCustomView(position, convertView, parent);
  }

  @Override
  public DebriefingItem getItem(int position)
  {
    return mData.get(position);
  }

  /**
   * Compares with item.equals over the whole Vector and returns 0 when nothing matches, which is
   * the same answer as a match at the first row; a null item throws on the equals call.
   */
  @Override
  public int getPosition(DebriefingItem item)
  {
    for (int i = 0; i < mData.size(); ++i)
    {
      DebriefingItem it = mData.get(i);
      if (item.equals(it))
      {
        return i;
      }
    }
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    return getCustomView(position, convertView, parent);
  }
  
  /**
   * The event check runs before the position check, so an event at position 0 still gets a normal
   * event row; only a separator at position 0 becomes the empty block.
   */
  private View getCustomView(int position, View convertView, ViewGroup parent)
  {
    DebriefingItem item = getItem(position);
    
    if (item.isEvent())
    {
      return getCustomEventView(item, convertView);
    }
    else if (position == 0)
    {
      return getCustomFirstSeparatorView(item, convertView);
    }
    else
    {
      return getCustomSeparatorView(item, convertView);
    }
  }
  
  private View getCustomEventView(final DebriefingItem item , View view)
  {
    
    final Activity activity =  mFragment.getActivity();
    // Every row kind inflates the same layout, so a recycled view may come from any other kind;
    // that is why each builder sets the visibility of all three sections.
    if (view == null)
    {
      view = activity.getLayoutInflater().inflate(R.layout.debriefing_all_in_one_item,
                                           null);
    }
    
    View layoutItem = view.findViewById(R.id.debriefingItemLayout);
    layoutItem.setVisibility(View.VISIBLE);
    
    View separatorLayout = view.findViewById(R.id.debriefingSeparator);
    separatorLayout.setVisibility(View.GONE);
    
    view.findViewById(R.id.layoutEmpty).setVisibility(View.GONE);
    
    ImageView doneRepeatButton =  (ImageView) view.findViewById(R.id.doneRepeatImageButton);
    ImageView shareButton =  (ImageView) view.findViewById(R.id.shareImageButton);
    
    // Resets the background because a recycled row may still carry the on-time or late colour; for
    // ready items updateOnTimeLate sets it again below.
    layoutItem.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.debriefing_background));
        
    
    TextView mainTextView = (TextView) view.findViewById(R.id.textViewItemTitle);
    final CalendarEvent2 eventInfo = item.getEvent();
    mainTextView.setText(eventInfo.title);
    mainTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.debriefing_big_text));
    
    TextView dateTextView = (TextView) view.findViewById(R.id.textViewSubTitle);
    if (eventInfo.isTask())
    {
      final TaskItem taskEvent = eventInfo.asTask();
      
      dateTextView.setText(getTaskDoneDueDates(taskEvent, activity));
      
      // The done-and-repeat dialog belongs to the older widgets and is not part of this screen.
      doneRepeatButton.setVisibility(View.INVISIBLE);
      shareButton.setVisibility(View.GONE);
    }
    else
    {
      dateTextView.setText(getEventDateTime(eventInfo.startMillis, eventInfo.isAllDay(), activity));
      doneRepeatButton.setVisibility(View.INVISIBLE);
      shareButton.setVisibility(View.GONE);
    }
    dateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.debriefing_small_text));
    
    final View onTimeView = view.findViewById(R.id.onTimeButton);
    final View lateView = view.findViewById(R.id.lateButton);
    
    // The calculator calls setEventReady only for non-task calendar events, after their stored
    // status has been loaded, so task rows normally get hidden toggles.
    if (item.isEventReady())
    {
      onTimeView.setVisibility(View.VISIBLE);
      lateView.setVisibility(View.VISIBLE);
      
      int debriefStatus = item.getEvent().debriefingStatus; 
      // Applying the current status reuses updateOnTimeLate, so each bind of a ready row also
      // saves the unchanged status and asks the fragment to rescore.
      updateOnTimeLate(item, debriefStatus, onTimeView, lateView, layoutItem);
      
      onTimeView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // A toggle: tapping on-time when the status is already 1 clears it to 0, and from 0 or 2
          // it sets 1; the late button below does the same with 2.
          int debriefStatus = item.getEvent().debriefingStatus == 1 ?  0 : 1;
          updateOnTimeLate(item, debriefStatus, onTimeView, lateView, layoutItem);
        }
      });
      
      lateView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          int debriefStatus = item.getEvent().debriefingStatus == 2 ?  0 : 2;
          updateOnTimeLate(item, debriefStatus, onTimeView, lateView, layoutItem);
        }
      });
    }
    else
    {
      onTimeView.setVisibility(View.INVISIBLE);
      lateView.setVisibility(View.INVISIBLE);
    }
    
    return view;
  }
  
  /**
   * The new status is written into the event before the save, so both save paths persist it. The
   * chosen button gets alpha 0.5 and the other 0.2, and both get 0.2 when nothing is rated; the
   * fragment is told last, after the value is stored.
   */
  private void updateOnTimeLate(DebriefingItem item,
                                int new_debrief_status,
                                View onTime,
                                View lateView,
                                View layout)
  {
    FragmentActivity ctx =  mFragment.getActivity();
    CalendarEvent2 eventInfo = item.getEvent();
    eventInfo.debriefingStatus = new_debrief_status;
    switch (new_debrief_status)
    {
      case 1: // good
        onTime.setAlpha(0.5f);
        lateView.setAlpha(0.2f);
        layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.debriefing_on_time));
        break;

      case 2: // bad
        onTime.setAlpha(0.2f);
        lateView.setAlpha(0.5f);
        layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.debriefing_late));
        break;

      // Any value other than 1 or 2 falls here and is drawn as unrated, but it is still stored and
      // saved as given.
      case 0: // not set yet, or re-set
      default:
        // in any case, nothing to score here
        onTime.setAlpha(0.2f);
        lateView.setAlpha(0.2f);
        layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.debriefing_background));
        break;
    }
    
    if (eventInfo.isTask())
    {
      FragmentRegistry.getInstance(ctx).getCore().saveTask(ctx, eventInfo.asTask(), false);
    }
    else
    {
      CalendarRequestManager.updateDebriefingStatus(getContext(), eventInfo);
      
    }
    mFragment.updateCurrentScoring(item);
  }
  
  private View getCustomSeparatorView(DebriefingItem item, View view)
  {
    if (view == null)
    {
      view = mFragment.getActivity()
                                .getLayoutInflater()
                                .inflate(R.layout.debriefing_all_in_one_item, null);
    }
    // Hides the event and empty sections and shows the separator, because the recycled view may
    // have been any row kind.
    view.findViewById(R.id.debriefingItemLayout).setVisibility(View.GONE);
    view.findViewById(R.id.debriefingSeparator).setVisibility(View.VISIBLE);
    view.findViewById(R.id.layoutEmpty).setVisibility(View.GONE);
    view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.debriefing_background));
    // fill the separator
    fillSeparator(view, item);
    return view;
  }
  
  private View getCustomFirstSeparatorView(DebriefingItem item, View view)
  {
    if (view == null)
    {
      view = mFragment.getActivity()
                                .getLayoutInflater()
                                .inflate(R.layout.debriefing_all_in_one_item, null);
    }
    // Shows only the empty block; the item's separator date is not used for this row.
    view.findViewById(R.id.debriefingItemLayout).setVisibility(View.GONE);
    view.findViewById(R.id.debriefingSeparator).setVisibility(View.GONE);
    view.findViewById(R.id.layoutEmpty).setVisibility(View.VISIBLE);

    return view;
  }
  
  /**
   * The separator date counts as the end of a week. A pooled copy moved back 7 days gives the week
   * number that formatWeekRange uses, and only that copy goes back to the pool, because the end
   * cursor belongs to the item.
   */
  void fillSeparator(View view, DebriefingItem item)
  {
    
    TimeCursor weekEnd = item.getSeparatorDate();
    TimeCursor weekStart = (TimeCursor) app.pool.ObjectPool.obtain(TimeCursor.class);
    weekStart.copyFrom(weekEnd);
    weekStart.addDays(-7);
    String date = weekEnd.formatWeekRange(getContext(), weekStart.get(java.util.Calendar.WEEK_OF_YEAR));
    app.pool.ObjectPool.recycle(weekStart);

    TextView title = (TextView) view.findViewById(R.id.textViewSeparatorTitle);
    title.setText(date);
    title.setTextColor(ContextCompat.getColor(getContext(), R.color.debriefing_big_text));
    
  }
  
  /**
   * "EEEE d" gives the full weekday and day of month, e.g. "Monday 14" in English. Then
   * comes the all-day label or the time.
   */
  private String getEventDateTime(long startTime, boolean allDay, Context context)
  {
    Date date = new Date(startTime);
    
    Locale locale = Locale.getDefault();
    SimpleDateFormat sdf = new SimpleDateFormat("EEEE d", locale);
    String dateStr = sdf.format(date);
    // All-day events get the all-day label instead of a clock time, since their start time carries
    // no useful hour.
    if (allDay)
    {
      dateStr += " " + context.getString(R.string.all_day);
    }
    else
    {
      String timeStr = TimeCursor.formatTimeMillis(startTime, context);
      dateStr += " " + timeStr;
    }
    return dateStr;
  }
  
  /**
   * Tasks show the done date, plus the due date when the deadline is above 0.
   */
  private String getTaskDoneDueDates(TaskItem te, Context context)
  {
    //otherwise display the done date, and the due date if existing
    
    long doneDate = te.dateDone;
    String dateStr = context.getString(R.string.debrief_done) + " " + getTaskDate(doneDate);
    
    long deadlineDate = te.dateDue;
    if (deadlineDate > 0)
    {
      dateStr += ", " + context.getString(R.string.debrief_due) + " " + getTaskDate(deadlineDate);
    }
    return dateStr;
  }
  
  private String getTaskDate(long time)
  {
    Date date = new Date(time);

    Locale locale = Locale.getDefault();
    // "EEE" is the short weekday, e.g. "Mon 14".
    SimpleDateFormat sdf = new SimpleDateFormat("EEE d", locale);
    return sdf.format(date);
  }
}
