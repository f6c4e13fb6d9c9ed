/*
 * Starts SurveyService whenever a broadcast reaches this receiver, without looking at the intent's
 * contents.
 */
package com.ixvoria.survey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SurveyBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Start service.
        Intent intentService = new Intent(context, SurveyService.class);
        context.startService(intentService);
    }
}
