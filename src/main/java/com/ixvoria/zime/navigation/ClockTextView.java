package com.ixvoria.zime.navigation;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view showing the current time; BroadcastHandler (action 0) updates it on time ticks.
 */
public class ClockTextView extends TextView {
    public static int defaultFlags;

    public ClockTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateTime();
    }

    public final void updateTime() {
        setText(DateFormat.getTimeFormat(getContext()).format(new java.util.Date()));
    }
}
