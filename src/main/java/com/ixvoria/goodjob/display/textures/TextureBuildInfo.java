package com.ixvoria.goodjob.display.textures;

import com.ixvoria.goodjob.calendar.DayEvents;
import com.ixvoria.goodjob.calendar.DayInfos;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.display.DayFace;
import com.ixvoria.goodjob.display.sprite.Sprite3D;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.zime.Zime3DFragment;
import com.ixvoria.zime.ZimeView;

import java.util.Calendar;
import java.util.Vector;

/**
 * Per-day inputs for building one texture, its build state, and the sprites drawing produces. Day
 * fields are read once at construction.
 */
class TextureBuildInfo {

	///////////////////////////
	////Fields////////////////
	/////////////////////////
	
	///members/
	//build infos
    private BuildState mBuildState;
    private BuildContent mBuildContent;
    /**
     * Filled by the draw methods. Vector makes each add and read synchronized.
     */
    private final Vector<Sprite3D> mSpritesToBind;
    private BaseTexture mTexture;
    //model's infos
    private DayEvents mDayEvents;
    private DayFace mFace;
    private ViewLevelManager.LevelName mDisplayLevel;
	private int mDayOfWeek;
	private int mDayNumber;
	private int mMonthNumber;
	private int mWeekNumber;
	private boolean mIsWorkingDay;
	private boolean mHasEvents;
	//view infos
    private ZimeView mView;
    private Zime3DFragment mFragment;
	
	
	///////////////////////////////
	///Constructors///////////////
	/////////////////////////////
	
    private TextureBuildInfo(){
    	// Every instance starts WAITING, as a main texture, with no texture.
    	mBuildState =  BuildState.WAITING;
    	mBuildContent = BuildContent.MAIN_TEXTURE;
    	mSpritesToBind = new Vector <Sprite3D> ();
    	mTexture = null;
    	mWeekNumber = 0;
    }
	
	/**
	 * The view, day infos, their day events and time cursor must be non-null, since they are used
	 * here.
	 */
	TextureBuildInfo (Zime3DFragment pFragment, ZimeView pView, BuildContent pContent, DayInfos pDayInfos, DayFace pDayFace) {
		//init to default
		this();
		//save fragment
		mFragment = pFragment;
		//save view
		mView = pView;
		//set build content
		mBuildContent = pContent;
		//get days events
		mDayEvents = pDayInfos.getDayEvents();
		//set display level
		mDisplayLevel = pDayInfos.getLevelName();
		//set model from the face linked to the texture
		mFace = pDayFace;
		//set texture information elements
		TimeCursor cursor = pDayInfos.getTimeCursor();
		//get cursor elm content
		mDayOfWeek = cursor.get(Calendar.DAY_OF_WEEK);
		// Calendar.MONTH is zero-based: 0 is January.
		mDayNumber = cursor.get(Calendar.DAY_OF_MONTH);
		mMonthNumber = cursor.get(Calendar.MONTH);
		mWeekNumber = cursor.get(Calendar.WEEK_OF_YEAR);
		mIsWorkingDay = cursor.isWorkingDay(mView.getContext());
		// A snapshot, so events added later don't change it.
		mHasEvents = mDayEvents.getRawEvents().size() > 0;
	}
	
	//////////////////////////
	////Getters////////////////
	//////////////////////////
	
	final void setStateBuilding() {
		// States run WAITING, then BUILDING, then DONE.
		mBuildState = BuildState.BUILDING;
	}

    public final void setStateDone(BaseTexture pTexture) {
        mBuildState = BuildState.DONE;
        mTexture = pTexture;
    }

    public final boolean isWaiting() {
        return mBuildState == BuildState.WAITING;
    }

    public final boolean isBuilding() {
        return mBuildState == BuildState.BUILDING;
    }

    public final boolean isDone() {
        return mBuildState == BuildState.DONE;
    }

    public final boolean isMainTexture() {
        return mBuildContent == BuildContent.MAIN_TEXTURE;
    }

    public final boolean isTitleText() {
        return mBuildContent == BuildContent.TITLE_TEXT;
    }
    
    public final BuildContent getBuildContent() {
        return mBuildContent;
    }
    
    //get day manager
    public final DayEvents getDayEvents() {
    	return mDayEvents;
    }

    //return the day face linked to the texture we're building
    public final DayFace getFace() {
        return mFace;
    }

    //return the texture to be sent to the face
    public final BaseTexture getTexture() {
        return mTexture;
    }
    
    //return the short formatted date of the day
    public final String getShortDate () {
		return TimeCursor.shortDate(mDayOfWeek, mDayNumber, mMonthNumber);
    }
    
    //return the long formatted date of the day
    public final String getLongDate () {
    	return TimeCursor.longDate(mDayOfWeek, mDayNumber, mMonthNumber);
    }
    
    //return the formatted week of the day
    public final String getWeekDate () {
    	return TimeCursor.weekDate(mWeekNumber);
    }
    
	//getters
	public final ViewLevelManager.LevelName getDisplayLevel(){
		return mDisplayLevel;
	}
    
    //return the element to be binded before display
    public final Vector<Sprite3D> getSpritesToBind () {
    	return mSpritesToBind;
    }	
	    
    public final int getWeekNumber() {
		return mWeekNumber;
	}

	public final int getDayOfWeek() {
		return mDayOfWeek;
	}
	
	public final int getDayNumber() {
		return mDayNumber;
	}

	public final boolean isWorkingDay() {
		return mIsWorkingDay;
	}
	
	final boolean hasEvents () {
		return mHasEvents;
	}
	
	public final ZimeView getView() {
		return mView;
	}

	public final Zime3DFragment getFragment() {
		return mFragment;
	}
	
	
	///////////////////////////
	////Public methods///////
	/////////////////////////
		final void recycleTexture() {
			// Only drops the reference. The state stays DONE.
			if (mTexture != null) {
	            mTexture = null;
	        }
		}
			
	///////////////////////////
	////Enums//////////////////////
	///////////////////////////
	
	enum BuildContent {
	    MAIN_TEXTURE,
	    TITLE_TEXT
	}
	
	private enum BuildState {
	    WAITING,
	    BUILDING,
	    DONE
	}
	
}
