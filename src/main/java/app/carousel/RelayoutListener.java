/*
 * Requests a deferred carousel update whenever a view changes size during layout.
 */
package app.carousel;

import android.view.View;

import app.jobs.RunnableDispatcher;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class RelayoutListener implements View.OnLayoutChangeListener
{
    public final CarouselLayoutManager layoutManager;

    public RelayoutListener(final CarouselLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public final void onLayoutChange(final View view, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        // Width is right minus left and height is bottom minus top. A move that keeps the same
        // size returns early, so nothing is posted.
        if (n3 - n == n7 - n5 && n4 - n2 == n8 - n6) {
            return;
        }
        // post queues the dispatcher on the view's UI thread, so it runs after the current layout
        // pass rather than inside it.
        view.post(new RunnableDispatcher(16, this.layoutManager));
    }
}
