/*
 * Draws a vertical timeline slider: coloured task rows on the right, labels along a curved clock
 * edge on the left, a shaded band below a draggable red line, and a mask bitmap over everything.
 * Subclasses supply the rows, the labels and an init hook. They are called back through
 * onSelectionChanged whenever a drag moves the line into another row. A worker thread started on
 * attach times the pause of a hint arrow and posts the switch to the animated state to the UI
 * thread. The volatile arrow fields are shared between that worker, touch handling and drawing.
 */
package com.ixvoria.zime.intro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvoria.display.Texture;
import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.goodjob.display.textures.TextureLoader;
import com.ixvoria.zime.R;

import java.util.Vector;

/**
 * Displays a "time line slider" with a list of elements.
 */

abstract class IntroTimelineView extends View {

    /**
     * Pause in uptime milliseconds before the hint arrow first animates; once mFirstPauseDone is
     * set, the shorter second duration applies to every later pause.
     */
    private static final long     ARROW_WAIT_DURATION_FIRST  = 5000;
    private static final long     ARROW_WAIT_DURATION_SECOND = 2000;

    /**
     * OFF stops the hint arrow until the next touch release, WAIT lets the worker thread time a
     * pause, and ANIMATE makes onDraw draw and move the arrow.
     */
    private enum                  ArrowState                 {
                                                               OFF, WAIT, ANIMATE
                                                             }

    /**
     * Defaults only: onDraw recomputes the circle radius and touch margin from the view width, and
     * the bottom border from the height, on every frame.
     */
    private int                   mCircleSize                = 10;
    private int                   mBottomBorder              = 10;
    private int                   mTouchSize                 = 24;
    /**
     * Y of the red selection line in view pixels; -1 means not yet placed, and the first onDraw
     * puts it in the middle of the bottom row.
     */
    private int                   mUserY                     = -1;

    /**
     * Offset between the finger and the line at ACTION_DOWN, kept so a drag moves the line by the
     * finger's travel instead of snapping it under the finger.
     */
    private int                   mDeltaY                    = 0;
    private boolean               mTouch                     = false;
    private Bitmap                mBitmap;
    private Rect                  mSrcRect;
    private Rect                  mDstRect;
    private Rect                  mTmpRect;
    private Paint                 mBmpPaint;
    private Paint                 mTmpPaint;
    /**
     * Stays -1 until the first drag changes it; row 0 is the bottom row.
     */
    private int                   mCurrentSelection          = -1;
    private Bitmap                mArrowBmp;
    private Rect                  mArrowSrcRect;

    /**
     * Y of the bottom edge of the animated hint arrow; it climbs from mUserY and is put back
     * there.
     */
    private float                 mArrowY;
    private volatile ArrowState   mArrowState                = ArrowState.WAIT;
    private Bitmap                mArrowLate, mArrowUrgent, mArrowOnTime;

    /**
     * mExit stops the worker; mArrowThread names the one worker allowed to keep looping;
     * mArrowPauseDate is 0 until the worker stamps the start of a pause.
     */
    private volatile boolean      mExit;
    private volatile Thread       mArrowThread;
    private View                  mViewToActivate            = null;
    /**
     * Selection index from which mViewToActivate is made visible.
     */
    private int                   mLimitToActivate           = 1;
    private volatile long         mArrowPauseDate;
    private volatile boolean      mFirstPauseDone;

    IntroTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // doAllocate runs inside this superclass constructor, so a subclass's onInit executes
        // before that subclass's own field initializers and constructor body.
        doAllocate();
    }

    IntroTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        doAllocate();
    }

    IntroTimelineView(Context context) {
        super(context);
        doAllocate();
    }

    /**
     * Rows are drawn from index 0 at the bottom upward; an empty vector makes onDraw's integer
     * division by its size throw ArithmeticException.
     */
    protected abstract Vector<DrawElement> getDrawElements();

    /**
     * onTouchEvent maps the line position with this count, while onDraw lays rows out with the
     * vector size.
     */
    protected abstract int getNbElements();

    /**
     * Text is drawn next to the clock, on the left hand side.
     */
    protected abstract String getLeftText(int nElement);

    protected abstract void onInit();

    /**
     * Called on the UI thread from onTouchEvent each time a drag moves the line into a different
     * row, before the activation view is updated.
     */
    protected abstract void onSelectionChanged(int currentID);

    /**
     * Runs after the mask bitmap and before the red circle, so subclass drawing sits above the
     * mask but under the handle.
     */
    protected void onPostDrawMask(Canvas canvas, int bottomBorder, int elementSize,
            int currentSelection) {

    }

    /**
     * Runs after the shaded band and before the red line and mask.
     */
    protected void onPostDrawElements(Canvas canvas, int bottomBorder, int elementSize,
            int currentSelection) {

    }

    /**
     * Sets a view to make visible when a certain selection is made.
     * 
     * @param viewToActivate
     * @param limitToActivate
     *            0 is the first item, a little moved on the bottom, so maybe 1
     *            is the best choice ...
     */
    public void setViewToActivate(View viewToActivate, int limitToActivate) {
        // updateButtonVisibility only ever makes this view visible, so it appears once the
        // selection first reaches the limit and this class does not hide it again.
        this.mViewToActivate = viewToActivate;
        this.mViewToActivate.setVisibility(View.INVISIBLE);
        this.mLimitToActivate = limitToActivate;
    }

    protected int getCurrentSelection() {
        return mCurrentSelection;
    }

    private void doAllocate() {
        // Source rectangles cover each whole bitmap so drawBitmap can scale it into any
        // destination rectangle.
        mBitmap = Texture.createBitmap(getContext(), R.raw.intro_tuto_mask);
        mArrowBmp = Texture.createBitmap(getContext(), R.raw.intro_slide_arrow);

        mSrcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mArrowSrcRect = new Rect(0, 0, mArrowBmp.getWidth(), mArrowBmp.getHeight());

        mDstRect = new Rect();
        mTmpRect = new Rect();
        mBmpPaint = new Paint();
        mTmpPaint = new Paint();

        // The deadline arrows are tinted before onInit, so they already exist when the subclass
        // initializes.
        precalcDeadlineBitmaps();
        onInit();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing mExit before starting a new worker lets a re-attached view animate again; a
        // worker left from an earlier attach stops because mArrowThread no longer points at it.
        mExit = false;
        startArrowThread();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
//        Display the timeline like shown below
//        
//        +------------------------------+   
//        |    |                         |   
//        |    |                         |   
//        |  - | Task 1                  |   
//        |  o | Task 2                  |   
//        |  C | Task 3                  |   
//        |  l | Task 4                  |   
//        |  o | Task 5                  |   
//        |  c | Task 6                  |   
//        |  k | Task 7                  |   
//        |  T | Task 8                  |
//        |  i | Task 9                  |
//        |  m | Task 10                 |
//        |  e | Task 11                 |
//        |    | Task 12                 |
//        |    | Task 13                 |
//        |    | .                       |
//        |<-->| .                       |
//        |  1 | .                       |
//        |    | .                       |
//        |-->-| .                       |
//        |    | Task 26                 |
//        |    |                         |
//        +------------------------------+ 
        
        int width = getWidth();
        int height = getHeight();

        // At width 320 this gives widthOffset 51 and elementWidth 269, so mCircleSize is 13 and
        // mTouchSize is 44.
        int widthOffset = width * 51 / 320; // left part, kept for the clock
        int elementWidth = width - widthOffset;
        mCircleSize = elementWidth / 20;
        mTouchSize = elementWidth / 6;

        Vector<DrawElement> elements = getDrawElements();
        int nbElements = elements.size();
        // With height 1000 and 10 rows, mBottomBorder is 1000 / 11 - 2 = 88 and elementSize is
        // (1000 - 88) / 10 = 91, rows stacking upward from y 912.
        mBottomBorder = height / (nbElements + 1) - 2;
        int elementSize = (height - mBottomBorder) / nbElements;
        int x = widthOffset + 0;

        // Draw each element on the right hand side
        float deadlineTop = (getWidth() * 246) / 320f;
        // Arrow right edges are interpolated between these two widths: row 0 sits at 302/320 of
        // the width and higher rows move toward 246/320, e.g. row 5 of 10 lands at 274 on a 320
        // wide view.
        float deadlineBot = (getWidth() * 302) / 320f;

        for (int nElement = 0; nElement < nbElements; nElement++) {
            // In the example above row 0's top is 1000 - 88 - 91 = 821, and each next row is one
            // elementSize higher.
            int y = height - mBottomBorder - nElement * elementSize - elementSize;
            int elementHeight = elementSize;
            
            float percent = (nElement * 1.0f) / (nbElements * 1.0f);
            int deadlineLimit = (int)((percent * deadlineTop) + ((1.0f - percent) * deadlineBot));
            
            drawElement(elements.get(nElement), canvas, x, y, elementWidth,
                    elementHeight, deadlineLimit);
        }

        if (mUserY < 0) {
            // 912 - 45 = 867 in the example, the centre of row 0; the hint arrow starts there too.
            mUserY = height - mBottomBorder - elementSize / 2;
            mArrowY = mUserY;
        }

        // Half-transparent black from the line down shades the rows below the selection.
        mTmpPaint.setColor(0x7F000000);
        mTmpRect.set(widthOffset, mUserY, width, height);
        canvas.drawRect(mTmpRect, mTmpPaint);
        onPostDrawElements(canvas, mBottomBorder, elementSize, mCurrentSelection);

        mTmpPaint.setColor(Color.RED);
        mTmpRect.set(widthOffset, mUserY - 3, width, mUserY + 3);
        canvas.drawRect(mTmpRect, mTmpPaint);
        mDstRect.set(0, 0, width, height);
        // The mask is stretched over the whole view after the rows so it covers them; the circle
        // handle is drawn on top of it afterwards.
        canvas.drawBitmap(mBitmap, mSrcRect, mDstRect, mBmpPaint);
        onPostDrawMask(canvas, mBottomBorder, elementSize, mCurrentSelection);
        mTmpPaint.setColor(Color.RED);
        // The handle is centred horizontally in the row column, on the line.
        canvas.drawCircle(elementWidth / 2 + widthOffset + 0, mUserY, mCircleSize, mTmpPaint);

         // Draw the "clock" on the left hand side
         float bottomOffset = (getWidth() * 44) / 320f;
         float topOffset = (getWidth() * 110) / 320f;
        
         for (int nElement = 0; nElement < nbElements; nElement++) {
             // Labels are placed at each row's bottom edge, not at its top as the rows are.
             int y = height - mBottomBorder - nElement * elementSize;
             
             float yPercent = ((float)y / (float)getHeight());
             // textX slides from topOffset at the top of the view to bottomOffset at the bottom,
             // giving the curved clock edge: at width 320 and y 912 of 1000, yPercent 0.912 gives
             // about 0.912 * 44 + 0.088 * 110 = 49.8.
             float textX = ((yPercent * bottomOffset) + ((1.0f - yPercent) * topOffset)); 
             String leftText = getLeftText(nElement);
             drawLeftText(leftText, nElement, canvas, (int)textX, y, elementWidth);
         }

        // Drawn last so the hint arrow lies over the mask.
        drawMovingArrow(canvas, widthOffset);
    }

    private void drawElement(DrawElement nElement, Canvas canvas, int x, int y, int elementWidth,
            int elementHeight, int xDeadline) {
        // Row background first, then a 2 px darker strip along its bottom edge as a separator.
        mTmpRect.set(x, y, x + elementWidth, y + elementHeight);
        mTmpPaint.setColor(nElement.mBgColor);
        canvas.drawRect(mTmpRect, mTmpPaint);
        mTmpRect.set(x, y + elementHeight - 2, x + elementWidth, y + elementHeight);
        mTmpPaint.setColor(0x44000000);
        canvas.drawRect(mTmpRect, mTmpPaint);
        mTmpPaint.setColor(nElement.mTextColor);
        mTmpPaint.setTextSize(elementWidth / 10);
        mTmpPaint.setFakeBoldText(nElement.mBold);

        mTmpPaint.getTextBounds(nElement.mTitle, 0, nElement.mTitle.length(), mTmpRect);
        final int textwidth = mTmpRect.right - mTmpRect.left;
        final int textHeight = mTmpRect.bottom - mTmpRect.top;
        // getTextBounds is relative to the text origin on the baseline, so subtracting its left
        // and top centres the actual glyph box in the row.
        int left = x + (elementWidth - textwidth) / 2 - mTmpRect.left;
        int top = y + (elementHeight - textHeight) / 2 - mTmpRect.top;
        canvas.drawText(nElement.mTitle, left, top, mTmpPaint);
        if (nElement.mUseDeadline) {
            Bitmap bmpArrow;
            // Negative days pick the late arrow, zero the urgent one and positive the on-time one,
            // all tinted earlier in precalcDeadlineBitmaps.
            if (nElement.mDeadlineDays < 0) {
                bmpArrow = mArrowLate;
            } else if (nElement.mDeadlineDays == 0) {
                bmpArrow = mArrowUrgent;
            } else {
                bmpArrow = mArrowOnTime;
            }
            // Scaled by view width over 500 with the aspect ratio kept, e.g. a 50x30 bitmap on a
            // 320 wide view is drawn 32x19, its right edge on xDeadline and centred vertically in
            // the row.
            int widthOnScreen = (int)(bmpArrow.getWidth() * getWidth() / 500f);
            int heightOnScreen = (int)((float)bmpArrow.getHeight() / (float)bmpArrow.getWidth() * widthOnScreen);
            int heightOffset = (elementHeight - heightOnScreen) / 2;
            
            Rect src = new Rect(0, 0, bmpArrow.getWidth(), bmpArrow.getHeight());
            Rect dst = new Rect(xDeadline - widthOnScreen, y + heightOffset, xDeadline, y + heightOffset
                    + heightOnScreen);

            canvas.drawBitmap(bmpArrow, src, dst, mTmpPaint);
        }
    }

    private void drawLeftText(String leftText, int element, Canvas canvas, int textX, int y,
            int elementWidth) {
        mTmpPaint.setColor(Color.BLACK);
        mTmpPaint.setTextSize(elementWidth / 16);
        mTmpPaint.setFakeBoldText(false);

        mTmpPaint.getTextBounds(leftText, 0, leftText.length(), mTmpRect);
        final int textwidth = mTmpRect.right - mTmpRect.left;
        final int textHeight = mTmpRect.bottom - mTmpRect.top;
        // Right-aligns the text on textX and puts the bottom of its glyph box on y.
        int left = textX - mTmpRect.left - textwidth;
        int top = y - mTmpRect.top - textHeight;
        canvas.drawText(leftText, left, top, mTmpPaint);
    }

    private void drawMovingArrow(Canvas canvas, int widthOffset) {
        // The hint arrow exists only while an activation view is set.
        if (mViewToActivate != null) {
            // Touching switches the arrow off until ACTION_UP or ACTION_CANCEL restarts the wait;
            // once the view is visible, every frame forces it back to OFF.
            if (mTouch || mViewToActivate.getVisibility() == View.VISIBLE) {
                changeArrowState(ArrowState.OFF);
            }

            if (mArrowState == ArrowState.ANIMATE) {
                int x = widthOffset + (getWidth() - widthOffset - mArrowBmp.getWidth()) / 2;
                int y = (int) (mArrowY - mArrowBmp.getHeight());
                mTmpPaint.setColor(Color.WHITE);
                // Fades out as the arrow rises one bitmap height above the line: with an 80 px
                // bitmap, 40 px above gives 255 - 0.5 * 255 = 127.
                float alpha = 255 - ((mUserY - mArrowY) / ((float) mArrowBmp.getHeight()) * 255);

                if (alpha < 0) {
                    alpha = 0;
                } else if (alpha > 255) {
                    alpha = 255;
                }

                mTmpPaint.setAlpha((int) alpha);
                mDstRect.set(x, y, x + mArrowBmp.getWidth(), y + mArrowBmp.getHeight());
                canvas.drawBitmap(mArrowBmp, mArrowSrcRect, mDstRect, mTmpPaint);
                // Climbs 1/40 of the bitmap height per frame, so a cycle takes 40 frames before
                // the arrow restarts at the line.
                mArrowY -= (mArrowBmp.getHeight() / 40.f);

                if (mArrowY < mUserY - (mArrowBmp.getHeight())) {
                    mArrowY = mUserY;
                }

                invalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touched = true;
        int action = event.getAction();
        int pointerId = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        float y = event.getY(pointerId);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Only a press within mTouchSize pixels above or below the line grabs it; other
                // presses are still consumed but move nothing.
                mDeltaY = (int) (y - mUserY);

                if (mDeltaY < mTouchSize && mDeltaY > -mTouchSize) {
                    mTouch = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Releasing puts the arrow back on the line and restarts the wait, using the
                // shorter second delay from now on.
                mTouch = false;
                mArrowY = mUserY;
                mFirstPauseDone = true;
                changeArrowState(ArrowState.WAIT);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouch) {
                    mUserY = (int) (y - mDeltaY);

                    // Clamped so the whole circle stays inside the view.
                    int yMin = mCircleSize;
                    int yMax = getHeight() - mCircleSize;

                    if (mUserY < yMin) {
                        mUserY = yMin;
                    } else if (mUserY > yMax) {
                        mUserY = yMax;
                    }

                    int nbElements = getNbElements();
                    // Maps the line to a row counted from the bottom: height 1000, border 88, 10
                    // rows and mUserY 500 give 9 - 5000 / 912 = 9 - 5 = 4; a line below y 912
                    // gives -1.
                    int newSelection = nbElements - 1 - (mUserY * nbElements)
                            / (getHeight() - mBottomBorder);

                    // The callback and the visibility update fire only when the row changes, not
                    // on every move.
                    if (newSelection != mCurrentSelection) {
                        mCurrentSelection = newSelection;
                        onSelectionChanged(mCurrentSelection);
                        updateButtonVisibility();
                    }
                    invalidate();
                }
                break;
            default:
                break;
        }

        return touched;
    }

    private void updateButtonVisibility() {
        if (mViewToActivate != null && mCurrentSelection >= mLimitToActivate) {
            mViewToActivate.setVisibility(View.VISIBLE);
        }
    }

    private void changeArrowState(ArrowState newState) {
        // Every state change puts the arrow back on the line and clears the pause stamp, so the
        // worker's next WAIT poll starts a fresh pause.
        mArrowY = mUserY;
        mArrowState = newState;
        mArrowPauseDate = 0;
    }

    private void startArrowThread() {
        // Bound to the thread that attaches the view, so the posted work runs there rather
        // than on the worker.
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The loop ends on detach or when a newer worker has replaced this one in
                // mArrowThread.
                while (mExit == false && mArrowThread == Thread.currentThread()) {
                    if (mArrowState == ArrowState.WAIT) {
                        // The first poll in WAIT only stamps the time; later polls compare against
                        // it.
                        if (mArrowPauseDate == 0) {
                            mArrowPauseDate = SystemClock.uptimeMillis();
                        } else {
                            long now = SystemClock.uptimeMillis();
                            long delay = mFirstPauseDone ? ARROW_WAIT_DURATION_SECOND
                                    : ARROW_WAIT_DURATION_FIRST;

                            // After the wait, the switch to ANIMATE and a redraw are posted; from
                            // then on drawMovingArrow keeps itself going through invalidate.
                            if (now > mArrowPauseDate + delay) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The state is checked again on the UI thread because a
                                        // touch may have changed it after posting; while WAIT
                                        // lasts, the worker posts again every 100 ms until one of
                                        // these runs.
                                        if (mArrowState == ArrowState.WAIT) {
                                            mFirstPauseDone = true;
                                            changeArrowState(ArrowState.ANIMATE);
                                        }
                                        invalidate();
                                    }
                                });
                            }
                        }
                    }

                    try {
                        // This sleep sets the polling rate, so a pause can overrun its duration by
                        // up to about 100 ms.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // Ignore
                    }
                }
            }
        });
        thread.setName("IntroTimelineView_Thread");
        mArrowThread = thread;
        thread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The worker sees this within about one 100 ms sleep and returns.
        mExit = true;
    }

    private void precalcDeadlineBitmaps() {
        // Utilise les 3 couleurs du CSS comme définies ici
        mArrowLate = precalcDeadlineBitmap(R.raw.arrow_reploy,
                CustomSkinSetter.CssElement.TaskBgColor_Late.getValue());
        // The urgent and on-time arrows share one image and differ only by tint; the late one uses
        // its own image.
        mArrowUrgent = precalcDeadlineBitmap(R.raw.arrow_deploy,
                CustomSkinSetter.CssElement.TaskBgColor_Urgent.getValue());
        mArrowOnTime = precalcDeadlineBitmap(R.raw.arrow_deploy,
                CustomSkinSetter.CssElement.TaskBgColor_Normal.getValue());
    }

    /**
     * Fills a bitmap of the resource's size with the colour, then draws the resource over it with
     * MULTIPLY, so the result is the image tinted by that colour.
     */
    private Bitmap precalcDeadlineBitmap(int resource, int color) {
        Bitmap srcBmp = TextureLoader.readBitmapFromResource(getContext(), resource);

        final int width = srcBmp.getWidth();
        final int height = srcBmp.getHeight();

        Bitmap dstBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(color);
        Canvas canvas = new Canvas(dstBmp);

        Rect dst = new Rect(0, 0, width, height);
        canvas.drawRect(dst, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(srcBmp, dst, dst, paint);

        return dstBmp;
    }
}
