/*
 * Collects the last five weeks of debriefing data on a worker thread: week boundaries in mScores,
 * then one list of done tasks, busy timed calendar events and one separator per week, sorted
 * newest first. compute runs its steps in a fixed order: the item list must exist before the week
 * stats are built and before the statuses are loaded, and the scoring reads those statuses. Each
 * week's score is a percentage in which on-time events count fully, unrated events count half, and
 * late events count zero. The getters return the live internal objects, and updateScoring is
 * public, so after a status change it can retally without reading the data again.
 */
package com.ixvoria.goodjob.debriefing;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.ixvoria.goodjob.Debug;

import app.pool.FragmentRegistry;
import app.pool.ObjectPool;
import app.tasks.CalendarHelper;
import app.tasks.TaskInstances;

import calendar.CalendarEvent;
import calendar.CalendarEvent2;
import calendar.CalendarRequestManager;
import calendar.TaskItem;
import calendar.TaskRequestManager;
import calendar.TimeCursor;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class DebriefingCalculator
{
  /**
   * Weeks are indexed from 0, the oldest, to NBWEEKS - 1, the current week.
   */
  private static final int NBWEEKS = 5;
  
  /**
   * Its elements are null until compute runs initScoreInfos, so the per-week queries need compute
   * to have run first.
   */
  private final ScoreInfo[] mScores = new ScoreInfo[NBWEEKS];
  
  private Vector<DebriefingItem> mItems;
  
  private Vector<DebriefingStats> mStats;
  
  /**
   * Reads the events and tasks of the last weeks and computes the weekly scores. Must not be
   * called on the main thread.
   */
  public void compute(Context context)
  {
    Debug.assertTrue(! Debug.isMainThread());
    
    // Order matters: readEventData creates mItems, which createWeekStats and readDebriefingValues
    // walk, and updateScoring needs the loaded statuses.
    initScoreInfos(context);
    readEventData(context);
    createWeekStats(context, mItems);
    readDebriefingValues(context);

    updateScoring(context);
  }

  public Vector<DebriefingItem> getItems()
  {
    return mItems;
  }
  
  public Vector<DebriefingStats> getStats()
  {
    return mStats;
  }
  
  public ScoreInfo[] getScores()
  {
    return mScores;
  }
  
  /**
   * Counts event items whose status is non-zero, skips separators, and gives 0 before compute.
   */
  public int getTotalNumberOfDebriefedEvents()
  {
    int l = 0;
    if (mItems != null)
    {
      for (DebriefingItem i : mItems)
      {
        if (i.isEvent() && i.getEvent().debriefingStatus != 0)
        {
          ++l;
        }
      }
    }
    return l;
  }
  
  /**
   * Goes to the first day of the current week at time of day 0,0 and then back (NBWEEKS - 1) * 7
   * days, which is 28 days for 5 weeks. Each week is then [begin, begin + 7 days), and index 4
   * ends a week after the current week starts.
   */
  private void initScoreInfos(Context context)
  {
    // compute week boundaries
    TimeCursor cursor = (TimeCursor) ObjectPool.obtain(TimeCursor.class);
    cursor.setToNow();

    cursor.set(Calendar.DAY_OF_WEEK, cursor.getFirstDayOfWeek());
    cursor.setTimeOfDay(0, 0);
    cursor.addDays((-7) * (NBWEEKS - 1));

    for (int i = 0; i < NBWEEKS; ++i)
    {
      ScoreInfo scoreInfo = new ScoreInfo();
      mScores[i] = scoreInfo;
      scoreInfo.reset();

      long begin = cursor.getTimeInMillis();
      cursor.addDays(7);
      long end = cursor.getTimeInMillis();
      scoreInfo.setBoundaries(begin, end);
    }

    // recycle the TimeCursor object
    ObjectPool.recycle(cursor);
  }

  /**
   * Repeats the week-start calculation from initScoreInfos so that the separators fall on the same
   * boundaries as the scores. The upper limit is the current time, so events and tasks still in
   * the future are left out.
   */
  private void readEventData(Context context)
  {
    // get the time cursor for week calculations
    TimeCursor cursor = (TimeCursor) ObjectPool.obtain(TimeCursor.class);
    cursor.setToNow();

    cursor.set(Calendar.DAY_OF_WEEK, cursor.getFirstDayOfWeek());
    cursor.setTimeOfDay(0, 0);
    cursor.addDays((-7) * (NBWEEKS - 1));
    long cursorBegin = cursor.getTimeInMillis();

    // now cursor
    TimeCursor now = (TimeCursor) ObjectPool.obtain(TimeCursor.class);
    now.setToNow();
    long timeLimit = now.getTimeInMillis();
    ObjectPool.recycle(now);
    
    // read tasks
    final FragmentRegistry instances = FragmentRegistry.getInstance(context);
    Vector<TaskItem> taskEvents = getDebriefingTasks(context, instances.getCore(), cursorBegin, timeLimit);
    Vector<CalendarEvent> calendarEvents = new Vector<CalendarEvent>();
    long[] testedIds = CalendarHelper.getBusyCalendarIds(context);
    for (Object o : instances.getHelper().queryEvents(context, cursorBegin, timeLimit))
    {
      // Busy timed events of busy calendars that started in the range
      CalendarEvent ce = (CalendarEvent) o;
      if (ce.availability != CalendarContract.Events.AVAILABILITY_BUSY) continue;
      boolean busyCalendar = false;
      // Scans every busy calendar id; the or-assignment leaves the flag true once any id matches.
      for (long id : testedIds) busyCalendar |= id == ce.calendarId;
      if (!busyCalendar) continue;
      // Whatever the query returns, only timed events that start inside [cursorBegin, now) are
      // kept.
      if (!ce.isAllDay() && ce.startMillis >= cursorBegin && ce.startMillis < timeLimit)
      {
        calendarEvents.add(ce);
      }
    }

    
    // prepare data
    // an array of all items in debriefing, contains Event, but also separators
    mItems = new Vector<DebriefingItem>();
    // add those events
    for (TaskItem taskEvent : taskEvents)
    {
        DebriefingItem di = new DebriefingItem(taskEvent);
        mItems.add(di);
    }
    for (CalendarEvent calendarEvent : calendarEvents)
    {
        DebriefingItem di = new DebriefingItem(calendarEvent);
        mItems.add(di);
    }
    // add all separators, from cursorBegin to current
    for (int i = 0; i < NBWEEKS; ++i)
    {
      DebriefingItem di = new DebriefingItem(cursor.getTimeInMillis());
      cursor.addDays(7);
      mItems.add(di);
    }

    // recycle the TimeCursor object
    ObjectPool.recycle(cursor);

    sortData(mItems);
  }

  /**
   * Done tasks of visible lists shown in the calendar, with a done date in [afterDate, beforeDate).
   */
  private static Vector<TaskItem> getDebriefingTasks(Context context, TaskRequestManager core, long afterDate, long beforeDate)
  {
    ContentResolver contentResolver = context.getContentResolver();
    // Asks for status 1 with a done date in [afterDate, beforeDate), passes all values as
    // selection arguments, and leaves the sort order null because sortData reorders everything
    // later.
    Cursor cursor = contentResolver.query(
        TaskInstances.contentUri.buildUpon().appendQueryParameter("no_in_calendar_ordering", "true").build(),
        TaskRequestManager.TASK_COLUMNS,
        "tlVisible=1 AND inCalendar=1 AND status = ? AND dateDone >= ? AND dateDone < ?",
        new String[] { Integer.toString(1), Long.toString(afterDate), Long.toString(beforeDate) }, null);

    Vector<TaskItem> tasks = new Vector<TaskItem>();
    if (cursor != null)
    {
      while (cursor.moveToNext())
      {
        // Rows that taskFromCursor cannot turn into a task come back as null and are skipped.
        TaskItem taskEvent = core.taskFromCursor(context, cursor);
        if (taskEvent != null)
        {
          tasks.add(taskEvent);
        }
      }
      cursor.close();
    }
    return tasks;
  }

  private void sortData(Vector<DebriefingItem> items)
  {
    Collections.sort(items, new Comparator<DebriefingItem>()
    {
      @Override
      public int compare(DebriefingItem item1, DebriefingItem item2)
      {
        // Dates are compared in whole minutes. Five weeks is 50400 minutes, and twice that is
        // 100800, so the int cast is safe for this range.
        long utcItem1 = item1.getRelevantDate();
        long utcItem2 = item2.getRelevantDate();
        // Newest first. E.g. item1 at 10:00 and item2 at 10:03 give diff 3 and result 6, so item2
        // sorts first. Dates within the same minute give 0.
        long diff = utcItem2 / 60000L - utcItem1 / 60000L;
        // multiply by 2, if separator: result +1, if event; result -1
        int result = (int) (2 * diff);
        // On a tie between a separator and an event, a separator as item1 gets +1 and sorts after
        // the event, so events stamped in a week's start minute come above that week's separator.
        if (diff == 0 && item1.getType() != item2.getType())
        {
          // same date
          if (item1.getType() == DebriefingItem.Type.SEPARATOR)
          {
            result++;
          }
          else
          {
            result--;
          }
        }
        return result;
      }
    });
  }

  /**
   * Each separator opens a stats group that collects the items after it in the sorted list, which
   * are the older items down to the next separator. Items above the first separator belong to no
   * group.
   */
  private void createWeekStats(Context context, Vector<DebriefingItem> items)
  {
    mStats = new Vector<DebriefingStats>();
    DebriefingStats weekStats = null;
    for (DebriefingItem item : items)
    {
      if (item.getType().equals(DebriefingItem.Type.SEPARATOR))
      {
        // new week
        weekStats = new DebriefingStats(context, item);
        mStats.add(weekStats);
      }
      else
      {
        if (weekStats != null)
        {
          weekStats.addDebriefingData(item);
        }
      }
    }
  }
  
  /**
   * Loads stored statuses only for calendar events and marks only them ready; task statuses keep
   * whatever value taskFromCursor set.
   */
  private void readDebriefingValues(Context context)
  {
    // get the Debriefing data objects
    for (DebriefingItem item : mItems)
    {
      if (item.isEvent())
      {
        CalendarEvent2 eventInfo = item.getEvent();
        if (! eventInfo.isTask())
        {
          CalendarRequestManager.loadDebriefingStatus(context, (CalendarEvent) eventInfo);
          item.setEventReady();
        }
      }
    }
  }
  
  /**
   * Resets all weeks, then counts each event into its week: status 2 as late, 1 as on time, and
   * any other value as not rated.
   */
  public void updateScoring(Context context)
  {
    for (int i = 0; i < NBWEEKS; ++i)
    {
      mScores[i].reset();
    }
    for (DebriefingItem item : mItems)
    {
      if (item.isEvent())
      {
        CalendarEvent2 eventInfo = item.getEvent();

        // get associated week info
        int weekIndex = getWeek(item);
        
        // update this week with the new value
        int status = eventInfo.debriefingStatus;
        if (status == 2)
        {
          // late
          mScores[weekIndex].mNbLate++;
          continue;
        }
        if (status == 1)
        {
          // ok
          mScores[weekIndex].mNbOnTime++;
          continue;
        }
        mScores[weekIndex].mNbNotRated++;
      }
    }

    // computes the percentage for each week
    for (int i = 0; i < NBWEEKS; ++i)
    {
      ScoreInfo weekScore = mScores[i];
      int nbEventsInThisWeek = weekScore.mNbLate + weekScore.mNbNotRated + weekScore.mNbOnTime;
      // A week with no events scores a neutral 50. Otherwise, for example, 2 on time, 1 unrated
      // and 1 late give (2 + 0.5) / 4 * 100 = 62.5, which the int cast cuts to 62.
      if (nbEventsInThisWeek == 0)
      {
        // no events
        weekScore.mPercent = 50;
      }
      else
      {
        // rated
        float onTimePond = 1F;
        float notRatedPond = 0.5F;
        weekScore.mPercent =
            (int) ((weekScore.mNbOnTime * onTimePond + weekScore.mNbNotRated * notRatedPond) / nbEventsInThisWeek * 100F);
      }
    }
  }

  /**
   * Events are placed by their relevant date and separators by the start of their separator.
   */
  public int getWeek(DebriefingItem item)
  {
    if (item.isEvent())
    {
      return getWeek(item.getRelevantDate());
    }
    return getWeek(item.getSeparatorBegin());
  }
  
  /**
   * A linear search over half-open ranges. A date outside every range, for example one before
   * mScores[0].mBegin, falls back to the current week.
   */
  public int getWeek(long date)
  {
    // get associated week info
    for (int i = 0; i < NBWEEKS; ++i)
    {
      if (date >= mScores[i].mBegin && date < mScores[i].mEnd)
      {
        // found it
        return i;
      }
    }
    // default
    return NBWEEKS - 1;
  }
  
  public boolean isCurrentWeekDebriefed()
  {
    return isWeekDebriefed(NBWEEKS - 1);
  }
  
  public boolean isPreviousWeekDebriefed()
  {
    return isWeekDebriefed(NBWEEKS - 2);
  }
  
  /**
   * True only when the week has no unrated events, so a week with no events at all counts as
   * debriefed; an index out of range gives false.
   */
  public boolean isWeekDebriefed(int i)
  {
    return mScores != null && i >= 0 && i < mScores.length && mScores[i].mNbNotRated == 0;
  }
  
  public int getCurrentWeekScore()
  {
    return getScoreForWeek(NBWEEKS - 1);
  }
  
  public int getPreviousWeekScore()
  {
    return getScoreForWeek(NBWEEKS - 2);
  }
  
  /**
   * An index out of range, or no score array, gives the neutral 50, the same value as a week with
   * no events.
   */
  public int getScoreForWeek(int i)
  {
    return 
          (mScores != null && i >= 0 && i < mScores.length) ? 
          mScores[i].mPercent : 50;
  }
  
  public static int getNbWeeks()
  {
    return NBWEEKS;
  }
  
}
