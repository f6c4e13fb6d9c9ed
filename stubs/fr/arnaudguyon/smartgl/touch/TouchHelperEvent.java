// Stand-in for the SmartGL library: one touch event as SmartGLView hands it to its controller (kind, up to two
// finger positions in view pixels, time in ms, number of taps in a row).
package fr.arnaudguyon.smartgl.touch;

public class TouchHelperEvent {

    /** The code switches on the ordinal of these kinds too: the order is part of the API. */
    public enum TouchEventType {
        SINGLETOUCH, SINGLEMOVE, SINGLEUNTOUCH, MULTITOUCH, MULTIMOVE, MULTIUNTOUCH, TAPPING, LONGPRESS
    }

    private final TouchEventType mType;
    private final float[] mX;
    private final float[] mY;
    private final long mTime;
    private final int mNbTaps;

    public TouchHelperEvent(TouchEventType type, long time, float[] x, float[] y, int nbTaps) {
        mType = type;
        mTime = time;
        mX = x;
        mY = y;
        mNbTaps = nbTaps;
    }

    public TouchEventType getType() { return mType; }
    public float getX(int finger) { return mX[finger]; }
    public float getY(int finger) { return mY[finger]; }
    public long getTime() { return mTime; }
    public int getNbTaps() { return mNbTaps; }
}
