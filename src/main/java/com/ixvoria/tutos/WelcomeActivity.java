/*
 * Shows the welcome layout and routes taps on its continue button to a ClickDispatcher created
 * with 0 and this activity.
 */
package com.ixvoria.tutos;

import app.ui.click.ClickDispatcher;

import android.os.Bundle;

import app.ui.BaseActivity;

public class WelcomeActivity extends BaseActivity {
    public static final int START_INDEX;

    static {
        START_INDEX = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome_activity);

        findViewById(R.id.continue_button).setOnClickListener(
                new ClickDispatcher(0, this));
    }
}
