/*
 * Builds the action bar from R.layout.z_action_bar and wires its three buttons to
 * ActionBarClickListener instances that share one ActivityHolder and differ only by an index.
 * initialize must run before setListener or setCalendarButtonVisible, since both use the button
 * fields it fills.
 */
package com.ixvoria.zime.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvoria.zime.R;

import app.main.ActivityHolder;
import app.navigation.ActionBarClickListener;

/**
 * The main screen's action bar: drawer toggle (action 0), back to today (1) and the date picker
 * (2), which shows only over the day view.
 */
public class ZActionBar extends LinearLayout {
    public static int defaultFlags;

    public View menuButton;
    public View todayButton;
    public View calendarButton;

    public ZActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void initialize() {
        // Attaching to this view (true) puts the inflated children inside the bar, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.z_action_bar, this, true);
        menuButton = findViewById(R.id.action_bar_menu);
        todayButton = findViewById(R.id.action_bar_today);
        calendarButton = findViewById(R.id.action_bar_calendar);
    }

    public final void setListener(ActivityHolder holder) {
        menuButton.setOnClickListener(new ActionBarClickListener(this, holder, 0));
        todayButton.setOnClickListener(new ActionBarClickListener(this, holder, 1));
        calendarButton.setOnClickListener(new ActionBarClickListener(this, holder, 2));
    }

    public final void setCalendarButtonVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden button also frees its space in the row.
        calendarButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
