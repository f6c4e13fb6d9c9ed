/*
 * Models a weekly work schedule as lists of time slots keyed by Calendar day-of-week constants.
 * Each slot holds begin and end times in milliseconds after midnight, and an end past one day
 * spills into the next day. Config stores the schedule through exportToJson and rebuilds it with
 * importFromJson followed by validate, which rounds slots onto a 15-minute grid and checks their
 * order and length. initDefault and importFromJson give several days the same Slots instance, so
 * changing one day's list changes the others until clone gives each day its own copy. Lookup
 * helpers scan slots on the assumption that they are ascending and non-overlapping.
 */
package com.ixvoria.goodjob.tasksprovider;

import android.util.Log;
import android.util.SparseArray;

import com.ixvoria.goodjob.tasksprovider.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkHours {
   final static String TAG = WorkHours.class.getSimpleName();
   /**
    * 15 minutes in ms (900000), the grid that all rounding snaps to.
    */
   static final int FIFTEEN_MN = mn(15);

   /**
    * Lowest allowed begin and end, negative so a slot may start on the previous day; rounding up
    * keeps the limit itself on the 15-minute grid.
    */
   public static final int BEGIN_MIN = rounded15mnHigh(2
         - (int) DateTimeUtils.DURATION_HOUR_IN_MS * 24);
   public static final int END_MIN = BEGIN_MIN;

   /**
    * Highest allowed begin and end, rounded down onto the grid, letting a slot reach into the
    * following day.
    */
   public static final int END_MAX = rounded15mnLow((int) DateTimeUtils.DURATION_HOUR_IN_MS * 2 * 24 - 2);
   public static final int BEGIN_MAX = END_MAX;

   /**
    * A present key marks a work day, whatever its list holds, since isWorkDay only checks the key.
    */
   SparseArray<Slots> daySlots = new SparseArray<WorkHours.Slots>(7);

   public static enum Err {
      NONE, NEED_ONE_WORK_DAY, NEED_AN_HOUR, NEED_TWO_HOURS, INTERNAL,
   }

   /**
    * Floors to a multiple of 15 minutes. For negative input the numerator is shifted so that
    * integer division rounds down, e.g. -1 gives -900000, and 1000000 gives 900000.
    */
   static int timeOfDay15mnRoundedLow(int ms) {
      return FIFTEEN_MN * (ms < 0 ? (ms - FIFTEEN_MN + 1) / FIFTEEN_MN : ms
            / FIFTEEN_MN);
   }

   /**
    * Ceils to a multiple of 15 minutes. Integer division already truncates negatives upward, so -1
    * gives 0, while 1000000 gives 1800000.
    */
   static int timeOfDay15mnRoundedHigh(int ms) {
      return FIFTEEN_MN * (ms < 0 ? ms / FIFTEEN_MN
            : (ms + FIFTEEN_MN - 1) / FIFTEEN_MN);
   }

   public static int rounded15mnLow(int ms) {
      return timeOfDay15mnRoundedLow(ms);
   }

   public static int rounded15mnHigh(int ms) {
      return timeOfDay15mnRoundedHigh(ms);
   }

   /**
    * Seconds and milliseconds of c are ignored.
    */
   public static int timeOfDayMnRounded(Calendar c) {
      return DateTimeUtils.timeOfDay(c.get(Calendar.HOUR_OF_DAY),
            c.get(Calendar.MINUTE));
   }

   /**
    * Splits the value into hours and minutes and drops seconds, e.g. 34260000 ms sets 9:31.
    */
   public static void setTimeOfDayMnRounded(Calendar c, int timeOfDay) {
      long ms = timeOfDay;
      c.set(Calendar.HOUR_OF_DAY, (int) (ms / 3600000L));
      c.set(Calendar.MINUTE,
            (int) (ms % 3600000L / 60000L));
   }

   /**
    * A work interval. The plain getters return the raw values, while the Rounded variants shrink
    * the interval inward onto the 15-minute grid.
    */
   public static class Slot {
      int begin; // time of day in milliseconds
      public int getBegin() {
         return begin;
      }

      public int getRoundedBegin() {
         return rounded15mnHigh(getBegin());
      }

      public int getRoundedEnd() {
         return rounded15mnLow(getEnd());
      }

      public void setBegin(int begin) {
         this.begin = begin;
      }

      public int getEnd() {
         return end;
      }

      public static enum SlotErr {
         NONE, NEED_AN_HOUR, BEGIN_LIMIT_MIN, BEGIN_LIMIT_MAX, END_LIMIT_MIN, END_LIMIT_MAX, MORE_THAN_A_DAY, INTERNAL,
      }

      /**
       * An end at or before begin is read as past midnight and moved a day later, e.g. begin
       * 79200000 (22:00) and end 7200000 (02:00) give end 93600000.
       */
      public static Slot createSlot(int begin, int end) {
         if (end <= begin)
            end += 86400000L;
         return new Slot(begin, end);
      }

      public void setEnd(int end) {
         this.end = end;
      }

      public Slot(int begin, int end) {
         setBegin(begin);
         setEnd(end);
      }

      public void set(int begin, int end) {
         setBegin(begin);
         setEnd(end);
      }

      public int getDuration() {
         return getEnd() - getBegin();
      }

      public int getRoundedDuration() {
         return rounded15mnLow(getEnd()) - rounded15mnHigh(getBegin());
      }

      @Override
      public Slot clone() {
         return new Slot(getBegin(), getEnd());
      }

      int end; // time of day in milliseconds

      /**
       * Half-open: begin included, end excluded.
       */
      public boolean isIn(int timeOfDay) {
         return timeOfDay >= getBegin() && timeOfDay < getEnd();
      }

      public boolean fitsIn(int timeOfDay, int durationMs) {
         return (isIn(timeOfDay) && (getEnd() - timeOfDay >= durationMs));
      }

      /**
       * A time before the slot is moved to its begin, e.g. a 2-hour task at 8:00 against a 9:00 to
       * 13:00 slot is checked from 9:00 and fits.
       */
      public boolean fitsInOrThen(int timeOfDay, int durationMs) {
         if (timeOfDay < getBegin())
            return fitsIn(getBegin(), durationMs);
         return fitsIn(timeOfDay, durationMs);
      }

      /**
       * Mutates the slot to its rounded bounds before checking, e.g. 9:10 to 12:50 becomes 9:15 to
       * 12:45. The first failed check decides the result, so the duration checks apply to the
       * rounded slot.
       */
      public SlotErr roundAndValidate() {
         this.begin = getRoundedBegin();
         this.end = getRoundedEnd();
         if (getBegin() < BEGIN_MIN)
            return SlotErr.BEGIN_LIMIT_MIN;
         if (getBegin() > BEGIN_MAX)
            return SlotErr.BEGIN_LIMIT_MAX;
         if (getEnd() > END_MAX)
            return SlotErr.END_LIMIT_MAX;
         if (getEnd() < END_MIN)
            return SlotErr.END_LIMIT_MIN;
         if (getDuration() < DateTimeUtils.DURATION_HOUR_IN_MS)
            return SlotErr.NEED_AN_HOUR;
         if (getDuration() > DateTimeUtils.TIME_OF_DAY_24_HOUR_IN_MS)
            return SlotErr.MORE_THAN_A_DAY;
         return SlotErr.NONE;
      }

      public JSONObject exportToJson() throws JSONException {
         JSONObject jobj = new JSONObject();
         jobj.put(Json.BEGIN, begin);
         jobj.put(Json.END, end);
         return jobj;
      }
   }

   /**
    * Stores the given list object itself, so later edits to it show up in this schedule.
    */
   public void putSlots(int day, Slots slots) {
      daySlots.put(day, slots);
   }

   public void removeSlots(int day) {
      daySlots.remove(day);
   }

   public Slots getSlots(int day) {
      return daySlots.get(day);
   }

   public boolean isWorkDay(int day) {
      return daySlots.indexOfKey(day) >= 0;
   }

   /**
    * Also true when the previous day's last slot ends after TIME_OF_DAY_24_HOUR_IN_MS, since that
    * work spills into this day. Sunday's previous day wraps to Saturday.
    */
   public boolean hasWorkHours(int day) {
      if (isWorkDay(day))
         return true;
      day = day == Calendar.SUNDAY ? Calendar.SATURDAY : day - 1;
      // when the day before ends after midnight
      Integer end = getDayEnd(day);
      if (end != null) return end > DateTimeUtils.TIME_OF_DAY_24_HOUR_IN_MS == true;
      return false;
   }

   /**
    * Relies on time order: the first slot's begin and the last slot's end bound the day. Returns
    * null for a day with no slots.
    */
   public Integer getDayBegin(int day) {
      List<Slot> slots = getSlots(day);

      if (!IsNullOrEmpty(slots))
         return slots.get(0).getBegin();
      return null;
   }

   public Integer getDayEnd(int day) {
      List<Slot> slots = getSlots(day);

      if (!IsNullOrEmpty(slots))
         return slots.get(slots.size() - 1).getEnd();
      return null;
   }

   /**
    * Calendar day constants run from SUNDAY (1) to SATURDAY (7), so this returns the first day in
    * that order that has a non-empty list.
    */
   public Slots getFirstWorkingDaySlots() {
      for (int i = 1; i <= 7; ++i) {
         Slots slots = getSlots(i);
         if (slots != null && !slots.isEmpty())
            return slots;
      }
      return null;
   }

   public Integer getLunchBegin(int day) {
      Slots slots = getSlots(day);

      if (slots != null)
         return slots.getLunchBegin();
      return null;
   }

   public Integer getLunchEnd(int day) {
      Slots slots = getSlots(day);

      if (slots != null)
         return slots.getLunchEnd();
      return null;
   }

   /**
    * Multiplies in long before casting back to int, e.g. mn(15) is 900000.
    */
   public static int mn(int mn) {
      return (int) (mn * 60000L);
   }

   static final int DEFAULT_AM_BEGIN = DateTimeUtils.timeOfDay(9);
   static final int DEFAULT_AM_END = DateTimeUtils.timeOfDay(13);
   static final int DEFAULT_PM_BEGIN = DateTimeUtils.timeOfDay(14);
   static final int DEFAULT_PM_END = DateTimeUtils.timeOfDay(18);
   static final int[] DEFAULT_WORK_DAYS = { Calendar.MONDAY, Calendar.TUESDAY,
         Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY };

   public static int getDefaultDayBegin() {
      return DEFAULT_AM_BEGIN;
   }

   public static int getDefaultDayEnd() {
      return DEFAULT_PM_END;
   }

   public static int getDefaultBreakBegin() {
      return DEFAULT_AM_END;
   }

   public static int getDefaultBreakEnd() {
      return DEFAULT_PM_BEGIN;
   }

   private static Slots createDefaultSlots() {
      Slots slots = new Slots();
      slots.add(new Slot(DEFAULT_AM_BEGIN, DEFAULT_AM_END));
      slots.add(new Slot(DEFAULT_PM_BEGIN, DEFAULT_PM_END));
      return slots;
   }

   /**
    * Every default work day gets the same Slots object.
    */
   public WorkHours initDefault() {
      Slots slots = createDefaultSlots();

      for (int day : DEFAULT_WORK_DAYS)
         daySlots.put(day, slots);
      return this;
   }

   /**
    * SparseArray keeps its keys ascending, so this returns the slots of the lowest-numbered day
    * with a non-empty list. Export and validate treat these slots as the schedule for every work
    * day.
    */
   public Slots getCommonSlots() {
      for (int i = 0; i < daySlots.size(); ++i) {
         Slots slots = daySlots.valueAt(i);

         if (!IsNullOrEmpty(slots))
            return slots;
      }
      return null;
   }

   public static final int ALL_DAYS[] = { Calendar.SUNDAY, Calendar.MONDAY,
         Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
         Calendar.FRIDAY, Calendar.SATURDAY };

   static final class Json {
      static final String WORK = "work";
      static final String DAYS = "days";
      static final String RANGES = "ranges";
      static final String BEGIN = "begin";
      static final String END = "end";
      static final String[] ALL_DAYS = { "sun", "mon", "tue", "wed", "thu",
            "fri", "sat" };
   }

   /**
    * Writes a single work entry: its days are all work days and its ranges are the common slots,
    * so a day with different slots is exported with the common ones. Returns null when there are
    * no slots or a JSON error occurs.
    */
   public JSONObject exportToJson() {
      try {
         JSONObject jobj = new JSONObject();
         JSONArray work = new JSONArray();
         JSONObject wh = new JSONObject();

         JSONArray days = new JSONArray();
         for (int i = 0; i < ALL_DAYS.length; i++)
            if (isWorkDay(ALL_DAYS[i]))
               days.put(Json.ALL_DAYS[i]);

         wh.put(Json.DAYS, days);
         JSONArray ranges = new JSONArray();
         Slots slots = getCommonSlots();
         if (slots == null || slots.size() == 0) {
            Log.e(TAG, "No slots");
            return null;
         }
         for (Slot slot : slots)
            ranges.put(slot.exportToJson());
         wh.put(Json.RANGES, ranges);
         work.put(wh);
         jobj.put(Json.WORK, work);

         return jobj;
      } catch (JSONException e) {
         e.printStackTrace();
      }
      return null;
   }

   /**
    * Accepts several work entries. Each entry gets a fresh Slots shared by its listed days, and a
    * day already set by an earlier entry keeps that entry. Unknown day names are ignored. A
    * missing key or a wrong type returns false, though days set before the failure stay set.
    */
   public boolean importFromJson(JSONObject enclosing) {
      try {
         JSONArray work = enclosing.getJSONArray(Json.WORK);

         for (int i = 0; i < work.length(); i++) {
            JSONObject wo = work.getJSONObject(i);
            Slots slots = new Slots();

            JSONArray ranges = wo.getJSONArray(Json.RANGES);
            for (int j = 0; j < ranges.length(); j++) {
               JSONObject range = ranges.getJSONObject(j);
               // Values are read as long and narrowed to int.
               slots.add(new Slot((int) range.getLong(Json.BEGIN), (int) range.getLong(Json.END)));
            }
            JSONArray days = wo.getJSONArray(Json.DAYS);
            for (int j = 0; j < days.length(); j++) {
               String sday = days.getString(j);
               for (int k = 0; k < Json.ALL_DAYS.length; k++) {
                  if (sday.equals(Json.ALL_DAYS[k])) {
                     int day = ALL_DAYS[k];
                     if (isWorkDay(day))
                        continue;
                     putSlots(day, slots);
                  }
               }
            }
         }
         return true;
      } catch (Exception e) {
         e.printStackTrace();
      }
      return false;
   }

   /**
    * Only the common slots are checked, and roundAndValidate rounds each one in place. Limit or
    * overlap errors give INTERNAL. Otherwise, lacking any slot of at least timeOfDay(2) gives
    * NEED_TWO_HOURS, which takes precedence over NEED_AN_HOUR for a slot under an hour. A total
    * span over TIME_OF_DAY_24_HOUR_IN_MS gives INTERNAL.
    */
   public Err validate() {
      Slots slots = getCommonSlots();
      if (slots == null || slots.size() == 0)
         return Err.NEED_ONE_WORK_DAY;

      // BEGIN_MIN serves both as the "not yet set" marker for dayBegin and as the starting lower
      // bound, so the first slot passes the order check.
      int prevEnd = BEGIN_MIN;
      int dayBegin = prevEnd;
      boolean hasAnHour = false;
      boolean hasTwoHours = false;
      for (Slot slot : slots) {
         switch (slot.roundAndValidate()) {
         case MORE_THAN_A_DAY:
            return Err.INTERNAL;
         case NONE:
            if (slot.getDuration() >= DateTimeUtils.timeOfDay(2))
               hasTwoHours = true;
            break;
         case NEED_AN_HOUR:
            hasAnHour = true;
            break;
         case BEGIN_LIMIT_MAX:
         case BEGIN_LIMIT_MIN:
         case END_LIMIT_MAX:
         case END_LIMIT_MIN:
         case INTERNAL:
            return Err.INTERNAL;
         default:
            break;
         }
         {
            int begin = slot.getBegin();
            if (dayBegin == BEGIN_MIN)
               dayBegin = begin;
            // Each slot must start no earlier than the previous one ends; touching slots are
            // allowed.
            if (begin < prevEnd)
               return Err.INTERNAL;

            prevEnd = slot.getEnd();
         }
      }
      if (!hasTwoHours)
         return Err.NEED_TWO_HOURS;
      if (hasAnHour)
         return Err.NEED_AN_HOUR;
      if (prevEnd - dayBegin > DateTimeUtils.TIME_OF_DAY_24_HOUR_IN_MS)
         return Err.INTERNAL;

      return Err.NONE;
   }

   /**
    * Uses rounded bounds and relies on time order: a time before a slot's begin falls in a gap or
    * before the day's first slot, so null is returned without checking later slots. Work spilling
    * over from the previous day is not considered.
    */
   public Slot findCurrentDaySlot(Calendar cal) {
      int day = cal.get(Calendar.DAY_OF_WEEK);
      Slots slots = getSlots(day);
      if (slots == null)
         return null;
      long now = DateTimeUtils.timeOfDay(cal);
      for (Slot slot : slots) {
         long begin = slot.getRoundedBegin();
         long end = slot.getRoundedEnd();
         if (now < begin)
            return null;

         if (now < end) {
            return slot;
         }
      }
      return null;
   }

   /**
    * Same scan over the common slots. Callers must ensure at least one day has a non-empty list,
    * since getCommonSlots is iterated directly.
    */
   Slot findTimeOfDaySlot(int timeOfDay) {
      Slots slots = getCommonSlots();
      for (Slot slot : slots) {
         long begin = slot.getRoundedBegin();
         long end = slot.getRoundedEnd();
         if (timeOfDay < begin)
            return null;

         if (timeOfDay < end) {
            return slot;
         }
      }
      return null;
   }

   /**
    * Deep copy: each day gets its own Slots and Slot objects, so days that shared one list stop
    * sharing. Days whose list is empty are left out.
    */
   @Override
   public WorkHours clone() {
      WorkHours wh = new WorkHours();

      for (int day : ALL_DAYS) {
         Slots slots = getSlots(day);

         if (!IsNullOrEmpty(slots))
            wh.putSlots(day, slots.clone());
      }
      return wh;

   }

   public static long getCalendarMillisecondFromDayMillisecond(long day) {
      Calendar c = Calendar.getInstance();
      setCalendarTimeFromDayMillisecond(c, day);
      return c.getTimeInMillis();
   }

   /**
    * Adds the day offset to midnight of c's date after narrowing it to int.
    */
   public static void setCalendarTimeFromDayMillisecond(Calendar c, long day) {
      DateTimeUtils.resetToMidnight(c);
      c.add(Calendar.MILLISECOND, (int) day);
   }

   /**
    * Ordered slots of one day. The first slot's end and the last slot's begin are read as the
    * lunch break.
    */
   public static class Slots extends ArrayList<Slot> {
      private static final long serialVersionUID = 1L;

      public void setDayBegin(int value) {
         if (size() > 0)
            get(0).setBegin(value);
      }

      public void setDayEnd(int value) {
         if (size() > 0)
            get(size() - 1).setEnd(value);
      }

      public Integer getDayBegin() {
         if (size() > 0)
            return get(0).getBegin();
         return null;
      }

      public Integer getDayEnd() {
         if (size() > 0)
            return get(size() - 1).getEnd();
         return null;
      }

      /**
       * With a single slot, these return its end and its begin, so lunch begin lies after lunch
       * end; hasLunchBreak tells the cases apart.
       */
      public Integer getLunchBegin() {
         if (size() > 0)
            return get(0).getEnd();
         return null;
      }

      public Integer getLunchEnd() {
         if (size() > 0)
            return get(size() - 1).getBegin();
         return null;
      }

      @Override
      public Slots clone() {
         Slots slots = new Slots();

         for (Slot slot : this)
            slots.add(slot.clone());
         return slots;
      }

      public boolean hasLunchBreak() {
         return this.size() > 1;
      }

   }
   public static <T> boolean IsNullOrEmpty(Collection<T> c) {
      return c == null || c.isEmpty();
   }

   /**
    * Builds slots clipped to this calendar day. First comes a carry-over [0, end -
    * TIME_OF_DAY_24_HOUR_IN_MS] when the previous day's last slot ends after a day. Then come this
    * day's slots that begin before a day, with ends capped at a day. New Slot objects are
    * returned, so edits to them do not reach the stored schedule.
    */
   public Vector<Slot> getSlotsForDay(int day) {
       Vector<Slot> slots = new Vector<Slot>();
       int previous = (day == Calendar.SUNDAY) ? Calendar.SATURDAY : day - 1;
       if (isWorkDay(previous)) {
          Integer end = getDayEnd(previous);
          if (end != null && end > DateTimeUtils.TIME_OF_DAY_24_HOUR_IN_MS) {
             slots.add(new WorkHours.Slot(0, end - DateTimeUtils.TIME_OF_DAY_24_HOUR_IN_MS));
          }
       }
       if (isWorkDay(day)) {
           Slots slots0 = getSlots(day);
           for (WorkHours.Slot slot : slots0) {
              int end;
              int begin = slot.getBegin();
              if (begin >= DateTimeUtils.TIME_OF_DAY_24_HOUR_IN_MS)
                 continue;
              end = slot.getEnd();
              if (end > DateTimeUtils.TIME_OF_DAY_24_HOUR_IN_MS) {
                 end = (int) DateTimeUtils.TIME_OF_DAY_24_HOUR_IN_MS;
              }
              slots.add(new WorkHours.Slot(begin, end));
           }
        }
       return slots;
    }
}
