/*
 * An ImageView that cycles through four drawables, moving to the next one once more than a set
 * delay in milliseconds has passed. Each onDraw call checks the clock, may swap the image, and
 * then invalidates the view, so drawing repeats without end.
 */
package com.ixvoria.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvoria.zime.R;

public class Animage extends ImageView {

    private Drawable[] mSrc;
    private int mDelay = 100;
    private int mIndex = 0;
    private long mLastUpdate;

    public Animage(Context context) {
        super(context);
        mSrc = new Drawable[4];
    }

    public Animage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithXMLAttributes(attrs);
    }

    public Animage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithXMLAttributes(attrs);
    }

    /**
     * The styled attributes are read by index: position 0 is the delay, defaulting to 100, and
     * positions 1 to 4 are the four frames.
     */
    private void initWithXMLAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
            R.styleable.Animage);
        mDelay = a.getInt(0, 100);

        mSrc = new Drawable[4];
        mSrc[0] = a.getDrawable(1);
        mSrc[1] = a.getDrawable(2);
        mSrc[2] = a.getDrawable(3);
        mSrc[3] = a.getDrawable(4);
        
        a.recycle();
    }

    /**
     * With a delay of 100 and the last switch at 1000, a draw at 1050 keeps the frame and a draw
     * at 1101 moves to the next one, wrapping from index 3 back to 0.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A zero timestamp marks the first draw, which only shows the current frame and starts the
        // clock.
        if( mLastUpdate == 0 ) {
            mLastUpdate = SystemClock.uptimeMillis();
            setImageDrawable( mSrc[mIndex] );
        } else {
            long now = SystemClock.uptimeMillis();
            if( now > mLastUpdate + mDelay ) {
                mLastUpdate = now;
                ++mIndex;
                if( mIndex >= mSrc.length ){
                    mIndex = 0;
                }
                setImageDrawable( mSrc[mIndex] );
            }
        }
        invalidate();
    }
}
