/*
 * Base class for menu popups: it handles clicks on list rows and measures how wide the menu list
 * must be, and leaves anchoring, offsets and showing to subclasses through abstract setters. A
 * click flows from the list view to the MenuAdapter behind it and then to that adapter's menu
 * builder, so every subclass must back its list with a MenuAdapter, either directly or inside a
 * HeaderViewListAdapter. The menu reaches the popup only through setMenu, because initForMenu does
 * nothing and both submenu callbacks report the event as not handled.
 */
package app.popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

public abstract class MenuPopup implements ShowablePopup, MenuPresenter, AdapterView.OnItemClickListener {

    /**
     * Centre area for the popup's show animation; MenuPopupHelper.showAtPoint sets it to a square
     * around the touch point, and it stays null when no contact point is given.
     */
    public Rect epicenterBounds;

    /**
     * Inflates each row unconstrained and returns the widest measured width, capped at maxWidth;
     * an empty adapter gives 0.
     */
    public static int measureContentWidth(ListAdapter listAdapter, Context context, int maxWidth) {
        int itemType = 0;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = listAdapter.getCount();
        FrameLayout frameLayout = null;
        View view = null;
        int maxChildWidth = 0;

        for (int i = 0; i < count; i++) {
            int positionType = listAdapter.getItemViewType(i);
            // A recycled view may only be handed back for rows of the same view type, so a type
            // change drops it and getView inflates a fresh one; itemType starts at 0, so the first
            // row of type 0 also starts with null.
            if (positionType != itemType) {
                itemType = positionType;
                view = null;
            }

            // One throwaway FrameLayout serves as the parent for every row, so getView can resolve
            // layout params without the rows being attached anywhere.
            if (frameLayout == null) {
                frameLayout = new FrameLayout(context);
            }
            view = listAdapter.getView(i, view, frameLayout);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            int itemWidth = view.getMeasuredWidth();
            // Stops early once any row reaches the cap. For example, with maxWidth 300 and row
            // widths 120, 310 and 200, the loop returns 300 at the second row.
            if (itemWidth >= maxWidth) {
                return maxWidth;
            }
            if (itemWidth > maxChildWidth) {
                maxChildWidth = itemWidth;
            }
        }
        return maxChildWidth;
    }

    // MenuPresenter

    @Override
    public final void initForMenu(Context context, MenuBuilder menu) {
        // Don't need to do this; we use setMenu() to set up our menu.
    }

    /**
     * Both submenu callbacks are final and return false, so a subclass cannot claim to handle
     * submenu opening or closing through this path.
     */
    @Override
    public final boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        return false;
    }

    @Override
    public final boolean onSubMenuClosed(SubMenuBuilder subMenu) {
        return false;
    }


    @Override
    public final void onItemClick(AdapterView parent, View view, int itemIndex, long id) {
        // The adapter set on the list may be the raw MenuAdapter or a HeaderViewListAdapter that
        // wraps it when header rows were added.
        ListAdapter inner = (ListAdapter) parent.getAdapter();
        MenuAdapter adapter;
        if (inner instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerView = (HeaderViewListAdapter) inner;
            // The cast needs the unwrapped MenuAdapter, because only that type exposes
            // menuBuilder.
            adapter = (MenuAdapter) headerView.getWrappedAdapter();
        } else {
            adapter = (MenuAdapter) inner;
        }
        // The item is read from the outer adapter, because itemIndex counts header rows and
        // HeaderViewListAdapter.getItem subtracts them.
        MenuItem item = (MenuItem) inner.getItem(itemIndex);
        // Passes 4 as the last argument when this popup is a CascadingMenuPopup and 0 otherwise,
        // with this popup as the presenter.
        adapter.menuBuilder.performItemAction(item, this, (this instanceof CascadingMenuPopup) ? 4 : 0);
    }

    public abstract void setMenu(MenuBuilder menu);
    public abstract void setAnchorView(View anchorView);
    public abstract void setForceShowIcon(boolean forceShow);
    public abstract void setGravity(int gravity);
    public abstract void setHorizontalOffset(int horizontalOffset);
    public abstract void setOnDismissListener(PopupWindow.OnDismissListener listener);
    public abstract void setShowTitle(boolean showTitle);
    public abstract void setVerticalOffset(int verticalOffset);
}
