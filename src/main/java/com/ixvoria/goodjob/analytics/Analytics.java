/*
 * Sends usage events and custom dimensions or metrics to a Google Analytics tracker through static
 * helpers. create() must run first, because it builds the singleton that holds the 3D-edition
 * flags and installs the shared static tracker that every send goes through. During a 3D edition,
 * edition3dStart records the category and the *Changed calls mark which properties moved.
 * edition3dTerminate then emits one event per marked property and clears every flag. Label helpers
 * turn task dates and durations into Short, Medium or Long buckets, and AppAnalytics routes the
 * IAnalytics interface into the same event path.
 */
package com.ixvoria.goodjob.analytics;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.lib.tasksprovider.ui.analytics.IAnalytics;
import com.ixvoria.tasks.adapter.common.utils.LogUtils;
import com.ixvoria.lib.tasksprovider.ui.utils.StringUtils;
import com.ixvoria.lib.tasksprovider.ui.utils.TasksUtils;

public class Analytics {
  private static final String LOG_TAG = LogUtils.tag("zime", "Analytics");
  /**
   * Slot indices passed as keys to setCustomDimension and setCustomMetric; ACCOUNTS is private and
   * read only by setAccounts, and STORE takes the next slot, 6.
   */
  public static class Metric {
    public static final int VERSION = 1;
    public static final int VISIBLE_TASKLISTS = 1;
    public static final int VISIBLE_CALENDARS = 2;
    public static final int DAY_OF_USE = 2;
    public static final String DAY_OF_USE_FIRST = "first_day";
    public static final String DAY_OF_USE_UPDATE_FIRST = "day";
    public static final String DAY_OF_USE_OTHER = "other";
    public static final int FIRST_DAY_OF_USE = 3;
    public static final int FIRST_WEEK_OF_USE = 4;
    private static final int ACCOUNTS = 5;
    public static final int STORE = ACCOUNTS + 1;
  }

  public static class Extra {
    public static final String ANALYTICS_LAUNCH_FROM_WIDGET = "ga-launch-from-widget";
  }

  /**
   * Created once by create(); the edition3d* statics read and write its fields, so they throw if
   * create() has not run yet.
   */
  private static Analytics self = null;
  /**
   * Replaced by a new tracker on every create() call; qTrack, setCustomDimension, setCustomMetric
   * and setAccounts all send through it.
   */
  private static Tracker sTracker = null;

  private Analytics(Context context) {}
  public static Analytics create(Context context) {
    if(null == self) {
      self = new Analytics(context);
    }

    GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
      // The period is in seconds, so queued hits are dispatched every 30 minutes.
      analytics.setLocalDispatchPeriod(1800);
      analytics.setAppOptOut(true);

    sTracker = analytics.newTracker("UA-00000000-0");

    sTracker.enableExceptionReporting(true);
    sTracker.enableAdvertisingIdCollection(true);
    sTracker.enableAutoActivityTracking(true);
    return self;
  }

  /**
   * State of the 3D edition in progress: edition3d marks a session opened by edition3dStart, and
   * each flag below records that the matching property changed before edition3dTerminate.
   */
  private String edition3dCategory;
  private boolean edition3d = false;
  private boolean edition3dDuration = false;
  private boolean edition3dOrder = false;
  private boolean edition3dBegin = false;
  private boolean edition3dDue = false;

  public static void qTrack(String category, String action) {
    qTrack((Context) null, category, action, null, null);
  }
  public static void qTrack(String category, String action, String label) {
    qTrack((Context) null, category, action, label, null);
  }
  public static void qTrack(Context context, String category, String action) {
    qTrack(context, category, action, (String)null);
  }
  public static void qTrack(Context context, String category, String action, int value) {
    qTrack(context, category, action, Long.valueOf(value));
  }
  private static void qTrack(Context context, String category, String action, Long value) {
    qTrack(context, category, action, null, value);
  }
  public static void qTrack(Context context, String category, String action, String label) {
    qTrack(context, category, action, label, null);
  }
  /**
   * Every public overload ends here, and any null part is left off the hit, so qTrack("Cat",
   * "Act") sends an event with only a category and an action.
   */
  private static void qTrack(Context context, String category, String action, String label, Long value) {
    if (LogUtils.isLoggable(LOG_TAG, Log.DEBUG)) {
      Log.d(LOG_TAG, String.format("Tracking %s/%s/%s/%d", category, action, label, value));
    }

    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
    if(null != category) builder.setCategory(category);
    if(null != action) builder.setAction(action);
    if(null != label) builder.setLabel(label);
    if(null != value) builder.setValue(value);
    sTracker.send(builder.build());
  }

  public static void edition3dStart(final String category) {
    self.edition3d = true;
    self.edition3dCategory = category;
  }
  public static void edition3dBeginChanged() { self.edition3dBegin = true; }
  public static void edition3dDeadLineChanged() { self.edition3dDue = true; }
  public static void edition3dOrderChanged() { self.edition3dOrder = true; }
  public static void edition3dDurationChanged() { self.edition3dDuration = true; }

  /**
   * Returns the task only for a successful edition of a task; a null result makes the caller send
   * the event without a date label.
   */
  private static TaskEvent getTaskEvent(final boolean success, final EventInfo e) {
    return (null == e || !success || !e.isTask()) ? null : e.getTaskEvent();
  }

  public static String getCreateLabel(final EventInfo e) {
    return e != null && e.isTask() ? Analytics.getCreateLabel(e.getTaskEvent()) : null;
  }
  /**
   * Joins the parts that are set: a task with a begin time and a deadline three days ahead gives
   * "Begin,Short deadline", and a task with neither returns null rather than an empty string.
   */
  public static String getCreateLabel(final TaskEvent t) {
    if(null != t) {
      StringBuilder sb = new StringBuilder();
      if (0 != t.getBeginLineTime()) sb.append("Begin");
      long due_date = t.getDeadlineTime();
      if (0 != due_date) {
        if(sb.length() > 0) sb.append(",");
        sb.append(getTaskDateLabel(due_date));
        sb.append(" deadline");
      }
      if(sb.length() > 0) return sb.toString();
    }
    return null;
  }

  public static void edition3dTerminate(Context context, boolean success, EventInfo e) {
    // Does nothing unless edition3dStart was called since the last termination.
    if (self.edition3d) {
      // Sent as the event value: 1 when the edition was validated, 0 otherwise
      long bool_param = success ? 1 : 0;
      // For a successful task edit, the label buckets the new begin time, or is "Remove" when it
      // was cleared to 0; in every other case the same action is sent with no label.
      if (self.edition3dBegin) {
        boolean done = false;
        TaskEvent t = getTaskEvent(success, e);
        if (null != t) {
          qTrack(context, self.edition3dCategory, "Change Begin 3D", getTaskDateLabel(t.getBeginLineTime()), bool_param);
          done = true;
        }
        if (!done) qTrack(context, self.edition3dCategory, "Change Begin 3D", bool_param);
      }
      if (self.edition3dDue) {
        boolean done = false;
        TaskEvent t = getTaskEvent(success, e);
        if (null != t) {
          qTrack(context, self.edition3dCategory, "Change Deadline 3D", getTaskDateLabel(t.getDeadlineTime()), bool_param);
          done = true;
        }
        if (!done) qTrack(context, self.edition3dCategory, "Change Deadline 3D", bool_param);
      }
      if (self.edition3dOrder) qTrack(context, self.edition3dCategory, "Change Order 3D", bool_param);
      if (self.edition3dDuration) qTrack(context, self.edition3dCategory, "Change Duration 3D", bool_param);
      // Clearing every flag stops changes from this session from being reported again by the next
      // edition3dTerminate.
      self.edition3d = false;
      self.edition3dBegin = false;
      self.edition3dDue = false;
      self.edition3dOrder = false;
      self.edition3dDuration = false;
    }
  }

  public static String getCategory(final EventInfo e) {
    // A null event gives "Unknown"; otherwise the TaskEvent or CalendarEvent overload decides.
    return null != e ? e.isTask() ? Analytics.getCategory(e.getTaskEvent()) : Analytics.getCategory(e.getCalendarEvent()) : "Unknown";
  }
  public enum ViewNames { TimeLine, Debriefing }

  /**
   * Every type other than EVENT and ALLDAY falls through to "FloatingTask".
   */
  public static String getCategory(EventInfo.EventType et) {
    switch(et) {
      case EVENT: return "Event";
      case ALLDAY: return "AllDayEvent";
      default: return "FloatingTask";
    }
  }

  public static String getTutorialDurationLabel(long duration) {
    // Buckets milliseconds: 1500 gives Short, 3000 gives Medium, and 5000 or more gives Long.
    if (duration < 2000) return "Short";
    else if (duration < 5000) return "Medium";
    return "Long";
  }

  /**
   * d is the time from now to the date, in ms, with thresholds of 7 and 14 days (604,800,000 and
   * 1,209,600,000 ms, both within int range); a date already past gives a negative d and so Short.
   */
  private static String getTaskDateElapsedLabel(long d) {
    if(d < 7*86400*1000) return "Short";
    if(d < 14*86400*1000) return "Medium";
    return "Long";
  }

  /**
   * Same buckets as the task labels but with a 6-day first threshold, so 10 days elapsed gives
   * Medium.
   */
  public static String getInstallDateElapsedLabel(long d) {
    if(d < 6*86400*1000) return "Short";
    if(d < 14*86400*1000) return "Medium";
    return "Long";
  }

  /**
   * 0 means the date was removed; any other value is taken as an epoch time in ms and compared
   * with now.
   */
  private static final String getTaskDateLabel(long l) {
    if( 0 == l) return "Remove";
    return getTaskDateElapsedLabel(l - System.currentTimeMillis());
  }

  public static String getCategory(TaskEvent t) {
    return t.isFixed() ? "FixedTask" : "FloatingTask";
  }
  public static String getCategory(CalendarEvent ce) {
    return ce.isAllDay() ? "AllDayEvent" : "Event";
  }

  /**
   * Each call sends a separate event hit that carries only this one dimension.
   */
  public static void setCustomDimension(Context c, int key, String value) {
    if (LogUtils.isLoggable(LOG_TAG, Log.DEBUG)) {
      Log.d(LOG_TAG, String.format("setCustomDimension %d %s", key, value));
    }
    sTracker.send(
      new HitBuilders.EventBuilder().setCustomDimension(key, value).build()
    );
  }

  public static void setCustomMetric(Context c, int key, long value) {
    if (LogUtils.isLoggable(LOG_TAG, Log.DEBUG)) {
      Log.d(LOG_TAG, String.format("setCustomMetric %d %d", key, value));
    }
    sTracker.send(
            new HitBuilders.EventBuilder().setCustomMetric(key, value).build()
    );
  }
  /**
   * Routes the library's IAnalytics calls into qTrack; the public appAnalytics field holds the
   * instance built here.
   */
  public static class AppAnalytics implements IAnalytics {
    private AppAnalytics() {}

    @Override
    public void track(final Context context, final String category, final String name, final String label, final Long value) {
      qTrack(context, category, name, label, value);
    }
  }
  public static void trackViewChange(ViewNames view) {}
  public static AppAnalytics appAnalytics = new AppAnalytics();

  /**
   * Last account label sent, so setAccounts skips identical repeats; it starts null, so the first
   * successful call always sends.
   */
  private static String lastAccountLabel;
  public static void setAccounts(final Context c, final ContentResolver r) {
    try {
        String label = StringUtils.join(TasksUtils.sortedAccountShortTypes(TasksUtils.getAccountTypes(r)), ",");
        if (!label.equals(lastAccountLabel)) {
            sTracker.send(new HitBuilders.EventBuilder()
                .setCustomDimension(Metric.ACCOUNTS, label)
                .build()
            );
            lastAccountLabel = label;
        }
    } catch(Exception e) {
        e.printStackTrace();
    }
  }
}
