/*
 * Represents one calendar-provider event, or one instance of a recurring one, on top of the shared
 * EventInfo time and title data. It adds calendar, event and instance ids, location, availability,
 * access level, time zone, custom color, recurrence fields, attendees and reminders. Storage is
 * not done here: save, delete and the load and save methods hand this object to the
 * CalendarRequestManager from SharedInstances. Changing start or stop through either
 * updateStartAndStop override rebuilds a standard recurrence rule from the new start, and
 * switchTypeTo goes through those overrides. The recurrence setters and areSameRecurrenceRules
 * lock on the event itself while touching the four recurrence fields.
 */
package com.ixvoria.goodjob.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.provider.CalendarContract;

import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.tasksprovider.Config;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * getCalendarEvent returns this object, so EventInfo code can reach these fields without a cast.
 */
public class CalendarEvent extends EventInfo {
  /**
   * Calendar id
   */
  private long                    mCalendarId;

  /**
   * Event id
   */
  private long                    mEventId;

  /**
   * Event instance id
   */
  private long                    mEventInstanceId;

  /**
   * Event Location
   */
  private String                  mEventLocation;

  /**
   * Start time in milliseconds that the recurrence is anchored to. A value of 0 means unset:
   * setRule then falls back to mStartTime, and removeRecurrence resets it to 0.
   */
  private long                    mRecurrenceStart;

  /**
   * Event duration for recurrent events
   */
  private String                  mRecurrenceDuration;

  /**
   * Event recurrence rule
   */
  private String                  mRecurrenceRule;

  /**
   * Event recurrence date
   */
  private String                  mRecurrenceDate;

  /**
   * Event availability
   */
  private int                     mAvailability;

  /**
   * Event access level
   */
  private int                     mAccessLevel;

  /**
   * Event timezone
   */
  private String                  mTimeZone;

  /**
   * Custom color
   */
  private String                  mCustomColor;

  private boolean                 mIsOrganizer;

  /**
   * Null until set or copied. copyFrom always leaves a non-null vector here, and hasAttendees
   * treats null as no attendees.
   */
  private Vector<Attendee>        mAttendees;

  /**
   * Null until set. copyFrom always creates a vector, and setDefaultReminder replaces it with a
   * single entry.
   */
  private Vector<Reminder>        mReminders;

  // Static members
  private static boolean          sReferenceDayIdOk;

  /**
   * Cached by getReferenceDayId and meaningful only once sReferenceDayIdOk is true; both fields
   * are static, so every event shares the value.
   */
  private static long             sReferenceDayId;

  @Override
  protected void copyFrom(EventInfo eventInfo) {
    super.copyFrom(eventInfo);
    // For a CalendarEvent source this is the source itself. For an EventInfo whose
    // getCalendarEvent returns null, only the base fields are copied and the calendar fields keep
    // their current values.
    CalendarEvent event = eventInfo.getCalendarEvent();

    if (event == null) {
      return;
    }

    mCalendarId = event.mCalendarId;
    mEventId = event.mEventId;
    mEventInstanceId = event.mEventInstanceId;
    mEventLocation = event.mEventLocation;
    mRecurrenceDuration = event.mRecurrenceDuration;
    mRecurrenceRule = event.mRecurrenceRule;
    mRecurrenceDate = event.mRecurrenceDate;
    mRecurrenceStart = event.mRecurrenceStart;
    mAvailability = event.mAvailability;
    mAccessLevel = event.mAccessLevel;
    mTimeZone = event.mTimeZone;
    mCustomColor = event.mCustomColor;
    mIsOrganizer = event.mIsOrganizer;

    // New vectors are built so that adding to or removing from one event's list doesn't change the
    // other's list. The Attendee and Reminder objects themselves are the same instances in both
    // lists. A null source list becomes an empty list here.
    this.mAttendees = new Vector<Attendee>();
    if (event.mAttendees != null) {
      for (int i = 0; i < event.mAttendees.size(); i++) {
        this.mAttendees.add(event.mAttendees.get(i));
      }
    }

    this.mReminders = new Vector<Reminder>();
    if (event.mReminders != null) {
      for (int i = 0; i < event.mReminders.size(); i++) {
        this.mReminders.add(event.mReminders.get(i));
      }
    }

  }

  @Override
  public long getUniqueId() {
    // Returns the event id, so every instance of a recurring event reports the same unique id, and
    // a new unsaved event reports 0.
    return mEventId;
  }

  @Override
  public ActionInfo getAction() {
    ActionInfo action;

    action = getIntelligentAction();
    return action;
  }

  @Override
  public int getColor(boolean isEdited) {
    int color;

    // All-day events take their color from the skin. Timed events use their calendar's color or
    // their custom color, with gamma applied.
    if (isAllDay()) {
      if (isEdited) {
        color = CustomSkinSetter.CssElement.AllDayBgEditColor.getValue();
      } else {
        color = CustomSkinSetter.CssElement.AllDayBgColor.getValue();
      }
    } else {
      color = getCalendarColor(isEdited);
    }

    return color;
  }

  public int getCalendarColor(boolean isEdited) {
    int backgroundColor = 0;

    // With no custom color, the calendar's color comes from the request manager. A custom color is
    // a decimal integer string whose alpha is forced opaque: "16711680" (0xFF0000) becomes
    // 0xFFFF0000. If the string doesn't parse, the color stays 0 before the gamma step.
    if (mCustomColor == null || mCustomColor.isEmpty()) {
      CalendarRequestManager calendarRequestManager = SharedInstances.get().getCalendarRequestManager();
      backgroundColor = calendarRequestManager.getCalendarColor(mCalendarId, isEdited);
    } else {
      try {
        backgroundColor = Integer.parseInt(mCustomColor);
        backgroundColor |= 0xFF000000;
      } catch (Exception e) {
      }
    }

    // Skin gamma values are percentages: a value of 80 gives 0.8f, which
    // DisplayHelper.colorWithGamma then applies.
    float gamma = 1.0f;

    if (isEdited) {
      gamma = CustomSkinSetter.CssElement.EventBackgroundEditGamma.getValue() / 100.0f;
    } else {
      gamma = CustomSkinSetter.CssElement.EventBackgroundGamma.getValue() / 100.0f;
    }

    backgroundColor = DisplayHelper.colorWithGamma(backgroundColor, gamma);

    return backgroundColor;
  }

  @Override
  public boolean isNew() {
    // An id of 0 marks an event that has not yet been saved to the provider.
    return (mEventId == 0);
  }

  public void setCalendarId(long calendarId) {
    mCalendarId = calendarId;
  }

  public long getCalendarId() {
    return mCalendarId;
  }

  public void setEventId(long eventId) {
    this.mEventId = eventId;
  }

  public long getEventId() {
    return mEventId;
  }

  public void setEventInstanceId(long eventInstanceId) {
    this.mEventInstanceId = eventInstanceId;
  }

  public long getEventInstanceId() {
    return mEventInstanceId;
  }

  public void setCustomColor(String customColor) {
    this.mCustomColor = customColor;
  }

  public String getCustomColor() {
    return mCustomColor;
  }

  public void setEventLocation(String location) {
    this.mEventLocation = location;
  }

  public String getEventLocation() {
    return mEventLocation;
  }

  public boolean isRecurrent() {
    // Both duration and rule must be set. setRecurrence stores empty strings as null, so an empty
    // rule or duration makes the event non-recurrent.
    return mRecurrenceDuration != null && mRecurrenceRule != null;
  }

  /**
   * @return the duration. For recurrent events.
   */
  public String getRecurrenceDuration() {
    return mRecurrenceDuration;
  }

  /**
   * @return the recurrence rule.
   */
  public String getRecurrenceRule() {
    return mRecurrenceRule;
  }

  /**
   * @return the recurrence date
   */
  public String getRecurrenceDate() {
    return mRecurrenceDate;
  }

  public long getRecurrenceStart() {
    return mRecurrenceStart;
  }

  public void setAvailability(int busy) {
    this.mAvailability = busy;
  }

  public int getAvailability() {
    return mAvailability;
  }

  public boolean isBusy() {
    return (mAvailability == CalendarContract.Events.AVAILABILITY_BUSY);
  }

  /**
   * Reads the configured busy calendar ids and checks this event against them.
   */
  public boolean areEventAndCalendarBusy(Context context) {
    long[] busyCalendarIds;
    busyCalendarIds = Config.getBusyCalendarIds(context);
    return areEventAndCalendarBusy(busyCalendarIds);
  }

  public boolean areEventAndCalendarBusy(long[] calendarIds) {
    boolean result = false;

    // True only when the event itself is busy and its calendar is in the list. An empty list gives
    // false, and a free event gives false without scanning.
    if (isBusy()) {
      for (long calendarId : calendarIds) {
        if (mCalendarId == calendarId) {
          result = true;
          break;
        }
      }
    }
    return result;
  }

  public void setAccessLevel(int level) {
    this.mAccessLevel = level;
  }

  public int getAccessLevel() {
    return mAccessLevel;
  }

  public void setTimeZone(String timeZone) {
    this.mTimeZone = timeZone;
  }

  public String getTimeZone() {
    return mTimeZone;
  }

  /**
   * An unset or empty zone falls back to the device default. TimeZone.getTimeZone returns GMT for
   * an ID it doesn't recognise.
   */
  public TimeZone findTimeZone() {
    TimeZone timeZone;

    if (mTimeZone == null || mTimeZone.isEmpty()) {
      timeZone = TimeZone.getDefault();
    } else {
      timeZone = TimeZone.getTimeZone(mTimeZone);
    }

    return timeZone;
  }

  public boolean isLocalTimeZone() {
    boolean result = false;

    // Unlike findTimeZone, an unset or empty zone counts as not local here, so this returns false
    // even though such an event is shown in the default zone.
    if (mTimeZone != null && !mTimeZone.isEmpty()) {
      TimeZone timeZone = TimeZone.getTimeZone(mTimeZone);
      TimeZone localTimeZone = TimeZone.getDefault();
      if (localTimeZone.equals(timeZone)) {
        result = true;
      }
    }

    return result;
  }

  public CalendarEvent(Context context, EventType type, long startTime, long stopTime, String title, String description,
                       long calendarId, long eventId, long eventInstanceId) {
    super(context, type, startTime, stopTime, title, description);
    mCalendarId = calendarId;
    mEventId = eventId;
    mEventInstanceId = eventInstanceId;
    // New all-day events default to free and all others to busy; switchTypeTo applies the same
    // pairing when the type changes.
    mAvailability = type == EventType.ALLDAY ? CalendarContract.Events.AVAILABILITY_FREE : CalendarContract.Events.AVAILABILITY_BUSY;
    mAccessLevel = CalendarContract.Events.ACCESS_DEFAULT;
    mTimeZone = TimeZone.getDefault().getID();
  }

  public CalendarEvent(Context context, CalendarEvent event) {
    // The base fields go to super first, then copyFrom copies the calendar-specific ones. Because
    // event.getCalendarEvent() returns event, all of them are taken.
    super(context, event.mType, event.mStartTime, event.mStopTime, event.mTitle, event.mDescription);
    copyFrom(event);
  }

  public void setRecurrence(long recurrenceStart, String duration, String rule, String date) {
    synchronized (this) {
      // Empty strings are stored as null, so isRecurrent and areSameRecurrenceRules see a single
      // form for unset.
      String d = duration != null && duration.isEmpty() ? null : duration;
      String r = rule != null && rule.isEmpty() ? null : rule;
      String t = date != null && date.isEmpty() ? null : date;

      mRecurrenceStart = recurrenceStart;
      mRecurrenceDuration = d;
      mRecurrenceRule = r;
      mRecurrenceDate = t;
    }
  }

  public void removeRecurrence() {
    synchronized (this) {
      mRecurrenceStart = 0;
      mRecurrenceDuration = null;
      mRecurrenceRule = null;
      mRecurrenceDate = null;
    }
  }

  public void switchTypeTo(Context context, EventType newType) {
    if (newType != mType) {
      // The type is assigned before updateStartAndStop so that updateRecurrence sees the new
      // isAllDay value when it computes the recurrence duration. Types other than ALLDAY and EVENT
      // only change mType.
      mType = newType;
      String dateTimezone = TimeZone.getDefault().getID();

      if (mType == EventType.ALLDAY) {
        // Always use the default time zone
        setTimeZone(dateTimezone);

        // The stop becomes the current start plus MILLISECONDS_PER_DAY; the override also rebuilds
        // a standard recurrence.
        updateStartAndStop(context, mStartTime, mStartTime + TimeCursor.MILLISECONDS_PER_DAY);
        setAvailability(CalendarContract.Events.AVAILABILITY_FREE);
      } else if (mType == EventType.EVENT) {
        // Always use the default time zone
        setTimeZone(dateTimezone);

        // The event is moved to the work-hour start of the same day, and its stop is that start
        // plus MILLISECONDS_PER_HOUR converted to seconds. Both pooled cursors must stay
        // unrecycled until updateStartAndStop has used them.
        TimeCursor startTime = (TimeCursor) Pool.getObject(TimeCursor.class);
        startTime.copyFrom(mStartTime);
        startTime.setHour(startTime.getWorkHourStart(), 0, 0, 0);

        TimeCursor endTime = (TimeCursor) Pool.getObject(TimeCursor.class);
        endTime.copyFrom(startTime);
        endTime.addSeconds(TimeCursor.MILLISECONDS_PER_HOUR / 1000L);

        updateStartAndStop(context, startTime, endTime);
        setAvailability(CalendarContract.Events.AVAILABILITY_BUSY);

        Pool.recycleObject(startTime);
        Pool.recycleObject(endTime);
      }
    }
  }

  /**
   * Compare this event against another.
   * 
   * @param event the second event to compare this against.
   * @return true if they represent the same time slot.
   */
  public boolean equals(CalendarEvent event) {
    boolean isEqual = false;

    if (event != null) {
      if (isRecurrent()) {
        // For a recurring event, two objects match when they share the event id and either the
        // instance id or the start time, so different occurrences of one series don't match.
        // Non-recurring events match on event id alone. Recurrence is judged from this side only.
        isEqual = mEventId == event.mEventId && (mEventInstanceId == event.mEventInstanceId || mStartTime == event.mStartTime);
      } else {
        isEqual = mEventId == event.mEventId;
      }
    }
    return isEqual;
  }

  @Override
  public long getDebriefingDate() {
    // For events, the debriefing uses the start time
    return mStartTime;
  }

  public long getDebriefingDayId() {
    TimeCursor date = (TimeCursor) Pool.getObject(TimeCursor.class);
    date.copyFrom(mStartTime);
    // Gives a day index relative to the reference. An event starting on the reference date itself
    // gives -1, because the reference is that date's day id plus one.
    long debriefingDayId = date.getDayId() - getReferenceDayId();
    Pool.recycleObject(date);

    return debriefingDayId;
  }

  private static long getReferenceDayId() {
    // Computed on first use and then cached in the static fields. The pooled cursor is recycled
    // once its day id has been read.
    if (!sReferenceDayIdOk) {
      TimeCursor date = (TimeCursor) Pool.getObject(TimeCursor.class);
      date.setDate(2012, 0, 1);
      sReferenceDayId = date.getDayId() + 1;
      sReferenceDayIdOk = true;
      Pool.recycleObject(date);
    }

    return sReferenceDayId;
  }

  /**
   * Get the action of type 2 when the event has a location.
   * 
   * @return the action, or null if the event has no location
   */
  private ActionInfo getIntelligentAction() {
    ActionInfo action = null;

    // Only events with a non-empty location get an action; for all others getAction returns null.
    if (mEventLocation != null && mEventLocation.length() > 0) {
      action = SharedInstances.get().getActionInfoManager().getActionByType(2L);
    }

    return action;
  }

  @Override
  public long save(Context context, boolean createVirtualOrException) {
    // Returns 0 when SharedInstances or its request manager is unavailable; otherwise it returns
    // whatever saveEvent returns.
    long eventId = 0;
    SharedInstances inst = SharedInstances.get(context);

    if (inst != null) {
      CalendarRequestManager calendarRequestManager = inst.getCalendarRequestManager();

      if (calendarRequestManager != null) {
        eventId = calendarRequestManager.saveEvent(context, this, createVirtualOrException);
      }
    }

    return eventId;
  }

  @Override
  public long delete(Context context, boolean createVirtualOrException) {
    // Same fallback as save: 0 when SharedInstances or the manager is unavailable, otherwise the
    // result of deleteEvent.
    long result = 0;
    SharedInstances inst = SharedInstances.get(context);

    if (inst != null) {
      CalendarRequestManager calendarRequestManager = inst.getCalendarRequestManager();

      if (calendarRequestManager != null) {
        result = calendarRequestManager.deleteEvent(context, this, createVirtualOrException);
      }
    }

    return result;
  }

  public void setRule(Resources r) {
    // Acts only when the stored rule is recognised as standard for the current start. It then
    // rewrites the rule from scratch, keeping only FREQ and the number of BYDAY entries; the
    // remaining parts come from the recurrence start date.
    if (EventRecurrence.isStandard(mRecurrenceRule, mStartTime, r)) {

      // Start time
      if (mRecurrenceStart == 0) {
        // An unset recurrence start defaults to the event start.
        mRecurrenceStart = mStartTime;
      }
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(mRecurrenceStart);

      // Details in the rule
      String rrule = null;
      int numberOfDays = 0;
      boolean isByDay = false;

      // Splits, for example, "FREQ=WEEKLY;BYDAY=MO,WE" into key/value pairs, giving rrule WEEKLY
      // and numberOfDays 2.
      String[] rrules = mRecurrenceRule.split(";");
      for (int j = 0; j < rrules.length; j++) {
        String[] rrulearray = rrules[j].split("=");
        if (rrulearray[0].equals("FREQ")) {
          rrule = rrulearray[1];
        }
        if (rrulearray[0].equals("BYDAY")) {
          String[] bydaysarray = rrulearray[1].split(",");
          numberOfDays = bydaysarray.length;
          isByDay = true;
        }
      }

      EventRecurrence eventRecurr = new EventRecurrence(null);
      if (rrule != null) {
        if (rrule.equals("DAILY")) {
          // Daily
          eventRecurr.freq = 4;
        } else if (rrule.equals("WEEKLY")) {
          // Two or more BYDAY entries are treated as the working-days set, whichever days were
          // listed. One entry, or none, uses the weekday of the recurrence start.
          if (numberOfDays > 1) {
            // Every working days (weekly, Monday to Friday)
            eventRecurr.freq = 5;
            eventRecurr.byday = new int[] {
                131072, 262144, 524288, 1048576, 2097152
            };
            eventRecurr.bydayCount = eventRecurr.byday.length;
            eventRecurr.bydayNum = new int[] {
                0, 0, 0, 0, 0
            };
          } else {
            // Every week, on this day
            eventRecurr.freq = 5;
            eventRecurr.byday = new int[] {
              EventRecurrence.calendarDay2Day(calendar.get(Calendar.DAY_OF_WEEK))
            };
            eventRecurr.bydayCount = eventRecurr.byday.length;
            eventRecurr.bydayNum = new int[] {
              0
            };
          }
        } else if (rrule.equals("MONTHLY")) {

          // Monthly
          eventRecurr.freq = 6;
          if (isByDay) {
            // Some day a week on a month
            int week = (int)Math.ceil(calendar.get(Calendar.DAY_OF_MONTH) / 7.0);
            eventRecurr.byday = new int[] {
              EventRecurrence.calendarDay2Day(calendar.get(Calendar.DAY_OF_WEEK))
            };
            eventRecurr.bydayNum = new int[] {
              week
            };
            eventRecurr.bydayCount = eventRecurr.byday.length;
          } else {
            // This day every month
            eventRecurr.bymonthday = new int[] {
              calendar.get(Calendar.DAY_OF_MONTH)
            };
            eventRecurr.bymonthdayCount = eventRecurr.bymonthday.length;
          }
        } else if (rrule.equals("YEARLY")) {
          // Yearly
          eventRecurr.freq = 7;
          // Calendar.MONTH is zero-based, so one is added: a start in March gives 3.
          eventRecurr.bymonth = new int[] {
            calendar.get(Calendar.MONTH) + 1
          };
          eventRecurr.bymonthCount = eventRecurr.bymonth.length;
          eventRecurr.bymonthday = new int[] {
            calendar.get(Calendar.DAY_OF_MONTH)
          };
          eventRecurr.bymonthdayCount = eventRecurr.bymonthday.length;
        }
        // Reached only when a FREQ value was found; an unrecognised FREQ still rewrites the rule
        // from a bare EventRecurrence. The duration and date are kept as they were.
        setRecurrence(mRecurrenceStart, mRecurrenceDuration, eventRecurr.toString(), mRecurrenceDate);
      }
    }
  }

  /**
   * This method and the load and save methods below pass this event to the request manager taken
   * from SharedInstances.
   */
  public void loadAttendees(Context context) {
    SharedInstances inst = SharedInstances.get(context);
    CalendarRequestManager calendarRequestManager = inst.getCalendarRequestManager();
    calendarRequestManager.loadAttendees(context, this);
  }

  public void saveAttendees(Context context) {
    SharedInstances inst = SharedInstances.get(context);
    CalendarRequestManager calendarRequestManager = inst.getCalendarRequestManager();
    calendarRequestManager.saveAttendees(context, this);
  }

  public Vector<Attendee> getAttendees() {
    return mAttendees;
  }

  public void setAttendees(Vector<Attendee> attendees) {
    this.mAttendees = attendees;
  }

  public boolean hasAttendees(boolean includeOrganizer) {
    boolean hasAttendees = false;

    // With includeOrganizer false, a list holding only the organizer, or a single null entry,
    // counts as none. Any list of two or more counts as having attendees without checking who they
    // are.
    if (mAttendees != null && mAttendees.size() != 0) {
      if (includeOrganizer) {
        hasAttendees = true;
      } else {
        if (mAttendees.size() == 1) {
          Attendee attendee = mAttendees.firstElement();
          if (attendee != null) {
            if (!attendee.isOrganizer()) {
              hasAttendees = true;
            }
          }
        } else {
          hasAttendees = true;
        }
      }
    }

    return hasAttendees;
  }

  public void loadDebriefing(Context context) {
    SharedInstances inst = SharedInstances.get(context);
    CalendarRequestManager calendarRequestManager = inst.getCalendarRequestManager();
    calendarRequestManager.loadDebriefing(context, this);
  }

  public void saveDebriefing(Context context) {
    SharedInstances inst = SharedInstances.get(context);
    CalendarRequestManager calendarRequestManager = inst.getCalendarRequestManager();
    calendarRequestManager.saveDebriefing(context, this);
  }

  public void loadReminders(Context context) {
    SharedInstances inst = SharedInstances.get(context);
    CalendarRequestManager calendarRequestManager = inst.getCalendarRequestManager();
    calendarRequestManager.loadReminders(context, this);
  }

  public void saveReminders(Context context) {
    SharedInstances inst = SharedInstances.get(context);
    CalendarRequestManager calendarRequestManager = inst.getCalendarRequestManager();
    calendarRequestManager.saveReminders(context, this);
  }

  public Vector<Reminder> getReminders() {
    return mReminders;
  }

  public void setReminders(Vector<Reminder> reminders) {
    this.mReminders = reminders;
  }

  public void setDefaultReminder() {
    Reminder reminder;
    // Replaces any existing reminders with a single alert reminder of the default length in
    // minutes. The reminder carries the current event id, which is 0 for a new event.
    reminder = new Reminder(getEventId(), CalendarContract.Reminders.METHOD_ALERT, Reminder.getDefaultDurationMinute());
    Vector<Reminder> reminders = new Vector<Reminder>();
    reminders.add(reminder);
    setReminders(reminders);
  }

  public boolean areSameRecurrenceRules(CalendarEvent event) {
    boolean sameRules = false;

    synchronized (this) {
      // Two non-recurring events always match, and a recurring event never matches a non-recurring
      // one.
      if (isRecurrent() == event.isRecurrent()) {
        if (isRecurrent()) {
          // We assume than the recurrent event are the same when :
          // _ their duration are equals
          // _ their rrules are equals
          // _ their start dates are equals
          // _ their recurrence dates are equals
          if (mRecurrenceDuration.equalsIgnoreCase(event.mRecurrenceDuration)) {
            if (mRecurrenceRule.equalsIgnoreCase(event.mRecurrenceRule)) {
              if (mRecurrenceStart == event.mRecurrenceStart) {
                // A null and an empty recurrence date count as equal only when this event's date
                // is the empty side. A non-empty date needs a case-insensitive match.
                if (mRecurrenceDate != null && !mRecurrenceDate.isEmpty()) {
                  if (event.mRecurrenceDate != null && mRecurrenceDate.equalsIgnoreCase(event.mRecurrenceDate)) {
                    sameRules = true;
                  }
                } else {
                  if (event.mRecurrenceDate == null || event.mRecurrenceDate.isEmpty()) {
                    sameRules = true;
                  }
                }
              }
            }
          }
        } else {
          sameRules = true;
        }
      }
    }

    return sameRules;
  }

  /**
   * Check if this recurrent event has a standard recurrence
   * @param context
   * @return  true if the recurrence is standard
   */
  public boolean isStandardRecurrence(Context context) {
    boolean result = false;

    if (isRecurrent() && context != null) {
      result = EventRecurrence.isStandard(getRecurrenceRule(), getStartTime(), context.getResources());
    }

    return result;
  }

  /**
   * Update recurrence according to new start & stop time.
   * Only Standard Recurrence will be updated.
   * @param context
   */
  private void updateRecurrence(Context context) {
    // The standard type is read from the current rule. Duration, date and a fresh rule are then
    // computed from the new start and the event duration, and the recurrence start moves to
    // mStartTime.
    if (isStandardRecurrence(context)) {
      Resources r = context.getResources();
      EventRecurrence.StandarRecurrences self_rule = EventRecurrence.computeStandardType(r, mRecurrenceRule, mStartTime);
      String duration = EventRecurrence.computeRecurrenceDuration(getEventDuration(), isAllDay());
      GregorianCalendar startTime = new GregorianCalendar();
      startTime.setTimeInMillis(mStartTime);

      String date = EventRecurrence.computeRecurrenceDate(startTime);
      EventRecurrence event_recurr = EventRecurrence.computeEventRecurrence(r, self_rule, startTime);

      setRecurrence(mStartTime, duration, event_recurr.toString(), date);
    }
  }

  @Override
  public void updateStartAndStop(Context context, long startMs, long endMs) {
    // The base times are updated first, so updateRecurrence works from the new start and duration.
    super.updateStartAndStop(context, startMs, endMs);
    updateRecurrence(context);
  }

  @Override
  public void updateStartAndStop(Context context, TimeCursor start, TimeCursor end) {
    super.updateStartAndStop(context, start, end);
    updateRecurrence(context);
  }

  private CalendarInfo getCalendarInfo(Context context) {
    SharedInstances inst = SharedInstances.get(context);
    CalendarRequestManager calendarRequestManager = inst.getCalendarRequestManager();
    // Looks up the event's calendar by mCalendarId; this calendar serves as the event's EventList.
    CalendarInfo calendarInfo = calendarRequestManager.getCalendarInfo(mCalendarId);
    return calendarInfo;
  }

  @Override
  public EventList getEventList(Context context) {
    return getCalendarInfo(context);
  }

  @Override
  public boolean checkFastIsEmpty() {

    // Empty only when the base check says empty, there is no location and the event is not
    // recurring.
    if (!super.checkFastIsEmpty()) {
      return false;
    }
    if (mEventLocation == null || mEventLocation.isEmpty()) {
      if (!isRecurrent()) {
        return true;
      }
    }
    return false;
  }

  public boolean hasLocation() {
    return mEventLocation != null && !mEventLocation.isEmpty();
  }

  public void setIsOrganizer(boolean isOrganizer) {
    mIsOrganizer = isOrganizer;
  }

  public boolean isOrganizer() {
    return mIsOrganizer;
  }

  @Override
  public CalendarEvent getCalendarEvent() {
    // Lets EventInfo code such as copyFrom reach the calendar-specific fields without a cast.
    return this;
  }

  @Override
  public ContactInfo getContact() {
    // Calendar events carry no contact.
    return null;
  }

}
