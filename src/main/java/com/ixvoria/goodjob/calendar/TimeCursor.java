/*
 * A mutable GregorianCalendar that serves as a pooled date cursor for calendar screens, work-hour
 * lookups and date text. It caches a day index relative to a reference noon (mDayId) and the day
 * of week. Methods that change the date, and the overridden add, set and setTimeInMillis, call
 * updateDayId to keep both cached values current; setHour, setHourFromDayPercent, roundMinutes and
 * time-of-day set calls leave them as they are. Static helpers borrow a cursor from Pool, read or
 * format it, and hand it back with recycleObject. Work-hour queries key WorkHours (from
 * SharedInstances or Config) by the cached day of week. initStatics should run first: the
 * name-array formatters index arrays that it fills.
 */
package com.ixvoria.goodjob.calendar;

import android.content.Context;
import android.util.Log;

import com.ixvoria.core.Reusable;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.goodjob.tasksprovider.Config;
import com.ixvoria.goodjob.tasksprovider.WorkHours;
import com.ixvoria.zime.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Constructed only through recycler_create, so instances live in Pool and must be recycled after
 * use; the recycler_* hooks come from Reusable.
 */
public class TimeCursor extends GregorianCalendar implements Reusable {

	private static final long serialVersionUID = -5887477037556808251L;

	private static final long     HOURS_PER_DAY = 24;
	/**
	 * 48 half hours and 96 quarter hours per day, used by percentToRoundedPercent.
	 */
	private static final long HALFHOURS_PER_DAY = HOURS_PER_DAY * 2;
	private static final long QUARTERHOURS_PER_DAY = HALFHOURS_PER_DAY * 2;
	
    /**
     * Name tables loaded from resources: day arrays are indexed by Calendar DAY_OF_WEEK minus one
     * (1..7 to 0..6), month arrays by Calendar MONTH (0..11). They stay null until initStatics
     * runs with a non-null context.
     */
    private static String shortDays[];
    private static String longDays[];
    private static String shortMonths[];
    private static String longMonths[];
    
	/**
	 * Durations in milliseconds: 60,000 per minute, 3,600,000 per hour, 1,800,000 per half hour,
	 * 86,400,000 per day.
	 */
	public static long  MILLISECONDS_PER_MINUTE =  (               60 * 1000);
	public static long     MILLISECONDS_PER_HOUR =   MILLISECONDS_PER_MINUTE * 60;
	public static long MILLISECONDS_PER_HALFHOUR =      MILLISECONDS_PER_HOUR / 2;
	public static long      MILLISECONDS_PER_DAY =      MILLISECONDS_PER_HOUR * HOURS_PER_DAY;
	
    /**
     * Set once the name arrays are loaded, so later initStatics calls only refresh the time
     * reference.
     */
    private static boolean isDayMonthNameSet = false;
    
    /**
     * Whole days between this cursor's date and the date of the reference noon: 0 for that day, 1
     * for the next, -1 for the one before.
     */
    private int mDayId;
    /**
     * Calendar day-of-week constant (1..7) of the current date, cached by updateDayId for the
     * work-hour lookups.
     */
    private int mDayOfWeek;

    /**
     * Recaptures the reference noon, so day ids computed after this call count from the day of the
     * call; cursors keep their old id until their next update.
     */
    public static void initStatics(Context context) {
        initializeDayMonthNames(context);
        sTimeRefForDay0At12 = initializeTimeRef();
    }

    private static void initializeDayMonthNames(Context context) {
        // Does nothing if the names are already loaded or no context is given; in the second case
        // the arrays stay null.
        if (!isDayMonthNameSet && context != null) {
            shortDays   = context.getResources().getStringArray(R.array.short_days);
            longDays    = context.getResources().getStringArray(R.array.long_days);
            shortMonths = context.getResources().getStringArray(R.array.short_months);
            longMonths  = context.getResources().getStringArray(R.array.long_months);
            isDayMonthNameSet = true;
        }
    }

    public final int getDayId() {
        return this.mDayId;
    }
    
    /**
     * False when SharedInstances has no WorkHours; otherwise answers for the cached day of week,
     * so it reflects the last updateDayId.
     */
    public final  boolean isWorkingDay(Context context) {
        boolean isWorkingDay = false;
        
        WorkHours workHours = SharedInstances.get(context).getWorkHours();
        if (workHours != null)
        {
            isWorkingDay = workHours.hasWorkHours(this.mDayOfWeek);
        }
        
        return isWorkingDay;
    }
    
    /**
     * day is a Calendar day-of-week constant; a pooled cursor is borrowed only to read the
     * locale's first day of week.
     */
    public static boolean isFirstDayOfWeek(int day)
    {
        boolean isFirstDayOfWeek = false;
        
        TimeCursor temp = (TimeCursor) Pool.getObject(TimeCursor.class);
        {
            int firstDayOfWeek = temp.getFirstDayOfWeek();
            isFirstDayOfWeek = (firstDayOfWeek == day);
        }
        Pool.recycleObject(temp);
        
        return isFirstDayOfWeek;
    }
    
    public final boolean isFirstDayOfWeek()
    {
        return (this.mDayOfWeek == getFirstDayOfWeek());
    }
    
    public final boolean isLastDayOfWeek()
    {
        int firstDayOfWeek = getFirstDayOfWeek();
        // Example: first day Monday (2) gives (2-1+6)%7+1 = 1, Sunday; first day Sunday (1) gives
        // (0+6)%7+1 = 7, Saturday.
        int last = (firstDayOfWeek - 1 + 6) % 7 + 1 ;// +6 to stay in [1,7],  %7 for roll over
        return (this.mDayOfWeek == last);
    }
    
    /**
     * Instances are obtained through the Pool (see recycler_create)
     */
    private  TimeCursor()
    {
        // super() starts at the current instant in the default zone and locale; updateDayId then
        // sets the cached day fields (and lazily the reference if still zero).
        super();
        updateDayId();
    }
    
    public void copyFrom(TimeCursor time)
    {
		// The instant is copied first and the zone switched after, so fields are recomputed in the
		// source's zone. setTimeZone does not go through the overridden setters, so the final
		// updateDayId is what puts mDayId and mDayOfWeek in the new zone.
		setTime(time.getTime());
        setTimeZone(time.getTimeZone());
        updateDayId(); //redundant with setTime, but keep for safety
    }
    
    /**
     * Keeps this cursor's own time zone; the overridden setTimeInMillis refreshes the day fields.
     */
    public void copyFrom(long time) {
        setTimeInMillis(time);
    }

    /**
     * Epoch milliseconds of 12:00:00.000 on the day it was captured, in the default zone of that
     * moment; zero means not yet captured.
     */
    private static long sTimeRefForDay0At12;
    
    /**
     * Works through super so the day fields are computed once, at the end. Example: dayId 3 starts
     * at reference noon, adds three calendar days, then moves to 00:00 of that date, and
     * updateDayId yields 3 again.
     */
    public void copyFromDayId(int dayId) {
        // m_dayId is computed at 12:00, not 00:00
        // to avoid bugs with DST/others changes, lets use 12:00 too
        super.setTimeInMillis(sTimeRefForDay0At12);
        super.add(Calendar.DAY_OF_YEAR, dayId);
        super.set(Calendar.HOUR_OF_DAY, 0);
        super.set(Calendar.MINUTE,      0);
        super.set(Calendar.SECOND,      0);
        super.set(Calendar.MILLISECOND, 0);
    	
        updateDayId();
        
        // A mismatch only logs an error; the cursor keeps the date it reached.
        if(mDayId != dayId)
        	Log.e("TimeCursor", "copyFromDayId day has changed from " + dayId + " to " + mDayId
        			+ ". TimeZone/Date/Time has changed?");
    }
	
	/**
	 * Steps back one day at a time until WorkHours reports a working day, then goes to its stop
	 * hour; needs at least one working day of the week for the loop to end.
	 */
	public void setToPreviousWorkHourStop(Context context)
	{
		while(!isWorkingDay(context)) {
			addDays(-1);
		}
		// getWorkHourStop returns whole hours, so minutes of the configured stop are dropped;
		// setHour leaves the date, and so the day fields, untouched.
		setHour(getWorkHourStop(), 0, 0, 0);
	}
	
	/**
	 * Same as above but walks forward, leaving the cursor on today if today is a working day.
	 */
	public void setToNextWorkHourStop(Context context)
	{
		while(!isWorkingDay(context)) {
			addDays(1);
		}
		setHour(getWorkHourStop(), 0, 0, 0);
	}
	
	public void setToPreviousWorkHourStart(Context context)
	{
		while(!isWorkingDay(context)) {
			addDays(-1);
		}
		setHour(getWorkHourStart(), 0, 0, 0);
	}
	
	public void setToNextWorkHourStart(Context context)
	{
		while(!isWorkingDay(context)) {
			addDays(1);
		}
		setHour(getWorkHourStart(), 0, 0, 0);
	}
	
	/**
	 * Moves to the current instant in this cursor's zone; the explicit updateDayId repeats the
	 * refresh.
	 */
	public void setNow()
	{
		Date now =  new Date();
		setTime(now);
        updateDayId();
	}
	
	/**
	 * Sets the day within the current year; lenient Calendar rolls values past the year end into
	 * the next year.
	 */
	public void setDayOfYear(int i)
	{
		super.set(Calendar.DAY_OF_YEAR,  i);
        updateDayId();
	}
	
	/**
	 * Any field, including time-of-day ones, recomputes the day fields here since adding hours can
	 * cross midnight.
	 */
	@Override
	public void add(int field, int value)
	{
		super.add(field,  value);
        updateDayId();
	}
	
	public void addDays(int value)
	{
		super.add(Calendar.DAY_OF_YEAR,  value);
        updateDayId();
	}
	
	/**
	 * Converted to whole milliseconds by truncation: 1.5 gives 1500. The int cast limits this to
	 * about 2.1 million seconds.
	 */
	public void addSeconds(float seconds)
	{
	    super.add(Calendar.MILLISECOND, (int) (seconds * 1000));
	    updateDayId();
	}
	
	public void addMilliseconds(int milliseconds)
	{
	    super.add(Calendar.MILLISECOND,  milliseconds);
	    updateDayId();
	}
	
    /**
     * @return the delta wrt "this" cursor, in days
     */
	public float getDeltaTimeWith(TimeCursor cursor)
	{
		// Positive when this cursor is later. Example: 36 hours later gives 129,600,000 /
		// 86,400,000 = 1.5.
		double delta = getTimeInMillis() - cursor.getTimeInMillis();
        return (float)(delta / MILLISECONDS_PER_DAY);
	}
	
	/**
	 * month values go from 0 to 11, NOT from 1 to 12!
	 */
	public void setDate(int year, int month, int date)
	{
		// Fields go through super so the day id is recomputed once; lenient Calendar rolls
		// out-of-range dates, for example day 32.
		super.set(Calendar.YEAR,  year );
		super.set(Calendar.MONTH, month);
		super.set(Calendar.DATE,  date );
        updateDayId();
	}
	
	/**
	 * Changes only the time of day and does not refresh the day fields.
	 */
	public void setHour(int hour, int min, int sec, int ms)
	{
		super.set(Calendar.HOUR_OF_DAY, hour);
		super.set(Calendar.MINUTE,      min );
		super.set(Calendar.SECOND,      sec );
		super.set(Calendar.MILLISECOND, ms  );
	}
    
    /**
     * Example: 0.5625 gives 13.5 hours, so 13:30; seconds and milliseconds are left as they were.
     */
    public void setHourFromDayPercent(float percent)
    {
        float hourFull  = 24.0f * percent;
        int   hourOnly  = (int)hourFull;
        int   minutes = (int)((hourFull * 60) - (hourOnly * 60));
        super.set(Calendar.HOUR_OF_DAY, hourOnly);
        super.set(Calendar.MINUTE,      minutes );
    }
    
    /**
     * Saves the instant, moves the wall clock to 18:00 (after the reference) or 06:00 (before it)
     * on the same date, divides by 24 hours and restores the instant. Keeping six hours from each
     * day boundary lets a one-hour DST shift not change the truncated quotient. Examples: tomorrow
     * 08:00 becomes 18:00, 30 h, id 1; yesterday 20:00 becomes 06:00, -30 h, id -1; today 09:00
     * becomes 06:00, -6 h, id 0.
     */
    private void updateDayId()
    {
        long temp_time = getTimeInMillis();
                
        // Lazily captures the reference when initStatics has not run yet.
        if(sTimeRefForDay0At12 == 0)
            sTimeRefForDay0At12 = initializeTimeRef();
        
        // reset the time/timezone to avoid a possible bad transition 
        if(temp_time > sTimeRefForDay0At12) // m_dayId (24h) is computed at 12:00...
            super.set(Calendar.HOUR_OF_DAY, 18);
        else                                // avoid "not same day" ...
            super.set(Calendar.HOUR_OF_DAY, 6);
        // super.set is used so the overridden set does not call back into this method.
        super.set(Calendar.MINUTE, 0); // avoid "not same day" ...
        
        // Android may change TimeZone without updating the time of GregorianCalendar
        mDayId = (int)( (getTimeInMillis() - sTimeRefForDay0At12) / MILLISECONDS_PER_HOUR / HOURS_PER_DAY);
        
        // super.setTimeInMillis avoids recursing through the overridden setter; the day of week is
        // read after the restore, on the same date.
        super.setTimeInMillis(temp_time);
        
        mDayOfWeek = super.get(Calendar.DAY_OF_WEEK);
    }
    
    /**
     * Relative to the reference day captured at initStatics, not to the live current date.
     */
    public boolean isToday()
    {
    	return (mDayId == 0);
    }

    /**
     * A fresh calendar starts at the current instant in the default zone; only the time is moved
     * to noon.
     */
    private static long initializeTimeRef()
    {
    	// will be used to know the # of elapsed days 
        Locale currentLocale = Locale.getDefault();
    	GregorianCalendar  referenceDate = new GregorianCalendar(currentLocale);
    	referenceDate.set(Calendar.HOUR_OF_DAY, 12);
    	referenceDate.set(Calendar.MINUTE,       0);
    	referenceDate.set(Calendar.SECOND,       0);
    	referenceDate.set(Calendar.MILLISECOND,  0);
    	
        return referenceDate.getTimeInMillis();
    }

    /**
     * Seconds are dropped. Examples: 7,200,000 gives "2h"; 1,800,000 gives "30min"; 3,900,000 (65
     * min) gives "1h05"; 0 gives "0h".
     */
    public static String getAdaptativeDuration(long duration)
    {
        long remainingDuration = duration;
        
        long hours = remainingDuration / MILLISECONDS_PER_HOUR;
        remainingDuration -= hours * MILLISECONDS_PER_HOUR;
        
        long minutes = remainingDuration / MILLISECONDS_PER_MINUTE;
        
        String result;
        if(minutes == 0)
        	result = hours + "h";
        else if(hours == 0)
        	result = minutes + "min";
        else
            result = hours + "h" + ((minutes >= 10) ? "" : "0") + minutes;
        return result;
    }
    
	/**
	 * Truncates toward zero to a multiple of the factor: 125,000 with 60,000 gives 120,000. A zero
	 * factor throws ArithmeticException.
	 */
	public static long roundDuration(long time, long roundingFactor)
	{
		time /= roundingFactor;
		time *= roundingFactor;
		return time;
	}
	
	/**
	 * Rounds the minute field down to a multiple of the factor: 10:47 with 15 gives 10:45; seconds
	 * and milliseconds are kept.
	 */
	public static long roundDate(long time, int roundingFactor)
	{
		TimeCursor d = (TimeCursor)Pool.getObject(TimeCursor.class);
		{
		    d.setTimeInMillis(time);
            int minutes = d.get(Calendar.MINUTE);
            minutes /= roundingFactor;
            minutes  = roundingFactor * minutes;
            d.set(Calendar.MINUTE, minutes);
            time = d.getTimeInMillis();
		}
		Pool.recycleObject(d);
		return time;
	}
	
	/**
	 * Same rounding on this cursor; MINUTE is a time field, so the day fields are not refreshed.
	 */
	public void roundMinutes(int roundingFactor)
	{
	    int minutes = get(Calendar.MINUTE);
        minutes /= roundingFactor;
        minutes  = roundingFactor * minutes;
        super.set(Calendar.MINUTE, minutes);
	}
    
    /**
     * dayOfWeek is 1..7 and monthOfYear 0..11, giving "shortDay day shortMonth"; needs the arrays
     * from initStatics.
     */
    private static String date_DayOfMonth_MonthOfYear(int dayOfWeek, int dayOfMonth, int monthOfYear)
    {
        String shortDayName   = shortDays  [dayOfWeek    - 1];
        String shortMonthName = shortMonths[monthOfYear]     ;
        return shortDayName + " " + dayOfMonth + " " + shortMonthName;
    }
    
    public static String longDate(int dayOfWeek, int dayOfMonth, int monthOfYear)
    {
        String longDayName    = longDays  [dayOfWeek   - 1];
        String longMonthName  = longMonths[monthOfYear]     ;
        return longDayName + " " + dayOfMonth + " " + longMonthName;
    }
    
    public static String shortDate(int dayOfWeek, int dayOfMonth, int monthOfYear)
    {
        return date_DayOfMonth_MonthOfYear(dayOfWeek, dayOfMonth, monthOfYear);
    }
    
    /**
     * Fixed English text, not read from resources.
     */
    public static String weekDate(int week) {
    	return "Week " + week;
    }
    
    /**
     * ONLY FOR DEBUGGING PURPOSE
     */
    public static String debugCondensedDate(long epoch) {
    	// Output is "<dayId> <day>/<month>/<year> <hour>:<mm>" with a 1-based month and minutes
    	// padded to two digits.
    	TimeCursor gh = (TimeCursor)Pool.getObject(TimeCursor.class);
    	gh.copyFrom(epoch);

    	int    dayId = gh.mDayId;
        String year  = gh.get(Calendar.YEAR        ) + "";
        int    month = gh.get(Calendar.MONTH       )  + 1    ; // month values go from 0 to 11, NOT from 1 to 12!
        int    day   = gh.get(Calendar.DAY_OF_MONTH);
        int    hour  = gh.get(Calendar.HOUR_OF_DAY);
        int    min   = gh.get(Calendar.MINUTE);
        String min_s = ((min < 10) ? "0" : "") + min;
    	String str = dayId + " " + day + "/" + month + "/" + year + " " + hour + ":" + min_s;
    	
    	Pool.recycleObject(gh);
    	return str;
    }
    
    /**
     * Same short text as shortDate, followed by the year.
     */
    public String displayDateForEdition() { 
            return date_DayOfMonth_MonthOfYear(
                    /*dayOfWeek  */ get(DAY_OF_WEEK) ,
                    /*dayOfMonth */ get(DAY_OF_MONTH),
                    /*monthOfYear*/ get(MONTH)       ) + " " + get(Calendar.YEAR);
    }
    
    public static String displayDateForEdition(long epoch) {
    	String result;
    	TimeCursor temp_holder = (TimeCursor) Pool.getObject(TimeCursor.class);
    	{
	        temp_holder.copyFrom(epoch);
	        result = temp_holder.displayDateForEdition();
    	}
    	Pool.recycleObject(temp_holder);
        return result;
    }

    /**
     * Uses the locale's full pattern, then strips the year letters with any non-letter characters
     * around them; for "EEEE, MMMM d, y" the match is ", y", leaving "EEEE, MMMM d". If the cast
     * or pattern fails, falls back to the US English pattern.
     */
    public static String getBottomDate(long epoch) {
        try {
            // retrieve the date format depending the Locale...
            SimpleDateFormat dateFormat = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.FULL);

            // ...then remove the year part
            String pattern = dateFormat.toPattern();
            pattern = pattern.replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "");
            dateFormat = new SimpleDateFormat(pattern);

            // ...and format the date !
            return dateFormat.format(new Date(epoch));

        } catch (Exception e) {
            SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d", Locale.US);
            return format.format(new Date(epoch));

        }
    }

    /**
     * Formats with the default time zone, not this cursor's zone.
     */
    public String getFullDate() {
        return getFullDate(getTimeInMillis());
    }

    public static String getFullDate(long epoch) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.FULL);
        return format.format(new Date(epoch));
    }

    public static String getLongDate(long epoch) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.LONG);
        return format.format(new Date(epoch));
    }


    public static String getShortDate(long epoch) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
        return format.format(new Date(epoch));
    }
    
    /**
     * Uses this cursor's hour and minute.
     */
    public String  getAdaptativeTime(Context context) {
        int hour = get(Calendar.HOUR_OF_DAY);
        int min  = get(Calendar.MINUTE);
        return getAdaptativeTime(hour, min , context);
    }
    public static String  getAdaptativeTime(long epoch, Context context) {
    	TimeCursor temp_holder = (TimeCursor) Pool.getObject(TimeCursor.class);
    	String ret;
    	{
	        temp_holder.copyFrom(epoch);
	        int hour = temp_holder.get(Calendar.HOUR_OF_DAY);
	        int min  = temp_holder.get(Calendar.MINUTE);
	        // The cursor goes back to the pool once hour and minute are read; only the ints are
	        // used afterwards.
	        Pool.recycleObject(temp_holder);
	        ret      = getAdaptativeTime(hour, min, context);
    	}
        return ret;
    }
    /**
     * Hours are not zero-padded. 24-hour: (9,5) gives "9:05", (14,0) gives "14:00". 12-hour,
     * reading the am/pm strings from context: (0,0) gives "12" plus am, (13,30) gives "1:30" plus
     * pm, (12,0) gives "12" plus pm.
     */
    public static String  getAdaptativeTime(int hour, int min, Context context) {
        String time;
        if (use24Hours(context)) {
            if (min == 0)
                time = "" + hour +":00";
            else if (min < 10)
                time = ""+ hour +":0" + min;
            else
                time = ""+ hour +":" + min;
            
        } else {
            int h = hour % 12;
            if (h == 0)
               h = 12;
            
            if (min == 0) {
                time = h + (hour < 12 ? context.getString(R.string.am) : context.getString(R.string.pm));
            } else if (min < 10) {
                time = h + ":0" + min + (hour < 12 ? context.getString(R.string.am) : context.getString(R.string.pm));
            } else {
                time = h + ":" + min + (hour < 12 ? context.getString(R.string.am) : context.getString(R.string.pm));
            }
        }
        return time;
    }
    
    
    /** "Monday" / "Lundi" ... */
    public String getDayOfWeek()
    {
        // Formatted in the default locale and zone, then the first letter is upper-cased with that
        // locale.
        Locale loc = Locale.getDefault();
        String day = new SimpleDateFormat("EEEE", loc).format(new Date(getTimeInMillis()));
        day = day.substring(0, 1).toUpperCase(loc)+ day.substring(1);
        return day;
    }
    
    public String getShortMonth()
    {
        Locale loc = Locale.getDefault();
        String month = new SimpleDateFormat("MMM", loc).format(new Date(getTimeInMillis()));
        month = month.substring(0, 1).toUpperCase(loc)+ month.substring(1);
        return month;
    }

    /** "September" */
    public String getMonthName()
    {
        // Not capitalized, unlike getShortMonth and getDayOfWeek.
        Locale loc = Locale.getDefault();
        String month = new SimpleDateFormat("MMMM", loc).format(new Date(getTimeInMillis()));
        return month;
    }
    

    /** "September 2012" */
    public String getMonthYearName()
    {
        Locale loc = Locale.getDefault();
        String month = new SimpleDateFormat("MMMM y", loc).format(new Date(getTimeInMillis()));
        return month;
    }
    
    /**
     * Gives "day shortMonth" and needs shortMonths loaded.
     */
    private String date_DayOfMonth_Month()
    {
        // month values go from 0 to 11, NOT from 1 to 12!
        String  dayOfMonth    = String.valueOf(get   (DAY_OF_MONTH));
        String  monthOfYear   =                shortMonths[get(MONTH)];
        return dayOfMonth + " " + monthOfYear;
    }
    
    
    
    /** Display for instance "Sep 1 to 8" */
    public String range_Month_DayOfMonth(int minusDays, int plusDays)
    {
        // Pass a negative minusDays to reach back. Example around Sep 5 with -3 and 4: "Sep 2 to
        // 9"; across a month: "Aug 30 to Sep 6". Only months are compared, not years.
        TimeCursor beginning = (TimeCursor) Pool.getObject(TimeCursor.class);
        beginning.copyFrom(this);
        beginning.addDays(minusDays);
        
        TimeCursor ender = (TimeCursor) Pool.getObject(TimeCursor.class);
        ender.copyFrom(this);
        ender.addDays(plusDays);
        
        String str = beginning.getShortMonth() + " " + beginning.get(Calendar.DATE) + " to ";
        if(beginning.get(Calendar.MONTH) == ender.get(Calendar.MONTH))
           str += ender.get(Calendar.DATE);
        else
           str += ender.getShortMonth() + " " + ender.get(Calendar.DATE);
        
        Pool.recycleObject(ender);
        Pool.recycleObject(beginning);
        
        return str;
    }
    
    /**
     * Works on a pooled copy, so this cursor is not moved.
     */
    public String date_DayOfMonth_Month(int offsetDays)
    {
        TimeCursor temp = (TimeCursor) Pool.getObject(TimeCursor.class);
        String ret;
        {
        	temp.copyFrom(this);
        	temp.addDays(offsetDays);
        	ret = temp.date_DayOfMonth_Month();
        }
        Pool.recycleObject(temp);
        return ret;
    }
    
    public float getPercentOfDay()
    {
        // Inverse of setHourFromDayPercent, ignoring seconds: 13:30 gives 13/24 + 30/1440 =
        // 0.5625.
        return ((float)get(Calendar.HOUR_OF_DAY) / (float)HOURS_PER_DAY)
             + ((float)get(Calendar.MINUTE     ) / (float)1440       );
    }
    
    public long getMsWithinDay() {
    	long msWithinDay;
    	long hours   =  get(Calendar.HOUR_OF_DAY);
        long minutes =  get(Calendar.MINUTE);
        // Built from wall-clock fields: 13:30 gives 48,600,000. On a DST change day this differs
        // from real elapsed time since midnight.
        msWithinDay =  (hours * MILLISECONDS_PER_HOUR) + (minutes * MILLISECONDS_PER_MINUTE);
    	return msWithinDay;
    }
    
    @Override
    public void setTimeInMillis(long millis) {
    	super.setTimeInMillis(millis);
    	updateDayId();
    }
    
	/**
	 * Factory used by Pool, the only route to the private constructor.
	 */
	public static TimeCursor recycler_create()
	{
		return new TimeCursor();
	}

	/**
	 * Resets the TimeZone to the default one
	 */
	@Override
	public void recycler_reuse() {
		// Resets only the zone, so a cursor given another zone by copyFrom(TimeCursor) does not
		// carry it into its next use; time and day fields are left as they were.
		setTimeZone(TimeZone.getDefault());
	}
	
	@Override
	public void recycler_release() {
	}
	
	@Override
	public void recycler_stack() {
		
	}
	
	void releaseResources() {
		
	}
	
	public int getWorkHourStart() {
		// The configured begin is divided by an hour, so it is read as milliseconds since
		// midnight: 30,600,000 (08:30) gives 8. Falls back to the ViewLevelManager default when
		// there is no config, the day is not a work day or no begin is set.
		WorkHours config = SharedInstances.get().getWorkHours();
		int workHourStart = ViewLevelManager.getDefaultStartHour();
        if (config != null && config.isWorkDay(mDayOfWeek)) {
            Integer time = config.getDayBegin(mDayOfWeek);
            if (time != null) {
                workHourStart = (int) (time / MILLISECONDS_PER_HOUR);
            }
        }
		return workHourStart;
	}
	
	public int getWorkHourStop() {
		// Same rules as getWorkHourStart, applied to the end time.
		WorkHours config = SharedInstances.get().getWorkHours();
		int workHourStop  = ViewLevelManager.getDefaultStopHour();
		if (config != null && config.isWorkDay(mDayOfWeek)) {
			Integer time = config.getDayEnd(mDayOfWeek);
            if (time != null) {
                workHourStop = (int) (time / MILLISECONDS_PER_HOUR);
            }
		}
		return workHourStop;
	}
	
	public static int getWorkHourStart(int dayId)
	{
		// Moves a pooled cursor to midnight of the day id so the day of week used by the lookup is
		// that day's.
		TimeCursor temp = (TimeCursor)Pool.getObject(TimeCursor.class);
		int workHourStart;
		{
		    temp.copyFromDayId(dayId);
		    workHourStart = temp.getWorkHourStart();
		}
		Pool.recycleObject(temp);
		return workHourStart;
	}
	
	static int getWorkHourStop(int dayId)
	{
	    TimeCursor temp = (TimeCursor)Pool.getObject(TimeCursor.class);
	    int workHourStop;
	    {
	        temp.copyFromDayId(dayId);
	        workHourStop  = temp.getWorkHourStop();
	    }
	    Pool.recycleObject(temp);
	    return workHourStop;
	}
	
	public static int getLunchHourStart(Context context)
	{		
		WorkHours config;
		if (context != null) {
		    // Reads the first working day's slots and returns the stored lunch value as is,
		    // without hour conversion; 0 when there is no context, config, slots or value.
		    config = SharedInstances.get(context).getWorkHours();
		}
		else {
		    config = null;
		}
		
		// We need to take into account that lunch break times are equal for all days
		if (config != null) {
			WorkHours.Slots firstWorkingDaySlots = config.getFirstWorkingDaySlots();
			if (firstWorkingDaySlots != null) {
				Integer lunchStartTime = firstWorkingDaySlots.getLunchBegin();
				if (lunchStartTime != null) {
					return lunchStartTime;
				}
			}
		}
	    
		return 0;
	}
	
	public static int getLunchHourStop(Context context)
	{
		WorkHours config;
		if (context != null) {
		    // Mirror of getLunchHourStart for the lunch end.
		    config = SharedInstances.get(context).getWorkHours();
		}
		else {
		    config = null;
		}
		
		if (config != null) {
			WorkHours.Slots firstWorkingDaySlots = config.getFirstWorkingDaySlots();
			if (firstWorkingDaySlots != null) {
				Integer lunchEndTime = firstWorkingDaySlots.getLunchEnd();
				if (lunchEndTime != null) {
					return lunchEndTime;
				}
			}
		}

		return 0;
	}
    
    public static long getTimeWithinDay(long time) {
    	long ret;
    	// Wall-clock time of day in milliseconds, seconds ignored: 09:15 gives 33,300,000.
    	TimeCursor temp = (TimeCursor)Pool.getObject(TimeCursor.class);
    	{
    		temp.copyFrom(time);
    		int hours   = temp.get(Calendar.HOUR_OF_DAY);
    		int minutes = temp.get(Calendar.MINUTE);
    		ret = hours * MILLISECONDS_PER_HOUR + minutes * MILLISECONDS_PER_MINUTE;
    	}
    	Pool.recycleObject(temp);
    	return ret;
    }
    
    public static String getDayOfWeekName(int dayOfWeek)
    {
        // Needs longDays loaded; dayOfWeek is 1..7.
        return longDays[dayOfWeek - 1];
    }
    
    public static long getNow() {
        long now;
        TimeCursor tc = (TimeCursor)Pool.getObject(TimeCursor.class);
        {
            tc.setNow();
            now = tc.getTimeInMillis();
        }
        Pool.recycleObject(tc);
        return now;
    }
    

    private static TimeZone sUtcTimeZone;
    private static TimeZone getUTCTimeZone()
    {
    	// Cached after the first success. An exact case-insensitive "UTC" id wins and stops the
    	// scan; otherwise the last id containing "UTC" is kept. Stays null, and is searched again
    	// next call, if none exists.
    	if(sUtcTimeZone == null) {
	        String[] ids = TimeZone.getAvailableIDs();
	        for (String id : ids) {
	            if (id.equalsIgnoreCase("UTC")) {
	            	sUtcTimeZone = TimeZone.getTimeZone(id);
	            	break;
	            } else if (id.contains("UTC")) {
	                // fallback when there is no exact "UTC" entry
	            	sUtcTimeZone = TimeZone.getTimeZone(id);
	            }
	        }
    	}
        return sUtcTimeZone;
    }
    
    // all-day times are handled in UTC timezone
    static long allDayTimeToCurrentTimeZoneTime(long allDayTimeUTC)
    {
        // All-day values mark UTC midnight of a date; this returns local midnight of the same
        // date. Example in a zone five hours behind UTC: the result is 05:00 UTC, so the date
        // would not show as the evening before. Returns the input unchanged when no UTC zone is
        // found.
        TimeZone utcTimeZone = getUTCTimeZone();
        if (utcTimeZone == null)
            return allDayTimeUTC;

        // to Get UTC time
        Calendar currentTime_utc = new GregorianCalendar(utcTimeZone);
        {
            currentTime_utc.setTime(new Date(allDayTimeUTC));
            int dayOfMonth = currentTime_utc.get(Calendar.DAY_OF_MONTH);
            int month      = currentTime_utc.get(Calendar.MONTH);
            int year       = currentTime_utc.get(Calendar.YEAR);

            // to Get time in current TimeZone
            Calendar currentTime_localtime = new GregorianCalendar();
            {
	            currentTime_localtime.set(Calendar.YEAR        , year      );
	            currentTime_localtime.set(Calendar.MONTH       , month     );
	            currentTime_localtime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	            currentTime_localtime.set(Calendar.HOUR_OF_DAY , 0         );
	            currentTime_localtime.set(Calendar.MINUTE      , 0         );
	            currentTime_localtime.set(Calendar.SECOND      , 0         );
	            currentTime_localtime.set(Calendar.MILLISECOND , 0         );
	            
	            return currentTime_localtime.getTimeInMillis();
            }
        }
    }
    
    
    // all-day times are handled in UTC timezone
    public static long currentTimeZoneTimeToAllDayTime(long currentTimeZoneTime)
    {
        // Reverse of allDayTimeToCurrentTimeZoneTime: reads the local calendar date and returns
        // UTC midnight of it, with the same fallback.
        TimeZone utcTimeZone = getUTCTimeZone();
        if (utcTimeZone == null)
            return currentTimeZoneTime;

        // to Get time in current TimeZone
        Calendar currentTime_localtime = new GregorianCalendar();
        {
        	currentTime_localtime.setTime(new Date(currentTimeZoneTime));
            int dayOfMonth = currentTime_localtime.get(Calendar.DAY_OF_MONTH);
            int month      = currentTime_localtime.get(Calendar.MONTH);
            int year       = currentTime_localtime.get(Calendar.YEAR);

            // to Get UTC time
            Calendar currentTime_utc = new GregorianCalendar(utcTimeZone);
            {
	            currentTime_utc.set(Calendar.YEAR        , year      );
	            currentTime_utc.set(Calendar.MONTH       , month     );
	            currentTime_utc.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	            currentTime_utc.set(Calendar.HOUR_OF_DAY , 0         );
	            currentTime_utc.set(Calendar.MINUTE      , 0         );
	            currentTime_utc.set(Calendar.SECOND      , 0         );
	            currentTime_utc.set(Calendar.MILLISECOND , 0         );
	            
	            return currentTime_utc.getTimeInMillis();
            }
        }
    }
    
    
    
    

    public static boolean use24Hours(Context context)
    {
    	boolean is24HourFormat = false;
    	// A null context gives false, so callers fall into 12-hour formatting.
    	if(context != null)
    		is24HourFormat = android.text.format.DateFormat.is24HourFormat(context);
        return is24HourFormat;
    }
    
    public static int getLastDayOfWeek() {
        TimeCursor temp = (TimeCursor)Pool.getObject(TimeCursor.class);
        {
        	// The pooled cursor is only needed for the locale's first day: Monday (2) gives Sunday
        	// (1), Sunday (1) gives Saturday (7).
        	final int firstDayOfWeek = temp.getFirstDayOfWeek();
        	Pool.recycleObject(temp);
	        final int lastDayOfWeek  = getPreviousDayOfWeek(firstDayOfWeek);
	        return lastDayOfWeek;
        }
    }
    
    /**
     * @return the first day (Monday, Tuesday, etc.) of work (not necessary of week
     */
    public static int getFirstDayOfWork(Context context) {
    	// Steps forward from the first day of week until WorkHours reports a work day; needs
    	// Config to return WorkHours with at least one work day for the loop to end.
    	WorkHours workHours  = Config.getWorkHours(context);
    	TimeCursor tmp = (TimeCursor)Pool.getObject(TimeCursor.class);
    	
        
        int currentDay = tmp.getFirstDayOfWeek();
        Pool.recycleObject(tmp);
        {       
	        while(!workHours.isWorkDay(currentDay)) {
	           currentDay = TimeCursor.getNextDayOfWeek(currentDay);
	        }
	        
	        return currentDay;
        }
    }

    /**
     * @return the last day (Monday, Tuesday, etc.) of work (not necessary of week
     */
    public static int getLastDayOfWork(Context context) {
    	WorkHours workHours  = Config.getWorkHours(context);

        // Steps backward from the last day of week until a work day is found, under the same
        // conditions.
        int currentDay = getLastDayOfWeek();
        {
	        while(!workHours.isWorkDay(currentDay)) {
	           currentDay = TimeCursor.getPreviousDayOfWeek(currentDay);
	        }
	        
	        return currentDay;
        }
    }
    
    /**
     * @return Returns the hour of the start of a work day
     */
    public static int getHourWorkHourStart(Context context) {
    	WorkHours workHours  = Config.getWorkHours(context);
    	// Reads the begin of the first working day and expects it set, since intValue is called on
    	// it.
    	Integer timeInDay = workHours.getDayBegin(TimeCursor.getFirstDayOfWork(context));
    	int hour = TimeCursor.getHourFromWorkHour(timeInDay.intValue());
    	return hour;
    }
    
    /**
     * @return Returns the minute of the start of a work day
     */
    public static int getMinuteWorkHourStart(Context context) {
    	WorkHours workHours  = Config.getWorkHours(context);
    	Integer timeInDay = workHours.getDayBegin(TimeCursor.getFirstDayOfWork(context));
    	int minute = TimeCursor.getMinuteFromWorkHour(timeInDay.intValue());
    	return minute;
    }
    
    public long getHourWorkHourStopMs(Context context)
    {
        WorkHours workHours = Config.getWorkHours(context);
        long workHourStopHour = 0;
        // Returns the stored end as milliseconds since midnight, not an hour; 0 when the day is
        // not a work day or no end is set.
        if(workHours.isWorkDay(mDayOfWeek)) {
            Integer toTime = workHours.getDayEnd(mDayOfWeek);
            if (toTime != null) {
                workHourStopHour = toTime.longValue();
            }
        }
        return workHourStopHour;
    }
    
    /**
     * @return Returns the hour of the end of a work day
     */
    public static int getHourWorkHourStop(Context context) {
    	WorkHours workHours  = Config.getWorkHours(context);
    	// Uses the end of the first working day and expects it set.
    	Integer timeInDay = workHours.getDayEnd(TimeCursor.getFirstDayOfWork(context));
    	int hour = TimeCursor.getHourFromWorkHour(timeInDay.intValue());
    	return hour;
    }
    
    /**
     * @return Returns the minute of the end of a work day
     */
    public static int getMinuteWorkHourStop(Context context) {
    	WorkHours workHours  = Config.getWorkHours(context);
    	Integer timeInDay = workHours.getDayEnd(TimeCursor.getFirstDayOfWork(context));
    	int minute = TimeCursor.getMinuteFromWorkHour(timeInDay.intValue());
    	return minute;
    }
    
    /**
     * @param time milliseconds from the start of day
     * @return Hour from milliseconds from the start of day
     */
    public static int getHourFromWorkHour(long time) {
    	// Long division: 30,600,000 gives 8.
    	int hours = (int) Math.floor(time / MILLISECONDS_PER_HOUR);
    	return hours;
    }
    
    /**
     * @param time milliseconds from the start of day
     * @return Minute within the hour from milliseconds from the start of day
     */
    public static int getMinuteFromWorkHour(long time) {
    	int hours = (int) Math.floor(time / MILLISECONDS_PER_HOUR);
    	long hoursInMinutes = (hours * MILLISECONDS_PER_HOUR);
    	// 30,600,000 gives 8 hours, a remainder of 1,800,000 and so 30 minutes.
    	int minutes = (int) ((time - hoursInMinutes) / MILLISECONDS_PER_MINUTE);
    	
    	return minutes;
    }
    
    /**
     * @return true if todays actually is a workday
     */
    public static boolean isTodayWorkDay(Context context) {
		Calendar now = Calendar.getInstance();
		WorkHours workHours = Config.getWorkHours(context);
		// Uses the live current date from a fresh Calendar, unlike isToday.
		return workHours.isWorkDay(now.get(TimeCursor.DAY_OF_WEEK));
	}
    
    public static long getWorkHourStartInMillis(Context context) {
    	long timeInMillis;
    	TimeCursor now = (TimeCursor) Pool.getObject(TimeCursor.class);{
        	// The milliseconds of the current instant are kept; only hour, minute and second are
        	// replaced.
        	now.setNow();
        	now.set(Calendar.HOUR_OF_DAY, getHourWorkHourStart(context));
        	now.set(Calendar.MINUTE, getMinuteWorkHourStart(context));
        	now.set(Calendar.SECOND, 0);
        	timeInMillis = now.getTimeInMillis();
    	}
		Pool.recycleObject(now);
    	
    	return timeInMillis;
    }
    
    @Override
    public void set(int field, int value) {
    	super.set(field, value);
    	// Time-of-day fields leave the date unchanged, so only other fields (year, month, date and
    	// so on) refresh the day fields.
    	switch(field) {
    		case Calendar.HOUR_OF_DAY:
    		case Calendar.HOUR:
    		case Calendar.MINUTE:
    		case Calendar.SECOND:
    		case Calendar.MILLISECOND:
    			break;
    		default:
    			updateDayId();
    	}
    	
    }

	public int dayOfWeekTo06(int day) {
        // Position of day within the locale week, 0..6. With Monday first, Sunday (1) gives -1
        // plus 7, so 6.
        int offset = day - getFirstDayOfWeek();
        if(offset < 0)
            offset += 7;
        return offset;
	}

	public static int getNextDayOfWeek(int day)
	{
		// Wraps Saturday (7) to Sunday (1).
		if(day + 1 <= 7)
			return (day + 1);
		else
			return 1;
	}
	public static int getPreviousDayOfWeek(int day)
	{
		// Wraps Sunday (1) to Saturday (7).
		if(day - 1 >= 1)
			return (day - 1);
		else
			return 7;
	}
	
	public static int getTodayDayId()
	{
		// Matches the mDayId of the reference day.
		return 0;
	}

	public static float percentToRoundedPercent(float percent) {
		float roundedPercent;
        
        // Adding a quarter hour (1/96) before truncating to half hours rounds to the nearest one.
        // Example: 13:12 is 0.55; plus 0.0104 is 0.5604; times 48 is 26.9, truncated to 26, giving
        // 26/48, 13:00. 13:20 gives 27.17, so 27, 13:30.
        float per_96quat = 1.0f / (float)(QUARTERHOURS_PER_DAY);
        
        // round to the nearest half hour
        {
        	float rescaledValue = percent + per_96quat;
          	rescaledValue =  rescaledValue * HALFHOURS_PER_DAY;
          	
          	long rescaledValueInt = (long)rescaledValue;
          	
          	roundedPercent = ((float)rescaledValueInt) / HALFHOURS_PER_DAY;
        }

        return roundedPercent;
    }
}
