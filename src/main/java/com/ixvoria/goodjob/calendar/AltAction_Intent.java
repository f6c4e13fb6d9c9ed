/*
 * Launches an activity from an intent action string plus string extras, both as read by
 * AltAction.readAltActions.
 */
package com.ixvoria.goodjob.calendar;

import android.content.Intent;

import com.ixvoria.zime.ZimeActivity;

import java.util.Enumeration;
import java.util.Hashtable;

public class AltAction_Intent extends AltAction {
    private final String mIntent;
    private final Hashtable<String, String> mExtras;

    AltAction_Intent(String intent, Hashtable<String, String> extras) {
        super();

        mIntent = intent;
        mExtras = extras;
    }

    final String getIntent() {
        return mIntent;
    }

    final Hashtable<String, String> getExtras() {
        return mExtras;
    }

    @Override
    public boolean perform(ZimeActivity main) {

        boolean result = false;

        // mIntent is used as the intent action; no data URI or component is set.
        final Intent intent = new Intent(mIntent);

        // Every extra is added as a String extra, in the Hashtable's enumeration order.
        for (final Enumeration<String> keys = mExtras.keys(); keys.hasMoreElements();) {
            final String key = keys.nextElement();
            final String value = mExtras.get(key);
            intent.putExtra(key, value);
        }

        // Any launch failure, such as no activity handling the action, is swallowed and reported
        // as false.
        try {
            main.startActivity(intent);
            result = true;
        } catch (final Exception ex) {

        }
        return result;
    }
}
