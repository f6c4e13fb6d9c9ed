package com.ixvoria.zime.intro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixvoria.zime.R;

/**
 * The Class K2000View.
 */
public class K2000View extends View {

    
    /** The Constant SELECTED_COLOR. */
    private final int SELECTED_COLOR = 0xffe41864;
    
    /** The Constant IDLE_COLOR. */
    private final int IDLE_COLOR = 0xff888888;
    
    private Paint mPaint;
    private Rect mRect;
    /** The m current slot. */
    private int mCurSlot, mMaxSlot;

    /**
     * Instantiates a new k2000 view.
     *
     * @param context the context
     */
    public K2000View(Context context) {
        super(context);
        mPaint = new Paint();
        mRect = new Rect();
        mCurSlot = 0;
        mMaxSlot = 5;
    }

    /**
     * Instantiates a new k2000 view.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public K2000View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mRect = new Rect();
        mCurSlot = 0;
        mMaxSlot = 5;
        initWithXMLAttributes(attrs);
    }
    
    /**
     * Instantiates a new k2000 view.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public K2000View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        mRect = new Rect();
        mCurSlot = 0;
        mMaxSlot = 5;
        initWithXMLAttributes(attrs);
    }
    
    /**
     * Inits the with xml attributes.
     *
     * @param attrs the attrs
     */
    private void initWithXMLAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.K2000View);
        int currentSlot = array.getInt(1, mCurSlot);
        int maxSlot = array.getInt(0, mMaxSlot);
        array.recycle();
        
        mCurSlot = currentSlot;
        mMaxSlot = maxSlot;
    }

    /* (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Max 80% of the screen (with 1/5 holes)
        final int availableWidth = getWidth() * 80 / 100;
        final int itemWidth = availableWidth / mMaxSlot;
        final int dayWidth = mMaxSlot > 1 ? (getWidth() - availableWidth) / (mMaxSlot-1) : 0;
        final int height = getHeight();

        for(int i = 0, x0 = 0; i < mMaxSlot; i++, x0 += (itemWidth+dayWidth)) {
            if(i == mCurSlot)
                mPaint.setColor(SELECTED_COLOR);
            else
                mPaint.setColor(IDLE_COLOR);

            mRect.set(x0, 0, x0+itemWidth, height);
            canvas.drawRect(mRect, mPaint);
        }
    }

}
