/*
 * Click handler for drawer menu entries; every action first closes the drawer. Codes 0, 1 and 2
 * show a new day, schedule or debriefing fragment. Any other code replaces the activity with the
 * month view, centered on the day range visible in the day view.
 */
package app.navigation;

import com.ixvoria.goodjob.debriefing.DebriefingFragment;
import app.calendar.view.CalendarController;
import app.calendar.view.DayViewFragment;
import app.main.ActivityHolder;
import app.schedule.ScheduleFragment;

import calendar.DayColumnRenderer;

import android.content.Intent;
import android.view.View;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.zime.month.MonthViewActivity;
import com.ixvoria.zime.navigation.ZDrawerMenu;

import java.util.Vector;

public final class DrawerMenuClickListener implements View.OnClickListener {
    public final int action;
    public final ActivityHolder target;

    public DrawerMenuClickListener(ZDrawerMenu zDrawerMenu, ActivityHolder drawRequest, int action) {
        this.action = action;
        this.target = drawRequest;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Stays 0 when there is no day view, controller or visible entry.
        int centerDay = 0;
        int currentAction = this.action;
        ActivityHolder drawRequest = this.target;
        switch (currentAction) {
            case 0:
                ZenDayActivity zenDayActivity = drawRequest.activity;
                zenDayActivity.drawerLayout.closeDrawers();
                zenDayActivity.showFragment(new DayViewFragment(), false, false);
                return;
            case 1:
                ZenDayActivity scheduleActivity = drawRequest.activity;
                scheduleActivity.drawerLayout.closeDrawers();
                scheduleActivity.showFragment(new ScheduleFragment(), false, false);
                return;
            case 2:
                ZenDayActivity overviewActivity = drawRequest.activity;
                overviewActivity.drawerLayout.closeDrawers();
                overviewActivity.showFragment(new DebriefingFragment(), false, false);
                return;
            default:
                ZenDayActivity monthActivity = drawRequest.activity;
                monthActivity.drawerLayout.closeDrawers();
                // 0 is SCREEN_ORIENTATION_LANDSCAPE.
                monthActivity.setRequestedOrientation(0);
                DayViewFragment dayViewFragment = (DayViewFragment) monthActivity.findCalendarFragment();
                if (dayViewFragment != null) {
                    CalendarController controller = dayViewFragment.renderController;
                    if (controller != null) {
                        Vector entries = controller.entries;
                        if (entries != null && entries.size() > 0) {
                            // Midpoint of the first and last column day ids, rounded down for
                            // positive ids: 100 and 106 give 103, while 100 and 105 give 102.
                            centerDay = (((DayColumnRenderer) entries.firstElement()).date.dayId + ((DayColumnRenderer) entries.lastElement()).date.dayId) / 2;
                        }
                    }
                }
                // finish only schedules the activity to close, so it can still start the month
                // view on the next lines.
                monthActivity.finish();
                Intent intent = new Intent(monthActivity, MonthViewActivity.class);
                // With NEW_TASK and CLEAR_TOP, a month view already in the task has the activities
                // above it cleared instead of a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("CenterOnDay", centerDay);
                intent.putExtra("FromMenu", true);
                monthActivity.startActivity(intent);
                return;
        }
    }
}
