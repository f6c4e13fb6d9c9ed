/*
 * Click handler whose action code, fixed at construction, picks the response. Code 0 toggles the
 * navigation drawer, 1 closes it and recenters the day view, and any other code closes it and
 * opens a date picker. The ActivityHolder supplies the activity and its drawer.
 */
package app.navigation;

import app.calendar.month.DateSetListener;
import app.calendar.view.CalendarController;
import app.calendar.view.DayViewFragment;
import app.main.ActivityHolder;
import ui.OnboardingCallback;

import android.app.DatePickerDialog;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.zime.navigation.ZActionBar;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class ActionBarClickListener implements View.OnClickListener {
    public final int action;
    public final ActivityHolder target;

    public ActionBarClickListener(ZActionBar zActionBar, ActivityHolder faceAnimation, int action) {
        this.action = action;
        this.target = faceAnimation;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int currentAction = this.action;
        ActivityHolder faceAnimation = this.target;
        switch (currentAction) {
            case 0:
                ActivityHolder activityHolder = faceAnimation;
                DrawerLayout drawer = activityHolder.activity.drawerLayout;
                // 8388611 is Gravity.START; a drawer that is already open is closed rather than
                // opened again.
                if (drawer.isDrawerOpen(8388611)) {
                    drawer.closeDrawers();
                    return;
                }
                // Opening needs a drawer with this gravity in the layout; openDrawer throws
                // IllegalArgumentException ("No drawer view found with gravity ...") otherwise.
                drawer.openDrawer(8388611);
                return;
            case 1:
                ZenDayActivity zenDayActivity = faceAnimation.activity;
                zenDayActivity.drawerLayout.closeDrawers();
                // The current calendar fragment is cast to DayViewFragment, so another fragment
                // type throws here. A missing fragment or controller skips the recenter.
                DayViewFragment dayViewFragment = (DayViewFragment) zenDayActivity.findCalendarFragment();
                if (dayViewFragment != null) {
                    CalendarController controller = dayViewFragment.renderController;
                    if (controller != null) {
                        controller.recenter(false);
                    }
                }
                return;
            default:
                ActivityHolder pickerHolder = faceAnimation;
                pickerHolder.activity.drawerLayout.closeDrawers();
                ZenDayActivity pickerActivity = pickerHolder.activity;
                OnboardingCallback onboardingCallback = new OnboardingCallback(5, pickerHolder);
                // The picker starts on today's date in the default time zone. The chosen date goes
                // to a DateSetListener wrapping an OnboardingCallback bound to this holder.
                Calendar calendar = new GregorianCalendar();
                new DatePickerDialog(pickerActivity, new DateSetListener(1, onboardingCallback), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                return;
        }
    }
}
