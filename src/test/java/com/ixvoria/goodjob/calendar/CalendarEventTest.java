package com.ixvoria.goodjob.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.stubs.StubProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Recurring events of the older data layer (EventRecurrence), saved to the calendar stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubProviders.installWithTasks(app);
    }

    @Test
    public void weeklyEventMovedADayLaterRepeatsOnItsNewWeekday() {
        long calendarId = StubProviders.addCalendar(app, "Work");
        CalendarRequestManager calendars = SharedInstances.get(app).getCalendarRequestManager();
        Resources r = app.getResources();
        // Monday 14 December 2026, 10:00 to 11:00, every week on Monday
        GregorianCalendar monday = new GregorianCalendar(2026, Calendar.DECEMBER, 14, 10, 0);
        long start = monday.getTimeInMillis();
        CalendarEvent standup = new CalendarEvent(app, EventInfo.EventType.EVENT, start, start + 3600000L, "Standup", "",
                calendarId, 0, 0);
        standup.setRecurrence(start, EventRecurrence.computeRecurrenceDuration(3600000L, false),
                EventRecurrence.computeEventRecurrence(r, EventRecurrence.StandarRecurrences.STD_WEEKLY, monday).toString(), null);
        assertEquals("FREQ=WEEKLY;BYDAY=MO", standup.getRecurrenceRule());
        assertEquals("Monday", EventRecurrence.dayToString(r, EventRecurrence.calendarDay2Day(Calendar.MONDAY)));

        standup.updateStartAndStop(app, start + 86400000L, start + 90000000L);
        assertEquals("FREQ=WEEKLY;BYDAY=TU", standup.getRecurrenceRule());
        long id = standup.save(app, false);

        // The stand-in repeats it on the Tuesday of the next week, where the layer reads it back as weekly
        long nextTuesday = start + 8 * 86400000L;
        CalendarEvent read = calendars.readEvent(app, id, nextTuesday, nextTuesday + 86400000L);
        assertEquals(nextTuesday, read.getStartTime());
        assertTrue(EventRecurrence.isWeekly(read.getRecurrenceRule(), r, read.getStartTime()));
        assertFalse(EventRecurrence.isMonthlyWeekDay(read.getRecurrenceRule(), r, read.getStartTime()));
        // A rule the editors do not offer is no standard one, and is left as it is
        assertFalse(EventRecurrence.isStandard("FREQ=WEEKLY;BYDAY=MO,WE", start, r));
    }
}
