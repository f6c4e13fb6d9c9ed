/*
 * Checks how WorkHoursFreeTimeFinder places a start time into the default work hours. A start
 * inside a slot where the task fits is kept. Otherwise it moves forward to the next slot start:
 * across lunch, over the weekend, or past a daylight-saving change. findFree changes the given
 * Calendar in place and returns OK or CHANGED to tell whether it moved.
 */
package com.ixvoria.goodjob.tasksprovider.impl.sorter;

import static org.junit.Assert.assertEquals;

import com.ixvoria.goodjob.tasksprovider.WorkHours;
import com.ixvoria.goodjob.tasksprovider.impl.sorter.FreeTimeFinder.Result;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Planning places tasks into work hours: Mon-Fri 9-13 and 14-18 by default. */
@RunWith(RobolectricTestRunner.class)
public class WorkHoursFreeTimeFinderTest {
    /**
     * Duration of one hour in milliseconds, taken from the finder's own constant.
     */
    private static final int HOUR = FreeTimeFinder.DURATION_HOUR_IN_MS;

    /**
     * day counts from that Monday: 1 is Tuesday, 5 Saturday, 7 the next Monday.
     */
    private static Calendar at(int day, int hour, int minute) {
        // 2026-12-14 is a Monday
        return new GregorianCalendar(2026, Calendar.DECEMBER, 14 + day, hour, minute);
    }

    @Test
    public void findFreeMovesIntoTheNextSlotWhereTheTaskFits() {
        // Upper bound for the search, 30 days after that Monday.
        Calendar max = at(30, 0, 0);
        WorkHoursFreeTimeFinder finder = new WorkHoursFreeTimeFinder(max, new WorkHours().initDefault());

        Calendar inside = at(1, 9, 30);
        // 9:30 plus one hour fits within 9-13, so the Calendar is left as it was.
        assertEquals(Result.OK, finder.findFree(inside, HOUR));
        assertEquals(at(1, 9, 30), inside);

        // 12:10 rounds to 12:15; one hour no longer fits before 13:00, so the afternoon slot
        Calendar beforeLunch = at(1, 12, 10);
        assertEquals(Result.CHANGED, finder.findFree(beforeLunch, HOUR));
        assertEquals(at(1, 14, 0), beforeLunch);

        // Saturday evening goes to Monday morning
        Calendar weekend = at(5, 19, 0);
        assertEquals(Result.CHANGED, finder.findFree(weekend, HOUR));
        assertEquals(at(7, 9, 0), weekend);
    }

    @Test
    public void findFreeLandsOnTheSlotStartOnADaylightSavingDay() {
        // The default zone is global state, so it is saved here and restored in the finally block.
        TimeZone zone = TimeZone.getDefault();
        // Israel puts its clocks forward at 02:00 on Friday 2026-03-27, a work day
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jerusalem"));
        try {
            Calendar max = new GregorianCalendar(2026, Calendar.APRIL, 30);
            WorkHoursFreeTimeFinder finder = new WorkHoursFreeTimeFinder(max, new WorkHours().initDefault());

            // 01:00 falls before the clocks go forward and outside work hours, so the start moves
            // to 09:00 the same day.
            Calendar night = new GregorianCalendar(2026, Calendar.MARCH, 27, 1, 0);
            assertEquals(Result.CHANGED, finder.findFree(night, HOUR));
            assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 27, 9, 0), night);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
