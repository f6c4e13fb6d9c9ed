/*
 * Drives a SmartGL calendar view in which each displayed day is a DayInfos holding a Day3D strip,
 * laid end to end along the depth axis. The time cursor marks the earliest displayed day. Each
 * tick fits the day list to the window that cursor opens, lays the strips out, fills the render
 * passes and advances inertial scrolling or an animated AutoMove. Touch events move the same
 * cursor, change the zoom level or edit the selected event. Calendar results, auto-move requests
 * and texture requests go into synchronized queues that tick drains. tick does nothing until
 * onResume sets the valid flag, and its per-day work waits for the view level manager built in
 * onRendererReady.
 */
package com.ixvoria.zime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.bi.perms.Perms;
import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.display.management.CustomSkinSetter.CssElement;
import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Debug.LogType;
import com.ixvoria.goodjob.Debug.ThreadName;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.Recycler;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.CalendarRequestListener;
import com.ixvoria.goodjob.calendar.CalendarRequestManager;
import com.ixvoria.goodjob.calendar.DayEvents;
import com.ixvoria.goodjob.calendar.DayInfos;
import com.ixvoria.goodjob.calendar.EventForDay;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.EventList;
import com.ixvoria.goodjob.calendar.EventRecurrence;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskRequestListener;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.display.AutoMove;
import com.ixvoria.goodjob.display.Day3D;
import com.ixvoria.goodjob.display.DayBottomDate;
import com.ixvoria.goodjob.display.DayFaceMain;
import com.ixvoria.goodjob.display.MaskedEvents;
import com.ixvoria.goodjob.display.TaskLine;
import com.ixvoria.goodjob.display.helpers.BundleHelper;
import com.ixvoria.goodjob.display.helpers.PickingData;
import com.ixvoria.goodjob.display.sprite.Sprite3D;
import com.ixvoria.goodjob.display.sprite.SpriteHud;
import com.ixvoria.goodjob.display.sprite.SpriteHudButton;
import com.ixvoria.goodjob.display.sprite.SpriteHudButtonInterface;
import com.ixvoria.goodjob.display.sprite.SpriteYear;
import com.ixvoria.goodjob.display.sprite.StartTimePicker;
import com.ixvoria.goodjob.display.sprite.StopTimePicker;
import com.ixvoria.goodjob.display.textures.BitmapBuilder;
import com.ixvoria.goodjob.display.textures.SharedTexture;
import com.ixvoria.goodjob.display.textures.TextureLoader;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager.LevelName;
import com.ixvoria.goodjob.edit.Edit3D_BaseFragment;
import com.ixvoria.goodjob.edit.Edit3D_Event;
import com.ixvoria.goodjob.edit.Edit3D_Task;
import com.ixvoria.goodjob.edit.IntentParameters;
import com.ixvoria.goodjob.prefs.Prefs;
import com.ixvoria.goodjob.tasksprovider.TasksContract;

import fr.arnaudguyon.smartgl.opengl.Face3D;
import fr.arnaudguyon.smartgl.opengl.RenderObject;
import fr.arnaudguyon.smartgl.opengl.SmartGLRenderer;
import fr.arnaudguyon.smartgl.opengl.SmartGLView;
import fr.arnaudguyon.smartgl.opengl.SmartGLViewController;
import fr.arnaudguyon.smartgl.opengl.Sprite;
import fr.arnaudguyon.smartgl.opengl.Texture;
import fr.arnaudguyon.smartgl.opengl.Tools;
import fr.arnaudguyon.smartgl.opengl.VertexList;
import fr.arnaudguyon.smartgl.touch.TouchHelperEvent;
import fr.arnaudguyon.smartgl.touch.TouchHelperEvent.TouchEventType;

import java.util.Calendar;
import java.util.Collections;
import java.util.Vector;

/**
 * Implements the SmartGL controller callbacks plus the HUD-button, calendar and task listener
 * interfaces. The listener callbacks only raise flags or enqueue results, and tick does the actual
 * work on the next frame.
 */
public class ZimeView implements SmartGLViewController, SpriteHudButtonInterface, CalendarRequestListener, TaskRequestListener {

    /**
     * Cap on inertial view speed, scaled in setSpeed by the number of displayed days. For example,
     * with 7 days displayed the speed is clamped to ±10.5.
     */
    private static final float MAXSPEED = 1.5f;

    /**
     * The GL view this controller is attached to. Its renderer is cast to ZimeRenderer by
     * getRenderer, and every queueEvent call goes through it.
     */
    private final SmartGLView smartGLView;
    /**
     * Picks the default hour of the initial time cursor: 4:00 in hi-res mode, 13:00 otherwise. It
     * is also passed on to the ViewLevelManager.
     */
    private final boolean mHiResDeviceMode;
    private final TextureLoader mTextureLoader;
    /**
     * Start of the displayed window, taken from the Pool. removeUnusedDays and addMissingDays keep
     * the days from its day id to that id plus getNbDaysToDisplay(). Whenever it is replaced, the
     * old instance is returned to the Pool.
     */
    private TimeCursor mTimeCursor;
    /**
     * Template strip whose face vertices positionTransformation copies, stretched, into every
     * displayed Day3D. Each day's faces must therefore match it in count and layout.
     */
    private Day3D mModel3D;
    private Texture mMainTexture;
    private Texture mMainPastTexture;
    private Texture mFixedTaskIcon;
    private Texture mFixedTaskIconLate;
    /**
     * Maps screen coordinates to displayed days, events and time cursors. It is rebuilt in
     * onRendererReady, and touch handling treats a null value as a touch outside the view.
     */
    private PickingData mPickingData;
    /**
     * True when mSpeedY scrolls the whole view (in days); false when it scrolls the texture of the
     * day at mDayRefNumber. It is set by setSpeed's finished argument.
     */
    private boolean mScrollView;
    private float mSpeedY;
    /**
     * Ring buffer of four recent drag speeds. Indexes wrap by masking with 0x03, and SINGLEUNTOUCH
     * sums the three newest entries to get the fling speed.
     */
    private final float[] mSpeeds;
    /**
     * Number of speed samples taken since the gesture started. A fling is only computed once it
     * reaches 3.
     */
    private int mSpeedCount;
    private int mSpeedIndex;
    /**
     * Days currently displayed, sorted after additions so that list order follows the day order
     * lengthTransformation lays out. It is only accessed on the OpenGL thread, which getDayInfos
     * asserts.
     */
    private Vector<DayInfos> mDayInfos;
    /**
     * Results posted by calReq_OnRequestFinished, guarded by their own monitor.
     * handleCalendarRequestResults drains them on the next tick.
     */
    private Vector<DayEvents> mCalendarRequestResults;
    /**
     * Zoom captured when a gesture starts. Drag offsets are computed against it so that the
     * reference stays fixed while the real zoom changes.
     */
    private float mViewLevel = 1.0f;
    private ViewMode mViewMode = ViewMode.NAVIGATION;
    /**
     * NAVIGATION moves the time cursor, SCROLLING_TEXTURE scrolls one day's texture, and AUTOMOVE
     * plays mAutoMove until it finishes.
     */
    private enum ViewMode {
        NAVIGATION,
        SCROLLING_TEXTURE,
        AUTOMOVE,
    }
    /**
     * Index in mDayInfos of the day under the finger at touch start, or a negative value when no
     * day was picked. The texture-scroll helpers bounds-check it before use.
     */
    private int mDayRefNumber;
    /**
     * The animation currently played in AUTOMOVE mode. getLatestAutoMove replaces it with the
     * newest pending request.
     */
    private AutoMove mAutoMove = new AutoMove();
    /**
     * Pending auto-move requests, guarded by their own monitor. Every producer clears the vector
     * before adding, so at most one request is pending.
     */
    private final Vector<AutoMove> mAutoMoves;
    /**
     * Events whose day textures must be rebuilt. The list is filled from any thread, duplicate
     * events are ignored, and updateEdition drains it.
     */
    private final Vector<EventInfo> mRequestComputeTextureForEvent = new Vector<EventInfo>();
    /**
     * Set when the calendar or task provider reports changes. On the next tick every displayed day
     * is requested again.
     */
    private boolean mRequestReadAllCalendarData;
    private boolean mRequestReadAllTaskData;
    /**
     * Set when a second finger lands and cleared on single touch or release. While it is set, taps
     * are ignored so that the end of a pinch is not read as a tap.
     */
    private boolean mMultiTouchInput;
    private float mPreviousMoveY;
    private long mPreviousMoveTime;
    private ViewLevelManager mViewLevelManager;
    /**
     * Refreshed to the view height on every tick.
     */
    private int mBottomBarY = 0;
    /**
     * Half-hour slot highlighted by a first tap on an empty part of the road. A second matching
     * tap turns it into an event or a fixed task. It is recycled whenever it is replaced or
     * cleared.
     */
    private TimeCursor mEmptySlot;
    /**
     * HUD sprite that claimed the current gesture. It keeps receiving moves until a SINGLEUNTOUCH
     * arrives.
     */
    private Sprite mInputSprite;
    private TaskLine mTaskLine;
    /**
     * Task waiting to be centered by tick; -1 means none.
     */
    private long mTaskIdToCenter = -1;
    /**
     * Gate for tick. It is true only between onResume and onPause.
     */
    private boolean mIsValid;
    /**
     * Screen y that drag offsets are measured from. It is set at touch start, moved on pinch
     * release, and used by moveAndZoomToClickedDay as the tapped point.
     */
    private float mPickYCenterRef;
    /**
     * Copy of the time cursor at gesture start. Drags rebuild the cursor from it instead of adding
     * deltas to the moving value.
     */
    private TimeCursor mPickRefTimeCursor;
    /**
     * Scratch buffers filled by get3DPosForOffset and Tools.worldToScreen in both computeYPos
     * overloads. They are static, so every ZimeView shares them.
     */
    private static final float[] computeYPos3DResult = new float[4];
    private static final float[] computeYPos2DResult = new float[3];
    private ViewEditMode mViewEditMode = ViewEditMode.NONE;
    /**
     * NONE before any slide, SLIDE_EVENT while a drag moves the edited event, and IDLE once that
     * drag ends.
     */
    private enum ViewEditMode {
        NONE,
        IDLE,
        SLIDE_EVENT,
    }
    /**
     * Start time of the edited event when the slide began. Each move adds the total rounded delta
     * to it, so rounding does not accumulate.
     */
    private long mEditRefStartDate;
    /**
     * Frame countdown set to 15 by refreshRequest. Layout and render lists are rebuilt only while
     * it is positive.
     */
    private int mLastMovingFrame = 0;
    /**
     * Day offset under the pinch midpoint at pinch start. MULTIMOVE shifts the view so the offset
     * under the current midpoint matches it again.
     */
    private float mPickDayOffset;
    /**
     * Day length spanned by the two fingers at pinch start, from which findBestZoomForFingers
     * derives the zoom.
     */
    private float mPickedDayLength;
    /**
     * Last pinch midpoint in screen y. MULTIUNTOUCH reflects the remaining finger's y around it.
     */
    private float mPickMiddleYScreen;
    private SpriteYear mSpriteYear;
    private Zime3DFragment mFragment;
    private IntentParameters mRequestEditIntent;
    private StartTimePicker mSpriteStartTimePicker;
    private StopTimePicker mSpriteStopTimePicker;
    /**
     * True when the quick editor opens below the tapped event, meaning the tap was under the top
     * third of the screen. Both computeYPos overloads read it to pick their anchor.
     */
    private boolean mQuickEditNormalOrientation;
    /**
     * Raised by onResume and consumed by the next onRendererReady, which then reloads the skin and
     * clears the bitmap builder cache.
     */
    private boolean mOnActivityResumed;
    /**
     * Deploy and reploy requests for the task line's startline and deadline. handleDeployReploy
     * applies them on the GL tick, and a deploy request wins over a reploy request for the same
     * line.
     */
    private boolean mRequestDeployBeginline;
    private boolean mRequestDeployDeadline;
    private boolean mRequestReployBeginline;
    private boolean mRequestReployDeadline;


    public PickingData getPickingData() {
        return mPickingData;
    }


    public TaskEvent getDeployableTask() {
        return mTaskLine.getDeployableTask();
    }
    public TaskLine getTaskLine() {
        return mTaskLine;
    }


    public TimeCursor getEmptySlot() {
        return mEmptySlot;
    }


    public ViewLevelManager getViewLevelManager() {
        return mViewLevelManager;
    }


    /**
     * Stores the widget or intent request and resets the cursor to its default.
     * handleRequestsFromWidget then repositions the view and acts on the request over the
     * following ticks.
     */
    void requestEditIntent(IntentParameters editIntent) {
        mRequestEditIntent = editIntent;
        initTimeCursor();
    }

    public Zime3DFragment getFragment() {
        return mFragment;
    }


    /**
     * The edited event lives in the fragment. Without a fragment, setting it is ignored and
     * getEditedEvent returns null.
     */
    private void setEditedEvent(EventInfo event) {
        if (mFragment != null) {
            mFragment.setEditedEvent(event);
        }
    }
    public EventInfo getEditedEvent() {
        if (mFragment != null) {
            return mFragment.getEditedEvent();
        }
        return null;
    }
    public boolean isEditing() {
        return getEditedEvent() != null;
    }
    public boolean isSlidingEventMode() {
    	return (mViewEditMode == ViewEditMode.SLIDE_EVENT);
    }
    public boolean isScrollingTexture() {
    	return (mViewMode == ViewMode.SCROLLING_TEXTURE);
    }
    public final ZimeRenderer getRenderer() {
        return (ZimeRenderer) smartGLView.getOpenGLRenderer();
    }
    public final Texture getMainTexture() {
        return mMainTexture;
    }
    public final Texture getMainPastTexture() {
        return mMainPastTexture;
    }
    /**
     * The week-end getters return the same textures as the weekday ones, so week-end days draw
     * with the same backgrounds.
     */
    public final Texture getMainWeekEndTexture() {
        return mMainTexture;
    }
    public final Texture getMainPastWeekEndTexture() {
        return mMainPastTexture;
    }
    public final Texture getFixedTaskIcon() { return mFixedTaskIcon; }
    public final Texture getFixedTaskIconLate() { return mFixedTaskIconLate; }
    public final Vector<DayInfos> getDayInfos() {
    	Debug.assertTrue(Debug.isThread(ThreadName.OPENGL));
    	return mDayInfos;
    }
    public Context getContext() {
    	return smartGLView.getContext();
    }


    /**
     * Only allocates what survives view re-creation. The day list, result queue and reference
     * cursor are created in acquireResources, and renderer objects in onRendererReady.
     */
    ZimeView(Zime3DFragment fragment, Context context, SmartGLView smartGLView, boolean hiResDeviceMode) {
        this.smartGLView = smartGLView;
    	mFragment = fragment;
    	mHiResDeviceMode = hiResDeviceMode;
        mSpeeds = new float[4];
        mAutoMoves = new Vector<AutoMove>();
    	mTextureLoader = new TextureLoader(context);
    }


    /**
     * Called from onPrepareView before the renderer's own resources. It recreates the day list, so
     * any earlier days are simply dropped, not recycled.
     */
    void acquireResources() {
        mDayInfos = new Vector<DayInfos>();
    	initTimeCursor();
        mCalendarRequestResults = new Vector<DayEvents>();
        mPickRefTimeCursor = Pool.getObject(TimeCursor.class);
        mPickRefTimeCursor.setNow();
    }


    /**
     * Puts the cursor on the previous day at a fixed hour. The new cursor is built fully before
     * the old one goes back to the Pool, so the field always holds a ready cursor.
     */
    private void initTimeCursor() {
        TimeCursor timeCursor = Pool.getObject(TimeCursor.class);
        timeCursor.setNow();
        timeCursor.addDays(-1);
        if (mHiResDeviceMode) {
            timeCursor.setHour(4, 0, 0, 0);
        } else {
            timeCursor.setHour(13, 0, 0, 0);
        }
        Pool.recycleObject(mTimeCursor);
        mTimeCursor = timeCursor;
    }


    /**
     * Moves the existing cursor in place, with no pooled swap.
     */
    private void reinitTimeCursor(long timeInMillis) {
        mTimeCursor.setTimeInMillis(timeInMillis);
    }


    /**
     * Before onRendererReady has built the level manager, the requested zoom is ignored.
     */
    private void reinitZoom(float zoom) {
    	if (mViewLevelManager != null) {
    		mViewLevelManager.setLevel(zoom);
    	}
    }


    /**
     * Falls back to 1.0 until the level manager exists.
     */
    public float getCurrentZoom() {
    	if (mViewLevelManager != null) {
    	    return mViewLevelManager.getCurrentZoom();
    	}
    	return 1.0f;
    }


	public TextureLoader getTextureLoader() {
        return mTextureLoader;
    }


    /**
     * Only logs; the actual GPU and pool cleanup happens in the renderer and in onPause.
     */
    private void releaseResources() {
    	if (Debug.isLoggableDebug(LogType.ACTIVITY)) {
    	    Debug.log(LogType.ACTIVITY, "View.releaseResources " + this);
    	}
    }


	public TimeCursor getTimeCursor() {
        return mTimeCursor;
    }

    /**
     * Rebuilds the cursor as base + deltaDay days + floatDelta × 86400 seconds. For example,
     * deltaDay 2 and floatDelta 0.25 add two days and 21600 seconds. The copy is taken before the
     * old cursor is recycled, so passing mTimeCursor itself as the base is allowed.
     */
    private void moveView(TimeCursor timeCursor, int deltaDay, float floatDelta) {
        TimeCursor timeCursorCopy = Pool.getObject(TimeCursor.class);
        timeCursorCopy.copyFrom(timeCursor);
        timeCursorCopy.addDays(deltaDay);
        timeCursorCopy.addSeconds(floatDelta * 24.0f * 60.0f * 60.0f);
        TimeCursor oldTimeCursor = mTimeCursor;
        mTimeCursor = timeCursorCopy;
        Pool.recycleObject(oldTimeCursor);
    }


    /**
     * The renderer's resources are acquired after the view's own, which must already exist when
     * the renderer starts using them.
     */
    @Override
    public void onPrepareView(SmartGLView smartGLView) {
        acquireResources();
        getRenderer().acquireResources();
    }


    /**
     * Rebuilds every size-dependent object for a new surface: level manager, picking data,
     * textures, template model, wallpaper and HUD passes. It returns early while the renderer,
     * fragment or context is missing.
     */
    void onRendererReady(int width, int height) {

        Context context = getContext();
        if (getRenderer() == null) {
            return;
        }
        if (mFragment == null) {
            return;
        }
        if (context == null) {
            return;
        }

    	Recycler.initMemSize(width, height);

        // Reads and clears the resume flag in one step, so the skin reload below runs once per
        // resume even when the surface changes several times.
        boolean onActivityResumed = mOnActivityResumed;
        mOnActivityResumed = false;

        if (onActivityResumed) {
            CustomSkinSetter.reload(context, true);
            SharedInstances.sendTaskListColorsToTaskProvider(getContext());
    	    BitmapBuilder.clearAll();
        }

    	// All loaded textures are dropped, because every texture used by the view is rebuilt below
    	// or when days are recreated.
    	mTextureLoader.unloadAll();

    	// Counts as the same size when the width is unchanged and the height did not grow, as when
    	// the height shrinks. In that case the saved state is not restored, so the current
    	// position is kept.
    	boolean sameSize = false;
        if (mViewLevelManager != null) {
        	float oldWidth = mViewLevelManager.getViewWidth();
        	float oldHeight = mViewLevelManager.getViewHeight();
        	sameSize = (width == oldWidth) && (oldHeight >= height);
        }

        DisplayHelper.resetPaints();
        ZimeActivity activity = (ZimeActivity) mFragment.getActivity();
        // A new level manager is built for every surface. Zoom therefore returns to its default
        // unless restoreFromStateKeeper reapplies a saved value.
        mViewLevelManager = new ViewLevelManager(context, mHiResDeviceMode, width, height, activity.getResources().getDisplayMetrics());
        mPickingData = new PickingData(width, height, getRenderer(), mViewLevelManager);
        mTaskLine = new TaskLine(2);
        // The year sprite depends on the screen size. It is removed here and recreated lazily by
        // updateAllObjectsAndBuildLists.
        if (mSpriteYear != null) {
            getRenderer().removeObject(mSpriteYear);
            mSpriteYear = null;
        }

        mMainTexture = TextureLoader.buildSimpleTexture(CssElement.Texture_Main_Background_Color.getValue(), mViewLevelManager, getRenderer());
        mMainPastTexture = TextureLoader.buildSimpleTexture(CssElement.Texture_Main_Background_Past_Color.getValue(), mViewLevelManager, getRenderer());

        // Builds a tinted icon by filling a pooled bitmap with the task background color and then
        // drawing the raw icon with MULTIPLY. White icon pixels take the fill color and dark
        // pixels stay dark. If the resource or pooled bitmap is missing, the previous texture is
        // kept.
        Bitmap imageBitmap = TextureLoader.readBitmapFromResource(getContext(), R.raw.fixed_task_icon);
        if (imageBitmap != null) {
            Bitmap map = Recycler.getBitmap(imageBitmap.getWidth(), imageBitmap.getHeight());
            if (map != null) {
                Canvas canvas = new Canvas(map);
                canvas.drawColor(CssElement.TaskBgColor_Normal.getValue());

                Paint paint = new Paint();
                Rect source = new Rect(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());
                Rect dest = new Rect(0, 0, map.getWidth(), map.getHeight());
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                canvas.drawBitmap(imageBitmap, source, dest, paint);
                mFixedTaskIcon = new SharedTexture(map);
            }
        }
        // Same tinting as above, with the late-task background color.
        imageBitmap = TextureLoader.readBitmapFromResource(getContext(), R.raw.fixed_task_late);
        if (imageBitmap != null) {
            Bitmap map = Recycler.getBitmap(imageBitmap.getWidth(), imageBitmap.getHeight());
            if (map != null) {
                Canvas canvas = new Canvas(map);
                canvas.drawColor(CssElement.TaskBgColor_Late.getValue());
                Paint paint = new Paint();
                Rect source = new Rect(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());
                Rect dest = new Rect(0, 0, map.getWidth(), map.getHeight());
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                canvas.drawBitmap(imageBitmap, source, dest, paint);
                mFixedTaskIconLate = new SharedTexture(map);
            }
        }

		// Template strip added to pass 1 and used by positionTransformation as the source of
		// per-day vertices.
		mModel3D = Day3D.recycler_create();
        mModel3D.createDays(mViewLevelManager);
        getRenderer().addObject(1, mModel3D);

        // When the user has a wallpaper, pass 0 is replaced by one full-screen sprite. Otherwise
        // pass 0 is left as it was.
        Bitmap wallpaperBitmap = TextureLoader.loadUserWallpaper(getContext(), width, height);
        if (wallpaperBitmap != null) {
            Texture wallpaperTexture = new Texture(wallpaperBitmap);
            Sprite spriteWallpaper = new Sprite(width, height);
            spriteWallpaper.getFace().setTexture(wallpaperTexture);
            Vector<RenderObject> vector0 = getRenderer().getRenderObjects(0);
            vector0.clear();
            vector0.add(spriteWallpaper);
        }

        // Pass 7 holds HUD sprites. touchEventOnSprites casts its entries to Sprite and
        // updateAllObjectsAndBuildLists casts them to SpriteHud, so only such objects may go
        // there.
        Vector<RenderObject> vector1 = getRenderer().getRenderObjects(7);
        vector1.clear();

        // Both pickers are square, 12% of the width on a side, and share one decoded bitmap. They
        // start at the left tenth and at 80% of the width, halfway down the screen.
        int spriteTimePickerWidth = (int) (width * 0.12f);
        Bitmap timePickerBitmap = BitmapFactory.decodeResource(context.getResources(), R.raw.time_picker);
        mSpriteStartTimePicker = new StartTimePicker(mFragment, this, timePickerBitmap, spriteTimePickerWidth, spriteTimePickerWidth);
        mSpriteStartTimePicker.drawSprite(0);
        vector1.add(mSpriteStartTimePicker);
        mSpriteStartTimePicker.setPos(width/10, height/2);

        mSpriteStopTimePicker = new StopTimePicker(mFragment, this, timePickerBitmap, spriteTimePickerWidth, spriteTimePickerWidth);
        mSpriteStopTimePicker.drawSprite(0);
        vector1.add(mSpriteStopTimePicker);
        mSpriteStopTimePicker.setPos(width * 0.8f, height * 0.5f);

        // Pass 2 holds only the task line.
        Vector<RenderObject> vector2 = getRenderer().getRenderObjects(2);
        vector2.clear();
        vector2.add(mTaskLine);

        Recycler.releaseResources();
        Pool.releaseResources();

        // Existing days were built for the old surface, so they are released and cleared.
        // addMissingDays recreates them on the next tick.
        clearDaysInfosAndTextures();

        if (!sameSize) {
            restoreFromStateKeeper();
        }
    }

    private void clearDaysInfosAndTextures() {
        for (int index=0; index<mDayInfos.size(); index++) {
            DayInfos dayInfos = mDayInfos.get(index);
            dayInfos.releaseToUnload();
        }
        mDayInfos.clear();
    }


    /**
     * Restores the cursor and zoom saved under the fragment's name. The cursor key is removed
     * after use so a later restore does not jump back, while zoom and edit mode stay in the
     * bundle. With no bundle, an initial auto-move is started.
     */
    private void restoreFromStateKeeper() {
        if (mFragment != null) {
            ZimeActivity zimeActivity = mFragment.getZimeActivity();
            if (zimeActivity != null) {
                Bundle bundle = zimeActivity.getStateKeeper().getBundle(mFragment.getFragmentName());
                if (bundle != null) {
                    reinitTimeCursor(bundle.getLong("TimeCursor", mTimeCursor.getTimeInMillis()));
                    bundle.remove("TimeCursor");
                    reinitZoom(bundle.getFloat("Zoom", mViewLevelManager.getDefaultZoom()));
                    String editModeTag = bundle.getString("EditMode");
                    if (editModeTag != null) {
                    	EventInfo event = getEditedEvent();
                    	// The task line is pointed at the edited task before the edit mode is
                    	// re-entered, so the restored edit shows that task's lines.
                    	if ((event != null) && event.isTask()) {
                    		mTaskLine.changeTaskEvent(event.getTaskEvent());
                    	}
                    	enterEditFromBundle(editModeTag, bundle);
                    }
                } else {
                    startAutoMove(true);
                }
            }
        }
    }


    @Override
    public void onReleaseView(SmartGLView smartGLView) {
        getRenderer().releaseResources();
    	releaseResources();
    }


	public int getBottomBarY() { return mBottomBarY; }


	/**
	 * Uses 20 as the frame duration when no renderer is available.
	 */
	@Override
	public void onTick(SmartGLView smartGLView) {
		SmartGLRenderer renderer = smartGLView.getSmartGLRenderer();
        float frameDuration = (renderer != null) ? renderer.getFrameDuration() : 20.0f;
        tick(smartGLView, frameDuration);
	}


    @Override
    public void onTouchEvent(SmartGLView smartGLView, TouchHelperEvent touchHelperEvent) {
        handleTouchHelperEvent(touchHelperEvent);
    }


    /**
     * Per-frame pipeline in a fixed order: incoming results, then the day window, then layout. The
     * per-day build work runs only while shouldRefresh is true, and cursor motion comes after
     * layout, so its effect shows on the next refresh.
     */
    void tick(SmartGLView smartGLView, float frameDuration) {

        if (!mIsValid) {
            return;
        }

    	// Counts down the refresh window. Once it reaches zero, layout and render-list rebuilding
    	// stop until refreshRequest is called again.
    	if (mLastMovingFrame > 0) {
    		mLastMovingFrame--;
    	}

        mBottomBarY = smartGLView.getHeight();

        // Incoming events are attached before days are removed or added, so results for days that
        // are still displayed are not lost.
        handleCalendarRequestResults();
        updateEdition();
        removeUnusedDays();
        // Sorting is needed only when new days were appended at the end of the list.
        boolean addingDay = addMissingDays();
        if (addingDay) {    // has created some days
            sortCalendars();
        }
        chooseDisplayType();
        if (shouldRefresh()) {
            lengthTransformation();
            positionTransformation();
            updateAllObjectsAndBuildLists(frameDuration);
            updateStartStopPickers(frameDuration);
        }
        handleViewMove(frameDuration);
    	handleCalendarReset();
    	handleRequestsFromWidget();
    	handleDeployReploy();

        // The request is captured and cleared now, and the centering runs as a queued event, after
        // this tick.
        if (mTaskIdToCenter != -1) {
            final long taskIdToCenter = mTaskIdToCenter;
            smartGLView.queueEvent(new Runnable() {
                public void run() {
                    centerOnTask(taskIdToCenter, "tiDateStart");
                }
            });
            mTaskIdToCenter = -1L;
        }

        // Lets the shared calendar request manager make progress each frame.
        SharedInstances sharedInstances = SharedInstances.get(getContext());
        if (sharedInstances != null) {
            sharedInstances.getCalendarRequestManager().tick();
        }
    }

    private void updateStartStopPickers(float frameDuration) {
        if (mSpriteStartTimePicker != null) {
            mSpriteStartTimePicker.update(mFragment, frameDuration);
        }
        if (mSpriteStopTimePicker != null) {
            mSpriteStopTimePicker.update(mFragment, frameDuration);
        }
    }

    /**
     * On a provider change, the manager's state is reset and every displayed day is requested
     * again. Results come back through calReq_OnRequestFinished. A task reset only asks the task
     * manager to refresh, provided a fragment exists.
     */
    private void handleCalendarReset() {
        if (mRequestReadAllCalendarData) {
        	if (Debug.isLoggableDebug(LogType.CALENDAR)) {
        	    Debug.log(LogType.CALENDAR, "ZimeView.handleCalendarReset mRequestReadAllCalendarData");
        	}
            CalendarRequestManager calendarRequestManager = SharedInstances.get(getContext()).getCalendarRequestManager();
            calendarRequestManager.resetAll();
            int nbDay = mDayInfos.size();
            for (int dayIndex = 0; dayIndex < nbDay; dayIndex++) {
                DayInfos dayInfos = mDayInfos.get(dayIndex);
                calendarRequestManager.request(this, dayInfos.getDayId());
            }
            mRequestReadAllCalendarData = false;
        }
        if (mRequestReadAllTaskData) {
        	mRequestReadAllTaskData = false;
        	if (Debug.isLoggableDebug(LogType.CALENDAR)) {
        	    Debug.log(LogType.CALENDAR, "ZimeView.handleCalendarReset mRequestReadAllTaskData");
        	}
        	if (mFragment != null) {
        		SharedInstances.get(getContext()).getTaskRequestManager().refresh(getContext());
        	}
        }
    }

    /**
     * Consumes any pending auto-move, then either decays inertial motion or advances the
     * auto-move. Each frame with speed keeps the refresh window open.
     */
    private void handleViewMove(float frameDuration) {

        if (mViewLevelManager == null) {
        	return;
        }

        getLatestAutoMove();

        if (mViewMode == ViewMode.NAVIGATION) {
            if (mSpeedY != 0.0f) {
                refreshRequest();
                if (mScrollView) {     // inertial scrolling of the view
                    // Linear decay that stops at zero without changing sign. For example, with 7
                    // days displayed and a frame duration of 0.02, the speed drops by 0.028 each
                    // frame.
                    float decrement = mViewLevelManager.getNbDaysToDisplay() * frameDuration * 0.2f;
                    mTimeCursor.addSeconds(mSpeedY * 24.0f * 60.0f * 60.0f * frameDuration);
                    if (mSpeedY > 0.0f) {
                        mSpeedY = Math.max(0.0f, mSpeedY - decrement);
                    } else if (mSpeedY < 0.0f) {
                        mSpeedY = Math.min(0.0f, mSpeedY + decrement);
                    }
                } else {              // inertial scrolling of the day texture
                    // Texture speed is clamped to ±8 and set to zero below 0.5 in magnitude. The
                    // delta is scaled by the displayed hour span over 24 hours, so it moves by the
                    // share of the day the texture shows.
                    if (mSpeedY > 8.0f) {
                        mSpeedY = 8.0f;
                    } else if (mSpeedY < -8.0f) {
                        mSpeedY = -8.0f;
                    }
                    if ((mSpeedY < 0.5f) && (mSpeedY > -0.5f)) {
                        mSpeedY = 0.0f;
                    } else {
                        float floatDelta = mSpeedY * frameDuration * (ViewLevelManager.getDefaultStopHour() - ViewLevelManager.getDefaultStartHour()) / 24.0f;
                        // A scroll that reaches the end of the texture stops the inertia at once.
                        boolean endReached = scrollTexture(mDayRefNumber, floatDelta);
                        validateScrollTexture(mDayRefNumber);
                        if (endReached) {
                            mSpeedY = 0.0f;
                        }
                    }
                }
            }
        } else if (mViewMode == ViewMode.AUTOMOVE) {
            autoMove(mAutoMove, frameDuration);
        }
    }


    /**
     * Every auto-move producer replaces all pending requests with one new one. The newest request
     * wins, and getLatestAutoMove picks it up on the next handleViewMove.
     */
    void startAutoMove(boolean init) {
        AutoMove autoMove = new AutoMove(init);
        synchronized (mAutoMoves) {
            mAutoMoves.clear();
            mAutoMoves.add(autoMove);
        }
    }


    void startAutoMove(long currentTime, long newTime) {
        AutoMove autoMove = new AutoMove();
        autoMove.init(currentTime, newTime, mViewLevelManager);
        synchronized (mAutoMoves) {
            mAutoMoves.clear();
            mAutoMoves.add(autoMove);
        }
    }


    /**
     * The new move starts from the last target, whether pending, running or the cursor, so chained
     * moves continue where the previous one will end.
     */
    private void startAutoMove(TimeCursor stopCursor, float stopLevel) {
        AutoMove newAutoMove = new AutoMove();
        newAutoMove.init(getLastAutoMoveTarget(), stopCursor, stopLevel, mViewLevelManager);
        synchronized (mAutoMoves) {
            mAutoMoves.clear();
            mAutoMoves.add(newAutoMove);
        }
    }


    /**
     * Captures the target time now and reads the current time later, on the GL thread, when the
     * queued runnable runs.
     */
    public void requestStartAutoMove(SmartGLView smartGLView, TimeCursor timeCursor) {
        final long newTime = timeCursor.getTimeInMillis();
        smartGLView.queueEvent(new Runnable() {
            public void run() {
                if (mTimeCursor != null) {
                    long currentTime = mTimeCursor.getTimeInMillis();
                    startAutoMove(currentTime, newTime);
                }
            }
        });
    }


    /**
     * Returns, in priority order, the stop cursor of the pending request, the stop cursor of the
     * running AutoMove, or the live cursor. The returned cursor is shared, not a copy.
     */
    public TimeCursor getLastAutoMoveTarget() {
        synchronized (mAutoMoves) {
            int nbAutoMoves = mAutoMoves.size();
            if (nbAutoMoves > 0) {
                AutoMove lastAutoMove = mAutoMoves.lastElement();
                return lastAutoMove.getStopCursor();
            }
        }
        if (mViewMode == ViewMode.AUTOMOVE) {
            return mAutoMove.getStopCursor();
        } else {
            return mTimeCursor;
        }
    }


    /**
     * Promotes the newest pending request to the running one and clears the queue. It also stops
     * inertia and switches to AUTOMOVE, so a touch fling cannot fight the animation.
     */
    private void getLatestAutoMove() {
        synchronized (mAutoMoves) {
            int nbAutoMoves = mAutoMoves.size();
            if (nbAutoMoves > 0) {
                mAutoMove = mAutoMoves.lastElement();
                // A current-to-now move computes its endpoints from this view only when it is
                // activated.
                if (mAutoMove.isCurrentToNow()) {
                    mAutoMove.computeCurrentToNow(this);
                }
                mAutoMoves.clear();
                setSpeed(0.0f, true);
                mViewMode = ViewMode.AUTOMOVE;
            }
        }
    }


    /**
     * Adds frameDuration × 1.7 to the progress, so a frame duration of 0.02 finishes in about 30
     * frames. Zoom eases with percent cubed; at 0.5 it is only 12.5% of the way to the stop level.
     * Position is interpolated linearly back from the stop cursor.
     */
    private void autoMove(AutoMove autoMove, float frameDuration) {
        setSpeed(0.0f, true);
        float percent = autoMove.getPercent();
        if (percent < 1.0f) {
            refreshRequest();
        }
        float rate = 1.7f;
        percent += frameDuration * rate;
        // On the last step the cursor becomes an exact copy of the stop cursor and the stop level
        // is applied, so no interpolation error remains.
        if (percent > 1.0f) {
            Pool.recycleObject(mTimeCursor);
            mTimeCursor = Pool.getObject(TimeCursor.class);
            mTimeCursor.copyFrom(autoMove.getStopCursor());
            mViewMode = ViewMode.NAVIGATION;
            if (mViewLevelManager != null) {
                mViewLevelManager.setLevel(autoMove.getStopLevel());
            }
        } else {
            autoMove.setPercent(percent);
            float levelFactor = percent * percent * percent;
            float newLevel = (autoMove.getStartLevel() * (1.0f - levelFactor)) + (autoMove.getStopLevel() * levelFactor);
            if (mViewLevelManager != null) {
                mViewLevelManager.setLevel(newLevel);
            }
            // The distance still to go is the whole start-to-stop delta in days × (1 − percent),
            // converted to seconds. The cursor is set that far before the stop.
            float dayDelta = (autoMove.getStopCursor().getDeltaTimeWith(autoMove.getStartCursor())) * (1.0f - percent) * 24.0f * 60.0f * 60.0f;
            TimeCursor newCursor = Pool.getObject(TimeCursor.class);
            newCursor.copyFrom(autoMove.getStopCursor());
            newCursor.addSeconds(-dayDelta);
            TimeCursor oldTimeCursor = mTimeCursor;
            mTimeCursor = newCursor;
            Pool.recycleObject(oldTimeCursor);
        }
    }


    /**
     * finished=true selects view scrolling and clamps to ±MAXSPEED × displayed days; for example,
     * 3 days gives ±4.5. finished=false stores the value unclamped for texture scrolling, which
     * handleViewMove clamps to ±8. Without a level manager, a finished call changes only the mode.
     */
    public void setSpeed(float speedY, boolean finished) {
        mScrollView = finished;
        if (mScrollView) {
            if (mViewLevelManager == null) {
                return;
            }
            float maxSpeed = ZimeView.MAXSPEED * mViewLevelManager.getNbDaysToDisplay();
            if (speedY > maxSpeed) {
                mSpeedY = maxSpeed;
            } else {
                maxSpeed = -maxSpeed;
                if (speedY < maxSpeed) {
                    mSpeedY = maxSpeed;
                } else {
                    mSpeedY = speedY;
                }
            }
        } else {
            mSpeedY = speedY;
        }
    }



    /**
     * Rebuilds render passes 1 and 3 to 6 from the current day list on every refresh frame: day
     * strips in 1, bottom dates in 5, masked events in 4, and each sprite in its own pass. HUD
     * pass 7 is not cleared; its sprites are only updated.
     */
    private void updateAllObjectsAndBuildLists(float frameDuration) {
        if ((mViewLevelManager == null) || (mFragment == null) || (getRenderer() == null)) {
            return;
        }

        getRenderer().getRenderPass(1).clearObjects();
        getRenderer().getRenderPass(3).clearObjects();
        getRenderer().getRenderPass(4).clearObjects();
        getRenderer().getRenderPass(5).clearObjects();
        getRenderer().getRenderPass(6).clearObjects();

        Vector<DayInfos> dayInfos = getDayInfos();
        int nbDays = dayInfos.size();
        for (int dayIndex=0; dayIndex<nbDays; dayIndex++) {
            DayInfos infos = dayInfos.get(dayIndex);
            Day3D day3D = infos.getDay3D();
            if (day3D != null) {
                day3D.update(infos, mFragment, frameDuration, mViewLevelManager);

                getRenderer().addObject(1, day3D);

                DayBottomDate dayBottomDate = day3D.getDayBottomDate();
                if (dayBottomDate != null) {
                    getRenderer().addObject(5, dayBottomDate);
                }

                Vector<Sprite3D> sprites = day3D.getSprites();
                if (sprites != null) {
                    int nbSprites = sprites.size();
                    for (int spriteIndex=0; spriteIndex<nbSprites; spriteIndex++) {
                        Sprite3D sprite3D = sprites.get(spriteIndex);
                        getRenderer().addObject(sprite3D.getRenderPassId(), sprite3D);
                    }
                }

                MaskedEvents maskedEvents = day3D.getMaskedEvents();
                // The masked-event overlay is recomputed from the day's infos every refresh. The
                // two factors are passed to updateWithDayInfos unchanged.
                maskedEvents.updateWithDayInfos(getTextureLoader(), mViewLevelManager, infos, 0.955f, 0.135f);
                getRenderer().addObject(4, maskedEvents);
            }
        }

        mTaskLine.update(this, frameDuration);
        // The year sprite is created lazily on the first refresh after onRendererReady, at 35% of
        // the screen width, and only updated afterwards.
        if (mSpriteYear == null) {
            int yearWidth = (int) (DisplayHelper.sScreenWidth * 0.35f);
            int yearHeight = mViewLevelManager.getSpriteYearHeight();
            boolean priorityResource = Prefs.tutorialsSeen(mFragment.getActivity());
            mSpriteYear = new SpriteYear(getContext(), this, 8, yearWidth, yearHeight, priorityResource);
            mSpriteYear.setPos(0, 0);
            getRenderer().addObject(8, mSpriteYear);
        } else {
            mSpriteYear.update(getRenderer(), frameDuration);
        }

        // Every pass 7 entry is cast to SpriteHud here.
        Vector<RenderObject> vector1 = getRenderer().getRenderObjects(7);
        for (int index=0; index<vector1.size(); index++) {
            RenderObject ro = vector1.get(index);
            ((SpriteHud) ro).update(mFragment, frameDuration);
        }
    }


    /**
     * Drops every day outside [first, first + count), where first is the cursor's day. For
     * example, a cursor day of 100 with 5 days keeps 100 through 104. The loop runs backwards so
     * removal does not skip the next entry.
     */
    private void removeUnusedDays() {
        if (mViewLevelManager == null) {
        	return;
        }
        int nbDays = mViewLevelManager.getNbDaysToDisplay();
        int firstDay = mTimeCursor.getDayId();
        int lastDay = firstDay + nbDays;
        Vector<DayInfos> dayInfos = getDayInfos();
        for (int index=dayInfos.size()-1; index>=0; index--) {
            DayInfos currentDayInfos = dayInfos.get(index);
            int currentDay = currentDayInfos.getDayId();
            if ((currentDay < firstDay) || (currentDay >= lastDay)) {
                Recycler.recycle(currentDayInfos);
                dayInfos.remove(index);
            }
        }
    }


    /**
     * Appends any day of the window not already in the list and returns true if it added at least
     * one. tick then re-sorts the list. Lookup scans the list for each day, which is quadratic in
     * the displayed count.
     */
    private boolean addMissingDays() {
        if (mViewLevelManager == null) {
        	return false;
        }
        boolean higherModelManager = false;
        int nbDays = mViewLevelManager.getNbDaysToDisplay();
        int firstDay = mTimeCursor.getDayId();
        int lastDay = firstDay + nbDays;
        for (int day=firstDay; day<lastDay; day++) {
            int nbDayInfos = mDayInfos.size();
            boolean dayFound = false;
            for (int index=0; index<nbDayInfos; index++) {
                DayInfos dayInfos = mDayInfos.get(index);
                if (dayInfos.getDayId() == day) {
                    dayFound = true;
                    break;
                }
            }
            if (!dayFound) {
                addMissingDay(day, mViewLevelManager);
                higherModelManager = true;
            }
        }
        return higherModelManager;
    }


    /**
     * At DAY level, days farther than getNbDaysNear() start at MONTH level. chooseDisplayType
     * reassigns the proper level later in the same tick. A recycled DayInfos may already carry a
     * Day3D; only one without a strip gets a new one from the Pool.
     */
    private void addMissingDay(int day, ViewLevelManager viewLevelManager) {
        TimeCursor currentTimeCursor = Pool.getObject(TimeCursor.class);
        currentTimeCursor.copyFromDayId(day);
        boolean near = shouldBeNear(currentTimeCursor, viewLevelManager);
        LevelName newLevelName = viewLevelManager.getLevelName();
        if ((newLevelName == LevelName.DAY) && !near) {
            newLevelName = LevelName.MONTH;
        }
        DayInfos dayInfos = Recycler.getDayInfos(newLevelName);
        if (dayInfos.getDay3D() == null) {
            Day3D day3D = Pool.getObject(Day3D.class);
            day3D.createDays(viewLevelManager);
            getRenderer().addObject(1, day3D);
            dayInfos.setDay3D(day3D);
        }
        dayInfos.getDay3D().setDefaultTextures(this);
        dayInfos.getDay3D().setDayId(day);
        // The new day cursor is installed before the old one goes back to the Pool, and then the
        // day's calendar data is requested.
        TimeCursor oldTimeCursor = dayInfos.getTimeCursor();
        dayInfos.setTimeCursor(currentTimeCursor);
        mDayInfos.add(dayInfos);
        Pool.recycleObject(oldTimeCursor);

        SharedInstances.get(getContext()).getCalendarRequestManager().request(this, day);
    }


    /**
     * Sorts by DayInfos' own ordering. lengthTransformation lays the strips out in list order, so
     * that order must run from the first displayed day onward.
     */
    private void sortCalendars() {
        Collections.sort(getDayInfos());
    }


    /**
     * Gives each strip its depth position and size. The first strip is shifted by its fractional
     * distance from the view cursor. Each following strip starts where the previous one's total
     * length ends, with lengths that depend on z.
     */
    private void lengthTransformation() {
       	if (mViewLevelManager == null) {
        	return;
        }
        Vector<DayInfos> dayInfos = getDayInfos();
        int nbDayInfos = dayInfos.size();
        if (nbDayInfos > 0) {
            DayInfos firstDay = dayInfos.firstElement();
            TimeCursor firstDayTime = firstDay.getTimeCursor();
            // This is the day delta between the view cursor and the first day. For example, an
            // offset of 0.5 and a total length of 10 put the first strip at z = 5 and the next at
            // z = −5.
            float firstDayOffset = -firstDayTime.getDeltaTimeWith(mTimeCursor);
            Day3D day3D = firstDay.getDay3D();
            if (day3D != null) {
                TimeCursor dayTimeCursor = firstDay.getTimeCursor();
                boolean weekEnd = dayTimeCursor.isLastDayOfWeek();
                float dayLength = mViewLevelManager.getDayLenght(firstDayOffset);
                // The total length adds the gap after the day, which depends on z and on whether
                // the day is the last of its week.
                float dayTotalLength = dayLength + (1.0f * mViewLevelManager.getDaySpace(firstDayOffset, weekEnd));
                float z = firstDayOffset * dayTotalLength;
                day3D.setPos(0, 0, z);
                z -= dayTotalLength;
                day3D.setVisibleSize(dayLength);
                day3D.setTotalSize(dayTotalLength);

                // The first strip was already placed, so it is skipped by identity and the rest
                // are stacked at decreasing z.
                for (int dayId=0; dayId < nbDayInfos; dayId++) {
                    DayInfos dayInfos2 = dayInfos.get(dayId);
                    Day3D day3D2 = dayInfos2.getDay3D();
                    if ((day3D2 != null) && (day3D2 != day3D)) {
                        day3D2.setPos(0, 0, z);
                        dayTimeCursor = dayInfos2.getTimeCursor();
                        weekEnd = dayTimeCursor.isLastDayOfWeek();
                        dayLength = mViewLevelManager.getDayLenght(z);
                        dayTotalLength = dayLength + (1.0f * mViewLevelManager.getDaySpace(z, weekEnd));
                        day3D2.setVisibleSize(dayLength);
                        day3D2.setTotalSize(dayTotalLength);
                        z -= dayTotalLength;
                    }
                }
            }
        }
    }


    /**
     * Bakes each strip's placement into its vertices. Template positions are scaled in z by the
     * visible size, offset by the strip's z, and raised by the altitude at that z. Position and
     * scale are then reset to identity, so the transform is not applied twice.
     */
    private void positionTransformation() {
    	if (mViewLevelManager == null) {
    		return;
    	}
        Vector<Face3D> faces0 = mModel3D.getFaces();
        int nbFaces = faces0.size();

        Vector<DayInfos> dayInfos = getDayInfos();
        int nbDayInfos = dayInfos.size();
        for (int dayId=0; dayId < nbDayInfos; dayId++) {
            DayInfos dayInfos2 = dayInfos.get(dayId);
            Day3D day3D2 = dayInfos2.getDay3D();

            Debug.assertTrue(day3D2 != null);

            if (day3D2 != null) {

                float posZ = day3D2.getPosZ();
                float osScaleZ = day3D2.getVisibleSize();

                Vector<Face3D> faces = day3D2.getFaces();

                if (faces.size() != nbFaces) {
                    Debug.assertTrue(faces.size() == nbFaces);
                }

                // Template faces and day faces are paired by index, so the two face lists must be
                // built in the same order.
                for (int faceId=0; faceId<nbFaces; faceId++) {
                    Face3D face0 = faces0.get(faceId);
                    Face3D face = faces.get(faceId);
                    VertexList vertexList0 = face0.getVertexList();
                    VertexList vertexList = face.getVertexList();
                    int nbElements = vertexList0.getNbElements();
                    Debug.assertTrue(vertexList.getNbElements() == nbElements);
                    float[] internalBuffer0 = vertexList0.getInternalBuffer();
                    float[] internalBuffer = vertexList.getInternalBuffer();
                    // copy the model vertices, stretched to the day length and lifted to the road altitude
                    for (int elementIndex=0, i=0; elementIndex<nbElements; elementIndex++, i++) {
                        // Each element takes three floats. The header's i++ plus the two ++i
                        // advance i by three, so element 0 reads indexes 0 to 2 and writes back to
                        // i−2, i−1 and i.
                        float x = internalBuffer0[i];
                        float y = internalBuffer0[++i];
                        float z = internalBuffer0[++i];
                        z = z * osScaleZ;
                        z += posZ;
                        y += mViewLevelManager.getAltitude(z);

                        internalBuffer[i-2] = x;
                        internalBuffer[i-1] = y;
                        internalBuffer[i-0] = z;
                    }
                    // The updated array goes into the face's float buffer, and the buffer is
                    // rewound to position 0 for drawing.
                    vertexList.getFloatBuffer().put(internalBuffer).position(0);
                }
                day3D2.setPos(0.0f, 0.0f, 0.0f);
                day3D2.setScale(1.0f, 1.0f, 1.0f);
            }
        }
    }


    /**
     * Compares the signed day delta to getNbDaysNear() with no lower bound, so any delta at or
     * below the limit counts as near.
     */
    private boolean shouldBeNear(TimeCursor timeCursor, ViewLevelManager viewLevelManager) {
        float days = timeCursor.getDeltaTimeWith(mTimeCursor);
        float nbDaysNear = viewLevelManager.getNbDaysNear();
        boolean near = (days <= nbDaysNear);
        return near;
    }


    /**
     * At MONTH level every day uses MONTH. Otherwise near days use DAY and the rest WEEK. A day's
     * textures are rebuilt only when its level changes, so unchanged days cost nothing per tick.
     */
    private void chooseDisplayType() {
    	if ((mViewLevelManager == null) || (mFragment == null)) {
    		return;
    	}
        LevelName newLevelName = mViewLevelManager.computeNewLevelName();
        Vector<DayInfos> dayInfos = getDayInfos();
        int nbDays = dayInfos.size();
        for (int index=0; index<nbDays; index++) {
            boolean forceCreateTexture;
            DayInfos currentDayInfos = dayInfos.get(index);
            LevelName dayLevelName = currentDayInfos.getLevelName();
            LevelName futureLevelName = newLevelName;
            if (newLevelName != LevelName.MONTH) {
                if (shouldBeNear(currentDayInfos.getTimeCursor(), mViewLevelManager)) {
                    futureLevelName = LevelName.DAY;
                } else {
                    futureLevelName = LevelName.WEEK;
                }
            }
            if (futureLevelName != dayLevelName) {
            	forceCreateTexture = true;
            } else {
                forceCreateTexture = false;
            }
            currentDayInfos.setLevelName(futureLevelName);

            if (forceCreateTexture) {
                // Leaving DAY level removes the day's bottom date and any empty slot on that day,
                // since only DAY-level days show them.
                if (futureLevelName != LevelName.DAY) {
	                Day3D day3d = currentDayInfos.getDay3D();
	                if (day3d != null) {
	                    day3d.setDayBottomDate(null);
	                }
                    if ((mEmptySlot != null) && (mEmptySlot.getDayId() == currentDayInfos.getDayId())) {
                        Pool.recycleObject(mEmptySlot);
                        mEmptySlot = null;
                    }
                }
                currentDayInfos.createDayTextures(mFragment, true, true);
            }
        }
    }


	/**
	 * Only raises the flag; handleCalendarReset does the reread on the next tick.
	 */
	@Override
	public void calReq_OnProviderChanges() {
        mRequestReadAllCalendarData = true;
	}


    /**
     * When a task request finishes, the calendar data is reread as well, so every displayed day is
     * requested again.
     */
    @Override
    public void onTaskEventRequestFinished() {
        mRequestReadAllCalendarData = true;
    }


    /**
     * Results go into the queue under its lock, and handleCalendarRequestResults attaches them on
     * the GL tick.
     */
    @Override
	public void calReq_OnRequestFinished(DayEvents dayEvents) {
        synchronized (mCalendarRequestResults) {
            mCalendarRequestResults.add(dayEvents);
        }
	}


    /**
     * Attaches each result to the displayed day with the same id. The final clear drops results
     * whose day is no longer displayed.
     */
    private void handleCalendarRequestResults() {
        synchronized (mCalendarRequestResults) {
            for (int index=0; index<mCalendarRequestResults.size(); index++) {
                DayEvents dayEvents = mCalendarRequestResults.get(index);
                int dayId = dayEvents.getDayId();
                int nbDays = mDayInfos.size();
                for (int dayIndex=0; dayIndex<nbDays; dayIndex++) {
                    DayInfos dayInfos = mDayInfos.get(dayIndex);
                    if (dayInfos.getDayId() == dayId) {
                        dayInfos.setDayEvents(mFragment, dayEvents);
                        mCalendarRequestResults.remove(index);
                        index--;
                    }
                }
            }
            mCalendarRequestResults.clear();
        }
    }


    private boolean isTextureScrollable(int dayRefNumber) {
    	if ((dayRefNumber < 0) || (dayRefNumber >= mDayInfos.size())) {
    		return false;
    	}
        DayInfos dayInfos = mDayInfos.get(dayRefNumber);
        if ((dayInfos != null) && dayInfos.isTextureScrollable()) {
            return true;
        }
        return false;
    }


    /**
     * Returns true when Day3D reports that the texture scroll hit an end. An index out of range or
     * a missing strip gives false.
     */
    private boolean scrollTexture(int dayRefNumber, float floatDelta) {
        if ((dayRefNumber >= 0) && (mDayInfos.size() > 0)) {
        	if (dayRefNumber < mDayInfos.size()) {
	        	DayInfos dayInfos = mDayInfos.get(dayRefNumber);
	            if (dayInfos != null) {
	            	Day3D day3D = dayInfos.getDay3D();
	            	if (day3D != null) {
	            		return day3D.scrollTexture(this, floatDelta);
	            	}
	            }
        	}
        }
        return false;
    }


    private void validateScrollTexture(int dayRefNumber) {
       	if ((dayRefNumber < mDayInfos.size()) && (dayRefNumber >= 0)) {
            DayInfos dayInfos = mDayInfos.get(dayRefNumber);
            if (dayInfos != null) {
            	Day3D day3D = dayInfos.getDay3D();
            	if (day3D != null) {
            		day3D.validateScrollTexture();
            	}
            }
        }
    }


    /**
     * A gesture is routed to HUD sprites first. A new touch, or a captured sprite that is hidden
     * or ignores input, starts a scan of pass 7 from the last entry backwards. The first visible
     * hit sprite whose onTouch returns true captures the gesture and keeps it until SINGLEUNTOUCH.
     */
    private boolean touchEventOnSprites(TouchHelperEvent touchHelperEvent, float frameDuration) {
        if (((mInputSprite != null) && (mInputSprite.isHidden() || !mInputSprite.handlesInput()))
            || (touchHelperEvent.getType() == TouchEventType.SINGLETOUCH)) {
            // new touch, or selection is hidden or ignores input:
            // We search for selectable view
            float tx = touchHelperEvent.getX(0);
            float ty = touchHelperEvent.getY(0);
            Vector<RenderObject> spriteHudList = getRenderer().getRenderObjects(7);
            for (int index=spriteHudList.size()-1; index>=0; index--) {
                Sprite sprite = (Sprite) spriteHudList.get(index);
                if ((sprite != null) && (sprite.handlesInput()) && sprite.isVisible()) {
                    if (sprite.touchedBy(tx, ty)) {
                        if (sprite.onTouch(touchHelperEvent, frameDuration, mInputSprite)) {
                            mInputSprite = sprite;
                            return true;
                        }
                    }
                }
            }
            mInputSprite = null;
            return false;

        } else {
            // With no captured sprite, a touch that is not a new touch falls through to the 3D
            // view.
            if (mInputSprite == null) {
                return false;
            }
            mInputSprite.onTouch(touchHelperEvent, frameDuration, mInputSprite);
            if (touchHelperEvent.getType() == TouchEventType.SINGLEUNTOUCH) {
                mInputSprite = null;
            }
            return true;
        }
    }




    /**
     * Handle touch events
     */
    private void handleTouchHelperEvent(TouchHelperEvent touchHelperEvent) {
    	// Dispatches one touch event. HUD sprites get first refusal, then each type updates the
    	// references, speed samples, view cursor, zoom or edited event. The refresh window is
    	// reopened on every event.
    	if (mViewLevelManager == null) {
    		return;
    	}
        if (mFragment == null) {
            return;
        }

        ZimeActivity activity = (ZimeActivity) mFragment.getActivity();
        if (activity == null) {
            return;
        }

        Edit3D_BaseFragment edit3d = mFragment.getEdit3DFragment();

        boolean infoPageVisible = false;
        // In portrait mode, a swipe in progress or an info page other than 0 counts as covering
        // the view. Taps and long presses are then ignored.
        if ((activity.isPortraitDeviceMode() && (activity.isSwiping() || (activity.getSwipePage() != 0)))) {
        	infoPageVisible = true;
        }

        refreshRequest();

        if (touchEventOnSprites(touchHelperEvent, getRenderer().getFrameDuration())) {
            return;
        }

        float x = touchHelperEvent.getX(0);
        float y = touchHelperEvent.getY(0);

        // Any touch outside the picking area, or before picking data exists, is outside. Most
        // cases then return or skip their work.
        boolean touchOutside = ((mPickingData == null) || (x < 0.0f) || (y < 0.0f) || (x >= mPickingData.getWidth()) || (y >= mPickingData.getHeight()));

        switch (touchHelperEvent.getType()) {
            case SINGLETOUCH:
                if (touchOutside) {
                    return;
                }

            	if (mFragment != null) {
                    Edit3D_BaseFragment frag = mFragment.getEdit3DFragment();
                    if (frag != null) {
                    	frag.hideKeyboard();
                    }
    	        }

                // A new touch resets the speed samples and stores the zoom, y and cursor that
                // every later move is measured from.
                mMultiTouchInput = false;
                setSpeed(0f, true);
                mPreviousMoveY = y;
                mPreviousMoveTime = touchHelperEvent.getTime();
                mSpeedCount = 0;
                mSpeedIndex = 0;
                mViewLevel = mViewLevelManager.getCurrentZoom();
                mPickYCenterRef = y;
                mPickRefTimeCursor.copyFrom(getTimeCursor());
                mDayRefNumber = mPickingData.findPickedDayNumber(getRenderer(), mDayInfos, (int) y);

                if (!mFragment.shouldIgnore3DControls()) {
                    float[] offset = new float[3];
                    EventInfo previousClickedEvent = mPickingData.getClickedEvent(this, mDayInfos, x, y, offset, mViewLevelManager);
                    boolean scrollingTexture = false;
                    if (mViewLevelManager != null) {
                        // A touch on a scrollable texture starts texture scrolling when it lands
                        // on the hour column or the grip edge: x offset below getHourWidth() or
                        // above 1 − getGripWidth(), with offset[2] > 0. For example, with both
                        // widths at 0.1, offsets 0.05 and 0.95 qualify.
                        if ((mDayRefNumber >= 0) && isTextureScrollable(mDayRefNumber)) { // touch on the hour or grip zone of a scrollable texture
                            float threshold = mViewLevelManager.getHourWidth();
                            if (((offset[0] < threshold) || (offset[0] > (1.0f - mViewLevelManager.getGripWidth()))) && (offset[2] > 0.0f)) {
                                scrollingTexture = true;
                            }
                        }
                    }
                    if (scrollingTexture) {
        		        mViewMode = ViewMode.SCROLLING_TEXTURE;
                    } else if (edit3d != null) {
                        EventInfo editedEvent = getEditedEvent();
                        // Touching the edited event itself starts a slide, provided the edit
                        // fragment allows it and the event is not all-day.
                        if ((previousClickedEvent != null) && previousClickedEvent.equals(editedEvent)) {
                            if (edit3d.canSlideDate(editedEvent) && !previousClickedEvent.isAllDay()) {
            		            mViewEditMode = ViewEditMode.SLIDE_EVENT;
				                mEditRefStartDate = editedEvent.getStartTime();
        		            }
                        }
                    }
    		    }
 		        mFragment.onTouchFrom3DView();
                break;


            case SINGLEUNTOUCH:

                if (mViewEditMode == ViewEditMode.SLIDE_EVENT) {
                    mViewEditMode = ViewEditMode.IDLE;
            	}

                if (!touchOutside) {
                    float speedY = 0.0f;
                    // Sums the three newest speed samples. The start index wraps: with mSpeedIndex
                    // at 1, (1 − 3) & 3 is 2, so slots 2, 3 and 0 are read, the last three
                    // written.
                    if (mSpeedCount >= 3) {
                        mSpeedIndex = (mSpeedIndex - 3) & 0x03;
                        for (int index=0; index<3; index++) {
                            speedY += mSpeeds[mSpeedIndex];
                            mSpeedIndex = (mSpeedIndex + 1) & 0x03;
                        }
                    }

                    long duration = touchHelperEvent.getTime() - mPreviousMoveTime;
                    mPreviousMoveTime = duration;
                    // A release more than 100 ms after the last move, or with a negative interval,
                    // counts as a stop and gives no fling.
                    if ((duration > 100) || (duration < 0)) {
                        speedY = 0.0f;
                    }
                    // A texture fling passes the summed speed unclamped with finished=false. A
                    // view fling passes the three-sample average with finished=true, which
                    // setSpeed clamps.
                    if (mViewMode == ViewMode.SCROLLING_TEXTURE) {
                        validateScrollTexture(mDayRefNumber);
                        mViewMode = ViewMode.NAVIGATION;
                        setSpeed(speedY, false);
                    } else {
                        setSpeed(speedY / 3.0f, true);
                    }
                }
                mMultiTouchInput = false;


		        mFragment.onUnTouchFrom3DView();
                break;

            case TAPPING:

                if (!touchOutside && !infoPageVisible && !mMultiTouchInput) {
                    if (!mFragment.shouldIgnore3DControls()) {

                        // A single tap has three meanings. In edit mode it moves the edited
                        // event's times. On the highlighted slot it continues the slot. Otherwise
                        // it either opens the event under the finger or sets a slot on the road.
                        if (touchHelperEvent.getNbTaps() == 1) {
                            if (edit3d != null) {
                                deleteEmptySlotAndUpdateTexture();
                                clickedOnRoad_Edition(x, y);
                                EventInfo editedEvent = getEditedEvent();
                                if (editedEvent != null) {
                                    mFragment.refreshEdit3D(editedEvent);
                                }
                            } else {
                            boolean isOnEmptySlot = false;
                            if (mEmptySlot != null) {
                                TimeCursor tempTC = Pool.getObject(TimeCursor.class);
                                DayInfos[] infos = new DayInfos[1];
                                if (mPickingData.findPickedTimeCursor(getRenderer(), mDayInfos, x, y, tempTC, infos, null)) {
                                    // The tap is on the slot when its day fraction lies within
                                    // 0.019833334 of the slot fraction + 1/48. An event under the
                                    // slot is then ignored and the road handler runs.
                                    float offset = tempTC.getPercentOfDay() - (mEmptySlot.getPercentOfDay() + 0.020833334f);
                                    if (Math.abs(offset) < 0.019833334f) {
                                        isOnEmptySlot = true;
                            		}
                        		}
                        	}
  	                        float[] offset = new float[3];
                            EventInfo clickedEvent = mPickingData.getClickedEvent(this, mDayInfos, x, y, offset, mViewLevelManager);

                            if ((clickedEvent != null) && !isOnEmptySlot) {
                                deleteEmptySlotAndUpdateTexture();
                                clickedOnEvent(clickedEvent, offset[1], y);
                            } else {
                                // A road tap first reploys the task line, then handles the slot or
                                // zoom.
                                mTaskLine.reployCurrent();
                                clickedOnRoad_Navigation(x, y, offset[0]);
                            }
                            }
                        }
                    }
                }

                break;


            case MULTITOUCH:

                if (!touchOutside) {
                    // Starting a pinch drops any empty slot and ends a slide or texture scroll. It
                    // also records the finger span's day length and the day offset under the
                    // midpoint.
                    mMultiTouchInput = true;
                    deleteEmptySlotAndUpdateTexture();
                    if (mViewEditMode == ViewEditMode.SLIDE_EVENT) {
                        mViewEditMode = ViewEditMode.IDLE;
                	}
                    if (mViewMode == ViewMode.SCROLLING_TEXTURE) {
          		        mViewMode = ViewMode.NAVIGATION;
                    }

                    if (Debug.isLoggableDebug(LogType.TOUCH)) {
                        Debug.log(LogType.TOUCH, "TOUCH BEFORE " + mViewLevel);
                    }
            		mViewLevel = mViewLevelManager.getCurrentZoom();
                    if (Debug.isLoggableDebug(LogType.TOUCH)) {
                        Debug.log(LogType.TOUCH, "TOUCH AFTER " + mViewLevel);
                    }

                    float y0 = y;
                    float y1 = touchHelperEvent.getY(1);

                    // i0 always holds the larger y and i1 the smaller, as the picking helpers take
                    // them in that order.
                    int i0, i1;
                    if (y0 > y1) {
                        i0 = (int) y0;
                        i1 = (int) y1;
                    } else {
                        i0 = (int) y1;
                        i1 = (int) y0;
                    }
                    mPickedDayLength = mPickingData.getDayTotalLengthForFingers(i0, i1, mViewLevelManager);
                    mPickYCenterRef = (y0 + y1) / 2.0f;
                    mPickMiddleYScreen = mPickYCenterRef;

                    mPickRefTimeCursor.copyFrom(getTimeCursor());
                    mPickDayOffset = mPickingData.findDayOffsetForZoom(getRenderer(), mViewLevelManager, mPickRefTimeCursor, mPickYCenterRef, mViewLevel);
                }

                break;


            case MULTIUNTOUCH:

                if (Debug.isLoggableDebug(LogType.TOUCH)) {
                    Debug.log(LogType.TOUCH, "UNTOUCH BEFORE " + mViewLevel);
                }

                mViewLevel = mViewLevelManager.getCurrentZoom();
                if (Debug.isLoggableDebug(LogType.TOUCH)) {
                    Debug.log(LogType.TOUCH, "UNTOUCH AFTER " + mViewLevel);
                }

                // With one finger left, the reference y is set to 2 × last midpoint − y. For
                // example, a midpoint of 500 and y 650 give 350. The cursor is recaptured there,
                // so continued dragging starts without a jump.
                if (!mFragment.shouldIgnore3DControls()) {
			        mPickYCenterRef = (mPickMiddleYScreen * 2.0f) - y;
			        mPickRefTimeCursor.copyFrom(getTimeCursor());
                }
                break;

            case MULTIMOVE: {

                if (touchOutside) {
                    mMultiTouchInput = false;
                    break;
                }

                if (mFragment.shouldIgnore3DControls()) {
                    break;
                }

                        // pinch zoom
                        float y0 = y;
                        float y1 = touchHelperEvent.getY(1);

                        // Equal finger y values are spread by one pixel so the span is never zero.
                        int i0, i1;
                        if (y0 > y1) {
                            i0 = (int) y0;
                            i1 = (int) y1;
                        } else if (y0 < y1) {
                            i0 = (int) y1;
                            i1 = (int) y0;
                        } else {
                            i1 = (int) y0;
                            i0 = i1 + 1;
                        }
                        mPickMiddleYScreen = (y1 + y0) / 2.0f;

                        // The zoom is chosen so the same day length fits between the fingers. The
                        // view is then shifted so the day offset under the midpoint matches the
                        // pinch start.
                        float newZoom = mPickingData.findBestZoomForFingers(i0, i1, mPickedDayLength);

                        mViewLevelManager.setLevel(newZoom);

                        float floatDeltaDay = mPickingData.findDayOffsetForZoom(getRenderer(), mViewLevelManager, mPickRefTimeCursor, mPickMiddleYScreen, newZoom);

                        floatDeltaDay = mPickDayOffset - floatDeltaDay;
                        // Splits the offset into whole days and a fraction for moveView. For
                        // example, 2.75 gives 2 days and 0.75.
                        int integerDeltaDay = (int) floatDeltaDay;
                        floatDeltaDay -= integerDeltaDay;

                        moveView(mPickRefTimeCursor, integerDeltaDay, floatDeltaDay);
                break; }


            case SINGLEMOVE: {

                if (touchOutside) {
                    break;
                }

                if (mFragment.shouldIgnore3DControls()) {
                    break;
                }

		        // The drag delta is the day offset at the reference y minus the offset at the
		        // current y, both at the zoom captured at touch start.
		        float floatDeltaDay = mPickingData.findDayOffsetForZoom(getRenderer(), mViewLevelManager, mPickRefTimeCursor, mPickYCenterRef, mViewLevel);
                float offsetRef = floatDeltaDay;
                floatDeltaDay = mPickingData.findDayOffsetForZoom(getRenderer(), mViewLevelManager, mPickRefTimeCursor, y, mViewLevel);
                float offset = floatDeltaDay;
                floatDeltaDay = offsetRef - floatDeltaDay;

		        if (mViewEditMode == ViewEditMode.SLIDE_EVENT) {
                    // While sliding, the delta is reversed and scaled by the displayed hour span
                    // over 24 hours, then rounded to 15 minutes. For example, with a 12-hour span
                    // a delta of −0.25 gives 0.125 days, i.e. 3 hours.
                    floatDeltaDay = -floatDeltaDay * ((ViewLevelManager.getDefaultStopHour() - ViewLevelManager.getDefaultStartHour()) / 24.0f);
        			long delta = TimeCursor.roundDuration((long) (floatDeltaDay * TimeCursor.MILLISECONDS_PER_DAY), 15 * TimeCursor.MILLISECONDS_PER_MINUTE);
                    EventInfo currentEvent = getEditedEvent();
                    if (currentEvent != null) {
                        long duration = currentEvent.getStopTime() - currentEvent.getStartTime();
                        long movedStartDate = mEditRefStartDate + delta;
                        long movedStopDate = movedStartDate + duration;
                    	if (movedStartDate != currentEvent.getStartTime()) {
                        	int startDayId = currentEvent.getStartDayId();
                        	boolean doTheTranslation;
                        	// Tasks, non-recurrent events and events with a standard recurrence
                        	// slide freely. Other recurrent events only move when the new start
                        	// stays on the original start day.
                        	if (currentEvent.isTask() || !currentEvent.getCalendarEvent().isRecurrent() || currentEvent.getCalendarEvent().isStandardRecurrence(activity)) {
                        		doTheTranslation = true;
                        	} else {
                                // non standard recurrent events can only slide within their day
                                TimeCursor rtc = Pool.getObject(TimeCursor.class);
                                rtc.setTimeInMillis(movedStartDate);
                        		doTheTranslation = (rtc.getDayId() == startDayId);
                                Pool.recycleObject(rtc);
                        	}
                        	if (doTheTranslation) {
                                int oldDayStopId = currentEvent.getStopDayId();
                                currentEvent.updateStartAndStop(activity, movedStartDate, movedStopDate);
                                int newDayStartId = currentEvent.getStartDayId();
                                int newDayStopId = currentEvent.getStopDayId();
                                int nbDays = mDayInfos.size();
                                for (int dayIndex = 0; dayIndex < nbDays; dayIndex++) {
                                    DayInfos dayInfos = mDayInfos.get(dayIndex);
                                    int currentDayId = dayInfos.getDayId();
                                    // Days covered by the old range lose the event and days
                                    // covered by the new range gain it. Each affected day
                                    // recomputes its events and textures.
                                    boolean modifiedStartDay = ((currentDayId >= startDayId) && (currentDayId <= oldDayStopId));
                                    boolean modifiedEndDay = ((currentDayId >= newDayStartId) && (currentDayId <= newDayStopId));
                                    if (modifiedStartDay || modifiedEndDay) {
                                        DayEvents dayEvents = dayInfos.getDayEvents();
                                        if (dayEvents != null) {
                                            dayEvents.recomputeEventsForDay(currentEvent, modifiedStartDay, modifiedEndDay);
                                        }
                                        dayInfos.createDayTextures(mFragment, true, false);
                                    }
                                }
                        	}
                            mFragment.refreshEdit3D(currentEvent);
                        }
                    }
                }
                else {
    	            TimeCursor timeCursor = mPickRefTimeCursor;

			        if (mViewMode == ViewMode.NAVIGATION) {
                        int integerDeltaDay = (int) floatDeltaDay;
                        moveView(timeCursor, integerDeltaDay, floatDeltaDay - integerDeltaDay);
			        } else {
	                    scrollTexture(mDayRefNumber, floatDeltaDay);
		            }
		        }

		        // A drag of more than 1/24 day removes the empty slot.
		        if ((floatDeltaDay > 1.0f/24.0f) || (floatDeltaDay < -1.0f/24.0f)) {
                	deleteEmptySlotAndUpdateTexture();
                }

                long duration = touchHelperEvent.getTime() - mPreviousMoveTime;
                mPreviousMoveTime = touchHelperEvent.getTime();
                // A speed sample is taken only when the move comes 1 to 500 ms after the previous
                // one. It is the offset change divided by the elapsed seconds. A longer pause
                // resets the samples and speed, so a stale fling is never used.
                if ((duration <= 500) && (duration > 0)) {
                    floatDeltaDay = mPickingData.findDayOffsetForZoom(getRenderer(), mViewLevelManager, mPickRefTimeCursor, mPreviousMoveY, mViewLevel);
                    float speedY = floatDeltaDay - offset;
                    speedY = speedY / (duration / 1000.0f);
                    mSpeeds[mSpeedIndex] = speedY;
                    mSpeedIndex = (mSpeedIndex + 1) & 0x03;
                    mSpeedCount++;
                } else {
                    setSpeed(0.0f, true);
                    mSpeedCount = 0;
                    mSpeedIndex = 0;
                }
                mPreviousMoveY = y;

                break; }

            case LONGPRESS:

                if (!touchOutside && !infoPageVisible) {
                    if (Debug.isLoggableDebug(LogType.TOUCH)) {
                        Debug.log(LogType.TOUCH, "LONG PRESS");
                    }
            		// A long press outside edit mode either selects the event under the finger or
            		// creates a new event there.
            		if (edit3d == null) {
                        if (!mFragment.shouldIgnore3DControls()) {
                            deleteEmptySlotAndUpdateTexture();

                            float[] offset0 = new float[3];
                            EventInfo clickedEvent = mPickingData.getClickedEvent(this, mDayInfos, x, y, offset0, mViewLevelManager);
                            if (clickedEvent != null) {
                                EventList eventList = clickedEvent.getEventList(activity);
                                // An event with no event list counts as editable; otherwise the
                                // list must not be read-only.
                                boolean isEditable = (eventList == null) || !eventList.isReadOnly();
                                if (isEditable) {
                                    if (clickedEvent.isTask()) {
                                    	clickedEvent.getTaskEvent().readContact(activity);
                                	}
                                	setEditedEvent(clickedEvent);
                                    activity.vibrate();
                                    mFragment.requestEdit3D(clickedEvent);
                                    // The drag references are reset here so the same finger can
                                    // slide the event right away without lifting.
                                    mMultiTouchInput = false;
                                    setSpeed(0f, true);
                                    mPreviousMoveY = y;
                                    mPreviousMoveTime = touchHelperEvent.getTime();
                                    mSpeedCount = 0;
                                    mSpeedIndex = 0;
                                    mViewLevel = mViewLevelManager.getCurrentZoom();
                                    mPickYCenterRef = y;
                                    mPickRefTimeCursor.copyFrom(getTimeCursor());
                                    mDayRefNumber = mPickingData.findPickedDayNumber(getRenderer(), mDayInfos, (int) y);

                                    // Only events and fixed tasks can be slid, and the slide
                                    // measures from the event's current start.
                                    if (clickedEvent.isEvent() || (clickedEvent.isTask() && clickedEvent.getTaskEvent().isFixed())) {
	            		                mViewEditMode = ViewEditMode.SLIDE_EVENT;
				                		mEditRefStartDate = clickedEvent.getStartTime();
				                	}
                                }
                            } else {
                                try {
                                    activity.vibrate();
                                	createNewEvent(x, y, EventInfo.EventType.EVENT);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                break;
        }
    }


    /**
     * A tap on the lower 20% of a deployable task (offset above 0.8) toggles its deadline line.
     * Any other tap opens the quick editor.
     */
    private void clickedOnEvent(EventInfo clickedEvent, float yClickOffset, float yScreen) {

        if (clickedEvent.isTask() && (yClickOffset > 0.8f) && clickedEvent.getTaskEvent().isDeployable()) {
            handleDeployClick((TaskEvent) clickedEvent);
        } else {
            startQuickEditionFor(clickedEvent, yScreen);
        }
    }


    private void startQuickEditionFor(EventInfo clickedEvent, float yScreen) {

        // A tap below the top third opens the editor in the normal orientation; a tap higher up
        // flips it. computeYPos reads this flag, so it must be set first.
        mQuickEditNormalOrientation = yScreen > (DisplayHelper.sScreenHeight / 3);

        float yPos = computeYPos(clickedEvent, yScreen);

        if (clickedEvent.isTask()) {
            clickedEvent.getTaskEvent().readContact(getContext());
    	}

        mFragment.requestQuickEdit(clickedEvent, yPos, mQuickEditNormalOrientation);
    }


    /**
     * Builds a new event or task at the empty slot, or else at the tap. If nothing is picked, it
     * falls back to the continuous lookup along y. Timed items start on the whole hour and last
     * one hour; all-day events run noon to noon. Editor activation is posted to the UI thread.
     */
    public EventInfo createNewEvent(float xScreen, float yScreen, EventInfo.EventType eventType) {

        if (mFragment == null) {
            return null;
        }

        if (mPickingData == null) {
            return null;
        }
        TimeCursor timeCursor = Pool.getObject(TimeCursor.class);


        boolean onRoad;
        if (mEmptySlot != null) {
            timeCursor.copyFrom(mEmptySlot);
            deleteEmptySlotAndUpdateTexture();
            onRoad = true;
        } else {
            DayInfos[] di = new DayInfos[1];
    		onRoad = mPickingData.findPickedTimeCursor(getRenderer(), mDayInfos, xScreen, yScreen, timeCursor, di, null);
			if (!onRoad) {
				onRoad = mPickingData.findTimeCursorAtY_Continuous(getRenderer(), mDayInfos, yScreen, timeCursor, di);
				if (onRoad) {
					// The continuous lookup gives a fraction of the displayed span, which is
					// mapped into the strip's display start to stop. For example, begin 0.25, end
					// 0.75 and fraction 0.5 give 0.5 of the day, i.e. 12:00.
					DayFaceMain dayMain = ((DayFaceMain) di[0].getDay3D().getFace(DayFaceMain.class));
					float begin = dayMain.getDisplayStart();
					float end = dayMain.getDisplayStop();
					float time = begin + ((end - begin) * timeCursor.getPercentOfDay());
					timeCursor.setHour((int) (time*24.0f), 0, 0, 0);
				}
			}
        }

        if (onRoad) {

            Context context = mFragment.getActivity();

            EventInfo newEvent;
        	TimeCursor newTimeCursor = Pool.getObject(TimeCursor.class);
            if (eventType == EventInfo.EventType.ALLDAY) {
                timeCursor.setHour(12, 0, 0, 0);
                newTimeCursor.copyFrom(timeCursor);
                newTimeCursor.addDays(1);

          	    long defaultCalendarId = ZimeActivity.getDefaultCalendarId(context);
          	    newEvent = new CalendarEvent(context, EventInfo.EventType.ALLDAY, timeCursor.getTimeInMillis(), newTimeCursor.getTimeInMillis(), "", "", defaultCalendarId, 0, 0);


            } else {
                timeCursor.setHour(timeCursor.get(Calendar.HOUR_OF_DAY), 0, 0, 0);
                newTimeCursor.copyFrom(timeCursor);
                newTimeCursor.addSeconds(60 * 60);

                if (eventType == EventInfo.EventType.TASK) {
                    Long taskListId = TasksContract.Settings.getDefaultTaskListId(context.getContentResolver());

                    long timeEstimate = newTimeCursor.getTimeInMillis() - timeCursor.getTimeInMillis();
                    newEvent = new TaskEvent(context, timeCursor.getTimeInMillis(), newTimeCursor.getTimeInMillis(), 0, "", "", taskListId, 0, true, timeEstimate, 0);
                    ((TaskEvent) newEvent).setTaskDuration(newTimeCursor.getTimeInMillis() - timeCursor.getTimeInMillis());

                } else if (eventType == EventInfo.EventType.EVENT) {
      	            long defaultCalendarId = ZimeActivity.getDefaultCalendarId(context);
                    newEvent = new CalendarEvent(context, EventInfo.EventType.EVENT, timeCursor.getTimeInMillis(), newTimeCursor.getTimeInMillis(), "", "", defaultCalendarId, 0, 0);
                    ((CalendarEvent) newEvent).setDefaultReminder();

                } else {
                    Debug.assertTrue(false);
                    return null;
                }
            }

            if (Debug.isLoggableDebug(LogType.CALENDAR)) {
                Debug.log(LogType.CALENDAR, "create event " + newEvent);
            }

            setEditedEvent(newEvent);

            ZimeActivity activity = (ZimeActivity) mFragment.getActivity();
            if (activity != null) {
                final EventInfo eventCreated = newEvent;
            	activity.runOnUiThread(new Runnable() {
            	    public void run() {
						if (eventCreated.isTask()) {
						    mFragment.activateEdit3D(new Edit3D_Task(), null, eventCreated);
						} else {
						    mFragment.activateEdit3D(new Edit3D_Event(), null, eventCreated);
						}
					}
				});
            }
            Pool.recycleObject(newTimeCursor);

            return newEvent;
        } else {
            Pool.recycleObject(timeCursor);
        }

    	return null;
    }


	/**
	 * Only records the id; tick queues centerOnTask on the GL thread.
	 */
	public void requestCenterOnTask(long taskId) {
        mTaskIdToCenter = taskId;
	}


	private void centerOnTask(long taskId, String refColumn) {

        if (mFragment == null) {
            return;
        }

		FragmentActivity activity = mFragment.getActivity();

        long dateFromProvider = SharedInstances.get(getContext()).getTaskRequestManager().getDateFromProvider(activity, taskId);

        centerOnTime(dateFromProvider);
	}


	/**
	 * Finds the time shown at the vertical middle of the screen. The target is then shifted back
	 * by that time's distance from the cursor, so the requested date lands mid-screen. For
	 * example, if the middle shows cursor + 2 days, the target is the date − 2 days. A date of 0
	 * starts no move.
	 */
	private void centerOnTime(long dateTimeInMillis) {
        if (mFragment == null) {
            return;
        }

    	if (mPickingData == null) {
    		return;
    	}

        float yPos = DisplayHelper.sScreenHeight * 0.5f;

        TimeCursor timeCursor = Pool.getObject(TimeCursor.class);
        boolean onRoad = mPickingData.findPickedTimeCursor(getRenderer(), mDayInfos, 0.0f, yPos, timeCursor, null, null);
        if (!onRoad) {
            onRoad = mPickingData.findTimeCursorAtY_Continuous(getRenderer(), mDayInfos, yPos, timeCursor, null);
        }

    	if (onRoad) {

			if (dateTimeInMillis != 0) {
                TimeCursor currentTC = getTimeCursor();
                long delta = timeCursor.getTimeInMillis() - currentTC.getTimeInMillis();
                dateTimeInMillis = dateTimeInMillis - delta;

                TimeCursor lastAutoMoveTC = getLastAutoMoveTarget();
                long currentTime = lastAutoMoveTC.getTimeInMillis();

                startAutoMove(currentTime, dateTimeInMillis);
			}
        }

       	Pool.recycleObject(timeCursor);
    }


    /**
     * Both task lines are reployed, and the edited event's days are re-textured on the GL thread.
     */
    void onActivateEdit3D(SmartGLView smartGLView, final EventInfo event) {
        requestReployStartline();
        requestReployDeadline();
        smartGLView.queueEvent(new Runnable() {
            public void run() {
                requestRecomputeTextureForEvent(event);
            }
        });
    }


    /**
     * The task reread flag is set on the GL thread, and handleCalendarReset acts on it at the next
     * tick.
     */
    void onDeactivateEdit3D(SmartGLView smartGLView) {
        smartGLView.queueEvent(new Runnable() {
            public void run() {
                mRequestReadAllTaskData = true;
            }
        });
        requestReployStartline();
        requestReployDeadline();
    }

    void onStartQuickEdit(EventInfo event) {
        requestRecomputeTextureForEvent(event);
    }

    void onStopQuickEdit(EventInfo event) {
        requestRecomputeTextureForEvent(event);
    }


    /**
     * A tap while editing changes, in order of precedence, the startline, the deadline or the date
     * of the edited event, as far as the edit fragment allows. A tap off the road does nothing.
     */
    private void clickedOnRoad_Edition(float xScreen, float yScreen) {

        if (mFragment == null) {
            return;
        }
        if (getEditedEvent() == null) {
    	    return;
    	}

        Edit3D_BaseFragment editFragment = mFragment.getEdit3DFragment();
        if (editFragment == null) {
            return;
        }

        TimeCursor timeCursor = Pool.getObject(TimeCursor.class);
        DayInfos[] di = new DayInfos[1];
        boolean onRoad = mPickingData.findPickedTimeCursor(getRenderer(), mDayInfos, xScreen, yScreen, timeCursor, di, null);
        if (onRoad) {
            EventInfo editedEvent = getEditedEvent();
        	if (editFragment.canChangeStartline(editedEvent)) {
        	    changeStartline(timeCursor, di[0]);
        	}
        	else if (editFragment.canChangeDeadline(editedEvent)) {
        	    changeDeadline(timeCursor, di[0]);
        	}
        	else if (editFragment.canChangeDate(editedEvent)) {
        	    changeTime(timeCursor, di[0]);
        	}
        }
        Pool.recycleObject(timeCursor);
    }


    /**
     * The slot's day id is read before the cursor is recycled, and that day is re-textured without
     * the slot.
     */
    private void deleteEmptySlotAndUpdateTexture() {
        if (mEmptySlot != null) {
            int dayId = mEmptySlot.getDayId();
            Pool.recycleObject(mEmptySlot);
            mEmptySlot = null;
            recomputeTextureForDay(dayId);
        }
    }


    /**
     * Caps the zoom at the default and computes a target. The touched point, at the touch-start
     * zoom, ends up at the middle of the screen at the new zoom. The target then animates there.
     */
    private void moveAndZoomToClickedDay() {
        TimeCursor referenceTimeCursor = mTimeCursor;
        float nextLevel = mViewLevelManager.getCurrentZoom();
        float defaultZoom = mViewLevelManager.getDefaultZoom();
        if (nextLevel > defaultZoom) {
            nextLevel = defaultZoom;
        }

        float nextClickOffset = mPickingData.findDayOffsetForZoom(getRenderer(), mViewLevelManager, referenceTimeCursor, mPickYCenterRef, mViewLevel);
        float nextMiddleOffset = mPickingData.findDayOffsetForZoom(getRenderer(), mViewLevelManager, referenceTimeCursor, DisplayHelper.sScreenHeight * 0.5f, nextLevel);
        float deltaDay = nextClickOffset - nextMiddleOffset;
        TimeCursor newTimeCursor = Pool.getObject(TimeCursor.class);
        newTimeCursor.copyFrom(referenceTimeCursor);
        int integerDeltaDay = (int) deltaDay;
        float floatDeltaDay = deltaDay - integerDeltaDay;
        newTimeCursor.addDays(integerDeltaDay);
        newTimeCursor.addSeconds(floatDeltaDay * 24.0f * 60.0f * 60.0f);
        startAutoMove(newTimeCursor, nextLevel);
        Pool.recycleObject(newTimeCursor);
    }


    /**
     * Handles a road tap outside edit mode using the x offset across the strip. Below −0.05 or
     * above 1.05 it only clears the slot. Between getHourWidth() and 1 − getSliderWidth(), the
     * first third is the top limit, the last third the bottom limit and the middle the road.
     */
    private void clickedOnRoad_Navigation(float xScreen, float yScreen, float xOffset) {
    	if (mFragment == null) {
    		return;
    	}
        ZimeActivity activity = (ZimeActivity) mFragment.getActivity();


        long oldClickTime = 0;
        int oldClickDay = 0;
        if (mEmptySlot != null) {
            oldClickTime = mEmptySlot.getTimeInMillis();
            oldClickDay = mEmptySlot.getDayId();
            Pool.recycleObject(mEmptySlot);
            mEmptySlot = null;
        }
        float hourSpace = mViewLevelManager.getHourWidth();
        float startX = hourSpace;
        float endX = 1.0f - mViewLevelManager.getSliderWidth();
        boolean outOfBorder = false;
        if (xOffset < (-0.05f)) {
            outOfBorder = true;
        } else if (xOffset > (1.05f)) {
            outOfBorder = true;
        }
        if (outOfBorder) {
            if (oldClickTime != 0) {
                recomputeTextureForDay(oldClickDay);
            }
            return;
        }

        float size = endX - startX;
        boolean onTopLimit = (xOffset >= startX) && ((xOffset < startX + size * 0.33f));
        // For example, with both widths at 0.1 the span is 0.8, the top limit is [0.1, 0.364) and
        // the bottom limit is (0.636, 0.9].
        boolean onBottomLimit = (xOffset <= (endX)) && ((xOffset > endX - size * 0.33f));
        boolean onRoad = !(onTopLimit || onBottomLimit);

        TimeCursor timeCursor = Pool.getObject(TimeCursor.class);
        DayInfos[] di = new DayInfos[1];
        boolean pickedATimeCursor = mPickingData.findPickedTimeCursor(getRenderer(), mDayInfos, xScreen, yScreen, timeCursor, di, null);
        if (pickedATimeCursor) {
            int clickDay = timeCursor.getDayId();
            DayInfos dayInfos = getDayInfo(clickDay);
            // A tap on a day not at DAY level zooms to it instead of placing a slot.
            boolean zoomToDay = (dayInfos == null) || (dayInfos.getLevelName() != LevelName.DAY);
        	if (zoomToDay) {
        	    moveAndZoomToClickedDay();
        	    return;
        	}
            boolean gotoSlideMode;
            // The picked time is moved back 30 minutes and snapped to a half hour: 15 minutes or
            // less go to :00, 16 to 44 to :30, and 45 or more to the next hour, capped at 23:30.
            // For example, 10:50 becomes 10:20, then 10:30.
            timeCursor.addSeconds(-TimeCursor.MILLISECONDS_PER_HALFHOUR / 1000);
            int hourOfDay = timeCursor.get(Calendar.HOUR_OF_DAY);
            int minutes = timeCursor.get(Calendar.MINUTE);
            if (minutes > 15) {
                if (minutes < 45) {
                    minutes = 30;
                } else {
                    hourOfDay++;
                    if (hourOfDay > 23) {
                        hourOfDay = 23;
                        minutes = 30;
                    } else {
                        minutes = 0;
                    }
                }
            } else {
                minutes = 0;
            }
            timeCursor.setHour(hourOfDay, minutes, 0, 0);
            long timeInMillis2Hours = TimeCursor.MILLISECONDS_PER_HALFHOUR;
            long now = TimeCursor.getNow();
            boolean atBestDateOnThePast = timeCursor.getTimeInMillis() < now;

            // Bottom-limit taps create fixed tasks only at future times; in the past they just
            // move the slot.
            if (atBestDateOnThePast) {               // no fixed task in the past
                gotoSlideMode = false;
            } else {
                gotoSlideMode = onBottomLimit;
            }
            long timeInMillis = timeCursor.getTimeInMillis() + timeInMillis2Hours;
            // A second tap continues the slot when it is on the same day, on a limit, and its time
            // + 30 minutes lies within an hour after the old slot. A top-limit tap makes an event
            // and a bottom-limit tap makes a fixed task, both an hour long from the old slot.
            if ((oldClickTime != 0) && (!onRoad) && (onTopLimit || gotoSlideMode) && (timeInMillis >= oldClickTime)
                    && (timeInMillis <= (oldClickTime + TimeCursor.MILLISECONDS_PER_HOUR)) && (clickDay == oldClickDay)) {
                // continuation of a slot
                try {

                    timeCursor.copyFrom(oldClickTime);

                    TimeCursor endCursor = Pool.getObject(TimeCursor.class);
                    endCursor.copyFrom(timeCursor);
                    endCursor.addSeconds(60 * 60);

                    if (onTopLimit) {

                        long defaultCalendarId = ZimeActivity.getDefaultCalendarId(activity);
                        EventInfo event = new CalendarEvent(activity, EventInfo.EventType.EVENT, timeCursor.getTimeInMillis(), endCursor.getTimeInMillis(), "", "", defaultCalendarId, 0, 0);
                        ((CalendarEvent) event).setDefaultReminder();

                        setEditedEvent(event);

                        mFragment.activateEdit3D(new Edit3D_Event(), null, event);

                    } else {

                        Long taskListId = TasksContract.Settings.getDefaultTaskListId(activity.getContentResolver());

                        long timeEstimate = endCursor.getTimeInMillis() - timeCursor.getTimeInMillis();
                        TaskEvent event = new TaskEvent(activity, timeCursor.getTimeInMillis(), endCursor.getTimeInMillis(), 0, "", "", taskListId, 0, true, timeEstimate, 0);
                        event.setTaskDuration(endCursor.getTimeInMillis() - timeCursor.getTimeInMillis());
                        event.setFixed(true);

                        setEditedEvent(event);

                        mFragment.activateEdit3D(new Edit3D_Task(), null, event);

                    }

                    activity.vibrate();
                    Pool.recycleObject(endCursor);

                    DayEvents dayEvents = di[0].getDayEvents();
                    if (dayEvents != null) {
                        dayEvents.recomputeEventsForDay(getEditedEvent(), false, true);
                    }
                    recomputeTextureForDay(clickDay);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any other tap moves the highlight to this slot. The new day is re-textured, and
                // so is the old one if it differs.
                mEmptySlot = Pool.getObject(TimeCursor.class);
                mEmptySlot.copyFrom(timeCursor);
                recomputeTextureForDay(clickDay);       // recompute day with the new empty slot
                if ((oldClickTime != 0) && (clickDay != oldClickDay)) { // recompute old day to remove empty slot
                    recomputeTextureForDay(oldClickDay);
                }

                // A slot within half an hour of the deployed task's deadline reploys the task
                // line.
                TaskEvent task = getDeployableTask(); // reploy if the slot is near the deployed deadline
                if ((mTaskLine != null) && (task != null)) {
                    long deadLine = task.getDeadlineTime();
                    long timeInMillis2 = timeCursor.getTimeInMillis();
                    if ((timeInMillis2 >= (deadLine - TimeCursor.MILLISECONDS_PER_HALFHOUR))
                            && (timeInMillis2 <= (deadLine + TimeCursor.MILLISECONDS_PER_HALFHOUR))) {
                        mTaskLine.reployCurrent();
                    }
                }
            }
        } else {        // there is not time cursor picked
            if (oldClickTime != 0) {
                recomputeTextureForDay(oldClickDay);
            }
        }

    }


    /**
     * Moves the edited event to the tapped time. All-day events keep their duration in all-day
     * time. On days not at DAY level the original start hour is kept. At DAY level the time is
     * moved back 30 minutes and snapped to a half hour.
     */
    private void changeTime(TimeCursor timeCursor, DayInfos dayInfos) {
    	if (mFragment == null) {
    		return;
        }

        ZimeActivity activity = mFragment.getZimeActivity();
        final Context context = activity;
        timeCursor.addSeconds(-TimeCursor.MILLISECONDS_PER_HALFHOUR / 1000);
        int hour = 9;
        int minutes = 0;
        TimeCursor endCursor = Pool.getObject(TimeCursor.class);
        EventInfo event = getEditedEvent();
        if (event.isAllDay()) {                 // all day events don't snap to hours
            long duration = event.getStopTime() - event.getStartTime();
            long startInMillis = TimeCursor.currentTimeZoneTimeToAllDayTime(timeCursor.getTimeInMillis());
            long stopInMillis = TimeCursor.currentTimeZoneTimeToAllDayTime(timeCursor.getTimeInMillis() + duration);
            timeCursor.setTimeInMillis(startInMillis);
            endCursor.setTimeInMillis(stopInMillis);
        } else {
            if (dayInfos.getLevelName() != LevelName.DAY) {
                TimeCursor currentTimeCursor = Pool.getObject(TimeCursor.class);
                currentTimeCursor.copyFrom(event.getStartTime());
                hour = currentTimeCursor.get(Calendar.HOUR_OF_DAY);
                minutes = currentTimeCursor.get(Calendar.MINUTE);
                Pool.recycleObject(currentTimeCursor);
            } else {
                hour = timeCursor.get(Calendar.HOUR_OF_DAY);
                minutes = timeCursor.get(Calendar.MINUTE);
                if (minutes > 15) {
                    if (minutes < 45) {
                        minutes = 30;
                    } else {
                        hour++;
                        if (hour <= 23) {
                            minutes = 0;
                        } else {
                            hour = 23;
                            minutes = 30;
                        }
                    }
                } else {
                    minutes = 0;
                }
            }

            timeCursor.setHour(hour, minutes, 0, 0);

            // A task cannot be moved to a day before today; a toast is shown and nothing changes.
            if ((event.getTaskEvent() != null) && (timeCursor.getDayId() < TimeCursor.getTodayDayId())) {
                toast(getContext().getString(R.string.you_can_t_plan_a_fixed_task_in_the_past));
                return;
            }

            endCursor.copyFrom(timeCursor);
            endCursor.addSeconds((event.getStopTime() - event.getStartTime()) / 1000);
        }
        int startDay = event.getStartDayId();
        int endDay = event.getStopDayId();
        TimeCursor recurrentTestCursor = Pool.getObject(TimeCursor.class);
        recurrentTestCursor.setTimeInMillis(event.getStartTime());
        CalendarEvent calendarEvent = event.getCalendarEvent();
        final long timeStart = timeCursor.getTimeInMillis();
        final long timeStop = endCursor.getTimeInMillis();
        // A recurrent event without a standard rule that moves to another day is not changed. A
        // dialog instead offers to save a non-recurrent copy at the new time and open it for
        // editing.
        if ((calendarEvent != null) && (calendarEvent.isRecurrent())
                    && !EventRecurrence.isStandard(calendarEvent.getRecurrenceRule(), calendarEvent.getStartTime(), mFragment.getResources())
                    && (recurrentTestCursor.getDayId() != timeCursor.getDayId())) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.event_recurrent_change_day).setTitle(R.string.recurrent_event);
                        builder.setPositiveButton(R.string.create_new_event, new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {

                                    CalendarEvent calendarEvent = (CalendarEvent) getEditedEvent().getCalendarEvent();
                                    calendarEvent.save(context, true);
                                    calendarEvent.setEventId(0);
                                    calendarEvent.removeRecurrence();
                                    calendarEvent.updateStartAndStop(context, timeStart, timeStop);
                                    calendarEvent.save(context, false);

                                    mFragment.requestEdit3D(calendarEvent);
                               }
                           });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                               }
                           });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
                Pool.recycleObject(recurrentTestCursor);
    			return;
    		}

        event.updateStartAndStop(activity, timeCursor, endCursor);
        int newStartDay = event.getStartDayId();
        int newEndDay = event.getStopDayId();
        int nbDays = mDayInfos.size();
        // As in the slide, days in the old or new range recompute the event and rebuild their
        // textures.
        for (int index=0; index<nbDays; index++) {
            DayInfos currentDayInfos = mDayInfos.get(index);
            int dayId = currentDayInfos.getDayId();
            boolean modifiedStartDay = ((dayId >= startDay) && (dayId <= endDay));
            boolean modifiedEndDay = ((dayId >= newStartDay) && (dayId <= newEndDay));
            if (modifiedStartDay || modifiedEndDay) {
                DayEvents dayEvents = currentDayInfos.getDayEvents();
                if (dayEvents != null) {
                    dayEvents.recomputeEventsForDay(event, modifiedStartDay, modifiedEndDay);
                }
                currentDayInfos.createDayTextures(mFragment, true, false);
            }
        }
    	Pool.recycleObject(endCursor);
    }


	/**
	 * Moves a flexible task's startline to the tapped time, rounded to the whole hour: minutes of
	 * 30 or more go up an hour, capped at 23:30. Days not at DAY level use the work start hour. A
	 * startline after the deadline is refused with a toast.
	 */
	private void changeStartline(TimeCursor timeCursor, DayInfos dayInfos) {
    	if (mFragment == null) {
            return;
        }

        TaskEvent taskEvent = getEditedEvent().getTaskEvent();
        if (taskEvent.isFixed()) {
            return;
        }

        timeCursor.addSeconds(-TimeCursor.MILLISECONDS_PER_HALFHOUR / 1000);
        int hour = timeCursor.get(Calendar.HOUR_OF_DAY);
        int minutes = timeCursor.get(Calendar.MINUTE);
        if (dayInfos.getLevelName() != LevelName.DAY) {
        	hour = timeCursor.getWorkHourStart();
        	minutes = 0;
        } else {
            if (minutes >= 30) {
                hour++;
                if (hour > 23) {
                    hour = 23;
                    minutes = 30;
                } else {
                    minutes = 00;
                }
            } else {
                minutes = 00;
            }
        }
        timeCursor.setHour(hour, minutes, 0, 0);

        FragmentActivity activity = mFragment.getActivity();

        long deadLineTime = taskEvent.getDeadlineTime();
        if ((deadLineTime != 0) && (deadLineTime < timeCursor.getTimeInMillis())) {
            String message = getContext().getString(R.string.can_t_start_this_task_after_its_deadline) + TimeCursor.getShortDate(deadLineTime)
                               + getContext().getString(R.string._at_) + TimeCursor.getAdaptativeTime(deadLineTime, activity);
	        toast(message);
	        return;
        }

        long previousTime;

        previousTime = taskEvent.getBeginLineTime();
        long newStartTime = timeCursor.getTimeInMillis();
        // This variable holds the day of the new startline; the old day is derived from
        // previousTime below.
        int previousStartDayId = timeCursor.getDayId();

        // The task is saved only when updateBeginLine reports a change.
        if (taskEvent.updateBeginLine(activity, newStartTime)) {
            taskEvent.save(activity, false);
        }
        mTaskLine.deployStartline();

        int previousStartDay;
        // A previous startline of 0 means none, so only the new day needs rebuilding.
        if (previousTime == 0) {
            previousStartDay = 0;
        } else {
            timeCursor.setTimeInMillis(previousTime);
            previousStartDay = timeCursor.getDayId();
        }

        if (previousTime != 0) {
            recomputeTextureForDay(previousStartDay);
        }

        if (previousStartDayId != previousStartDay) {
            recomputeTextureForDay(previousStartDayId);
        }

        mFragment.refreshEdit3D(taskEvent);
	}


	/**
	 * Moves a flexible task's deadline with the same rounding as the startline, using the work
	 * stop hour off DAY level. A deadline before the startline pulls the startline back to it.
	 * Then the start day, the old deadline day and the new deadline day, if different, are
	 * rebuilt.
	 */
	private void changeDeadline(TimeCursor timeCursor, DayInfos dayInfos) {
    	if (mFragment == null) {
    		return;
        }

        EventInfo event = getEditedEvent();
        TaskEvent taskEvent = event.getTaskEvent();
        if (taskEvent.isFixed()) {
            return;
        }

        timeCursor.addSeconds(-TimeCursor.MILLISECONDS_PER_HALFHOUR / 1000);
        int hour = timeCursor.get(Calendar.HOUR_OF_DAY);
        int minutes = timeCursor.get(Calendar.MINUTE);
        if (dayInfos.getLevelName() != LevelName.DAY) {
        	hour = timeCursor.getWorkHourStop();
        	minutes = 0;
        } else {
            if (minutes >= 30) {
                hour++;
                if (hour > 23) {
                    hour = 23;
                    minutes = 30;
                } else {
                    minutes = 00;
                }
            } else {
                minutes = 00;
            }
        }
        timeCursor.setHour(hour, minutes, 0, 0);

        long beginTime = taskEvent.getBeginLineTime();
        if ((beginTime != 0) && (timeCursor.getTimeInMillis() < beginTime)) {
            taskEvent.updateBeginLine(getContext(), timeCursor.getTimeInMillis());
            toast("Startline has been moved earlier to stay before the deadline");
        }
        int previousDeadlineDay = taskEvent.getDeadlineDayId();
        taskEvent.updateDeadline(timeCursor);
        mTaskLine.deployDeadline();
        recomputeTextureForDay(event.getStartDayId());
        recomputeTextureForDay(previousDeadlineDay);
        int currentDeadlineDay = taskEvent.getDeadlineDayId();

        if (currentDeadlineDay != previousDeadlineDay) {
            recomputeTextureForDay(currentDeadlineDay);
        }

        mFragment.refreshEdit3D(taskEvent);
    }


    /**
     * Each tick, a saved edited item (nonzero id) is merged into the matching request manager so
     * the displayed data follows the edit. Queued texture requests are then drained.
     */
    private void updateEdition() {
        EventInfo editedEvent = getEditedEvent();
        if ((mFragment != null) && (editedEvent != null)) {

    	    boolean isInternalTask = editedEvent.isTask() && editedEvent.getTaskEvent().getTaskId() != 0;
    	    boolean isInternalEvent = !editedEvent.isTask() && editedEvent.getCalendarEvent().getEventInstanceId() != 0;

    	    if (isInternalEvent) {
                CalendarRequestManager calendarRequestManager = SharedInstances.get(getContext()).getCalendarRequestManager();
                calendarRequestManager.mergeWithEditEvent(editedEvent.getCalendarEvent());
            } else if (isInternalTask) {
                SharedInstances.get(getContext()).getTaskRequestManager().mergeWithEditEvent(getContext(), editedEvent.getTaskEvent());
            }
        }

        if (mRequestComputeTextureForEvent.size() > 0) {
            recomputeTexturesForEvents();
        }
    }


    /**
     * A task that is not deployable reploys the deadline, and the deployed task toggles it.
     * Another task takes over the line: the old task's start or deadline day is released and
     * re-textured unless the new task uses the same day.
     */
    private void handleDeployClick(TaskEvent clickedTask) {

        TaskEvent currentDeployTask = mTaskLine.getDeployableTask();

        if (!clickedTask.isDeployable()) {
        	mTaskLine.reployDeadline();         // miss
    	} else if (clickedTask == currentDeployTask) {
            mTaskLine.switchDeployDeadline();   // active
        } else {
            if (currentDeployTask != null) {
                int currentStartDayId = currentDeployTask.getStartDayId();
                int currentDeadlineDayId = currentDeployTask.getDeadlineDayId();
                if ((currentStartDayId != clickedTask.getStartDayId()) && (currentStartDayId != clickedTask.getDeadlineDayId())) {
                	mTaskLine.changeTaskEvent(null);
                    recomputeTextureForDay(currentStartDayId);
                }
                if ((currentDeadlineDayId != clickedTask.getStopDayId()) && (currentDeadlineDayId != clickedTask.getDeadlineDayId())) {
                    mTaskLine.changeTaskEvent(null);
                    recomputeTextureForDay(currentDeadlineDayId);
                }
            }
            mTaskLine.changeTaskEvent(clickedTask);
            mTaskLine.deployDeadline();         // activate
        }
    }


	/**
	 * Linear search of the displayed days; returns null when the day is not displayed.
	 */
	public DayInfos getDayInfo(int dayId) {
        Debug.assertTrue(Debug.isThread(ThreadName.OPENGL));
        int nbDays = mDayInfos.size();
        for (int index=0; index<nbDays; index++) {
            DayInfos dayInfos = mDayInfos.get(index);
            if (dayInfos.getDayId() == dayId) {
                return dayInfos;
            }
        }
        return null;
    }


    /**
     * Each task-line transition rebuilds only the days it touches: start day, beginline day or
     * deadline day, per the flags below.
     */
    public final void onTaskReploying() {
         recomputeTaskTextures(false, true, true);
   }


    public final void onTaskReployed() {
        recomputeTaskTextures(true, true, false);
    }


    public final void onTaskDeploying() {
        recomputeTaskTextures(true, false, false);
    }


    public final void onTaskDeployed() {
        recomputeTaskTextures(true, true, true);
    }


	/**
	 * Assumes a deployable task exists. The middle flag rebuilds the beginline day.
	 */
	private void recomputeTaskTextures(boolean recomputeStartline, boolean recomputePoignee, boolean recomputeDeadline) {
		TaskEvent currTask = mTaskLine.getDeployableTask();
		if (recomputeStartline) {
            int startDayId = currTask.getStartDayId();
            recomputeTextureForDay(startDayId);
    	}
        if (recomputePoignee) {
            int beginDayId = currTask.getBeginLineDayId();
            recomputeTextureForDay(beginDayId);
    	}
        if (recomputeDeadline) {
            int deadlineDayId = currTask.getDeadlineDayId();
            recomputeTextureForDay(deadlineDayId);
        }
	}


    /**
     * Rebuilds the first displayed day with this id; a day that is not displayed is ignored.
     */
    private void recomputeTextureForDay(int dayId) {
        int nbDays = mDayInfos.size();
        for (int index=0; index<nbDays; index++) {
            DayInfos dayInfos = mDayInfos.get(index);
            if (dayInfos.getDayId() == dayId) {
                dayInfos.createDayTextures(mFragment, true, false);
                return;
            }
        }
	}


    private void recomputeAllTextures() {
        int nbDays = mDayInfos.size();
        for (int dayIndex=0; dayIndex<nbDays; dayIndex++) {
            DayInfos dayInfos = mDayInfos.get(dayIndex);
            dayInfos.createDayTextures(mFragment, true, false);
        }
    }


	/**
	 * Can be called from any thread. Requests are deduplicated with equals, so repeated edits of
	 * one event queue a single rebuild.
	 */
	public void requestRecomputeTextureForEvent(EventInfo event) {
        if (event == null) {
            return;
        }
        synchronized (mRequestComputeTextureForEvent) {
            if (mRequestComputeTextureForEvent.contains(event)) {
                return;
            }
            mRequestComputeTextureForEvent.add(event);
        }
	}


    /**
     * Drains the queue under its lock. Every displayed day within each event's start to stop days
     * recomputes that event, with both flags true only for the event being edited, and then
     * rebuilds its textures.
     */
    private void recomputeTexturesForEvents() {
        Debug.assertTrue(Debug.isThread(ThreadName.OPENGL));
        EventInfo editedEvent = getEditedEvent();
        synchronized (mRequestComputeTextureForEvent) {
	        while (mRequestComputeTextureForEvent.size() > 0) {
	            EventInfo event = mRequestComputeTextureForEvent.firstElement();
	            mRequestComputeTextureForEvent.remove(0);

                if (event == null) {
                    continue;
                }
                boolean editedInstance = event.equals(editedEvent);

		        int startDayId = event.getStartDayId();
		        int stopDayId = event.getStopDayId();
		        int nbDays = mDayInfos.size();
	            for (int dayIndex=0; dayIndex<nbDays; dayIndex++) {
	                DayInfos dayInfos = mDayInfos.get(dayIndex);
	                int dayId = dayInfos.getDayId();
	                if ((dayId >= startDayId) && (dayId <= stopDayId)) {
				        DayEvents dayEvents = dayInfos.getDayEvents();
				        if (dayEvents != null) {
				        	dayEvents.recomputeEventsForDay(event, editedInstance, editedInstance);
				        }
	                    dayInfos.createDayTextures(mFragment, true, false);
	                }
	            }
	        }
        }
    }


	/**
	 * The start day counts as deployed unless the line is reployed.
	 */
	public boolean isDeployedDayStart(int dayId) {
        TaskEvent currTask = mTaskLine.getDeployableTask();
        if (currTask != null) {
        	if ((dayId == currTask.getStartDayId())) {
				return !mTaskLine.isReployedValue();
        	}
        }
	    return false;
    }


	public boolean isDeployedDayStop(int dayId) {
        TaskEvent currTask = mTaskLine.getDeployableTask();
        if (currTask != null) {
        	if ((dayId==currTask.getDeadlineDayId())) {
                return mTaskLine.isDeployedValue();
        	}
        }
        return false;
    }


    /**
     * True only while the deadline line is the active one, is deployed and falls on this day.
     */
    public boolean isDeadlineDeployedAtDay(int dayId) {
    	TaskEvent currTask = mTaskLine.getDeployableTask();
        return (currTask != null) && mTaskLine.isDeadline() && mTaskLine.isDeployedValue() && (currTask.getDeadlineDayId() == dayId);
    }

	public boolean isStartlineDeployedAtDay(int dayId) {
        TaskEvent currTask = mTaskLine.getDeployableTask();
        return (currTask != null) && mTaskLine.isStartline() && !mTaskLine.isReployedValue() && (currTask.getBeginLineDayId() == dayId);
	}

	/**
	 * Keeps layout and render rebuilding active for the next 15 ticks.
	 */
	public void refreshRequest() {
		mLastMovingFrame = 15;
	}

	boolean shouldRefresh() {
		return (mLastMovingFrame > 0);
	}

	private void toast(String text) {
		if (mFragment != null) {
			ZimeActivity activity = mFragment.getZimeActivity();
			activity.toast(text);
		}
	}

	/**
	 * Stops ticking first, then detaches from both request managers and releases pooled objects.
	 * Events reported after this are not received.
	 */
	public void onPause() {
	    mIsValid = false;
    	if (Debug.isLoggableDebug(LogType.ACTIVITY)) {
    	    Debug.log(LogType.ACTIVITY, "View.onPause() " + this);
    	}
        Context context = getContext();
    	SharedInstances.get(context).getTaskRequestManager().removeListener(this);
        SharedInstances.get(context).getTaskRequestManager().unregisterObserver(context);
        SharedInstances.get(context).getCalendarRequestManager().removeListener(this);
        SharedInstances.get(context).getCalendarRequestManager().unregisterObserver(context);
		releaseResources();
		Recycler.releaseResources();
		Pool.releaseResources();
    }


    void onResume(Zime3DFragment fragment) {
        mFragment = fragment;
        onResume();
    }


    /**
     * Reattaches the listeners and observers and requests a full calendar and task reread and a
     * refresh. The resume flag makes the next onRendererReady reload the skin. Ticking resumes
     * last.
     */
    private void onResume() {
    	if (Debug.isLoggableDebug(LogType.ACTIVITY)) {
    	    Debug.log(LogType.ACTIVITY, "View.onResume() " + this);
    	}
        mOnActivityResumed = true;
        Context context = getContext();
        SharedInstances.get(context).getTaskRequestManager().addListener(this);
        SharedInstances.get(context).getTaskRequestManager().registerObserver(context);
        SharedInstances.get(context).getCalendarRequestManager().addListener(this);
        SharedInstances.get(context).getCalendarRequestManager().registerObserver(context);
        mRequestReadAllCalendarData = true;
        mRequestReadAllTaskData = true;
        refreshRequest();
        mIsValid = true;
    }


	/**
	 * Turns an event into a quick-edit request. handleRequestsFromWidget acts on it once the view
	 * has scrolled there.
	 */
	void requestScrollAndQuickEdit(EventInfo event) {
        String editMode = (event.isTask()) ? "QUICKEDIT_TASK" : "QUICKEDIT_EVENT";
        long eventId = event.getUniqueId();
        mRequestEditIntent = new IntentParameters(eventId, event.getStartTime(), event.getStopTime(), editMode);
	}


    /**
     * Only the quick-edit tag is handled; other tags are ignored.
     */
    private void enterEditFromBundle(String editModeTag, Bundle savedInstanceState) {
        Context context = getContext();
        if (editModeTag.equals("EditQuickEdit")) {
            EventInfo event = BundleHelper.getFromBundle(context, savedInstanceState, "NewEvent");
            if (event != null) {
                requestScrollAndQuickEdit(event);
            }
        }
    }


	/**
	 * Runs a pending widget or intent request once calendar permission is granted. The view jumps
	 * at default zoom to 8:00 on the day before the start. If that moved the cursor, the request
	 * waits for a later tick, when the days exist.
	 */
	private void handleRequestsFromWidget() {
        if (mFragment == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
		if (!Perms.areCalendarGranted(context)) {
		    return;
		}
	    if (mRequestEditIntent == null) {
	        return;
	    }
	    long startDate = mRequestEditIntent.getStartTime();
        long stopDate = mRequestEditIntent.getStopTime();
	    long eventId = mRequestEditIntent.getEventId();
        refreshRequest();
        synchronized (mAutoMoves) {
    	    mAutoMoves.clear();
        }
        mViewLevelManager.setLevel(mViewLevel = mViewLevelManager.getDefaultZoom());
        long oldTime = mTimeCursor.getTimeInMillis();
        mTimeCursor.copyFrom(startDate);
        mTimeCursor.setHour(8, 0, 0, 0);
        mTimeCursor.addDays(-1);
        long newTime = mTimeCursor.getTimeInMillis();
        if (oldTime != newTime) {
	    	return;			// the view has just moved, handle the request on a later tick
        }

        // A quick edit stays pending until the item's start day is displayed and laid out. An item
        // that cannot be read clears the request.
        if (mRequestEditIntent.isQuickEditTask()) {
            TaskEvent taskEvent = SharedInstances.get(context).getTaskRequestManager().readTask(context, eventId);
            if (taskEvent != null) {
                DayInfos dayInfos = getDayInfo(taskEvent.getStartDayId());
                if (dayInfos != null) {
                    float[] clickOffset = new float[1];
                    if (computeYPos(taskEvent, dayInfos, clickOffset)) {
                        startQuickEditionFor(taskEvent, clickOffset[0]);
                        mRequestEditIntent = null;
                    }
                }
            } else {
                mRequestEditIntent = null;
            }
        } else if (mRequestEditIntent.isQuickEditEvent()) {
            CalendarEvent calendarEvent = SharedInstances.get().getCalendarRequestManager().readEvent(getContext(), eventId, startDate, stopDate);
            if (calendarEvent != null) {
                DayInfos dayInfos = getDayInfo(calendarEvent.getStartDayId());
                if (dayInfos != null) {
                    float[] clickOffset = new float[1];
                    if (computeYPos(calendarEvent, dayInfos, clickOffset)) {
                        startQuickEditionFor(calendarEvent, clickOffset[0]);
                        mRequestEditIntent = null;
                    }
                }
            } else {
                mRequestEditIntent = null;
            }
        } else if (mRequestEditIntent.isFullEditEvent()) {
            CalendarEvent calendarEvent = SharedInstances.get().getCalendarRequestManager().readEvent(getContext(), eventId, startDate, stopDate);
            if (calendarEvent != null) {
                mFragment.requestEdit3D(calendarEvent);
            }
            mRequestEditIntent = null;
        } else if (mRequestEditIntent.isFullEditTask()) {
            TaskEvent taskEvent = SharedInstances.get().getTaskRequestManager().readTask(context, eventId);
            if (taskEvent != null) {
            	taskEvent.readContact(context);
            	TaskEvent taskEvent2 = new TaskEvent(context, taskEvent);
			    ZimeActivity activity = (ZimeActivity) mFragment.getActivity();
			    activity.startEditMoreActivity(taskEvent2, taskEvent);
            }
            mRequestEditIntent = null;
        } else if (mRequestEditIntent.isCreateAndEditTask()) {

            Long taskListId = TasksContract.Settings.getDefaultTaskListId(context.getContentResolver());
            long timeEstimate = stopDate - startDate;
            TaskEvent taskEvent = new TaskEvent(context, startDate, stopDate, 0, "", "", taskListId, 0, true, timeEstimate, 0);
            taskEvent.setTaskDuration(stopDate - startDate);
            taskEvent.setFixed(true);

            ZimeActivity activity = (ZimeActivity) mFragment.getActivity();
            activity.startEditMoreActivity(null, taskEvent);

            mRequestEditIntent = null;
        } else if (mRequestEditIntent.isCreateAndEditEvent()) {

            long defaultCalendarId = ZimeActivity.getDefaultCalendarId(context);
            CalendarEvent calendarEvent = new CalendarEvent(context, EventInfo.EventType.EVENT, startDate, stopDate, "", "", defaultCalendarId, 0, 0);
            calendarEvent.setDefaultReminder();

            ZimeActivity activity = (ZimeActivity) mFragment.getActivity();
            activity.startEditMoreActivity(null, calendarEvent);

            mRequestEditIntent = null;
        } else {
    	    mRequestEditIntent = null;
    	}
	}


    /**
     * Deploy requests win over reploy requests for the same line. Each applied request reopens the
     * refresh window.
     */
    private void handleDeployReploy() {
        if (mTaskLine == null) {
            return;
        }
        if (mRequestDeployBeginline) {
            mRequestDeployBeginline = false;
            mTaskLine.deployStartline();
            refreshRequest();
        }
        else if (mRequestReployBeginline) {
            mRequestReployBeginline = false;
            mTaskLine.reployStartline();
            refreshRequest();
        }

        if (mRequestDeployDeadline) {
            mRequestDeployDeadline = false;
            mTaskLine.deployDeadline();
            refreshRequest();
        }
        else if (mRequestReployDeadline) {
            mRequestReployDeadline = false;
            mTaskLine.reployDeadline();
            refreshRequest();
        }
    }

    /**
     * Clears the other three flags, so only the most recent of these requests stays pending.
     */
    private void requestReployDeadline() {
        mRequestDeployDeadline = false;
        mRequestReployDeadline = true;
        mRequestDeployBeginline = false;
        mRequestReployBeginline = false;
    }

    private void requestReployStartline() {
        mRequestDeployDeadline = false;
        mRequestReployDeadline = false;
        mRequestDeployBeginline = false;
        mRequestReployBeginline = true;
    }

	/**
	 * Projects a point of the event to screen y for placing the quick editor: its rounded
	 * midpoint, plus 1/96 in the normal orientation or minus it otherwise. Falls back to
	 * mid-screen when the day, its events or the event are not found.
	 */
	private float computeYPos(EventInfo event, float yScreen) {
        float yPos = DisplayHelper.sScreenHeight / 2;
        DayInfos dayInfos = mPickingData.findPickedDay(getRenderer(), mDayInfos, (int) yScreen);
        if (dayInfos != null) {
            Day3D day3D = dayInfos.getDay3D();
            if (day3D != null) {
                DayEvents dayEvents = dayInfos.getDayEvents();
                if (dayEvents != null) {
                    EventForDay eventForDay = dayEvents.getEventForDay(event);
                    if (eventForDay != null) {
                        float middle = eventForDay.getRoundedStartTime() + eventForDay.getRoundedStopTime();
                        middle /= 2.0f;
                        if (mQuickEditNormalOrientation) {
                            float clickOffset3D = middle + 0.010416667f;
                            day3D.get3DPosForOffset(0.0f, clickOffset3D, computeYPos3DResult, true, true);
                        } else {
                            float clickOffset3D = middle - 0.010416667f;
                            day3D.get3DPosForOffset(0.0f, clickOffset3D, computeYPos3DResult, true, true);
                        }
                        float[] matrix = getRenderer().getProjection3DMatrix();
                        int screenWidth = getRenderer().getWidth();
                        int screenHeight = getRenderer().getHeight();
                        Tools.worldToScreen(computeYPos3DResult, matrix, screenWidth, screenHeight, computeYPos2DResult);
                        yPos = computeYPos2DResult[1];
                    }
                }
            }
        }
        return yPos;
    }

    /**
     * Projects an anchor near the event's rounded start to screen y. In the normal orientation it
     * is start + 1/24, or start + 1/48 when that passes the stop. Returns false and leaves yPos
     * unchanged when the event is not laid out.
     */
    private boolean computeYPos(EventInfo event, DayInfos dayInfos, float[] yPos) {
        Day3D day3D = dayInfos.getDay3D();
        if (day3D != null) {
            DayEvents dayEvents = dayInfos.getDayEvents();
            if (dayEvents != null) {
                EventForDay eventForDay = dayEvents.getEventForDay(event);
                if (eventForDay != null) {
                    float start = eventForDay.getRoundedStartTime();
                    float stop = eventForDay.getRoundedStopTime();
                    float offset = start;
                    if (mQuickEditNormalOrientation) {
                        offset = start + 0.041666668f;
                        if (offset > stop) {
                            offset = start + 0.020833334f;
                        }
                    }
                    day3D.get3DPosForOffset(0.0f, offset, computeYPos3DResult, true, true);
                    float[] matrix = getRenderer().getProjection3DMatrix();
                    int screenWidth = getRenderer().getWidth();
                    int screenHeight = getRenderer().getHeight();
                    Tools.worldToScreen(computeYPos3DResult, matrix, screenWidth, screenHeight, computeYPos2DResult);
                    yPos[0] = computeYPos2DResult[1];
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The slot is cleared at once, but its day is not kept, so every displayed day is rebuilt on
     * the GL thread.
     */
    public boolean removeEmptySlotIfDisplayed(SmartGLView smartGLView) {
       	if (mEmptySlot != null) {
       		mEmptySlot = null;
            smartGLView.queueEvent(new Runnable() {
                public void run() {
                   	recomputeAllTextures();
                }
            });
       		return true;
       	}
       	return false;
    }


    /**
     * Returns true when a deployed line was reployed.
     */
    public boolean reployTaskLineifDeployed() {
        if ((mTaskLine != null) && mTaskLine.isDeployState()) {
            mTaskLine.reployCurrent();
            refreshRequest();
            return true;
        }
        return false;
    }


    @Override
	protected void finalize() throws Throwable {
        if (Debug.isLoggableDebug(LogType.VIEW)) {
            Debug.log(LogType.VIEW, "Finalize");
        }
        super.finalize();
    }


    /**
     * Returns 1 on press, 0 on release and −1 for other events or when no fragment is attached.
     */
    @Override
    public int onSpriteTouched(SpriteHudButton spriteHudButton, TouchHelperEvent touchHelperEvent, float x, float y) {
        if (mFragment == null) {
            return -1;
        }
        TouchEventType touchType = touchHelperEvent.getType();
        switch (touchType) {
        	case SINGLETOUCH:
        		return 1;
        	case SINGLEUNTOUCH:
        		return 0;
        	default:
        		return -1;
        }
    }


    @Override
    public void onResizeView(SmartGLView smartGLView) {}


    /**
     * Averages the first and last displayed day ids with integer division. For example, 100 and
     * 106 give 103. An empty list gives 0.
     */
    public int getMiddleOfScreenDayId() {
        Vector<DayInfos> dayInfos = mDayInfos;
        if ((dayInfos == null) || (dayInfos.size() <= 0)) {
            return 0;
        }
        return (dayInfos.firstElement().getDayId() + dayInfos.lastElement().getDayId()) / 2;
    }
}
