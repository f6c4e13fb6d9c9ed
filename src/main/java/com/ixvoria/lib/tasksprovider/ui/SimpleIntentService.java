/*
 * Minimal IntentService whose background handler only prints a fixed line to standard output for
 * each intent received.
 */
package com.ixvoria.lib.tasksprovider.ui;

import android.app.IntentService;
import android.content.Intent;

public class SimpleIntentService extends IntentService
{

    public SimpleIntentService(String name)
    {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        System.out.println("HandleIntent");
    }

}
