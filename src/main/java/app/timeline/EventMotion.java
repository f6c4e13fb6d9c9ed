/*
 * Recomputes two pooled time cursors and a visibility alpha from a calendar controller on each
 * update call. startTime copies the controller's current date, and the layout solver fills
 * endTime, which is then re-anchored. computeAlpha turns the day gap between the two cursors into
 * 0 or 1. Both cursors come from ObjectPool at construction and go back to it in finalize.
 */
package app.timeline;

import app.calendar.view.CalendarController;
import app.calendar.view.SceneRenderer;
import app.geometry.ViewConfig;
import app.layout.ShadowSolver;
import app.pool.ObjectPool;
import app.pool.ThreadUtil;
import calendar.TimeCursor;
import app.util.AppUtils;

public final class EventMotion {
    public float alpha = 0.0f;

    public float currentOffset = 0.0f;
    public float targetOffset = 0.0f;

    // RANGE BOUNDS
    public final TimeCursor startTime = ObjectPool.obtain(TimeCursor.class);
    public final TimeCursor endTime = ObjectPool.obtain(TimeCursor.class);

    // FLAGS
    public boolean active = true;
    public boolean paused = false;

    public final void update(CalendarController controller) {
        ViewConfig config = controller.config;
        ShadowSolver layout = controller.shadowSolver;
        // Without a config or a solver nothing changes, alpha included.
        if (config == null || layout == null) return;

        targetOffset = config.zoomLevel;
        // Both offsets snap straight to the zoom level, so no easing remains between them.
        currentOffset = targetOffset;

        TimeCursor myStart = startTime;
        myStart.copyFrom(controller.currentDate);
        long startDateMs = myStart.getTimeInMillis();

        int height = AppUtils.designHeight;
        SceneRenderer renderer = controller.sceneRenderer();
        ThreadUtil.checkThread();
        boolean foundEvent = layout.interpolateShadowTime(renderer, controller.entries, height, this.endTime, null);
        if (foundEvent) {
            // Only the span from the start is kept. For example, a span of 90500 ms becomes -90
            // seconds below, because integer division drops the sub-second part.
            long duration = endTime.getTimeInMillis() - startDateMs;

            endTime.setToNow();
            endTime.setTimeOfDay(0, 0);

            endTime.addSeconds(-duration / 1000);
        } else {
            // otherwise the end equals the start
            endTime.copyFrom(myStart);
        }

        computeAlpha(config);
    }

    public final void computeAlpha(ViewConfig config) {
        if (paused) {
            alpha = 1.0f;
        } else {
            // fully visible once the day span exceeds twice the config mode
            alpha = 0.0f;
            if (config != null) {
                // Whole days, truncated toward zero. A 5.5-day gap counts as 5, which exceeds 4
                // with mode 2 and gives alpha 1, but does not exceed 6 with mode 3.
                long days = (endTime.getTimeInMillis() - startTime.getTimeInMillis()) / TimeCursor.msPerDay;
                long mode = config.mode;
                if ((days < 0 ? -days : days) > (mode * 2)) alpha = 1.0f;
            }
        }
    }

    @Override
    public final void finalize() throws Throwable {
        ObjectPool.recycle(startTime);
        ObjectPool.recycle(endTime);
        super.finalize();
    }
}
