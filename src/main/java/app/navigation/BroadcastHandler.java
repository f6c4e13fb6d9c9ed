/*
 * Broadcast receiver whose action code picks both the target type and the response. Code 0 updates
 * and redraws a ClockTextView, 1 calls onChange on a BackgroundTask, and any other code handles a
 * package removal for TasksProvider. The target must match the action or the cast fails.
 */
package app.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;
import app.ui.BackgroundTask;

import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.zime.navigation.ClockTextView;

public final class BroadcastHandler extends BroadcastReceiver {
    public final int action;
    public final Object target;

    public BroadcastHandler(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        int currentAction = this.action;
        Object receiver = this.target;
        switch (currentAction) {
            case 0:
                ClockTextView clockTextView = (ClockTextView) receiver;
                clockTextView.updateTime();
                clockTextView.invalidate();
                return;
            case 1:
                ((BackgroundTask) receiver).onChange();
                return;
            default:
                // EXTRA_REPLACING is true when the removal is part of an update, so sync packages
                // are refreshed only when a package is actually removed.
                boolean booleanExtra = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
                StringBuilder message = new StringBuilder("Package removed replacing: ");
                message.append(booleanExtra);
                Logger.log(2, TasksProvider.logTag, message.toString());
                if (!booleanExtra) {
                    ((TasksProvider) receiver).refreshSyncPackages();
                    return;
                }
                return;
        }
    }
}
