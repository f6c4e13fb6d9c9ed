package app.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The day view's zoom levels, read from the graphs raw resources as the day view reads them on a surface change. */
@RunWith(RobolectricTestRunner.class)
public class ViewConfigTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsTheThreeLevelsOfBothLayoutsAndBlendsThemByZoom() {
        for (boolean wide : new boolean[] {false, true}) {
            ViewConfig config = new ViewConfig(context, wide, 1080, 1920);
            assertEquals(3, config.views.size());
            int[] modes = {3, 10, 31};
            for (int i = 0; i < 3; i++) {
                ViewCurve view = (ViewCurve) config.views.get(i);
                // Built from the resource, not the fallback levels.
                assertFalse(view instanceof DefaultViewCurve);
                assertEquals(modes[i], view.mode);
            }
            assertEquals(7.18f, ((ViewCurve) config.views.get(0)).endValue(0), 1e-4f);
            assertEquals(0.88f, config.objectWidth, 1e-6f);
        }

        ViewConfig config = new ViewConfig(context, false, 1080, 1920);
        // A zoom below the first level is clamped to it: mostly level 0, whose first curve is flat at 1.9.
        config.setZoom(-5f);
        assertEquals(0.13925707f, config.zoomLevel, 1e-6f);
        float nearRoad = config.lookup(0, 0.5f);
        assertTrue(nearRoad > 1.5f && nearRoad < 1.9f);
        // At level 1 exactly, that level alone: its mode and its much lower first curve.
        config.setZoom(1.0f);
        assertEquals(10, config.mode);
        assertTrue(config.lookup(0, 0.5f) < 0.6f);
    }
}
