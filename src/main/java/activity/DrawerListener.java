package activity;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixvoria.ZenDayActivity;

/**
 * Drawer events of the main screen: the keyboard is hidden when the drawer opens.
 */
public final class DrawerListener extends DrawerLayout.SimpleDrawerListener {
    public final ZenDayActivity activity;

    public DrawerListener(ZenDayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        activity.hideKeyboard();
    }
}
