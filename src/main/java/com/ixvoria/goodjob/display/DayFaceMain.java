/*
 * Maps a chosen span of hours of one day onto a strip of NBSUB+1 rows of vertices, and scrolls
 * that span by rewriting the strip's texture coordinates in place. The committed window is held as
 * fractions of the day in mDisplayStart/mDisplayStop. Scrolling writes a pending window to
 * mNewDisplayStart/mNewDisplayStop, and validateScrollTexture commits it, so a move can be
 * previewed before it is accepted. remap picks a fresh window from work hours, today's events, the
 * current hour, a deployed task line or an edited event. update runs each frame to auto-scroll
 * during task deploy, event sliding or zoom changes.
 */
package com.ixvoria.goodjob.display;

import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.DayEvents;
import com.ixvoria.goodjob.calendar.DayInfos;
import com.ixvoria.goodjob.calendar.EventForDay;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.zime.Zime3DFragment;
import com.ixvoria.zime.ZimeRenderer;
import com.ixvoria.zime.ZimeView;

import fr.arnaudguyon.smartgl.opengl.ColorList;
import fr.arnaudguyon.smartgl.opengl.UVList;
import fr.arnaudguyon.smartgl.opengl.VertexList;

import java.nio.FloatBuffer;
import java.util.Calendar;
import java.util.Vector;

public class DayFaceMain extends DayFace {

    /**
     * The strip has NBSUB+1 rows of two vertices, (NBSUB*2)+2 in all; the vertex, UV and color
     * lists and the in-place UV rewrite in scrollTexture all rely on this layout.
     */
    private final static  int NBSUB = 10;		// Number of face subdivision (for part scrolling)
    private final static  float YSTART = 0.0f;
	
	/**
	 * True while a task-line deploy animation drives the scroll; cleared once the line reports it
	 * is fully deployed.
	 */
	private boolean mAutoScroll;
	/**
	 * Day range last mapped from the top to the bottom of the face, starting one hour before the
	 * visible start; screen picks are converted through it.
	 */
	private float mOverStart = 0.0f;
	private float mOverStop = 1.0f;
	private int mDayId;
	/**
	 * Committed window as fractions of 24h, e.g. 8h..20h is 0.3333..0.8333.
	 */
	private float mDisplayStart;
	private float mDisplayStop;
	private float mNewDisplayStart;
	private float mNewDisplayStop;		// when scrolling, visually apply scroll first, then validate
    /**
     * Starts at 0, so the first nonzero zoom seen by updateScrollWhenZoomHasChanged forces a UV
     * rebuild.
     */
    private float mPreviousZoom = 0.0f;

	
	/**
	 * recomputeStartStop must run before createLists because createUVList reads
	 * mDisplayStart/mDisplayStop; mDayId is still 0 at this point.
	 */
	DayFaceMain(ViewLevelManager viewLevelManager) {
		super( viewLevelManager );
		recomputeStartStop();
		createLists();
	}
	
    /**
     * These return the mapped range mOverStart/mOverStop, not the committed window; the start is
     * one hour before the visible start, so it can be negative when the window begins at midnight.
     */
    public float getDisplayStart() { return mOverStart; }
    public float getDisplayStop() { return mOverStop; }
	
	@Override
	public void reuse() {
		super.reuse();
		// Resets to the default work-hour window for mDayId and overwrites any pending scroll.
		recomputeStartStop();
	}
	
	public void setDayId(int dayId) {
		mDayId = dayId;
		recomputeStartStop();
	}
	
	/**
	 * Uses the day's work start with the default width, shifted back if it would pass midnight.
	 * Example: a width of 12h starting at 14h gives stop 26, so the window becomes 12h..24h, i.e.
	 * 0.5..1.0.
	 */
	private void recomputeStartStop() {
        int defaultInterval = ViewLevelManager.getDefaultStopHour() - ViewLevelManager.getDefaultStartHour();
        int dayWorkHourStart = TimeCursor.getWorkHourStart(mDayId);
        int dayWorkHourStop = dayWorkHourStart + defaultInterval;
		if (dayWorkHourStop > 24) {
			dayWorkHourStart = 24 - defaultInterval;
			dayWorkHourStop = 24;
		}
		mDisplayStart = ((float)dayWorkHourStart)/24.0f;
		mDisplayStop = ((float)dayWorkHourStop)/24.0f;
		mNewDisplayStart = mDisplayStart;
		mNewDisplayStop = mDisplayStop;
	}

    public void remap(Zime3DFragment zime3DFragment, DayInfos dayInfos) {

        ZimeView zimeView = zime3DFragment.getZimeView();

        // Outside the DAY level, the whole day 0..1 is pushed into the UVs without the mask step,
        // then the saved window is restored so it is used again on return to the day level.
        if (dayInfos.getLevelName() != ViewLevelManager.LevelName.DAY) {
            float displayStart = mDisplayStart;
            float displayStop = mDisplayStop;
            mDisplayStart = 0.0f;
            mDisplayStop = 1.0f;
            scrollTexture(zimeView, 0.0f, false);
            mDisplayStart = displayStart;
            mNewDisplayStart = displayStart;
            mDisplayStop = displayStop;
            mNewDisplayStop = displayStop;
            return;
        }

        float displayInterval = mDisplayStop - mDisplayStart;			// how much hours to display (ex: 12h)
        float defaultInterval = (ViewLevelManager.getDefaultStopHour() - ViewLevelManager.getDefaultStartHour()) / 24.0f;		// original

        boolean isToday = dayInfos.getTimeCursor().isToday();
        DayEvents dayEvents = dayInfos.getDayEvents();

        // Always show first and last events
        // (but return to default layout when going back to "today")
        // (to avoid resetting when zooming minute view)
        if (isToday) {
            // Today starts from default work hours, then is shifted to include the first event,
            // the last event and the current hour, keeping the width.
            recomputeStartStop();
            EventForDay firstEventForDay = null;
            if (dayEvents != null) {
                firstEventForDay = dayEvents.getFirstEventForDay();
            }
            if (firstEventForDay != null) {
                float beginEvent = firstEventForDay.getStartTimeInDays();
                // 1st hour of event
                float begin = (float) ((int) (beginEvent * 24.0f)) / 24.0f;
                // Example: a first event at 7:30 is 0.3125, 7.5 truncates to 7, so begin is 7/24;
                // the window moves up only if it started later.
                if (mDisplayStart > begin) {
                    mDisplayStart = begin;
                    mDisplayStop = begin + displayInterval;
                }
            }
            // LAST Event of day
            EventForDay lastEventForDay = null;
            if (dayEvents != null) {
                lastEventForDay = dayEvents.getLastEventForDay();
            }
            if (lastEventForDay != null) {
                float endTime = lastEventForDay.getStopTimeInDays();
                // add 45 minutes before truncating to the hour
                float end = (float) ((int) ((endTime + 0.03125f) * 24.0f)) / 24.0f;
                // Example: a last event ending at 17:20 plus 45 minutes is 18:05, which truncates
                // to 18/24.
                if (mDisplayStop < end) {
                    mDisplayStop = end;
                    mDisplayStart = end - displayInterval;
                }
            }
            // NOW
            TimeCursor tc = (TimeCursor) Pool.getObject(TimeCursor.class);
            tc.setNow();
            float nowHourInDays = (float) tc.get(Calendar.HOUR_OF_DAY) / 24.0f;
            Pool.recycleObject(tc);

            // The window must show from one hour before to three hours after the current hour;
            // minutes are ignored. At 22:40 the stop would reach 25/24 and is clamped to 1.0
            // further down.
            float displayHourBefore = 1.0f / 24.0f;
            float displayHourAfter = 3.0f / 24.0f;
            if (mDisplayStart > nowHourInDays - displayHourBefore) {
                mDisplayStart = nowHourInDays - displayHourBefore;
                mDisplayStop = mDisplayStart + displayInterval;
            }
            if (mDisplayStop < nowHourInDays + displayHourAfter) {
                mDisplayStop = nowHourInDays + displayHourAfter;
                mDisplayStart = mDisplayStop - displayInterval;
            }
        }

        int dayId = dayInfos.getDayId();
        boolean show = false;
        // start=1 and stop=0 form an empty range, so if nothing below sets them, the two push
        // checks after the loop do nothing.
        float start = 1.0f;
        float stop = 0.0f;

        // See TaskLine
        TaskLine taskCursor = zimeView.getTaskLine();
        // Only a fully deployed task line counts; the deadline day is tried first, then the
        // begin-line day, then the start day of the deployed event, and the first match wins.
        if (taskCursor.isDeployedValue()) {
            EventForDay taskStart = taskCursor.getDeployedEventForDay();
            if (taskStart != null) {
                TaskEvent taskEvent = taskCursor.getDeployableTask();
                if (taskEvent != null) {
                    if (taskEvent.getDeadlineDayId() == dayId) {
                        float taskDeadlinePercent = taskEvent.getTaskDeadlinePercent();		// from begining of current day

                        // Example: a deadline at 15:00 (0.625) with a 12h default gives
                        // 0.625-0.25+1/24 = 0.4167, which is 10h, so a 12h window shows 10h..22h.
                        float begin = (float) ((int) ((taskDeadlinePercent - (defaultInterval / 2.0f) + (1.0f / 24.0f)) * 24.0f)) / 24.0f;		// try to center
                        start = begin;
                        stop = begin + displayInterval;
                        show = true;
                    } else if (taskEvent.getBeginLineDayId() == dayId) {
                        float taskBeginlinePercent = taskEvent.getTaskBeginLinePercent();

                        float begin = (float) ((int) ((taskBeginlinePercent - (defaultInterval / 2.0f) + (1.0f / 24.0f)) * 24.0f)) / 24.0f;		// try to center
                        start = begin;
                        stop = begin + displayInterval;
                        show = true;
                    } else if (taskEvent.getStartDayId() == dayId) {
                        float beginTimeInDays = taskStart.getStartTimeInDays();			// day percent  (EVENT dragging)
                        float begin = (float) ((int) ((beginTimeInDays - (defaultInterval / 2.0f) + (1.0f / 24.0f)) * 24.0f)) / 24.0f;		// try to center
                        start = begin;
                        stop = begin + displayInterval;
                        show = true;
                    }
                }
            }
        }

        // See edited event
        {
            EventInfo eventInfo = zimeView.getEditedEvent();
            // An edited event is used only when the task line did not choose the range.
            if (show == false && eventInfo != null && dayEvents != null) {
                EventForDay eventForDay = dayEvents.getEventForDay(eventInfo);
                if (eventForDay != null) {
                    float beginTimeInDays = eventForDay.getStartTimeInDays();			// day percent
                    float begin = (float) ((int) ((beginTimeInDays - (defaultInterval / 2.0f) + (1.0f / 24.0f)) * 24.0f)) / 24.0f;		// try to center
                    show = true;
                    start = begin;
                    stop = begin + displayInterval;
                }
            }
        }

        // DEFAULT see all elements to remap
        if (show == false && isToday == false && dayEvents != null) {

            Vector<EventForDay> eventsTable = dayInfos.getDayEvents().getEventsForDay();
            int nbElements = eventsTable.size();
            start = 1.0f;
            stop = 0.0f;
            for (int i = 0; i < nbElements; i++) {
                EventForDay eventForDay = (EventForDay) eventsTable.get(i);

                float elemStart = eventForDay.getRoundedStartTime();
                float elemStop = eventForDay.getRoundedStopTime();
                if (elemStart < start) start = elemStart;
                if (elemStop > stop) stop = elemStop;
            }
        }

        // The window is pushed to contain stop, then start; start is applied last, so it wins when
        // the range is wider than the window.
        if (mDisplayStop < stop) {
            mDisplayStop = stop;
            mDisplayStart = stop - displayInterval;
        }
        if (mDisplayStart > start) {
            mDisplayStart = start;
            mDisplayStop = start + displayInterval;
        }

        // The window is clamped into 0..1 with its width kept, since stop is always rebuilt from
        // start.
        if (mDisplayStart < 0.0f) {
            mDisplayStart = 0.0f;
        }
        mDisplayStop = mDisplayStart + displayInterval;
        if (mDisplayStop > 1.0f) {
            mDisplayStop = 1.0f;
            mDisplayStart = 1.0f - displayInterval;
        }

        // The result is committed at once and the UVs are rebuilt with the mask range.
        mNewDisplayStart = mDisplayStart;
        mNewDisplayStop = mDisplayStop;
        scrollTexture(zimeView, 0.0f, true);
    }

	
	public void validateScrollTexture() {
		// Commits the pending window so later scrollTexture calls measure from it.
		mDisplayStart = mNewDisplayStart;
		mDisplayStop = mNewDisplayStop;
	}

	public boolean scrollTexture(ZimeView zimeView, float coef, boolean scroll) {		// Apply on mNewDisplayStart and mNewDisplayStop (derivative from mDisplayStart/Stop)
	
		// coef is a fraction of the window width: 0.5 on a 12h window moves 6h later. Each call
		// starts from the committed mDisplayStart, so repeated calls with a growing coef animate
		// without adding up. The method returns true when the start or stop was clamped.
		final float diff = mDisplayStop-mDisplayStart;
		float newDisplayStart = mDisplayStart + diff * coef;
		float newDisplayStop = 0.0f;
		
		boolean limit = false;
		
		if (newDisplayStart<0) {
			newDisplayStart = 0.0f;
			limit = true;
		}
		newDisplayStop = newDisplayStart + diff;
		if (newDisplayStop>1.0f) {
			newDisplayStart = 1.0f - diff;
			newDisplayStop = 1.0f;
			limit = true;
		}
		mNewDisplayStart = newDisplayStart;
		mNewDisplayStop = newDisplayStop;
		if (scroll) {
			computeMaskValues(zimeView, mNewDisplayStart, mNewDisplayStop);
			// With scroll set, the UV start comes from mOverStart, which computeMaskValues sets to
			// the pending start unless the view manager is missing.
			newDisplayStart = mOverStart;
		}

		float curDisplayStart = newDisplayStart - (1.0f/24.0f);	// decaler de 1hR pour le masque
		mOverStart = (float) (curDisplayStart);
		// Example: a start of 8h on a 12h window maps 7h..20h, 13 hours spread over NBSUB row
		// steps.
		mOverStop = (float) (curDisplayStart + diff + (1.0f/24.0f));	// default +1h du masque

		UVList uvList = getUVList();
		float[] array = uvList.getInternalBuffer();
		
		float coefInc = (mOverStop-mOverStart) / (float)(NBSUB);
		// V runs opposite to time, so day fraction f maps to V = 1-f.
		float ypos = 1.0f - curDisplayStart;
        int idx = 0;
		// Pairs are written with u=1 then u=0 for each row, the same order createUVList used, so
		// the indices match the buffer's 2*((NBSUB*2)+2) floats.
		array[idx++] = 1.0f;
        array[idx++] = ypos;
		array[idx++] = 0.0f;
        array[idx++] = ypos;
		for(int count=0; count<NBSUB; count++) {			// 10 columns
			array[idx++] = 1.0f;
			ypos -= coefInc;
            array[idx++] = ypos;
			array[idx++] = 0.0f;
            array[idx++] = ypos;
		}
		
		FloatBuffer fb = uvList.getFloatBuffer();
		fb.put( array );
		// Rewinding lets the renderer read the updated coordinates from the start.
		fb.position( 0 );
		
		return limit;
	}
	
	private float facePercentToDayPercent(float facePercent) {
		
		// Linear map over the mapped range, clamped to one day; with 0.25..0.75, a face value of
		// 0.5 gives 0.5.
		float dayPercent = mOverStart + (mOverStop-mOverStart) * facePercent;
		if (dayPercent < 0.0f) return 0.0f;
		if (dayPercent > 1.0f) return 1.0f;
		return dayPercent;
	}

	/**
	 * Convert a screen coordinate to a face coordinate (percent from top/left to bottom/right of the face displayed)
	 * @param zime3DRenderer : the opengl render capable of locating the 3D elements on screen
	 * @param x : position on screen
	 * @param y : position on screen
	 * @param result : the percent (float[0..1, 0..1]) from top/left (0.0f, 0.0f) to bottom/right (1.0f, 1.0f)
	 * @return true if position is good (on face)
	 */
	public boolean screenToDayPercent(ZimeRenderer zime3DRenderer, float x, float y, float[] result) {
		// Only the vertical value becomes a day fraction; the horizontal one stays a face percent.
		// Off the face, the result falls back to 0.5 and 0.0.
		boolean isOnFace = screenToFacePercent(zime3DRenderer, x, y, result );
		if (isOnFace) {
			result[1] = facePercentToDayPercent(result[1]);
		} else {
            result[0] = 0.5f;
			result[1] = 0.0f;
		}
		return isOnFace;
	}


    @Override
    public void update(Zime3DFragment zime3DFragment, DayInfos dayInfos, float timeInMs) {
        ZimeView zimeView = zime3DFragment.getZimeView();
        // The handlers run in priority order: task deploy, then event sliding, then zoom change.
        // Each returns true when it took the frame, and the later ones are then skipped.
        if (!canScroll(dayInfos)) {
            return;
        }
        if (updateAutoScrollWithTaskDeploy(zimeView, dayInfos)) {
            return;
        }
        if (updateAutoScrollWithEditedEvent(zimeView, dayInfos, timeInMs)) {
            return;
        }
        if (updateScrollWhenZoomHasChanged(zimeView)) {
            return;
        }
    }

    private boolean updateScrollWhenZoomHasChanged(ZimeView zimeView) {

        ViewLevelManager viewManager = (zimeView != null) ? zimeView.getViewLevelManager() : null;
        if (viewManager == null) return false;

        boolean scroll = false;
        float zoom = viewManager.getCurrentZoom();
        // A zoom change rebuilds the UVs from the committed window with no shift.
        if (zoom != mPreviousZoom) {
            mPreviousZoom = zoom;
            scroll = true;
            scrollTexture(zimeView, 0.0f, true);        // to reset texture
        }
        return scroll;
    }

    private boolean canScroll(DayInfos dayInfos) {
        return dayInfos.getLevelName() == ViewLevelManager.LevelName.DAY;
    }

    private boolean updateAutoScrollWithEditedEvent(ZimeView zimeView, DayInfos dayInfos, float timeInMs) {
        // Runs only while an event is being slid; the event is found by identity among this day's
        // events.
        if (!zimeView.isSlidingEventMode()) {
            return false;
        }
        EventInfo eventInfo = zimeView.getEditedEvent();
        DayEvents dayEvents = dayInfos.getDayEvents();
        if (dayEvents == null) {
            return false;
        }
        Vector<EventForDay> eventsTable = dayEvents.getEventsForDay();
        int nbElements = eventsTable.size();
        for (int i = 0; i < nbElements; i++) {
            EventForDay eventForDay = eventsTable.get(i);
            if (eventForDay.getEventInfo() == eventInfo) {
                float displayInterval = mDisplayStop - mDisplayStart;
                float midDay = (1.0f / 24.0f);
                float dayPercent = eventForDay.getRoundedStopTime();      // whereas moving stop position
                // Within an hour of the bottom edge, the target puts the event stop one hour above
                // the bottom; within an hour of the top edge, one hour below the top.
                if (dayPercent > mDisplayStop - midDay) {
                    scrollALittleTo(zimeView, dayPercent - displayInterval + midDay, timeInMs);
                } else if (dayPercent < mDisplayStart + midDay) {
                    scrollALittleTo(zimeView, dayPercent - midDay, timeInMs);
                }
                // Returns true once the event is found, even if no scroll was needed, so the zoom
                // check is skipped.
                return true;
            }
        }
        return false;
    }

    private boolean updateAutoScrollWithTaskDeploy(ZimeView zimeView, DayInfos dayInfos) {
        int dayId = dayInfos.getDayId();
        TaskEvent deployableTask = zimeView.getDeployableTask();
        // Runs only when this day holds the deployable task's deadline and no manual texture
        // scroll is in progress.
        if (zimeView.isScrollingTexture() || deployableTask == null || deployableTask.getDeadlineDayId() != dayId) {
            return false;
        }
        TaskLine taskLine = zimeView.getTaskLine();
        // The animation starts while the line is deploying but not yet deployed.
        if (!mAutoScroll && taskLine.isDeployState() && !taskLine.isDeployedValue()) {
            mAutoScroll = true;
        }
        if (mAutoScroll) {
            float factor = taskLine.getDeployFactor();
            if (taskLine.isDeployedValue()) {
                factor = 1.0f;
                mAutoScroll = false;
            }
            if (factor > 1.0f)
                factor = 1.0f;
            float scroller;
            if (taskLine.isDeadline()) {
                scroller = deployableTask.getTaskDeadlinePercent();
            } else {
                scroller = deployableTask.getStartlinePercent();
            }
            float displayStart = mDisplayStart;
            float displayStop = mDisplayStop;
            float displayPart = displayStop - displayStart;
            // If the target lies above the window, the scroll goes up to it. If it is inside, the
            // shift is zero. If it is past the bottom after adding an hour, the scroll puts
            // target+1h at the bottom. Example: window 8h..20h with a deadline at 21h: 22h minus
            // 12h targets 10h, so the shift is 2/12 times the factor.
            if (scroller >= displayStart) {
                scroller += 1.0f / 24.0f;        // +1h
                if (scroller >= displayStop) {
                    scroller -= displayPart;
                } else {
                    scroller = displayStart;
                }
            }
            // The shift is measured from the committed start, which stays fixed until the end, so
            // the deploy factor interpolates smoothly.
            float missedPart = scroller - displayStart;
            missedPart = (missedPart / displayPart) * factor;
            scrollTexture(zimeView, missedPart, true);
            if (!mAutoScroll) {
                validateScrollTexture();    // to avoid interpolation at end of move (returning to edit mode)
            }
            return true;
        }
        return false;
    }

    // return true if it scrolled
    private boolean scrollALittleTo(ZimeView zimeView, float hourPercent, float timeInMS) {
        float displayInterval = mDisplayStop - mDisplayStart;
        // The target is clamped so the window fits in the day.
        if (hourPercent + displayInterval > 1.0f) {
            hourPercent = 1.0f - displayInterval;
        } else if (hourPercent < 0.0f) {
            hourPercent = 0.0f;
        }
        // The step is the remaining distance times timeInMS times 3, capped at the target so it
        // never overshoots.
        float coef = (hourPercent-mDisplayStart) * timeInMS * 3.0f;
        float newValue = mDisplayStart + coef;
        if (coef>0 && newValue>hourPercent) newValue = hourPercent;        // avoid precision errors
        else if (coef<0 && newValue<hourPercent) newValue = hourPercent;
        float difference = newValue - mDisplayStart;
        scrollTexture(zimeView, difference / displayInterval, true);
        // Committing each step makes the next frame move from the new position, so the motion
        // eases toward the target.
        validateScrollTexture();
        return (difference != 0.0f);
    }

    private void computeMaskValues(ZimeView zimeView, float displayStart, float displayStop) {
        ViewLevelManager viewManager = (zimeView!=null)? zimeView.getViewLevelManager() : null;
        if (viewManager == null) return;

        // The mask start follows the pending start and spans the default width, not the current
        // width.
        int defaultInterval = ViewLevelManager.getDefaultStopHour() - ViewLevelManager.getDefaultStartHour();
        float newInterval = (float)defaultInterval / 24.0f;		// 0..24 to 0..1.0  (ex: 12h => 0.5f)

        mOverStart = displayStart;
        mOverStop = mOverStart + newInterval;
    }


    // ============================================
    // Vertex, UV & Color

    @Override
    VertexList createVertexList() {
        // Each row holds a right vertex, then a left vertex, across the main width; rows step 0.1
        // deeper in z.
        float curXStart = getMainStart();
        float curXStop = curXStart + getMainWidth();
        float z = 0.0f;
        VertexList model = new VertexList();
        model.init((NBSUB*2)+2);

        model.add( curXStop, 0, z );		// col 1
        model.add( curXStart, 0, z );
        for(int count=0; count<NBSUB; count++) {					// 10 columns
            z -= 0.1f;		// en 3D ...
            model.add( curXStop, 0, z );		// col count+1
            model.add( curXStart, 0, z );
        }
        model.finalizeBuffer();
        return model;
    }

    @Override
    UVList createUVList() {

        // The first UVs span only the committed window, without the extra mask hour that
        // scrollTexture adds.
        float coefInc = (mDisplayStop-mDisplayStart) / (float)(NBSUB);
        float ypos = 1.0f - mDisplayStart;

        UVList model = new UVList();
        model.init((NBSUB*2)+2);

        model.add(1.0f, ypos);		// col 0
        model.add(0.0f, ypos);

        for(int count=0; count<NBSUB; count++) {			// 10 columns
            ypos -= coefInc;
            model.add( 1.0f, ypos );
            model.add( 0.0f, ypos );
        }
        model.finalizeBuffer();
        return model;
    }

	@Override
	ColorList createColorList() {
		
		ColorList model = new ColorList();
		model.init((NBSUB*2)+2);

		float ypos = 0.0f;

		// There are NBSUB+1 rows because of <=. The second value rises from 0 to about 1.0 in
		// steps of 0.1, the third is 1 on right vertices and 0 on left ones, and alpha is 1.
		for(int count=0; count<=(NBSUB); count++) {
			model.add( 0.0f, ypos, 1.0f, 1.0f );
			model.add( 0.0f, ypos, 0.0f, 1.0f );
			ypos += 0.1f;
		}
		model.finalizeBuffer();
		return model;
	}




}
