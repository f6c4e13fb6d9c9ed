/*
 * Fills stub providers and a real TasksProvider, inserts one calendar with three events tomorrow,
 * then opens the month view from the main activity's drawer through the intent that the click
 * starts. It lays out, draws and clicks tomorrow's cell, then checks the day dialog's header, its
 * event rows, and its create-task intent, after which the month activity finishes. It then calls a
 * date-set listener directly and checks that the grid selects and contains the picked day. Native
 * graphics mode lets the cell's drawing code run on a real bitmap.
 */
package com.ixvoria.zime.month;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calendar.month.CalendarNavigationListener;
import app.calendar.month.DateSetListener;
import app.pool.FragmentRegistry;
import app.pool.ObjectPool;
import calendar.TimeCursor;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.stubs.StubProviders;
import com.ixvoria.zime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The month view the drawer opens, on made-up events of tomorrow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonthViewActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    TasksProvider tasks;

    @Before
    public void setUp() {
        StubProviders.install(app);
        // Registers a real TasksProvider under the "com.ixvoria.tasks" authority so content
        // resolver calls for that authority reach it.
        tasks = Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
        // The registry is held in a static field, so nulling it keeps an earlier test's registry
        // from carrying over.
        FragmentRegistry.instance = null;
    }

    @After
    public void tearDown() {
        // Shuts down the provider set up for this test so the next test's setUp starts with a
        // fresh one.
        tasks.shutdown();
    }

    /**
     * Inserts a one-hour event in UTC: dtend is start plus 3 600 000 ms, so a 10:00 start ends at
     * 11:00. selfStatus is stored as selfAttendeeStatus.
     */
    void addEvent(long calendarId, String title, long start, int selfStatus) {
        ContentValues event = new ContentValues();
        event.put("calendar_id", calendarId);
        event.put("title", title);
        event.put("dtstart", start);
        event.put("dtend", start + 3600000L);
        event.put("eventTimezone", "UTC");
        event.put("selfAttendeeStatus", selfStatus);
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
    }

    @Test
    public void drawerOpensGridWhoseDayDialogListsItsEventsAndCreatesATask() {
        ContentValues calendar = new ContentValues();
        calendar.put("account_name", "me@example.org");
        calendar.put("account_type", "com.google");
        calendar.put("name", "Home");
        calendar.put("calendar_displayName", "Home");
        calendar.put("calendar_color", 0xFF3366CC);
        // The new calendar's id is the last path segment of the URI that insert returns.
        long calendarId = Long.parseLong(app.getContentResolver()
                .insert(CalendarContract.Calendars.CONTENT_URI, calendar).getLastPathSegment());
        // The cursor comes from the object pool and is handed back by the recycle at the end of
        // the test.
        TimeCursor day = (TimeCursor) ObjectPool.obtain(TimeCursor.class);
        day.setToNow();
        day.addDays(1);
        // Tomorrow at 10:00, so the events start at 10:00, 12:00 and 14:00 of the same day.
        day.setTimeOfDay(10, 0);
        addEvent(calendarId, "Dentist", day.getTimeInMillis(), 0);
        addEvent(calendarId, "Lunch with Sam", day.getTimeInMillis() + 2 * 3600000L, 0);
        // An invitation declined by mistake: the day leaves it out
        addEvent(calendarId, "Vendor pitch", day.getTimeInMillis() + 4 * 3600000L, 2);

        ZenDayActivity main = Robolectric.setupActivity(ZenDayActivity.class);
        // The drawer click starts the month view through the application, so the intent is read
        // from the application's shadow.
        main.findViewById(R.id.drawer_month).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("FromMenu", false));
        // Built with the drawer's intent so the activity sees the FromMenu extra.
        MonthViewActivity month = Robolectric.buildActivity(MonthViewActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Finds tomorrow's position in the grid adapter; the same position is checked again after
        // the dialog.
        int position = month.monthView.adapter.indexOfDay(day.dayId);
        View cell = month.monthView.adapter.getView(position, null, month.monthView);
        MonthCellView cellView = cell.findViewById(R.id.month_cell_view);
        // Gives the cell a 140 by 300 size before drawing; without a layout it would have zero
        // size. Drawing on a real bitmap runs the cell's painting of its events.
        cellView.layout(0, 0, 140, 300);
        cellView.draw(new Canvas(Bitmap.createBitmap(140, 300, Bitmap.Config.ARGB_8888)));
        // Clicking the cell opens the day dialog, which is then read as the latest dialog.
        cell.performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(TimeCursor.formatDateNoYear(day.getTimeInMillis()),
                ((TextView) dialog.findViewById(R.id.date_header)).getText().toString());
        // The three inserted events yield two rows.
        assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.events_list)).getChildCount());
        dialog.findViewById(R.id.create_task_event_button).performClick();
        Intent create = shadowOf(app).getNextStartedActivity();
        assertEquals("CREATEEDIT_TASK", create.getAction());
        // Reuses the pooled cursor to turn the intent's beginTime back into a day id, which must
        // be the clicked cell's day.
        day.setTimeInMillis(create.getLongExtra("beginTime", 0));
        assertEquals(day.dayId, month.monthView.adapter.dayAt(position));
        assertTrue(month.isFinishing());

        // The date picker jumps the grid to the picked day
        new DateSetListener(0, new CalendarNavigationListener(month, 1)).onDateSet(null, 2031, Calendar.MARCH, 14);
        day.set(2031, Calendar.MARCH, 14);
        assertEquals(day.dayId, month.monthView.adapter.selectedDayId);
        // A non-negative index shows that the picked day is in the grid the adapter now holds.
        assertTrue(month.monthView.adapter.indexOfDay(day.dayId) >= 0);
        // Returns the cursor obtained at the start to the pool.
        ObjectPool.recycle(day);
    }
}
