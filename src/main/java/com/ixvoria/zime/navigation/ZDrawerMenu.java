/*
 * Inflates the drawer's items in its constructor and, in setListener, gives each one a click
 * listener holding this menu, the ActivityHolder and an index. The four screen items use
 * DrawerMenuClickListener with indexes 0 to 3; sync and settings use DrawerSyncClickListener with
 * 0 and 1.
 */
package com.ixvoria.zime.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ixvoria.zime.R;

import app.main.ActivityHolder;
import app.navigation.DrawerMenuClickListener;
import app.navigation.DrawerSyncClickListener;

/**
 * The drawer menu: day view, schedule, overview and month view, then sync and settings.
 */
public class ZDrawerMenu extends LinearLayout {
    public static int defaultFlags;

    public ZDrawerMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating here rather than in a separate initialize step means setListener can be called
        // at any time after construction.
        LayoutInflater.from(context).inflate(R.layout.z_drawer_menu, this, true);
    }

    public final void setListener(ActivityHolder holder) {
        findViewById(R.id.drawer_day).setOnClickListener(new DrawerMenuClickListener(this, holder, 0));
        findViewById(R.id.drawer_schedule).setOnClickListener(new DrawerMenuClickListener(this, holder, 1));
        findViewById(R.id.drawer_overview).setOnClickListener(new DrawerMenuClickListener(this, holder, 2));
        findViewById(R.id.drawer_month).setOnClickListener(new DrawerMenuClickListener(this, holder, 3));
        findViewById(R.id.drawer_sync).setOnClickListener(new DrawerSyncClickListener(this, holder, 0));
        findViewById(R.id.drawer_settings).setOnClickListener(new DrawerSyncClickListener(this, holder, 1));
    }
}
