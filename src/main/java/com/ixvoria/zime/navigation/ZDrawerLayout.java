package com.ixvoria.zime.navigation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The main screen's drawer layout: the content and, at the start edge, the drawer menu.
 */
public class ZDrawerLayout extends DrawerLayout {
    public ZDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
