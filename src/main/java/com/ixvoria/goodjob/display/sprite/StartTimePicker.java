package com.ixvoria.goodjob.display.sprite;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.DayEvents;
import com.ixvoria.goodjob.calendar.DayInfos;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.display.Day3D;
import com.ixvoria.goodjob.display.DayFaceMain;
import com.ixvoria.goodjob.display.helpers.PickingData;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.goodjob.edit.Edit3D_BaseFragment;
import com.ixvoria.zime.Zime3DFragment;
import com.ixvoria.zime.ZimeRenderer;
import com.ixvoria.zime.ZimeView;

import fr.arnaudguyon.smartgl.opengl.Sprite;
import fr.arnaudguyon.smartgl.opengl.Tools;
import fr.arnaudguyon.smartgl.touch.TouchHelperEvent;

import java.util.Calendar;
import java.util.Vector;

/**
 * Small sprite to change the begin of an event
 */
public class StartTimePicker extends SpriteHud 
{
	// ---------------------------------------------------------------------------------------------------------//
	// attributes

	private final float[] m3DPos = new float[4];
	/**
	 * Reused buffers for the world-to-screen conversion, so no arrays are allocated each frame.
	 */
	private final float[] m2DPos = new float[3];
	
	private boolean mActiveMode = false;
	private float mFingerRefY;
	private float mSpriteRefY;
	/**
	 * A one-element array used as an out-parameter for the DayInfos found by picking.
	 */
	private final DayInfos[] mFoundDayInfos = new DayInfos[1];

	private boolean mAutoScrollMorning = false;
	private boolean mAutoScrollEvening = false;
	private int mAutoScrollDayId;
	
	private boolean mLimitedIntoDay = false; // true if we can't go over midnight into the next day
	
	/** Link to ZimeView and Zime3DFragment */
	private ZimeView mView;
	private Zime3DFragment mFragment;
	
	// ---------------------------------------------------------------------------------------------------------//
	// creation and init

	public StartTimePicker(final Zime3DFragment pFragment, final ZimeView pView, final Bitmap pBuffer, final int pWidth, final int pHeight) {
		super(pView, pBuffer, pWidth, pHeight);
		this.mFragment = pFragment;
		this.mView = pView;
	}

	// ---------------------------------------------------------------------------------------------------------//
	// update and draw

	@Override
	public void update(final Zime3DFragment pFragment, final float pElapseTime) {
		super.update(pFragment, pElapseTime);
		
		// Fragment and view are refreshed every frame. The ones given to the constructor may be
		// replaced.
		this.mFragment = pFragment;
		this.mView = pFragment.getZimeView();

		// check if we are in edit event (view may not be fully loaded)
		final EventInfo lEventEdited = (this.mView != null)? this.mView.getEditedEvent() : null;
		
		// edited event not found : exit
		if(lEventEdited == null)
		{
			mActiveMode = false;
			this.mAutoScrollMorning = false;
			this.mAutoScrollEvening = false;
			this.setVisible(false);
			return;
		}
		
		// is the edited event viewable ?
		final DayInfos lDayInfo = this.mView.getDayInfo(lEventEdited.getStartDayId());
		if(lDayInfo == null || !lDayInfo.isTextureScrollable()) // do not check textureLoaded (user should see the StartTimePicker even if texture is still building)
		{
			mActiveMode = false;
			this.mAutoScrollMorning = false;
			this.mAutoScrollEvening = false;
			this.setVisible(false);
			return;
		}
		
		// do we need to limited picking into day ?
		if(lEventEdited.isEvent()) {
			final CalendarEvent lEvent = lEventEdited.getCalendarEvent();
			if(lEvent.isRecurrent()) {
				// limited into day unless standard recurrence
				mLimitedIntoDay = !lEvent.isStandardRecurrence(mView.getContext());
			} else {
				mLimitedIntoDay = false;
			}
		} else {
			mLimitedIntoDay = false;
		}
		
		// active mode = user is click on StartTimePicker
		if(this.mActiveMode) {
			// autoScroll to other days = user is still holding StartTimePicker but begin of event is outside viewport
			if(this.mAutoScrollMorning) {
				this.autoScrollMorning(this.mView, pElapseTime);
			}
			else if(this.mAutoScrollEvening) {
				this.autoScrollEvening(pFragment, this.mView, pElapseTime);
			} else {
				// nothing to do
			}
			
		} else {
			this.mAutoScrollMorning = false;
			this.mAutoScrollEvening = false;
			this.passiveMode(this.mFragment, lEventEdited, lDayInfo);
		}
	}

	@Override
	public boolean handlesInput() 
	{
		return true;
	}
	
	@Override
	public boolean onTouch(final TouchHelperEvent pEvent, final float pCurrentTime, final Sprite pSprite) 
	{
		boolean lRet = false;
		// Any touch cancels auto-scroll. activeMode sets it again if the finger is still outside a
		// day block.
		this.mAutoScrollMorning = false;
		this.mAutoScrollEvening = false;
		
		if (this.mView != null) {
			// Stops the view's own scrolling so it does not fight the drag.
			this.mView.setSpeed(0.0f, true);
		}
		
		final TouchHelperEvent.TouchEventType touchEventType = pEvent.getType();
		switch(touchEventType) 
		{
		case SINGLETOUCH:
			this.initActiveMode(pEvent.getY(0));
			lRet = true;
			break;
		
		case SINGLEMOVE:
			if(this.mActiveMode) 
			{
				this.activeMode(this.mFragment, pEvent.getY(0), pCurrentTime);
				lRet = true;
			}
			break;
		
		case SINGLEUNTOUCH:
			// Releasing returns to passive mode, where the next update snaps the sprite back onto
			// the event start.
			this.mActiveMode = false;
			lRet = true;
			break;
		
		default:
			break;
		}
		return lRet;
	}

	// ---------------------------------------------------------------------------------------------------------//
	// not active mode
	
	private void passiveMode(final Zime3DFragment pFragment, final EventInfo pCalendarEvent, final DayInfos pDayInfo)
	{
		// Hidden first so every early return below leaves the sprite hidden.
		this.setVisible(false); // do not display if we can't found the edit form
		
		// if edit mode not open, do not display StartTimePicker
		final Edit3D_BaseFragment lEdit3DFragment = pFragment.getEdit3DFragment();
		if(lEdit3DFragment == null)
		{
			return;
		}
		
		if(!lEdit3DFragment.canChangeStartTime(pCalendarEvent))
		{
			return;
		}
		
		// sync pos with left side of the event
		final ZimeRenderer lZimeRenderer = pFragment.getZimeView().getRenderer();
		if(lZimeRenderer == null) // not fully loaded
		{
			return;
		}
		
		this.moveSpriteToStartDate(pCalendarEvent, pDayInfo, lZimeRenderer);
		
		this.setVisible(true);
	}
	
	// ---------------------------------------------------------------------------------------------------------//
	// active mode

	private void initActiveMode(final float pFingerY)
	{
		// init picker variables for continuous picking
		this.mFingerRefY = pFingerY;
		// References are kept so the sprite moves by the finger's delta and does not jump to the
		// finger. For example, a sprite at 480 touched at 500 and dragged to 560 ends up at 540.
		this.mSpriteRefY = super.getPosY();
		
		this.mActiveMode = true;
		
		// keep displayed during all event modification
		this.setVisible(true);
	}
	
	private void activeMode(final Zime3DFragment pFragment, final float pFingerY, final float pDeltaTime)
	{		
		// Hidden first, so the early returns below leave it hidden. It is shown again only when
		// the end of the method is reached.
		this.setVisible(false);
		
		// check event is on display
		if(this.mView == null)
		{
			return;
		}
		final Context lContext = this.mView.getContext();
		final EventInfo lCalendarEvent = this.mView.getEditedEvent();
		if(lCalendarEvent == null || lContext == null) 
		{
			return;
		}
		
		// compute new Y in OpenGL units
		final float lOnScreenY = (pFingerY - (this.mFingerRefY - this.mSpriteRefY)) + (super.getHeight() / 2);
		
		// convert to 3D axis and significant X on Day3D
		final ZimeRenderer lZimeRenderer = this.mView.getRenderer();
		
		// check altitude Y
		final Vector<DayInfos> lDayInfosArray = this.mView.getDayInfos();
		
		// time cursor taken from pool
		final TimeCursor lTimeCursorIn3DPos = (TimeCursor)Pool.getObject(TimeCursor.class);
		
		final PickingData lPickingData = this.mView.getPickingData();
		if(lPickingData == null)
		{
			Pool.recycleObject(lTimeCursorIn3DPos);
			return;
		}
		
		// True when the center Y lands on a day block. Otherwise the continuous search below
		// decides whether to auto-scroll.
		final boolean lCenteredOnBlockFound = lPickingData.findPickedTimeCursor(
			lZimeRenderer, 
			lDayInfosArray, 
			0.5f, 
			lOnScreenY, 
			lTimeCursorIn3DPos, 
			mFoundDayInfos, 
			null);
		
		// centered mode : adjust begin start center on 15-minute edge 
		if(lCenteredOnBlockFound)
		{
			// check new start date don't overlay stop date
			final DayInfos lDayInfos = mFoundDayInfos[0];
			if(lDayInfos.isTextureScrollable()) 
			{
				final long lStopTime = lCalendarEvent.getStopTime();
				final long lNewStartTime = lTimeCursorIn3DPos.getTimeInMillis();
				
				final long lPickDuration = TimeCursor.MILLISECONDS_PER_MINUTE * 15;
				// Snaps the picked time to the 15-minute grid, with half a step added before
				// rounding.
				final long lNewStartTimeRounded = TimeCursor.roundDuration(lNewStartTime + lPickDuration / 2, lPickDuration);
				
				final long lNewStartTimeChecked;
				// Keeps the start at least 15 min before the stop. With the stop at 11:00, a
				// rounded 10:55 becomes 10:45.
				if(lNewStartTimeRounded > (lStopTime - lPickDuration)) 
				{
					lNewStartTimeChecked = lStopTime - lPickDuration; 
				}
				else
				{
					lNewStartTimeChecked = lNewStartTimeRounded;
				}
				
				// constraint for recurrence event 
				boolean lFoundValid = true; // valid by default
				// The cursor is reused to find the candidate's day. A start that crosses into
				// another day is rejected, and the event keeps its old start.
				if(this.mLimitedIntoDay) {
					// check day id not change if we start the event one another day
					final int lEditedDayId = lCalendarEvent.getStartDayId();
					lTimeCursorIn3DPos.setTimeInMillis(lNewStartTimeChecked);
					if(lTimeCursorIn3DPos.getDayId() != lEditedDayId) {
						lFoundValid = false;
					}
				}
				
				if(lFoundValid) {
					// commit change
					if(lNewStartTimeChecked != lCalendarEvent.getStartTime()) {
						// register old day before changed
						final int lOldDayId = lCalendarEvent.getStartDayId();
						
						// update
						lCalendarEvent.updateStartAndStop(lContext, lNewStartTimeChecked, lStopTime);
						
						// reload texture on day where event was and on day where moved
						final int lNewDayId = lCalendarEvent.getStartDayId();
						this.recomputeTexturesInRange(pFragment, lCalendarEvent, lOldDayId, lNewDayId);
						this.moveSpriteToStartDate(lCalendarEvent, lDayInfos, lZimeRenderer);
					}
				}
			}
		}
		// autoscroll mode : cursor is out block, deactive center
		else 
		{
			// find cursor Y and DayId
			final boolean lCursorFound = lPickingData.findTimeCursorAtY_Continuous(
				lZimeRenderer, 
				lDayInfosArray, 
				lOnScreenY, 
				lTimeCursorIn3DPos, 
				mFoundDayInfos);
			
			if(lCursorFound) 
			{
				// check cursor is on beginDay or eveningDayBefore (we can't scroll if just near of endDay)
				final int lBeginDayId = lCalendarEvent.getStartDayId();
				final int lClickedDayId = lTimeCursorIn3DPos.getDayId();
				// day before
				if(lClickedDayId == (lBeginDayId-1)) 
				{
					this.mAutoScrollMorning = true;
					this.mAutoScrollEvening = false;
					mAutoScrollDayId = lBeginDayId;
				}
				// day same day
				else if(lClickedDayId == (lBeginDayId)) 
				{
					this.mAutoScrollEvening = true;
					this.mAutoScrollMorning = false;
					mAutoScrollDayId = lClickedDayId;
				}
			}
		}
		
		Pool.recycleObject(lTimeCursorIn3DPos);
		
		this.setVisible(true);
	}
	
	// ---------------------------------------------------------------------------------------------------------//
	// scroll on adjacent page
	
	private void moveSpriteToStartDate(final EventInfo pEventInfo, final DayInfos pDayInfos, final ZimeRenderer pRenderer) 
	{
		// check DayEvents is on visible days
		final DayEvents lDayEvents = pDayInfos.getDayEvents();
		if(lDayEvents == null) 
		{
			return;
		}
		
		// retrieve most important objects
		final Day3D lDay3D = pDayInfos.getDay3D();
		if(lDay3D == null) 
		{
			return;
		}

		
		final ViewLevelManager lViewLevelManager = (this.mView != null)? this.mView.getViewLevelManager() : null;
		if(lViewLevelManager == null) 
		{
			return;
		}
		
		final long lBeginTime = pEventInfo.getStartTime();
		// find global percent of day and new hour
		final TimeCursor lBeginTimeCursor = (TimeCursor)Pool.getObject(TimeCursor.class);
		lBeginTimeCursor.copyFrom(lBeginTime);
		lBeginTimeCursor.roundMinutes(15);
		
		final float lCursorYPercentGeneral = lBeginTimeCursor.getPercentOfDay();
		Pool.recycleObject(lBeginTimeCursor);
		
		// The sprite goes to the event start rounded to 15 min, at the hour-width offset on the
		// day.
		lDay3D.get3DPosForOffset(lViewLevelManager.getHourWidth(), lCursorYPercentGeneral, m3DPos, true, true);
		
		final boolean lFound = Tools.worldToScreen(pRenderer, m3DPos, m2DPos);
		if(lFound) { 
			// adjust Y center
			this.setPos(m2DPos[0], m2DPos[1] - (this.getHeight() / 2));
		}
		
		// refresh content of GUI if we are in active mode
		if(this.mActiveMode) 
		{
			final Zime3DFragment lFragment = this.mView.getFragment();
			if(lFragment != null)
			{
				lFragment.refreshEdit3D(pEventInfo);
			}
		}
	}
	
	// auto scroll toward the previous day while the start is dragged into it
	private void autoScrollMorning(final ZimeView pView, final float pDeltaTime) 
	{
		final EventInfo lEventEdited = pView.getEditedEvent();
		final Context lContext = pView.getContext();
		if(lEventEdited != null && lContext != null) 
		{
			final int lEventDayId = lEventEdited.getStartDayId();
			final DayInfos lDayInfoEditedEvent = pView.getDayInfo(lEventDayId);
			final Day3D lDay3DEditedEvent = (lDayInfoEditedEvent != null)? lDayInfoEditedEvent.getDay3D() : null;
			final DayFaceMain lDFMEditedEvent = (lDay3DEditedEvent != null)? (DayFaceMain)lDay3DEditedEvent.getFace(DayFaceMain.class) : null;
			if(lDFMEditedEvent != null && lDayInfoEditedEvent.isTextureScrollable()) 
			{
				// scroll edited day
				lDFMEditedEvent.scrollTexture(pView, -pDeltaTime * 0.4f, true);
				lDFMEditedEvent.validateScrollTexture();
				
				// scroll adjacent day as well
				final DayInfos lDayInfoPrevDay = pView.getDayInfo(lEventDayId - 1);
				final Day3D lDay3DPrevDay = (lDayInfoPrevDay != null)? lDayInfoPrevDay.getDay3D() : null;
				final DayFaceMain lDFMPrevDay = (lDay3DPrevDay != null)? (DayFaceMain)lDay3DPrevDay.getFace(DayFaceMain.class) : null;
				if(lDFMPrevDay != null && lDayInfoPrevDay.isTextureScrollable()) 
				{
					lDFMPrevDay.scrollTexture(pView, 2.0f, true);
					lDFMPrevDay.validateScrollTexture();
				}
				
				// new start from display start
				float lNewDisplayStart = lDFMEditedEvent.getDisplayStart();
				if(lNewDisplayStart < 0) 
				{
					lNewDisplayStart = 0;
				}
				else if(lNewDisplayStart > 1.0f)
				{
					lNewDisplayStart = (float)1.0f;
				}
				
				// extract cursor position in 1-hour timeline
				final TimeCursor lNewStartTime = (TimeCursor)Pool.getObject(TimeCursor.class);
				lNewStartTime.copyFrom(lEventEdited.getStartTime());
				
				// transform percent of display to a milliseconds of day
				final long lNewTimeInMillis = (long)(lNewDisplayStart * TimeCursor.MILLISECONDS_PER_DAY);
				final long lSnapSize = TimeCursor.MILLISECONDS_PER_MINUTE * 15;
				final long lSnappedTimeInMillis = 
					TimeCursor.roundDuration(lNewTimeInMillis + lSnapSize / 2, lSnapSize);
				
				final long lNewHour = (lSnappedTimeInMillis / TimeCursor.MILLISECONDS_PER_HOUR);
				// A snapped 34,200,000 ms gives hour 9 and 570 - 540 = 30 minutes. A fraction of
				// 1.0 gives hour 24.
				final long lRemainingMin = (lSnappedTimeInMillis / TimeCursor.MILLISECONDS_PER_MINUTE) - (lNewHour * 60);
				
				// Only the hour and minute change. The date stays that of the current start.
				lNewStartTime.set(Calendar.HOUR_OF_DAY, (int)lNewHour);
				lNewStartTime.set(Calendar.MINUTE, (int)lRemainingMin);
				
				final long lNewStartTimeInMill = lNewStartTime.getTimeInMillis();
				if(lNewStartTimeInMill != lEventEdited.getStartTime()) 
				{
					// recompute image
					final int lOldDayId = lEventEdited.getStartDayId();
					final long lEventEditedStopTime = lEventEdited.getStopTime();
					lEventEdited.updateStartAndStop(lContext, lNewStartTimeInMill, lEventEditedStopTime);
					final int lNewDayId = lEventEdited.getStartDayId();
					recomputeTexturesInRange(this.mFragment, lEventEdited, lOldDayId, lNewDayId);
				}
				
				Pool.recycleObject(lNewStartTime);
			}
		}
		
		pView.refreshRequest();
	}
	
	// auto scroll toward the next day while the start is dragged past the evening
	private void autoScrollEvening(final Zime3DFragment pFragment, final ZimeView pView, final float pDeltaTime) 
	{
		final EventInfo lEventEdited = pView.getEditedEvent();
		final Context lContext = pView.getContext();
		if(lEventEdited != null && lContext != null) 
		{
			final int lEventDayId = this.mAutoScrollDayId;
			final DayInfos lDayInfoEditedEvent = pView.getDayInfo(lEventDayId);
			final Day3D lDay3DEditedEvent = (lDayInfoEditedEvent != null)? lDayInfoEditedEvent.getDay3D() : null;
			final DayFaceMain lDFMEditedEvent = (lDay3DEditedEvent != null)? (DayFaceMain)lDay3DEditedEvent.getFace(DayFaceMain.class) : null;
			if(lDFMEditedEvent != null && lDayInfoEditedEvent.isTextureScrollable()) 
			{
				// scroll edited day
				lDFMEditedEvent.scrollTexture(pView, pDeltaTime * 0.4f, true);
				lDFMEditedEvent.validateScrollTexture();
				
				// scroll adjacent day as well
				final DayInfos lDayInfoPrevDay = pView.getDayInfo(lEventDayId + 1);
				final Day3D lDay3DPrevDay = (lDayInfoPrevDay != null)? lDayInfoPrevDay.getDay3D() : null;
				final DayFaceMain lDFMPrevDay = (lDay3DPrevDay != null)? (DayFaceMain)lDay3DPrevDay.getFace(DayFaceMain.class) : null;
				if(lDFMPrevDay != null && lDayInfoPrevDay.isTextureScrollable()) 
				{
					lDFMPrevDay.scrollTexture(pView, -2.0f, true);
					lDFMPrevDay.validateScrollTexture();
				}
				
				// new start from display stop
				float lNewDisplayStop = lDFMEditedEvent.getDisplayStop();
				if(lNewDisplayStop < 0) 
				{
					lNewDisplayStop = 0;
				}
				else if(lNewDisplayStop >= 1.f)
				{
					if(mLimitedIntoDay) 	{
						// 0.9895833 × 24 h = 23.75 h. Limited events therefore stop at the 23:45
						// slot of the same day.
						lNewDisplayStop = (float)0.9895833f;
					}
					else {
						lNewDisplayStop = (float)1.0f;
					}
				}
				
				// extract cursor position in 1-hour timeline
				final TimeCursor lNewStartTime = (TimeCursor)Pool.getObject(TimeCursor.class);
				// start from the auto-scroll day
				lNewStartTime.copyFromDayId(mAutoScrollDayId);
				
				// transform percent of display to a milliseconds of day
				final long lNewTimeInMillis = (long)(lNewDisplayStop * TimeCursor.MILLISECONDS_PER_DAY);
				final long lSnapSize = TimeCursor.MILLISECONDS_PER_MINUTE * 15;
				final long lSnappedTimeInMillis = 
					TimeCursor.roundDuration(lNewTimeInMillis + lSnapSize / 2, lSnapSize);
				
				final long lNewHour = (lSnappedTimeInMillis / TimeCursor.MILLISECONDS_PER_HOUR);
				final long lRemainingMin = (lSnappedTimeInMillis / TimeCursor.MILLISECONDS_PER_MINUTE) - (lNewHour * 60);
				
				lNewStartTime.set(Calendar.HOUR_OF_DAY, (int)lNewHour);
				lNewStartTime.set(Calendar.MINUTE, (int)lRemainingMin);
				
				// keep the start at least 15 min before the stop
				final long lNewStartTimeInMill = Math.min(lNewStartTime.getTimeInMillis(), lEventEdited.getStopTime() - lSnapSize);
				if(lNewStartTimeInMill != lEventEdited.getStartTime()) 
				{
					// recompute image
					final int lOldDayId = lEventEdited.getStartDayId();
					final long lEventEditedStopTime = lEventEdited.getStopTime();
					lEventEdited.updateStartAndStop(lContext, lNewStartTimeInMill, lEventEditedStopTime);
					
					final int lNewDayId = lEventEdited.getStartDayId();
					recomputeTexturesInRange(this.mFragment, lEventEdited, lOldDayId, lNewDayId);
				}
				
				Pool.recycleObject(lNewStartTime);
			}
		}
		
		pView.refreshRequest();
	}
	
	private void recomputeTexturesInRange(
		final Zime3DFragment pFragment, 
		final EventInfo pEventInfo, 
		final int pRangeStart, 
		final int pRangeStop)
	{
		if(pFragment == null || pEventInfo == null) {
			return;
		}
		
		final ZimeView lView = pFragment.getZimeView();
		
		// The range is inclusive and works in either order. Start 12 and stop 10 rebuild days 10,
		// 11 and 12. Days that are not loaded are skipped.
		final int lMin = Math.min(pRangeStart, pRangeStop);
		final int lMax = Math.max(pRangeStart, pRangeStop);
		for(int i=lMin; i<=lMax; i++) {
			final DayInfos lDayInfos = lView.getDayInfo(i);
			final DayEvents lDayEvents = (lDayInfos != null)? lDayInfos.getDayEvents() : null;
			if(lDayEvents != null) {
				lDayEvents.recomputeEventsForDay(pEventInfo, true, true);
				lDayInfos.createDayTextures(pFragment, true, false);
			}
		}
	}
}
