/*
 * Keeps one calendar day's display state: a pooled TimeCursor that fixes the day id, the day's
 * events, its 3D model and the view level it belongs to. When events arrive through setDayEvents,
 * it rebuilds the text and main-face textures through TextureManager and starts the build threads.
 * Main faces are remapped only when the day itself changed. Instances are ordered by day id and go
 * back to the Pool through onReleased, which returns both the cursor and the 3D model.
 */
package com.ixvoria.goodjob.calendar;

import android.content.Context;

import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.Recyclable;
import com.ixvoria.goodjob.display.Day3D;
import com.ixvoria.goodjob.display.DayFaceMain;
import com.ixvoria.goodjob.display.textures.TextureManager;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager.LevelName;
import com.ixvoria.zime.Zime3DFragment;
import com.ixvoria.zime.ZimeView;

import fr.arnaudguyon.smartgl.opengl.Face3D;

import java.util.Vector;

public class DayInfos implements Comparable<DayInfos>, Recyclable {

    private TimeCursor mTimeCursor;
    private Day3D mDay3D;
    private DayEvents mDayEvents;
    private LevelName mLevelName;

    public int getDayId() {
        return mTimeCursor.getDayId();
    }

    public DayEvents getDayEvents() {
        return mDayEvents;
    }

    public TimeCursor getTimeCursor() {
        return  mTimeCursor;
    }
    
    public void setTimeCursor(TimeCursor timeCursor) {
    	mTimeCursor = timeCursor;
    }

    public final void setLevelName(LevelName levelName) {
        mLevelName = levelName;
    }

    public final LevelName getLevelName() {
        return mLevelName;
    }

    public final void setDay3D(Day3D day3D) {
        mDay3D = day3D;
    }

    public final Day3D getDay3D() {
        return mDay3D;
    }

    public DayInfos(LevelName levelName) {
    	// The cursor is borrowed from the Pool and set to 00:00:00.000, so instances differ only
    	// by the date part, which getDayId and compareTo read.
    	mTimeCursor = (TimeCursor) Pool.getObject(TimeCursor.class);
        mTimeCursor.setHour(0, 0, 0, 0);
        mLevelName = levelName;
    }

	@Override
	protected void finalize() throws Throwable {
		// If the object is garbage collected while still holding its cursor, the cursor is handed
		// back to the Pool here.
		Pool.recycleObject(mTimeCursor);
		mTimeCursor = null;
		super.finalize();
	}

	public void setDayEvents(Zime3DFragment zime3DFragment, DayEvents dayEvents) {
        if (zime3DFragment == null) {
            return;
        }
        // The first events for this object, or events for a different day, need a remap. For
        // example, a previous day id of 20 and a new one of 21 set dateMapping to true. A refresh
        // of day 20 skips the remap.
        boolean dateMapping = (mDayEvents == null) || (dayEvents.getDayId() != mDayEvents.getDayId());
        mDayEvents = dayEvents;
        // Events set through this path always regenerate the text texture, because
        // fromNewTextEvents is passed as true.
        createDayTextures(zime3DFragment, true, dateMapping);
    }


    public void createDayTextures(Zime3DFragment zime3DFragment, boolean fromNewTextEvents, boolean dateMapping) {
        if (zime3DFragment == null) {
            return;
        }
        DayEvents dayEvents = getDayEvents();
        // Nothing is built without events or without a view context, and every early return leaves
        // the existing textures as they are.
        if (dayEvents == null) {
            return;
        }
        TextureManager textureManager = TextureManager.getInstance();
        ZimeView zimeView = zime3DFragment.getZimeView();
        Context context = (zimeView != null) ? zimeView.getContext() : null;
        if (context == null) {
            return;
        }
        boolean isWorkingDay = mTimeCursor.isWorkingDay(context);
        // An empty raw event list gives hasEvents == false, which the texture manager receives
        // together with the working-day flag.
        boolean hasEvents = (dayEvents.getRawEvents().size() > 0);
        if (fromNewTextEvents) {
            textureManager.createTextTexture(zime3DFragment, zimeView, this, isWorkingDay, hasEvents);
        }

        // Past this point mDay3D must be set, because its face list is walked with no null check.
        Vector<Face3D> faces = getDay3D().getFaces();
        int count = faces.size();
        for (int i = 0; i < count; i++) {
            Face3D face = faces.get(i);
            // The class test is an exact match, so subclasses of DayFaceMain get no main texture
            // or remap.
            if (face.getClass() == DayFaceMain.class) {
                DayFaceMain dayFaceMain = (DayFaceMain) face;
                textureManager.createMainTexture(zime3DFragment, zimeView, this, dayFaceMain, isWorkingDay, hasEvents);
                if (dateMapping) {
                    dayFaceMain.remap(zime3DFragment, this);
                }
            }
        }
        // Build threads start only after every texture request for this day has been queued.
        textureManager.createThreadsForBuild();
    }


    /**
     * The 3D model is released for unloading first and then cleared, so the releaseResources call
     * that follows only releases and clears the time cursor.
     */
    public void releaseToUnload() {
        if (mDay3D != null) {
            mDay3D.releaseToUnload();
            mDay3D = null;
        }
        mDayEvents = null;
        releaseResources();
    }

    public void releaseResources() {
        if (mDay3D != null) {
            mDay3D.releaseResources();
            mDay3D = null;
        }
        if (mTimeCursor != null) {
        	mTimeCursor.releaseResources();
        	mTimeCursor = null;
        }
    }


    public boolean isTextureScrollable() {
        // Only days shown at the DAY view level scroll their texture.
        return mLevelName == LevelName.DAY;
    }

    @Override
	public int compareTo(DayInfos other) {
    	// Negative when this day comes before the other. For example, day ids 20 and 23 give -3.
    	return this.mTimeCursor.getDayId() - other.mTimeCursor.getDayId();
    }    
    
	@Override
	public void onReleased() {
		// The model and cursor go back to the Pool, while the events are only cleaned and the
		// reference to them is kept.
		Pool.recycleObject(mDay3D);
		mDay3D = null;
		Pool.recycleObject(mTimeCursor);
		mTimeCursor = null;
		if (mDayEvents != null) {
			mDayEvents.clean();
		}
		
	}

	/**
	 * Reuse with a level name only updates the level, and the no-argument variant does nothing.
	 */
	public void onReused(LevelName param) {
		setLevelName(param);
	}

	@Override
	public void onReused() {
	}
}
