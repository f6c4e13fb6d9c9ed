// Stand-in for the betterpickers radial time picker's layout: only the type the time listener receives.
package com.doomonafireball.betterpickers.radialtimepicker;

import android.content.Context;
import android.widget.FrameLayout;

public class RadialPickerLayout extends FrameLayout {

    public RadialPickerLayout(Context context) {
        super(context);
    }
}
