/*
 * Builds a menu popup on first use, configures it and shows it, optionally at a touch point.
 * createPopup picks the cascading or standard popup from the device's smallest real screen
 * dimension, copies the helper's current settings into it and caches it. showAtPoint always goes
 * through createPopup, so calling it again reuses the same popup until dismiss clears the cache.
 * Settings changed on the helper after the popup exists reach it only after dismiss, when the next
 * createPopup builds a fresh one.
 */
package app.popup;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class MenuPopupHelper {

    public final Context context;
    public final MenuBuilder menu;
    public final boolean overflowOnly;
    public final int popupStyleAttr;

    public MenuPresenterCallback presenterCallback;
    public MenuPopup popup;
    public int gravity = Gravity.START;
    public View anchorView;
    /**
     * One listener instance, bound to this helper, is handed to every popup that createPopup
     * builds.
     */
    public final DismissListener dismissListener = new DismissListener(this);
    /**
     * Optional caller listener that dismiss notifies after it clears the cached popup.
     */
    public PopupWindow.OnDismissListener userDismissListener;
    public boolean forceShowIcon;

    public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView, boolean overflowOnly, int popupStyleAttr, int popupStyleRes) {
        super();
        this.context = context;
        this.menu = menu;
        this.anchorView = anchorView;
        this.overflowOnly = overflowOnly;
        this.popupStyleAttr = popupStyleAttr;
    }

    /**
     * Lazily creates the popup, and later calls return the cached instance unchanged.
     */
    public final MenuPopup createPopup() {
        if (popup == null) {
            Context context = this.context;
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            // Compares the shorter side of the full display size, in pixels, with a dimension
            // resource; at or above that threshold the cascading popup is used.
            boolean useCascadingMenu = Math.min(point.x, point.y) >= context.getResources().getDimensionPixelSize(2131165206);
            MenuPopup popup;

            if (useCascadingMenu) {
                // The cascading constructor takes no menu, so the setMenu call below is the only
                // way the menu gets to it.
                popup = new CascadingMenuPopup(this.context, this.anchorView, this.popupStyleAttr, this.overflowOnly);
            } else {
                popup = new StandardMenuPopup(this.context, this.menu, this.anchorView, this.popupStyleAttr, this.overflowOnly);
            }

            // These setters copy the helper's current fields into the new popup; changes made to
            // those fields later are not pushed to an already cached popup.
            popup.setMenu(this.menu);
            popup.setOnDismissListener(this.dismissListener);
            popup.setAnchorView(this.anchorView);
            popup.setCallback(this.presenterCallback);
            popup.setForceShowIcon(this.forceShowIcon);
            popup.setGravity(this.gravity);

            this.popup = popup;
        }

        return this.popup;
    }

    /**
     * Returns false before the first createPopup call and after dismiss, because both leave popup
     * null.
     */
    public final boolean isShowing() {
        return this.popup != null && this.popup.isShowing();
    }

    /**
     * Dropping the cached popup makes the next show build a new one from the current fields.
     */
    public void dismiss() {
        this.popup = null;
        if (this.userDismissListener != null) {
            this.userDismissListener.onDismiss();
        }
    }

    /**
     * Always sets the title flag, but sets offsets and the epicenter only when hasContactPoint is
     * true; without a contact point the popup keeps whatever offsets it already had.
     */
    public final void showAtPoint(int horizontalOffset, int verticalOffset, boolean hasContactPoint, boolean showTitle) {
        MenuPopup popup = this.createPopup();
        popup.setShowTitle(showTitle);
        if (hasContactPoint) {
            // When the gravity resolves to the right edge for the anchor's layout direction, the
            // offset is moved left by the anchor width. For example, x 500 with an anchor 200 wide
            // becomes 300.
            if ((Gravity.getAbsoluteGravity(this.gravity, this.anchorView.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                horizontalOffset -= this.anchorView.getWidth();
            }

            popup.setHorizontalOffset(horizontalOffset);
            popup.setVerticalOffset(verticalOffset);

            float eventCenter = 48.0F;
            DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
            // Half the side of a 48dp square, in pixels. At density 2.0 this is 48 * 2 / 2 = 48,
            // so the epicenter is a 96-pixel square centred on the adjusted offsets.
            int diameter = (int) (eventCenter * displayMetrics.density / (float) 2.0);
            popup.epicenterBounds = new Rect(horizontalOffset - diameter, verticalOffset - diameter, horizontalOffset + diameter, verticalOffset + diameter);
        }

        popup.show();
    }
}
