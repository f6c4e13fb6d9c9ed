/*
 * Checks that ObjectPool hands out a usable TimeCursor and gives back the very same instance after
 * it has been recycled. clearPool runs first so that the pool starts empty and obtain cannot
 * return an object left behind by an earlier test. The cursor's weekDay field must agree with its
 * Calendar day of week.
 */
package app.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import calendar.TimeCursor;

@RunWith(RobolectricTestRunner.class)
public class ObjectPoolTest {

    @Test
    public void handsOutTimeCursorsAndReusesRecycledOnes() {
        ObjectPool.clearPool();
        TimeCursor cursor = ObjectPool.obtain(TimeCursor.class);
        assertNotNull(cursor);
        assertEquals(cursor.get(Calendar.DAY_OF_WEEK), cursor.weekDay);
        ObjectPool.recycle(cursor);
        assertSame(cursor, ObjectPool.obtain(TimeCursor.class));
    }
}
