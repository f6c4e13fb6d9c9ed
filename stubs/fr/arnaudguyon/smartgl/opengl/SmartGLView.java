// Stand-in for the SmartGL library: the GL view, a GLSurfaceView that starts no GL thread and runs headless (usable
// under Robolectric): the surface callbacks are ignored.
// Once attached and sized it runs the renderer's onSurfaceCreated/onSurfaceChanged and the controller's
// onPrepareView/onResizeView, then about 60 frames a second: queued events, controller.onTick, renderer.onDrawFrame
// (which draws nothing). Touches become TouchHelperEvents (touch, move, untouch, two-finger kinds, taps with their
// count, long press) handed to the controller in order with the queued events. The "GL thread" is the UI thread.
package fr.arnaudguyon.smartgl.opengl;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;

import fr.arnaudguyon.smartgl.touch.TouchHelperEvent;
import fr.arnaudguyon.smartgl.touch.TouchHelperEvent.TouchEventType;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class SmartGLView extends GLSurfaceView {

    private static final long FRAME_MS = 16;

    private OpenGLRenderer mRenderer;
    private SmartGLViewController mController;
    private final List<Runnable> mQueue = new ArrayList<>();
    private final GL10 mGL = headlessGL();
    private boolean mPrepared;
    private boolean mPaused;
    private boolean mFrameScheduled;

    // Touch state
    private float mDownX, mDownY;
    private long mDownTime;
    private boolean mMoved, mMulti, mLongPressed;
    private long mLastTapTime;
    private float mLastTapX, mLastTapY;
    private int mNbTaps;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            mFrameScheduled = false;
            drawFrame();
            scheduleFrame();
        }
    };

    private final Runnable mDrain = new Runnable() {
        @Override
        public void run() {
            runQueue();
        }
    };

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            if (!mMoved && !mMulti) {
                mLongPressed = true;
                send(TouchEventType.LONGPRESS, SystemClock.uptimeMillis(), new float[]{mDownX}, new float[]{mDownY}, 0);
            }
        }
    };

    public SmartGLView(Context context) {
        super(context);
    }

    public SmartGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike GLSurfaceView.setRenderer, which starts the rendering thread, this stub only stores
     * the renderer; super.setRenderer is never called, so no GL thread exists.
     */
    public void setRenderer(OpenGLRenderer renderer) { mRenderer = renderer; }
    public void setController(SmartGLViewController controller) { mController = controller; }
    public OpenGLRenderer getOpenGLRenderer() { return mRenderer; }
    public SmartGLRenderer getSmartGLRenderer() { return (SmartGLRenderer) mRenderer; }

    /** Runs the task on the GL side, before the next frame, in the order queued. */
    @Override
    public void queueEvent(Runnable task) {
        // GLSurfaceView runs queued tasks on its rendering thread, but this stub runs them on the
        // UI thread, either through the posted mDrain or at the start of the next frame.
        synchronized (mQueue) {
            mQueue.add(task);
        }
        post(mDrain);
    }

    /**
     * GLSurfaceView.onPause pauses its rendering thread; this stub only cancels the pending frame
     * callback.
     */
    @Override
    public void onPause() {
        mPaused = true;
        removeCallbacks(mFrame);
        mFrameScheduled = false;
    }

    @Override
    public void onResume() {
        mPaused = false;
        scheduleFrame();
    }

    /**
     * GLSurfaceView uses these SurfaceHolder callbacks to drive its rendering thread; here they do
     * nothing, and startIfReady runs the renderer callbacks from attach and size changes instead.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
    }

    /**
     * GLSurfaceView calls finishDrawing only after its rendering thread has drawn a frame; this
     * stub calls it at once.
     */
    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        finishDrawing.run();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startIfReady();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mPrepared && w > 0 && h > 0) {
            surfaceChanged(w, h);
        } else {
            startIfReady();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mFrame);
        removeCallbacks(mLongPress);
        mFrameScheduled = false;
        if (mPrepared) {
            mPrepared = false;
            if (mController != null) {
                mController.onReleaseView(this);
            }
        }
        super.onDetachedFromWindow();
    }

    private void startIfReady() {
        if (mPrepared || mRenderer == null || !isAttachedToWindow() || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        mPrepared = true;
        mRenderer.onSurfaceCreated(mGL, null);
        if (mController != null) {
            mController.onPrepareView(this);
        }
        surfaceChanged(getWidth(), getHeight());
        scheduleFrame();
    }

    private void surfaceChanged(int w, int h) {
        mRenderer.onSurfaceChanged(mGL, w, h);
        if (mController != null) {
            mController.onResizeView(this);
        }
    }

    private void scheduleFrame() {
        if (mPrepared && !mPaused && !mFrameScheduled) {
            mFrameScheduled = true;
            // In its default continuous mode, GLSurfaceView renders on its own thread as often as
            // the display allows; here a frame is posted on the UI thread 16 ms after the previous
            // one has run.
            postDelayed(mFrame, FRAME_MS);
        }
    }

    private void drawFrame() {
        runQueue();
        if (mController != null) {
            mController.onTick(this);
        }
        mRenderer.onDrawFrame(mGL);
    }

    private void runQueue() {
        while (true) {
            Runnable task;
            synchronized (mQueue) {
                if (mQueue.isEmpty()) {
                    return;
                }
                task = mQueue.remove(0);
            }
            task.run();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        long time = e.getEventTime();
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = e.getY();
                mDownTime = time;
                mMoved = mMulti = mLongPressed = false;
                send(TouchEventType.SINGLETOUCH, time, new float[]{mDownX}, new float[]{mDownY}, 0);
                postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (e.getPointerCount() == 2) {
                    mMulti = true;
                    removeCallbacks(mLongPress);
                    send(TouchEventType.MULTITOUCH, time, xs(e), ys(e), 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(e.getX() - mDownX) > slop || Math.abs(e.getY() - mDownY) > slop) {
                    mMoved = true;
                    removeCallbacks(mLongPress);
                }
                if (e.getPointerCount() >= 2) {
                    send(TouchEventType.MULTIMOVE, time, xs(e), ys(e), 0);
                } else {
                    send(TouchEventType.SINGLEMOVE, time, new float[]{e.getX()}, new float[]{e.getY()}, 0);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (e.getPointerCount() == 2) {
                    send(TouchEventType.MULTIUNTOUCH, time, xs(e), ys(e), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                float x = e.getX();
                float y = e.getY();
                send(TouchEventType.SINGLEUNTOUCH, time, new float[]{x}, new float[]{y}, 0);
                if (e.getActionMasked() == MotionEvent.ACTION_UP && !mMoved && !mMulti && !mLongPressed
                        && time - mDownTime < ViewConfiguration.getLongPressTimeout()) {
                    boolean again = time - mLastTapTime < ViewConfiguration.getDoubleTapTimeout()
                            && Math.abs(x - mLastTapX) < slop * 4 && Math.abs(y - mLastTapY) < slop * 4;
                    mNbTaps = again ? mNbTaps + 1 : 1;
                    mLastTapTime = time;
                    mLastTapX = x;
                    mLastTapY = y;
                    send(TouchEventType.TAPPING, time, new float[]{x}, new float[]{y}, mNbTaps);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private static float[] xs(MotionEvent e) {
        return new float[]{e.getX(0), e.getX(1)};
    }

    private static float[] ys(MotionEvent e) {
        return new float[]{e.getY(0), e.getY(1)};
    }

    private void send(TouchEventType type, long time, float[] x, float[] y, int nbTaps) {
        final TouchHelperEvent event = new TouchHelperEvent(type, time, x, y, nbTaps);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mController != null) {
                    mController.onTouchEvent(SmartGLView.this, event);
                }
            }
        });
    }

    /** A GL10 that draws nothing; integer queries answer a 2048 limit. */
    private static GL10 headlessGL() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glGetIntegerv") && args != null && args.length == 3 && args[1] instanceof int[]) {
                        ((int[]) args[1])[(Integer) args[2]] = 2048;
                    }
                    if (method.getName().equals("toString")) return "HeadlessGL";
                    if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                    if (method.getName().equals("equals")) return proxy == args[0];
                    Class<?> r = method.getReturnType();
                    if (r == boolean.class) return false;
                    if (r == int.class) return 0;
                    if (r == float.class) return 0f;
                    if (r == long.class) return 0L;
                    return null;
                });
    }
}
