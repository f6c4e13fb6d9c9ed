/*
 * Models one calendar event backed by the Android calendar provider, extending the base event with
 * provider ids, recurrence fields, colors, guests, reminders and a style object. Time changes
 * through init, setTimes or setMode regenerate the stored recurrence rule from the start time via
 * updateRecurrenceText and setSchedule. loadReminders and loadAttendees replace the in-memory
 * lists from provider rows, and save writes them back: it inserts or updates the event row, then
 * deletes and re-inserts the event's attendee and reminder rows. Colors come from the event's own
 * value or else from its calendar, scaled by a theme brightness factor.
 */
package calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.widget.Toast;

import app.agenda.ContactAction;
import app.jobs.ActionGroup;
import app.permission.PermissionUtil;
import app.pool.FragmentRegistry;
import app.pool.LogTag;
import app.pool.ObjectPool;
import app.text.TextEncoder;
import app.theme.ThemeColor;
import app.ui.BaseActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

public class CalendarEvent extends CalendarEvent2
{
   public static long sharedTime;
   public static boolean sharedFlag;

   /**
    * An RRULE string; together with duration it marks the event as recurring, and setSchedule
    * turns an empty string into null.
    */
   public String rrule;
   public String recurrenceEnd;
   /**
    * Start used for the recurrence; save treats 0 as unset and fills it with startMillis.
    */
   public long rruleStart;
   public String duration;
   
   /**
    * Provider row id; 0 means the event has no row yet, so save inserts instead of updating and
    * then stores the id taken from the returned URI.
    */
   public long eventId;
   public long instanceId;
   public long calendarId;

   /**
    * Null or empty means the device zone in getTimeZone; save writes "UTC" instead for all-day
    * events.
    */
   public String timeZoneId;

   public String location2;
   /**
    * Decimal integer string for the event's own color; null or empty makes getColorValue use the
    * calendar's color.
    */
   public String color;
   public boolean flagged;
   
   public int availability;
   public int accessLevel;
   public ContactAction style;

   /**
    * Holds Attendee objects; save rewrites the provider's attendee rows from this list.
    */
   public Vector attendees;
   /**
    * Holds Reminder objects; left null by the first constructor, and while null save leaves the
    * provider's reminder rows untouched.
    */
   public Vector reminders;
   public ActionGroup description;
   public String notes;
   
   
   /**
    * Mode 1 gives a free availability and any other mode busy; reminders stay null until
    * initReminders, loadReminders or copyFrom sets them.
    */
   public CalendarEvent(Context context, int mode, long start, long end, String title, String notes, long calId, long eventId, long instanceId)
   {
      super(context, mode, start, end, title, notes);
      this.notes = notes;
      
      attendees = new Vector();
      style = new ContactAction();
      description = new ActionGroup(null, 1, null);

      this.calendarId = calId;
      this.eventId = eventId;
      this.instanceId = instanceId;
      
      availability = (mode == 1) ? CalendarContract.Events.AVAILABILITY_FREE : CalendarContract.Events.AVAILABILITY_BUSY;
      accessLevel = CalendarContract.Events.ACCESS_DEFAULT;
      timeZoneId = TimeZone.getDefault().getID();
   }

   
   public CalendarEvent(Context context, CalendarEvent other)
   {
      super(context, other.type, other.startMillis, other.endMillis, other.title, other.notes);
      // The base constructor already takes the other event's times and title; copyFrom then brings
      // over the rest.
      copyFrom(other);
   }

   
   @Override
   public final CalendarEvent recurrence()
   {
      // Returning this lets copyFrom read these subclass fields from a value typed as the base
      // event.
      return this;
   }
   
   
   @Override
   public final void copyFrom(CalendarEvent2 other)
   {
      super.copyFrom(other);
      
      // When recurrence() yields null, only the base fields are copied.
      CalendarEvent other2 = other.recurrence();
      if (other2 != null)
      {
         calendarId = other2.calendarId;
         eventId = other2.eventId;
         instanceId = other2.instanceId;
         location2 = other2.location2;
         notes = other2.notes;
         duration = other2.duration;
         rrule = other2.rrule;
         recurrenceEnd = other2.recurrenceEnd;
         rruleStart = other2.rruleStart;
         availability = other2.availability;
         accessLevel = other2.accessLevel;
         timeZoneId = other2.timeZoneId;
         color = other2.color;
         flagged = other2.flagged;
         
         // Style and description are rebuilt as new objects, and the two lists are new vectors
         // holding the same Attendee and Reminder objects, so edits to the lists don't reach the
         // source but edits to an element do.
         style = ContactAction.copy(other2.style);
         
         ActionGroup actions = other2.description;
         description = new ActionGroup((String) actions.text, 1, (String) actions.detail);
         
         attendees = new Vector();
         for(int i=0; i<other2.attendees.size(); i++)
            attendees.add(other2.attendees.get(i));
         
         // A null source reminder list becomes an empty, non-null list here.
         reminders = new Vector();
         if (other2.reminders != null) 
         {
            for(int i = 0; i < other2.reminders.size(); i++)
               reminders.add(other2.reminders.get(i));
         }
      }
   }
   

   public final void initReminders()
   {
      Vector f = new Vector();
      // Going by the argument order used in loadReminders, this is method 1 at 15 minutes.
      f.add(new Reminder(1, 15));

      reminders = f;
   }
   
   
   @Override
   public final void init(Context context, long start, long end)
   {
      // Both cursors are taken from the pool only for the setTimes call and are recycled right
      // after it.
      TimeCursor viewTime0 = ObjectPool.obtain(TimeCursor.class);
      viewTime0.setTimeInMillis(start);
      
      TimeCursor viewTime1 = ObjectPool.obtain(TimeCursor.class);
      viewTime1.setTimeInMillis(end);
      
      setTimes(context, viewTime0, viewTime1);

      ObjectPool.recycle(viewTime0);
      ObjectPool.recycle(viewTime1);
      
      updateRecurrenceText(context);
   }


   @Override
   public final void setTimes(Context context, TimeCursor time0, TimeCursor time1)
   {
      super.setTimes(context, time0, time1);
      updateRecurrenceText(context);
   }
   
   
   public final boolean hasRecurrence()
   {
      // Both fields must be non-null; since setSchedule stores empty strings as null, an empty
      // rule or duration counts as no recurrence.
      return (duration != null && rrule != null);
   }
   
   
   public final boolean hasValidRecurrence(Context context)
   {
      // False for a null context or a non-recurring event; otherwise the rule is checked against
      // the event's start.
      if (hasRecurrence() && (context != null))
      {
         context.getResources();
         return RecurrenceRule.isValid(rrule, startMillis);
      }
      
      return false;
   }

   
   public final void updateRecurrenceText(Context context)
   {
      if (!hasValidRecurrence(context))
         return;

      context.getResources();
      String rrule = this.rrule;
      long start = this.startMillis;
      RecurrenceRule parsed = RecurrenceRule.parse(rrule);
      
      RecurrenceRule dailyRule = new RecurrenceRule();
      // The first test that passes picks the mode: 1 when the parsed rule matches a bare
      // frequency-4 rule, then 2 daily, 3 weekly, 5 monthly by date, 6 yearly, else 7; a
      // monthly-by-day rule skips those last tests and keeps 4.
      int mode = 4;
      dailyRule.frequency = 4;
      
      if (dailyRule.matches(parsed))
         mode = 1;
      else if (RecurrenceRule.isDaily(rrule))
         mode = 2;
      else if (RecurrenceRule.isWeekly(rrule, start))
         mode = 3;
      else if (!RecurrenceRule.isMonthlyByDay(rrule, start))
      {
         if (RecurrenceRule.isMonthlyByDate(rrule, start))
            mode = 5;
         else if (RecurrenceRule.isYearly(rrule, start))
            mode = 6;
         else
         {
            mode = 7;
         }
      }
      
      // The duration is formatted from the current span and all-day flag, the end from the start
      // date, and the rule itself is rebuilt from the mode and start date before all three are
      // stored.
      String duration = RecurrenceRule.formatDuration(duration(), isAllDay());
      
      GregorianCalendar c0 = new GregorianCalendar();
      c0.setTimeInMillis(this.startMillis);
      String recurrenceEnd = RecurrenceRule.buildUntil(c0);
      
      setSchedule(this.startMillis, duration, RecurrenceRule.byPosition(mode, c0).toString(), recurrenceEnd);
   }

   
   public final void setSchedule(long rruleStart, String duration, String rrule, String end)
   {
      // Locked so the four recurrence fields change together.
      synchronized(this)
      {
         // clear empty strings if necessary
         if (duration != null && duration.isEmpty()) duration = null;
         if (rrule != null && rrule.isEmpty()) rrule = null;
         if (end != null && end.isEmpty()) end = null;
         
         this.rruleStart = rruleStart;
         this.duration = duration;
         this.rrule = rrule;
         this.recurrenceEnd = end;
      }
   }

   
   public final void setMode(BaseActivity context, int mode)
   {
      // Nothing happens when the mode is unchanged; only modes 1 and 2 change times, other modes
      // just set type.
      if (mode != type)
      {
         type = mode;
         
         String tz0 = TimeZone.getDefault().getID();
         TimeCursor viewTime0, viewTime1;
         if(mode == 1)
         {
            timeZoneId = tz0;
            
            long time0 = startMillis;
            // Mode 1 spans one whole day from the current start and marks the event free.
            init(context, time0, time0 + TimeCursor.msPerDay);

            availability = CalendarContract.Events.AVAILABILITY_FREE;
         }
         else if(mode == 2)
         {
            timeZoneId = tz0;

            viewTime0 = ObjectPool.obtain(TimeCursor.class);
            viewTime0.setTimeInMillis(startMillis);
            // Mode 2 starts at the work-start hour on the same date and lasts one hour, with
            // msPerHour / 1000 giving the seconds addSeconds takes; the event becomes busy.
            viewTime0.setTimeOfDay(viewTime0.getWorkStartHour(), 0);
            
            viewTime1 = ObjectPool.obtain(TimeCursor.class);
            viewTime1.copyFrom(viewTime0);
            viewTime1.addSeconds(TimeCursor.msPerHour / 1000);
            
            super.setTimes(context, viewTime0, viewTime1);
            
            updateRecurrenceText(context);
            availability = CalendarContract.Events.AVAILABILITY_BUSY;

            ObjectPool.recycle(viewTime0);
            ObjectPool.recycle(viewTime1);
         }
      }
   }
   
   
   public final TimeZone getTimeZone()
   {
      String id = timeZoneId;
      // An id TimeZone.getTimeZone doesn't know yields GMT, not the default zone.
      if (id != null && !id.isEmpty())
         return TimeZone.getTimeZone(timeZoneId);
      
      return TimeZone.getDefault();
   }
   
   
   @Override
   public long getId()
   {
      return eventId;
   }
   
   
   @Override
   public final String getSubtitle()
   {
      // The style's address wins when non-empty; otherwise the plain location field is shown.
      String loc = style.address;
      return TextUtils.isEmpty(loc) ? location2 : loc;
   }


   @Override
   public int colorIndex(boolean gradient)
   {
      // All-day events use the theme's fixed all-day colors; others use the event or calendar
      // color.
      return isAllDay() ? (gradient) ? ThemeColor.AllDayBgEditColor.defaultColor : ThemeColor.AllDayBgColor.defaultColor : getColorValue(gradient);
   }
   
   
   public final int getColorValue(boolean edit)
   {
      int color = 0;
      
      // Example: color "3368652" parses to 0x3366CC and the OR makes it 0xFF3366CC, fully opaque;
      // an unparsable string gives 0.
      if (this.color != null && !this.color.isEmpty())
         try
         {
            color = Integer.parseInt(this.color) | 0xff000000;
         }
         catch (Exception e)
         {
            color = 0;
         }
      else
      {
         // With no own color, the first calendar whose rowId equals calendarId supplies it: the
         // original color in edit mode, the display color otherwise; no match leaves 0.
         CalendarRequestManager helper = FragmentRegistry.peekInstance().getHelper();
         long calendarId = this.calendarId;
         
         Vector calendars = helper.calendars;
         if (calendars != null)
         for(int i=0; i<calendars.size(); i++)
         {
            CalendarInfo info = (CalendarInfo) calendars.get(i);
            if (info.rowId == calendarId)
            {
               color = (edit) ? info.originalColor : info.displayColor;
               break;
            }
         }
      }
      
      // The theme values are divided by 100 to give the scale factor passed as gamma.
      return reduceBrightness(color, (edit) ? ThemeColor.EventBackgroundEditGamma.defaultColor / 100f : ThemeColor.EventBackgroundGamma.defaultColor / 100f);
   }
   
   
   private static int reduceBrightness(int color, float gamma)
   {
      // Each RGB channel is multiplied by gamma and clamped to 0..255 while alpha is kept; with
      // gamma 0.8 a red of 200 becomes 160, and with 1.5 it would be 300, clamped to 255.
      int a0 = (color >> 24) & 255;
      int red = (color >> 16) & 255;
      int green = (color >> 8) & 255;
      int blue = color & 255;
      
      float fr = red * gamma;
      red = (fr < 0) ? 0 : (fr > 255) ? 255 : (int) fr;

      float fg = green * gamma;
      green = (fg < 0) ? 0 : (fg > 255) ? 255 : (int) fg;

      float fb = blue * gamma;
      blue = (fb < 0) ? 0 : (fb > 255) ? 255 : (int) fb;
      
      return (a0 << 24) | (red << 16) | (green << 8) | blue;
   }

   
   @Override
   public long getSourceId()
   {
      // The start time doubles as the source id.
      return startMillis;
   }
   
   
   @Override
   public AccountInfo getAccount(Context context)
   {
      CalendarRequestManager helper = FragmentRegistry.getInstance(context).getHelper();
      return CalendarRequestManager.findCalendarById(helper.calendars, calendarId);
   }
   

   /** Events sort by their start. */
   @Override
   public long getSortKey(BaseActivity activity)
   {
      return startMillis;
   }


   @Override
   public final ContactAction getStyle()
   {
      return style;
   }
   
   
   @Override
   public boolean isEditable()
   {
      // True only while eventId is 0, that is, before save has created a provider row.
      return eventId == 0;
   }
   
   
   /** Loads the event's reminders. */
   public final void loadReminders(Context context)
   {
      FragmentRegistry.getInstance(context).getHelper();
      
      // Replaces reminders. The result is empty when the query returns no cursor. Column 0 is the
      // minutes and column 1 the method (REMINDER_PROJECTION).
      Vector loaded = new Vector();
      
      Cursor cursor = CalendarContract.Reminders.query(context.getContentResolver(), eventId, CalendarRequestManager.REMINDER_PROJECTION);
      if (cursor != null)
      {
         while (cursor.moveToNext())
         {
            int minutes = cursor.getInt(0);
            int method = cursor.getInt(1);
            
            loaded.add(new Reminder(method, minutes));
         }
         
         cursor.close();
      }
         
      reminders = loaded;
   }
   
   
   /** Loads the event's guests. */
   public final void loadAttendees(Context context)
   {
      FragmentRegistry.getInstance(context).getHelper();

      // Without calendar permission the current attendee list is kept unchanged.
      if (PermissionUtil.hasPermissions(context, PermissionUtil.CALENDAR_PERMISSIONS))
      {
         String[] selection = new String[] { Long.toString(eventId) };
         Vector loaded = new Vector();
         
         Cursor cursor = context.getContentResolver().query(CalendarContract.Attendees.CONTENT_URI, CalendarRequestManager.ATTENDEE_PROJECTION, "event_id = ?", selection, null);
         if (cursor != null)
         {
            while (cursor.moveToNext())
            {
               // Columns 1 to 5 are read as name, email, relationship, type and status; each new
               // Attendee may scan the contacts when its name equals its email.
               String name = cursor.getString(1);
               String email = cursor.getString(2);
               int relationship = cursor.getInt(3);
               int type = cursor.getInt(4);
               int status = cursor.getInt(5);
               
               loaded.add(new Attendee(context, name, email, status, relationship, type));
            }
            
            cursor.close();
         }

         attendees = loaded;
      }
   }
   
   
   public void save(Context context, boolean updateWeek)
   {
      FragmentRegistry registry = FragmentRegistry.getInstance(context);
      // A missing registry, missing helper or missing calendar permission ends the save silently,
      // with nothing written.
      if (registry == null) return;
      
      CalendarRequestManager requestManager = registry.getHelper();
      if (requestManager == null) return;
      
      if (!PermissionUtil.hasPermissions(context, PermissionUtil.CALENDAR_PERMISSIONS)) return;
      
      long start = this.startMillis;
      long end = this.endMillis;
      String timeZoneId = this.timeZoneId;
      
      String TAG = LogTag.CALENDAR.tag; 

      if (isAllDay())
      {
         // all day events are stored as UTC day starts
         start = TimeCursor.toUtcDayStart(start);
         
         end = TimeCursor.toUtcDayStart(end);
         timeZoneId = "UTC";
      }
      
      context.getResources();
      // A valid rule is rebuilt from its FREQ and BYDAY parts only, anchored on the date of
      // rruleStart. For example FREQ=WEEKLY;BYDAY=MO,WE has two days, so it is stored with the
      // five-weekday mask below.
      if (RecurrenceRule.isValid(rrule, this.startMillis))
      {
         if (rruleStart == 0) rruleStart = this.startMillis;

         Calendar c0 = Calendar.getInstance();
         c0.setTimeInMillis(rruleStart);
         
         String freq = null;
         int numDays = 0;
         boolean hasByDay = false;
         
         String[] parts = rrule.split(";");
         for (int i = 0; i < parts.length; i++)
         {
            String[] pair = parts[i].split("=");
            if (pair[0].equals("FREQ")) freq = pair[1];
            if (pair[0].equals("BYDAY"))
            {
               String[] days = pair[1].split(",");
               numDays = days.length;
               
               hasByDay = true;
            }
         }
         
         RecurrenceRule rule = new RecurrenceRule();
         if (freq != null)
         {
            if (freq.equals("DAILY"))
            {
               rule.frequency = 4;
            }
            else if (freq.equals("WEEKLY"))
            {
               if (numDays > 1)
               {
                  rule.frequency = 5;
                  
                  // Monday to Friday
                  rule.byDayMask = new int[] 
                  { 
                     131072, 262144, 524288, 1048576, 2097152
                  };
                  rule.byDayCount = rule.byDayMask.length;
                  
                  rule.byDayOffset = new int [] { 0, 0, 0, 0, 0 };
               }
               else
               {
                  rule.frequency = 5;
                  // A single-day weekly rule repeats on the weekday of rruleStart, whatever day
                  // the string listed.
                  rule.byDayMask = new int[] { RecurrenceRule.toWeekdayFlag(c0.get(Calendar.DAY_OF_WEEK)) };
                  rule.byDayCount = 1;
                  rule.byDayOffset = new int[] { 0 };
               }
               
            }
            else if (freq.equals("MONTHLY"))
            {
               rule.frequency = 6;

               if (hasByDay)
               {
                  // week of the month in which the day falls
                  int weekOfMonth = (int) Math.ceil(c0.get(Calendar.DAY_OF_MONTH) / 7.0);
                  // Example: day 15 gives ceil(15 / 7.0) = 3, so the rule targets the third such
                  // weekday; days 1 to 7 give 1.
                  rule.byDayMask = new int[] { RecurrenceRule.toWeekdayFlag(c0.get(Calendar.DAY_OF_WEEK)) };
                  rule.byDayOffset = new int[] { weekOfMonth };
                  rule.byDayCount = 1;
               }
               else
               {
                  // Without BYDAY the rule repeats on the day of month of rruleStart.
                  rule.byMonthDay = new int[] { c0.get(Calendar.DAY_OF_MONTH) };
                  rule.byMonthDayCount = 1;
               }
               
            }
            else if (freq.equals("YEARLY"))
            {
               rule.frequency = 7;

               // Calendar.MONTH counts from 0, so March (2) is stored as 3.
               rule.byMonth = new int[] { c0.get(Calendar.MONTH) + 1 };
               rule.byMonthCount = 1;

               rule.byMonthDay = new int[] { c0.get(Calendar.DAY_OF_MONTH) };
               rule.byMonthDayCount = 1;
            }
            
            // Reached only when a FREQ part was found.
            setSchedule(rruleStart, duration, rule.toString(), recurrenceEnd);
         }
      }

      CalendarEvent apps = this;
      ContentValues values = new ContentValues();

      values.put(CalendarContract.Events.TITLE, apps.title);

      String notes = apps.notes;
      ActionGroup actions = apps.description;
      ContactAction style = apps.style;
      TextEncoder encoder = requestManager.parser;
      
      // The description field carries the notes, then the encoded style between start and end
      // markers when it differs from the default, then the action text on its own line.
      StringBuilder text = new StringBuilder();
      if (!TextUtils.isEmpty(notes))
         text.append(notes);
      
      if (!ContactAction.DEFAULT_JSON.equals(style.toString()))
      {
         text.append("\n:ZenDay-start:\n{");
         text.append(encoder.encode(style.toJson().toString()));
         text.append("}\n:ZenDay-end:\n");
      }
      
      if (!TextUtils.isEmpty((String) actions.text))
      {
         text.append("\n");
         text.append((String) actions.text);
      }
      
      values.put(CalendarContract.Events.DESCRIPTION, text.toString());
      
      // The provider expects DURATION without DTEND for recurring events and DTEND without
      // DURATION otherwise, so one of each pair is set to null.
      if (apps.hasRecurrence())
      {
         long start2 = apps.rruleStart;
         // All-day recurring events also start at the UTC day start.
         if (apps.isAllDay()) start2 = TimeCursor.toUtcDayStart(start2);
         
         if (apps.hasValidRecurrence(context))
         {
            values.put(CalendarContract.Events.DTSTART, start2);
         }
         else if (apps.isAllDay())
         {
            values.put(CalendarContract.Events.DTSTART, start2);
         }
         else
            values.put(CalendarContract.Events.DTSTART, start2);
         
         values.put(CalendarContract.Events.DURATION, apps.duration);
         values.putNull(CalendarContract.Events.DTEND);
         
         values.put(CalendarContract.Events.RRULE, apps.rrule);
      }
      else
      {
         values.put(CalendarContract.Events.DTSTART, start);
         values.put(CalendarContract.Events.DTEND, end);
         
         values.putNull(CalendarContract.Events.DURATION);
      }
      
      values.put(CalendarContract.Events.CALENDAR_ID, apps.calendarId);
      values.put(CalendarContract.Events.ALL_DAY, apps.isAllDay() ? 1 : 0);

      if (apps.location2 != null)
         values.put(CalendarContract.Events.EVENT_LOCATION, apps.location2);
      
      if (apps.color != null)
         values.put(CalendarContract.Events.EVENT_COLOR, apps.color);

      values.put(CalendarContract.Events.AVAILABILITY, apps.availability);
      values.put(CalendarContract.Events.ACCESS_LEVEL, apps.accessLevel);
      values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZoneId);

      ContentResolver contentResolver = context.getContentResolver();

      if (eventId == 0)
      {
         Uri uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, values);
         if (uri == null) return;
         // The new row id is the last path segment of the inserted URI; a null URI ends the save
         // before guests or reminders are written.
         eventId = Long.parseLong(uri.getLastPathSegment());
         
         // get the new instance ID
         TAG = LogTag.LOADSAVE.tag; 
         Vector events = new Vector();
         
         if (PermissionUtil.hasPermissions(context, PermissionUtil.CALENDAR_PERMISSIONS))
         {
           String[] selection = new String[] { Long.toString(eventId) };
                      
           // Instances are queried between startMillis and endMillis, filtered by the new event
           // id, and the first instance read gives instanceId.
           Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
           ContentUris.appendId(builder, apps.startMillis);
           ContentUris.appendId(builder, apps.endMillis);
             
           Cursor cursor = context.getContentResolver().query(builder.build(), CalendarRequestManager.INSTANCE_PROJECTION, 
              CalendarContract.Instances.EVENT_ID + "=?", selection, null);
           
           if (cursor != null)
           {
              while (cursor.moveToNext())
              {
                 CalendarEvent event = requestManager.readEvent(context, requestManager.calendars, cursor);
                 if (event != null) events.add(event);
              }
              
              cursor.close();
           }
         }
         
         if (events.size() > 0)
            apps.instanceId = ((CalendarEvent) events.firstElement()).instanceId;
         else if (!apps.hasRecurrence())
            TAG = LogTag.ASSERT.tag;
      }
      else
      {
         Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, apps.eventId);
         contentResolver.update(uri, values, null, null);
         TAG = LogTag.CALENDAR.tag;
      }

      // The guests replace the event's attendee rows.
      String[] eventArgs = new String[] { Long.toString(eventId) };
      // Runs for both new and updated events: all attendee rows for the event are deleted, then
      // one row is inserted per attendee, so an empty list leaves none.
      contentResolver.delete(CalendarContract.Attendees.CONTENT_URI, "event_id = ?", eventArgs);
      for (int i = 0; i < apps.attendees.size(); i++)
      {
         Attendee attendee = (Attendee) apps.attendees.get(i);
         ContentValues row = new ContentValues();
         row.put(CalendarContract.Attendees.EVENT_ID, eventId);
         row.put(CalendarContract.Attendees.ATTENDEE_NAME, attendee.displayName);
         row.put(CalendarContract.Attendees.ATTENDEE_EMAIL, attendee.email);
         row.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, attendee.relationship);
         row.put(CalendarContract.Attendees.ATTENDEE_TYPE, attendee.type);
         row.put(CalendarContract.Attendees.ATTENDEE_STATUS, attendee.status);
         contentResolver.insert(CalendarContract.Attendees.CONTENT_URI, row);
      }

      // The reminders, once loaded or set, replace the event's reminder rows the same way; a
      // negative minute count is no reminder.
      if (apps.reminders != null)
      {
         contentResolver.delete(CalendarContract.Reminders.CONTENT_URI, "event_id = ?", eventArgs);
         for (int i = 0; i < apps.reminders.size(); i++)
         {
            Reminder reminder = (Reminder) apps.reminders.get(i);
            if (reminder.minutes < 0)
               continue;
            ContentValues row = new ContentValues();
            row.put(CalendarContract.Reminders.EVENT_ID, eventId);
            row.put(CalendarContract.Reminders.MINUTES, reminder.minutes);
            row.put(CalendarContract.Reminders.METHOD, reminder.method);
            contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, row);
         }
      }
      
      // updateWeek only controls this confirmation toast.
      if (updateWeek)
         Toast.makeText(context, 2131886224, Toast.LENGTH_SHORT).show();

      requestManager.scheduleCheck();
   }
   
   
   @Override
   public long delete(BaseActivity context)
   {
      FragmentRegistry registry = FragmentRegistry.getInstance(context);
      CalendarRequestManager helper = (registry != null) ? registry.getHelper() : null;
      // Returns the helper's result, or 0 when there is no registry or helper.
      return (helper != null) ? helper.deleteEvent(context, this) : 0;
   }
}
