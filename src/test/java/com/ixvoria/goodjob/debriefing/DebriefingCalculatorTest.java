/*
 * Checks DebriefingCalculator's weekly scores against two tasks inserted directly into
 * TasksProvider. Both were done a minute ago, one with debriefingStatus 0 and one with 1. After
 * compute, the getters report the score and the debriefed flag for the current and the previous
 * week.
 */
package com.ixvoria.goodjob.debriefing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import app.pool.FragmentRegistry;
import app.tasks.Tasks;

import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.stubs.StubProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The weekly score rule of the debriefing, on made-up tasks done this week. */
@RunWith(RobolectricTestRunner.class)
public class DebriefingCalculatorTest {

    @Test
    public void unratedItemsCountHalfAndAWeekWithoutItemsScoresFifty() {
        Application app = RuntimeEnvironment.getApplication();
        StubProviders.install(app);
        Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
        // Resets the static FragmentRegistry.instance before the calculator runs.
        FragmentRegistry.instance = null;
        long now = System.currentTimeMillis();
        for (int rating = 0; rating <= 1; rating++) {
            ContentValues task = new ContentValues();
            task.put("title", "Task " + rating);
            task.put("inCalendar", 1);
            task.put("status", 1);
            task.put("dateDone", now - 60000L);
            task.put("debriefingStatus", rating);
            app.getContentResolver().insert(Tasks.contentUri, task);
        }

        DebriefingCalculator calculator = new DebriefingCalculator();
        calculator.compute(app);
        // One on time, one not rated: (1 + 0.5) / 2
        assertEquals(75, calculator.getCurrentWeekScore());
        // The task left at status 0 keeps the current week from counting as debriefed.
        assertFalse(calculator.isCurrentWeekDebriefed());
        // The previous week has no items, so it scores 50 and still counts as debriefed.
        assertEquals(50, calculator.getPreviousWeekScore());
        assertTrue(calculator.isPreviousWeekDebriefed());
    }
}
