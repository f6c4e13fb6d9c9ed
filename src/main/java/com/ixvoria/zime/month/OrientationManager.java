/*
 * Turns raw sensor angles from OrientationEventListener into a pair made of a Configuration
 * orientation and an ActivityInfo screen orientation, and hands that pair to a single registered
 * listener. The constructor works out the device's natural orientation once, and that value picks
 * which angle table onOrientationChanged uses. A reading is reported only when it falls inside a
 * window around a right angle and differs from the last reported pair. Readings that arrive before
 * setListener is called are dropped and leave the stored pair unchanged.
 */
package com.ixvoria.zime.month;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationManager extends OrientationEventListener {
    public interface OrientationChangeListener {
        public void onOrientationChanged(int orientation, int screenOrientation);
    }

    /**
     * Half-width in degrees of the open window around each right angle, so 70 to 110 around 90.
     * Angles in the gaps, such as 45, match no window and keep the last reported state, which
     * stops the output from flickering near a diagonal.
     */
    private static final int ANGLE_HYSTERESIS = 20;
    private OrientationChangeListener mListener;
    /**
     * Last reported pair; a reading that maps to the same pair is not reported again.
     */
    private int mPreviousOrientation;
    private int mPreviousScreenOrientation;
    private final int mNaturalOrientation;

    public OrientationManager(Context context) {
        super(context);
        mNaturalOrientation = getDeviceDefaultOrientation(context);
    }

    @Override
    public void enable() {
        super.enable();
    }

    public void setListener(OrientationChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onOrientationChanged(int deviceOrientation) {
        if (mListener == null) {
            return;
        }

        int screenOrientation;
        int orientation = 0;
        // A negative angle is the unknown reading. The pair is reset so the next valid reading is
        // always reported, and the listener receives 0 with -1, the value of
        // ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED.
        if (deviceOrientation < 0) {
            // Device orientation unknown
            mPreviousScreenOrientation = -1;
            mPreviousOrientation = 0;

            // Let's update the screen orientation with the default orientation
            mListener.onOrientationChanged(0, -1);
            return;
        }

        // Angles are measured from the device's natural top, so on a natural-portrait device 10
        // gives portrait and 85 gives reverse landscape. This table has no window around 180.
        if (mNaturalOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (deviceOrientation > (360 - ANGLE_HYSTERESIS) || deviceOrientation < ANGLE_HYSTERESIS) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if ((deviceOrientation > (90 - ANGLE_HYSTERESIS)) && (deviceOrientation < (90 + ANGLE_HYSTERESIS))) {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else if ((deviceOrientation > (270 - ANGLE_HYSTERESIS)) && (deviceOrientation < (270 + ANGLE_HYSTERESIS))) {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
        } else {
            // On a natural-landscape device the table is turned by a quarter: 95 lies in (70, 110)
            // and gives portrait, while 185 gives reverse landscape.
            if (deviceOrientation > (360 - ANGLE_HYSTERESIS) || deviceOrientation < ANGLE_HYSTERESIS) {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if ((deviceOrientation > (90 - ANGLE_HYSTERESIS)) && (deviceOrientation < (90 + ANGLE_HYSTERESIS))) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if ((deviceOrientation > (180 - ANGLE_HYSTERESIS)) && (deviceOrientation < (180 + ANGLE_HYSTERESIS))) {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else if ((deviceOrientation > (270 - ANGLE_HYSTERESIS)) && (deviceOrientation < (270 + ANGLE_HYSTERESIS))) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            } else {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
        }

        // Both values stay unset together when no window matched, so gap angles report nothing.
        if ((orientation != 0) && (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)) {
            if ((mPreviousScreenOrientation != screenOrientation) || (mPreviousOrientation != orientation)) {
                mPreviousScreenOrientation = screenOrientation;
                mPreviousOrientation = orientation;
                mListener.onOrientationChanged(orientation, screenOrientation);
            }
        }
    }

    /**
     * A display that is landscape at rotation 0 or 180, or portrait at 90 or 270, has a landscape
     * natural orientation; every other combination counts as portrait.
     */
    private int getDeviceDefaultOrientation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = context.getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                        config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            Log.i("zenday","NATURAL ORIENTATION LANDSCAPE");
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            Log.i("zenday","NATURAL ORIENTATION PORTRAIT");
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }
}
