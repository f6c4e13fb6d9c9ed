/*
 * Draws a vertical bar beside a task's event in a 3D calendar view, marking either the task's
 * deadline or its begin line, and animates it growing (deploy) and shrinking (reploy). The caller
 * sets a task with changeTaskEvent, steers the target state through the deploy/reploy methods, and
 * calls update once per frame. Each update first resolves the task's EventForDay, then turns the
 * task's dates into top, middle and bottom z positions from the day geometry. It then advances
 * mPercent toward the target, rewrites the vertex buffer and notifies ZimeView when the bar starts
 * or finishes moving. Colours are rewritten only when a bitmask of edit, urgency and date state
 * changes.
 */
package com.ixvoria.goodjob.display;

import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.DayEvents;
import com.ixvoria.goodjob.calendar.DayInfos;
import com.ixvoria.goodjob.calendar.EventForDay;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.zime.ZimeView;

import fr.arnaudguyon.smartgl.opengl.ColorList;
import fr.arnaudguyon.smartgl.opengl.Face3D;
import fr.arnaudguyon.smartgl.opengl.Object3D;
import fr.arnaudguyon.smartgl.opengl.VertexList;

import java.util.Vector;

public class TaskLine extends Object3D {
	/**
	 * Number of left/right vertex pairs in the strip, so 60 vertices and 60 colours; it is also
	 * passed as the rounding parameter to TimeCursor.roundDate.
	 */
	private static final int NB_SUBDIVISIONS = 30;
	/**
	 * Line selects which date the bar shows; DeployState is only the target direction, while
	 * mPercent holds the actual progress toward it.
	 */
	private enum Line { STARTLINE, DEADLINE }
	private enum DeployState { DEPLOY, REPLOY }

	/**
	 * Null means the event must be looked up again on the next update; changeTaskEvent and the
	 * line-switching deploy methods reset it.
	 */
	private EventForDay mDeployedEventForDay;
	private TaskEvent mTaskEvent;
	private DeployState mState = DeployState.REPLOY;
	private Line mLine = Line.DEADLINE;
	/**
	 * 0 means fully retracted and 1 fully extended; updateDeployReploy clamps it to exactly these
	 * values, so the == 0f and == 1f tests in the query methods can hold.
	 */
	private float mPercent;
	private float mZBottom;
	/**
	 * Anchor the bar grows from: it is either mZBottom or mZTop, set at the end of
	 * updateStartStop.
	 */
	private float mZMiddle;
	private float mZTop;
	private ColorList mColorList;
	/**
	 * Bitmask of the state the colours were last built for, so the colour buffer is rewritten only
	 * when it changes.
	 */
	private int mColorFlag;

	/**
	 * Each constant is a distinct power of two, so chooseColorList can OR them into one flag
	 * without collisions.
	 */
	private static final int EDT_EDIT       = 16;
	private static final int EDT_NOEDIT     = 8;
	private static final int URG_ONTIME     = 1;
	private static final int URG_URGENT     = 2;
	private static final int URG_LATE       = 4;
	private static final int BEG_FUTUR      = 32;
	private static final int BEG_PAST       = 64;
	private static final int END_FUTUR      = 128;
	/**
	 * Scratch output for get3DPosForOffset, reused every frame to avoid allocation; only index 2,
	 * the z coordinate, is read.
	 */
	private final float[] mTempFloat4 = new float[4];


	public TaskLine(int axisId) {
		createFace();
	}

	public final void reployCurrent() {
		mState = DeployState.REPLOY;
	}

	public final void deployDeadline() {
		if (mLine == Line.STARTLINE) {
			mLine = Line.DEADLINE;
			mPercent = 0f;
			mDeployedEventForDay = null;
		}
		mState = DeployState.DEPLOY;
	}
	
	/**
	 * On the start line this drops the bar at once, with no shrinking animation, and leaves mLine
	 * unchanged.
	 */
	public final void reployDeadline() {
		if (mLine == Line.STARTLINE) {
			mPercent = 0f;
		}
		mState = DeployState.REPLOY;
	}
	
	public final void deployStartline() {
		if (mLine == Line.DEADLINE) {
			mLine = Line.STARTLINE;
			mPercent = 0f;
			mDeployedEventForDay = null;
		}
		mState = DeployState.DEPLOY;
	}
	
	public final void reployStartline() {
		if (mLine == Line.DEADLINE) {
			mPercent = 0f;
		}
		mState = DeployState.REPLOY;
	}

	/**
	 * Coming from the start line, it switches to the deadline and deploys from zero, but keeps
	 * mDeployedEventForDay; otherwise it only flips the target state.
	 */
	public final void switchDeployDeadline() {
		if (mLine == Line.STARTLINE) {
			mLine = Line.DEADLINE;
			mPercent = 0f;
			mState = DeployState.DEPLOY;
		} else {
			mState = (mState == DeployState.DEPLOY ? DeployState.REPLOY : DeployState.DEPLOY);
		}
	}
	

	public final boolean isReployedValue() {
		return mPercent == 0f;
	}
	
	public final boolean isDeployedValue() {
		return mPercent == 1f;
	}

	public final boolean isDeployState() {
		return mState == DeployState.DEPLOY;
	}
	
	public final boolean isDeadlineAndDeployState() {
		return mLine == Line.DEADLINE && mState == DeployState.DEPLOY;
	}

	public final boolean isDeadlineAndDeployedValue() {
		return mLine == Line.DEADLINE && mPercent == 1f;
	}

	public final boolean isDeadline() {
		return mLine == Line.DEADLINE;
	}
	
	public final boolean isStartline() {
		return mLine == Line.STARTLINE;
	}
	
	public final float getDeployFactor() {
		return mPercent;
	}
	

	private void createFace() {
		
		// Nonzero placeholder extents; updateStartStop overwrites them before the bar is first
		// drawn.
		mZBottom = -1;
		mZMiddle = -2;
		mZTop = -4;
		// create a fat line made of NB_SUBDIVISIONS small squares
		Face3D face = new Face3D();
		
		VertexList vertexList = new VertexList();
		// Two vertices per subdivision, for the left and right edges at the same height.
		vertexList.init(NB_SUBDIVISIONS * 2);
		
		for (int i=0 ; i<NB_SUBDIVISIONS*2 ; ++i) {
			// Placeholder values; updateDeployReploy rewrites every coordinate through the
			// internal buffer.
			vertexList.add(10, 10, 10);		// will be updated afterwards
		}
		
		vertexList.finalizeBuffer();
		face.setVertexList(vertexList);
		
		mColorList = createDefaultColorList();
		face.setColorList(mColorList);
		
		this.addFace(face);
	}
	
	
	
	public void changeTaskEvent(TaskEvent taskEvent) {
		mTaskEvent = taskEvent;
		mDeployedEventForDay = null;
	}
	
	/**
	 * Order matters: the event must be resolved before the extents are computed, and the extents
	 * before the animation step, which divides by the bar's height.
	 */
	public void update(final ZimeView zime, float nbSecondsElapsed) {
		if (mTaskEvent != null && mDeployedEventForDay == null) {
			initDataForNewEvent(zime);
		}

		if (mDeployedEventForDay == null) {
			setVisible(false);
			return;
		}

		updateStartStop(zime);
		
		updateDeployReploy(zime, nbSecondsElapsed);
	}

	/**
	 * Looks for an EventForDay already held by the task's start day. If one exists, the bar
	 * restarts collapsed; if not, a standalone one is built for that day.
	 */
	private void initDataForNewEvent(final ZimeView zime) {
		int startDayId = mTaskEvent.getStartDayId();
		DayInfos dayInfos = zime.getDayInfo(startDayId);
		if (dayInfos != null) {
			DayEvents dayEvents = dayInfos.getDayEvents();
			if (dayEvents != null) {
				mDeployedEventForDay = dayEvents.getEventForDay(mTaskEvent);
			}
		}
		
		if (mDeployedEventForDay != null) {
			mPercent = 0;		// this event is already created somewhere else
			mZBottom = 0;
			mZMiddle = 0;
			mZTop = 0;
		} else {
			mDeployedEventForDay = EventForDay.create(mTaskEvent, startDayId);
		}
	}

	private void updateStartStop(final ZimeView zime) {
		boolean isStartLine = (mLine == Line.STARTLINE);
		
		chooseColorList(zime);
		
		// Dates are rounded to the same grid before comparison, so a zero result below is treated
		// as the date being absent.
		long startDate = TimeCursor.roundDate(mTaskEvent.getStartTime(), NB_SUBDIVISIONS);
		long beginLineDate;
		long deadlineDate;
		if (isStartLine) {  // compute top position
			beginLineDate = TimeCursor.roundDate(mTaskEvent.getBeginLineTime(), NB_SUBDIVISIONS);
			// With no begin line there is nothing to draw, so the bar collapses and is forced back
			// toward reploy.
			if (beginLineDate == 0) {
				mZBottom = 0;
				mZMiddle = 0;
				mZTop = 0;
				mState = DeployState.REPLOY;
				return;
			}
			
			deadlineDate = startDate;
			if (beginLineDate <= startDate) {
				// start line hidden by the event
				deadlineDate = beginLineDate + TimeCursor.MILLISECONDS_PER_HOUR; // 1 hour visible
				beginLineDate = startDate + 15*TimeCursor.MILLISECONDS_PER_MINUTE;
			}
		} else {
			deadlineDate = TimeCursor.roundDate(mTaskEvent.getDeadlineTime(), NB_SUBDIVISIONS);
			if (deadlineDate == 0) {
				mZBottom = 0;
				mZMiddle = 0;
				mZTop = 0;
				mState = DeployState.REPLOY;
				return;
			}
			// Example: deadline 14:00 gives a top at 14:05 and a bottom one minute before the
			// event's rounded stop.
			if (deadlineDate >= startDate) {
				// here it's the normal condition
				beginLineDate = deadlineDate + 5*TimeCursor.MILLISECONDS_PER_MINUTE;	// 5 min after the deadline
				
				// move at the end of day
				deadlineDate = mDeployedEventForDay.getRoundedStop() - 1*TimeCursor.MILLISECONDS_PER_MINUTE;
			} else {
				// deadline is hidden by the event
				beginLineDate = startDate + 1*TimeCursor.MILLISECONDS_PER_MINUTE;	// 1 min after the start
				// Example: start 10:00 and deadline 9:00 give a top at 10:01 and a bottom at 9:55.
				deadlineDate = deadlineDate + 55*TimeCursor.MILLISECONDS_PER_MINUTE;
			}
		}
		
		// The pooled cursor is handed back on each return path below.
		TimeCursor timeCursor = (TimeCursor) Pool.getObject(TimeCursor.class);
		
		timeCursor.setTimeInMillis(beginLineDate);
		int beginDayId = timeCursor.getDayId();
		float beginPercentInDay = timeCursor.getPercentOfDay();
		timeCursor.setTimeInMillis(deadlineDate);
		int deadLineDayId = timeCursor.getDayId();
		float deadLinePercentInDay = timeCursor.getPercentOfDay();

		// prevent view begin / end and empty dayInfos array
		Vector<DayInfos> dayInfosArray = zime.getDayInfos();
		if (dayInfosArray == null || dayInfosArray.size() == 0) {
			mZBottom = 0;
			mZMiddle = 0;
			mZTop = 0;
			Pool.recycleObject(timeCursor);
			return;
		}
		int firstDayId = dayInfosArray.firstElement().getDayId();
		int lastDayId = dayInfosArray.lastElement().getDayId();
		// If either end lies outside the loaded days, the bar collapses instead of pointing at a
		// day with no geometry.
		if (beginDayId < firstDayId || deadLineDayId > lastDayId) {
			mZBottom = 0;
			mZMiddle = 0;
			mZTop = 0;
			Pool.recycleObject(timeCursor);
			return;
		}
		// Clamps an end that falls before the first loaded day to the start of that day, or one
		// past the last day to its end.
		if (deadLineDayId < firstDayId) {
			deadLineDayId = firstDayId;
			deadLinePercentInDay = 0;
		}
		if (beginDayId > lastDayId) {
			beginDayId = lastDayId;
			beginPercentInDay = 1;
		}
		
		// retrieve positions
		DayInfos dayInfoUp = zime.getDayInfo(beginDayId);
		DayInfos dayInfoDown = zime.getDayInfo(deadLineDayId);
		if (dayInfoUp != null && dayInfoDown != null) {
			Day3D day3DUp = dayInfoUp.getDay3D();
			Day3D day3DDown = dayInfoDown.getDay3D();
			if (day3DUp != null && day3DDown != null) {
				boolean isDayViewUp = true;
				// Outside the day level, fixed fractions of the day are used instead of the
				// time-based percentages.
				if (dayInfoUp.getLevelName() != ViewLevelManager.LevelName.DAY) {
					isDayViewUp = false;
					beginPercentInDay = 8 / 25f;
				}
				boolean isDayViewDown = true;
				if (dayInfoDown.getLevelName() != ViewLevelManager.LevelName.DAY) {
					isDayViewDown = false;
					deadLinePercentInDay = 3 / 4f;
				}

				day3DUp.get3DPosForOffset(0f, beginPercentInDay, mTempFloat4, true, isDayViewUp);
				mZTop = mTempFloat4[2];
				day3DDown.get3DPosForOffset(0f, deadLinePercentInDay, mTempFloat4, true, isDayViewDown);
				mZBottom = mTempFloat4[2];
				
				// a floating late task grows from the top instead of the bottom
				if (mTaskEvent != null && mTaskEvent.isFloatingLate()) {
					mZMiddle = mZTop;
				} else {
					mZMiddle = mZBottom;
				}
			}
		}
		
		
		Pool.recycleObject(timeCursor);
	}
	
	/**
	 * Hides the bar when there is no view manager, or when it is fully retracted and not asked to
	 * deploy.
	 */
	private void updateDeployReploy(final ZimeView zime, float nbSecondsElapsed) {
		//
		// Update visibility according to deployState and deployed value
		//
		
		ViewLevelManager viewManager = (zime != null ? zime.getViewLevelManager() : null);
		if (viewManager == null) {
			setVisible(false);
			return;
		}
		

		if (mState == DeployState.REPLOY && mPercent == 0) {
			setVisible(false);
			return;
		}
		setVisible(true);
		

		boolean deployed = (mPercent == 1);
		boolean reployed = (mPercent == 0);
		
		
		float minWidth = viewManager.getObjectMainWidth();
		float taskInTaskArea = (viewManager.getTaskDeadlineRight() - viewManager.getTaskDeadlineLeft());
		// Example: minWidth 2 and x 0.75 give left = -1 + 1.5 = 0.5 and right = 0.5 - 0.1 = 0.4.
		float x = mDeployedEventForDay.getRightDayPercent(zime.isEditing(), viewManager);
		if ((x - taskInTaskArea) < 0)
			x = taskInTaskArea;
		float azDeadlineLeft = - (minWidth / 2);
		float azDeadlineRight = x * minWidth;
		float deadlineLeft = azDeadlineLeft + azDeadlineRight;
		float deadlineRight = deadlineLeft - minWidth*0.05f; 		// 5% width
		
		// Speed is measured in z units per second, so taller bars take longer to move. Example:
		// height 4 and 0.5 s add 4*0.5/4 = 0.5 while deploying, and remove 1.0 while retracting,
		// which is twice as fast.
		float heightFace = Math.abs(mZTop - mZBottom);
		
		// update deploy/reploy value
		boolean deployedHasChanged = false;
		// A redraw is requested whenever the bar starts this frame short of its target end.
		if (mState == DeployState.DEPLOY) {
			if (mPercent < 1) {
				deployedHasChanged = true;
			}
			mPercent += 4 * nbSecondsElapsed / heightFace;
			if (mPercent > 1) {
				mPercent = 1;
			}
			
		} else {
			// deployState == REPLOY
			if (mPercent > 0) {
				deployedHasChanged = true;
			}
			mPercent -= 8 * nbSecondsElapsed / heightFace;
			if (mPercent < 0) {
				mPercent = 0;
			}
		}
		if (deployedHasChanged) {
			zime.refreshRequest();
		}

		
		// update vertices buffer position
		float zBegin = mZMiddle + mPercent * (mZBottom - mZMiddle);
		float zEnd = mZMiddle + mPercent * (mZTop - mZMiddle);
		
		Face3D face = getFaces().get(0);
		VertexList vertexList = (VertexList) face.getVertexList();

		float[] buffer = vertexList.getInternalBuffer();
		float yProj;
		// Divides by NB_SUBDIVISIONS - 1 so that the last pair lands exactly on zEnd.
		float deltaZ = (zEnd - zBegin) / (NB_SUBDIVISIONS - 1);
		int bufferIndex = 0;
		for (int i=0 ; i<NB_SUBDIVISIONS ; ++i) {
			// Both vertices of a pair share y and z; only x differs, which gives the strip its
			// width.
			yProj = viewManager.getAltitude(zBegin);
			buffer[bufferIndex++] = deadlineLeft;
			buffer[bufferIndex++] = yProj;			//Y
			buffer[bufferIndex++] = zBegin;
			buffer[bufferIndex++] = deadlineRight;	//X
			buffer[bufferIndex++] = yProj;			//Y
			buffer[bufferIndex++] = zBegin;
			
			zBegin += deltaZ;
		}
		vertexList.getFloatBuffer().put(buffer).position(0); 	// rewind so the buffer is read from the start
		
		
		//
		// Launch listeners
		//
		
		boolean willBeDeployed = (mPercent == 1f);
		boolean willBeReployed = (mPercent == 0);

		if (deployed && !willBeDeployed) {
			zime.onTaskReploying();
		}
		if (!reployed && willBeReployed) {
			zime.onTaskReployed();
		}
		if (reployed && !willBeReployed) {
			zime.onTaskDeploying();
		}
		if (!deployed && willBeDeployed) {
			zime.onTaskDeployed();
		}
	}
	
	/**
	 * Urgent takes precedence over late; both the edited event and today's day id feed the flag.
	 */
	private void chooseColorList(final ZimeView zime) {
		if (mTaskEvent == null)
			return;
		
		EventInfo currentEditedEvent = null;
		if (zime.isEditing()) {
			currentEditedEvent = zime.getEditedEvent();
		}
		
		boolean isActive = false;
		int colorBgUrgent = CustomSkinSetter.CssElement.TaskBgColor_Normal.getValue();
		int colorFrUrgent = CustomSkinSetter.CssElement.TaskBgColor_Normal.getValue();

		// Outside edit mode currentEditedEvent stays null, so the bar is never marked as active.
		if (this.mTaskEvent.equals(currentEditedEvent))
			isActive = true;
		
		int todayDayId = TimeCursor.getTodayDayId();
		int isUrgent;
		if (mTaskEvent.taskIsUrgent()) {
			isUrgent = URG_URGENT;
			colorBgUrgent = CustomSkinSetter.CssElement.TaskBgColor_Urgent.getValue();
			colorFrUrgent = CustomSkinSetter.CssElement.TaskBgColor_Urgent.getValue();
		} else {
			if (mTaskEvent.taskIsLate()) {
				isUrgent = URG_LATE;
				colorBgUrgent = CustomSkinSetter.CssElement.TaskBgColor_Late.getValue();
				colorFrUrgent = CustomSkinSetter.CssElement.TaskBgColor_Late.getValue();
			} else {
				isUrgent = URG_ONTIME;
			}
		}

		// Example: an edited urgent deadline whose day is before today gives 16|2|128|64 = 210.
		int flag = (isActive ? EDT_EDIT : EDT_NOEDIT) | isUrgent;
		
		if (mLine == Line.STARTLINE) {
			if (mTaskEvent.getBeginLineDayId() < todayDayId) {
				flag |= BEG_FUTUR | BEG_PAST;
			} else {
				flag |= BEG_FUTUR | END_FUTUR;
			}
		} else {
			if (mTaskEvent.getDeadlineDayId() < todayDayId) {
				flag |= END_FUTUR | BEG_PAST;
			} else {
				flag |= END_FUTUR | BEG_FUTUR;
			}
		}
		
		if (flag != mColorFlag) {
			mColorFlag = flag;
			updateColorList(mColorList, colorBgUrgent, colorFrUrgent);
		}
	}
	
	private ColorList createDefaultColorList() {
		ColorList colorList = new ColorList();
		colorList.init(NB_SUBDIVISIONS * 2);
		updateColorList(colorList,
				CustomSkinSetter.CssElement.TaskBgColor_Normal.getValue(),
				CustomSkinSetter.CssElement.TaskBgColor_Normal.getValue());
		colorList.finalizeBuffer();
		
		// Matches the default colours just written, so the first chooseColorList call in the
		// normal state does not rewrite them.
		mColorFlag = EDT_NOEDIT | URG_ONTIME | BEG_FUTUR | END_FUTUR;
		
		return colorList;
	}
	
	/**
	 * Reads colorBgUrgent as ARGB, with alpha in the top byte and then red, green and blue, and
	 * writes the same RGBA to every vertex. Example: 0x80FF0000 gives r = 1, g = 0, b = 0 and a =
	 * 128/255.
	 */
	private void updateColorList(ColorList colorList, int colorBgUrgent, int colorFrUrgent) {
		float redf = (float) ((colorBgUrgent >> 16) & 0xff) / 0xff;
		float greenf = (float) ((colorBgUrgent >> 8) & 0xff) / 0xff;
		float bluef = (float) ((colorBgUrgent >> 0) & 0xff) / 0xff;
		float alphaf = (float) ((colorBgUrgent >> 24) & 0xff) / 0xff;
		
		int colorBufferIndex = 0;
		float[] bufferArray = colorList.getInternalBuffer();
		for (int i=0 ; i<NB_SUBDIVISIONS ; ++i) {
			bufferArray[colorBufferIndex++] = redf;
			bufferArray[colorBufferIndex++] = greenf;
			bufferArray[colorBufferIndex++] = bluef;
			bufferArray[colorBufferIndex++] = alphaf;
			bufferArray[colorBufferIndex++] = redf;
			bufferArray[colorBufferIndex++] = greenf;
			bufferArray[colorBufferIndex++] = bluef;
			bufferArray[colorBufferIndex++] = alphaf;
		}
		
		colorList.finalizeBuffer();
	}

	public EventForDay getDeployedEventForDay() {
		return mDeployedEventForDay;
	}

	public TaskEvent getDeployableTask() {
		return mTaskEvent;
	}
}
