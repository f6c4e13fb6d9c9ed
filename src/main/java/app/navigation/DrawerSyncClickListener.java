/*
 * Click handler for two drawer entries chosen by action code, and both close the drawer first.
 * Code 0 shows a toast and requests a forced sync of every account for both the calendar provider
 * and the tasks provider. Any other code opens the settings screen.
 */
package app.navigation;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.Toast;

import app.main.ActivityHolder;
import app.tasks.Tasks;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.zenday.settings.SettingsActivity;
import com.ixvoria.zime.navigation.ZDrawerMenu;

public final class DrawerSyncClickListener implements View.OnClickListener {
    public final int action;
    public final ZDrawerMenu menu;
    public final ActivityHolder target;

    public DrawerSyncClickListener(ZDrawerMenu zDrawerMenu, ActivityHolder drawRequest, int action) {
        this.action = action;
        this.menu = zDrawerMenu;
        this.target = drawRequest;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int currentAction = this.action;
        ActivityHolder drawRequest = this.target;
        ZDrawerMenu zDrawerMenu = this.menu;
        switch (currentAction) {
            case 0:
                // getClass() throws NullPointerException when the menu is null, so a missing menu
                // fails before anything else runs.
                zDrawerMenu.getClass();
                ZenDayActivity zenDayActivity = drawRequest.activity;
                zenDayActivity.drawerLayout.closeDrawers();
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(zenDayActivity, 2131886482, 0).show();
                // Every account gets both requests, whatever its type, and all calendar requests
                // are made before any task request.
                for (Account account : AccountManager.get(zenDayActivity).getAccounts()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("force", true);
                    ContentResolver.requestSync(account, CalendarContract.Calendars.CONTENT_URI.getAuthority(), bundle);
                }
                for (Account taskAccount : AccountManager.get(zenDayActivity).getAccounts()) {
                    Bundle taskBundle = new Bundle();
                    taskBundle.putBoolean("force", true);
                    ContentResolver.requestSync(taskAccount, Tasks.contentUri.getAuthority(), taskBundle);
                }
                return;
            default:
                zDrawerMenu.getClass();
                ZenDayActivity settingsActivity = drawRequest.activity;
                settingsActivity.drawerLayout.closeDrawers();
                settingsActivity.startActivity(new Intent(settingsActivity, SettingsActivity.class));
                return;
        }
    }
}
