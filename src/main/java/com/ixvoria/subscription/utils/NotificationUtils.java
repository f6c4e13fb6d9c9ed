/*
 * Helpers that fetch the system NotificationManager and build the PendingIntent that notification
 * taps use to open AccountsActivity.
 */
package com.ixvoria.subscription.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixvoria.lib.tasksprovider.ui.AccountsActivity;

public class NotificationUtils {
    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static PendingIntent getMainEntryPointPendingIntent(Context context) {
        Intent notificationIntent = new Intent(context, AccountsActivity.class);
        // NEW_TASK lets the activity start from a non-activity context. CLEAR_TOP clears anything
        // stacked above an existing AccountsActivity instead of adding a second copy.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .addFlags(Intent.FLAG_FROM_BACKGROUND)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and the same flags mean repeated calls match the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

}
