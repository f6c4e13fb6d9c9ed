/*
 * Scroll listener that, on each scroll of an AbsListView, calls BackgroundFace.updateIndicators
 * with that list and the two views given at construction; scroll state changes are ignored.
 */
package app.ui;

import android.view.View;
import android.widget.AbsListView;

public final class ViewSyncScrollListener implements AbsListView.OnScrollListener {
    public final View first;
    public final View second;

    public ViewSyncScrollListener(View view, View list) {
        first = view;
        second = list;
    }

    @Override
    public final void onScrollStateChanged(AbsListView s, int scrollState) {
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        BackgroundFace.updateIndicators(view, first, second);
    }
}
