/*
 * Draws a day's far-zoom texture. It fills the background, past days getting their own colour.
 * drawEventBackgrounds then paints hatching, the all-day bar and timed event blocks in the right
 * half. Last, a bar marks the edited or deployable task, or that task's start line or deadline.
 * Positions come from fractions of the texture size, and vertical placement comes from
 * compressedTime.
 */
package com.ixvoria.goodjob.display.textures;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;

import com.ixvoria.display.management.CustomSkinSetter.CssElement;
import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.calendar.DayEvents;
import com.ixvoria.goodjob.calendar.EventForDay;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.display.TaskLine;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.zime.ZimeRenderer;
import com.ixvoria.zime.ZimeView;

import java.util.Vector;

abstract class MainFarTexture extends BaseTexture {

	protected MainFarTexture(TextureBuildInfo textureInfo, TexturePrecalcInfo precalInfo) {
		super(precalInfo.getWidth(), precalInfo.getHeight(), textureInfo);
	}

	/**
	 * Same power-of-two sizing as the day texture, from the month wanted size, but with no text
	 * stretch.
	 */
	static TexturePrecalcInfo precalcTextureInfo(ViewLevelManager viewLevelManager, ZimeRenderer renderer) {
		TexturePrecalcInfo info = new TexturePrecalcInfo();
		int wantedWidth = viewLevelManager.getTextureMainMonthWantedWidth();
		int wantedHeight = viewLevelManager.getTextureMainMonthWantedHeight();

		info.setWantedSize(wantedWidth, wantedHeight);

		int width = TexturePrecalcInfo.getBiggerPowerOfTwo(wantedWidth, renderer);
		int height = TexturePrecalcInfo.getBiggerPowerOfTwo(wantedHeight, renderer);
		
		int bestWidth = (((float)width / wantedWidth) > OVERSAMPLELIMIT) ? (width / 2) : width;
		int bestHeight = (((float)height / wantedHeight) > OVERSAMPLELIMIT) ? (height / 2) : height;
		info.setSize(bestWidth, bestHeight);

		return info;
	}

	@Override
	protected void draw(Canvas canvas, TextureBuildInfo info) {
		boolean pastDay = info.getDayEvents().isPastDay();
		info.isWorkingDay();
		int bgColor;
		if (pastDay) {
			bgColor = CssElement.Texture_Main_Background_Past_Color
					.getValue();
		} else {
			bgColor = CssElement.Texture_Main_Background_Color.getValue();
		}
		// The background is painted before the early return below, so a texture without view
		// managers still gets its colour.
		canvas.drawColor(bgColor);

		Rect srcRect = new Rect();
		Rect dstRect = new Rect();
		Paint paint = new Paint();
		PorterDuffXfermode arrayXferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);

		ZimeView view = info.getView();
		ViewLevelManager viewLevelManager = (view != null) ? view.getViewLevelManager() : null;
		TextureLoader textureLoader = (view != null) ? view.getTextureLoader() : null;
		
		if ((viewLevelManager == null) || (textureLoader == null)) {
			return;
		}
		DayEvents dayEvents = info.getDayEvents();
		int dayId = dayEvents.getDayId();
		TaskEvent deployableTask = view.getDeployableTask();
		TaskLine taskLine = view.getTaskLine();
		// A deployable task shows only while the task line's reployed value is false.
		boolean displayDeployed = (deployableTask != null) && (taskLine.isReployedValue() == false);

		drawEventBackgrounds(canvas, info, srcRect, dstRect, viewLevelManager, arrayXferMode);
		
		// An event being edited takes priority over the deployable task for the highlight bar.
		EventInfo highlightEvent = null;
		if (view.isEditing()) {
			highlightEvent = view.getEditedEvent();
		}
		if (highlightEvent == null && displayDeployed) {
			highlightEvent = deployableTask;
		}
		if (highlightEvent != null) {
			EventForDay eventForDay = dayEvents.getEventForDay(highlightEvent);
			if (eventForDay != null) {
				paint.setColor(highlightEvent.getColor(true));
				// The highlight spans 10% to 100% of the width and the middle half of the height.
				dstRect.set((int)(getWidth() * EDITLEFT), (int)(getHeight() * EDITTOP), (int)(getWidth() * EDITRIGHT), (int)(getHeight() * EDITBOTTOM));
				canvas.drawRect(dstRect, paint);
			}
		}

		// The start-line mark sits on the task's begin day, and the deadline mark sits on its
		// deadline day.
		if (displayDeployed) {
			if (taskLine.isStartline()) {
				int startLineDayId = deployableTask.getBeginLineDayId();
				if (dayId == startLineDayId) {
					paint.setColor(deployableTask.getEmergencyColor());
					dstRect.set((int)(getWidth() * EDITLEFT), (int)(getHeight() * EDITTOP), (int)(getWidth() * EDITRIGHT), (int)(getHeight() * EDITBOTTOM));
					canvas.drawRect(dstRect, paint);
				}
			}
			else {
				int deadlineDayId = deployableTask.getDeadlineDayId();
				if (dayId == deadlineDayId) {
					EventForDay eventForDay = view.getTaskLine().getDeployedEventForDay();
					if (eventForDay != null) {
						paint.setColor(deployableTask.getEmergencyColor());
						float endPercent = eventForDay.getRightDayPercent(false, viewLevelManager);
						// The deadline bar ends where the deployed event ends on the right and is
						// 0.4 of the width wide. An end at 1.0 starts it at 0.6.
						float startPercent = endPercent - (EDITRIGHT - EDITLEFTDEADLINE);
						dstRect.set((int) (getWidth() * startPercent), (int) (getHeight() * EDITTOP),
								(int) (getWidth() * endPercent), (int) (getHeight() * EDITBOTTOM));
						canvas.drawRect(dstRect, paint);
					}
				}
			}
		}
	}

	private final float EDITLEFT = 0.1f;
	private final float EDITLEFTDEADLINE = 0.6f;
	private final float EDITRIGHT = 1.0f;
	private final float EDITTOP = 0.25f;
	private final float EDITBOTTOM = 0.75f;

	/**
	 * Timed events occupy only the right half, from centerX to the edge. Each event's concurrent
	 * column sets its horizontal span, and its start and stop times set its vertical span.
	 */
	private void drawEventBackgrounds(Canvas canvas, TextureBuildInfo info, Rect srcRect,
									  Rect dstRect, ViewLevelManager viewLevelManager, Xfermode xferMode) {
		ZimeView view = info.getView();
		EventInfo editedEventInfo = view.isEditing() ? view.getEditedEvent() : null;
		TextureLoader textureLoader = (view != null) ? view.getTextureLoader() : null;
		if (textureLoader == null) {
			return;
		}

		final int centerX = (int)(getWidth() * 0.5f);
		// A day without events gets translucent hatching over the right half, sepia-toned for past
		// days.
		if (info.hasEvents() == false) {
				dstRect.set(centerX, 0, getWidth(), getHeight());
				Paint paint = new Paint();
				if (info.getDayEvents().isPastDay()) {
					paint.setColor(DisplayHelper.toSepia(CssElement.Hatching_TimeLine.getValue()));
				}
				else {
					paint.setColor(CssElement.Hatching_TimeLine.getValue());
				}
				paint.setAlpha(CssElement.Hatching_Alpha.getValue());
				canvas.drawRect(dstRect, paint);
		}

		if (info.getDayEvents().getAllDayEvents().size() > 0) {
			int allDayWidth = (int) (getWidth() * viewLevelManager.getAllDayTimeLineWidth());
			// The all-day bar hugs the right edge, with its width a fraction from the view level
			// manager.
			dstRect.set(getWidth() - allDayWidth - 1, 0, getWidth() - 1, getHeight());
			
				int fillColor = CssElement.AllDayBgColor.getValue();
				Paint paint = new Paint();
				paint.setColor(fillColor);
				
				canvas.drawRect(dstRect, paint);
				// one-pixel darker edge on the right of the all-day bar
				dstRect.set(getWidth() - 1, 0, getWidth(), getHeight());
				// The edge keeps the fill colour with alpha 0x5F. The SRC mode writes that alpha
				// straight into the texture instead of blending it over the bar.
				paint.setColor((fillColor & 0x00FFFFFF) | 0x5F000000);
				paint.setXfermode(xferMode);
				canvas.drawRect(dstRect, paint);
				paint.setXfermode(null);
		}

		Vector<EventForDay> events = info.getDayEvents().getEventsForDay();
		srcRect.left = 0;
		srcRect.top = 0;
		final int N = events.size();
		Paint paint = new Paint();
		for (int i=0; i<N; ++i) {
			EventForDay eventForDay = events.get(i);
			EventInfo eventInfo = eventForDay.getEventInfo();
			// All-day events are covered by the bar, and the edited event is left out here.
			if (eventInfo.isAllDay() || eventInfo.equals(editedEventInfo)) {
				continue;
			}
			
			int totalRows = eventForDay.getTotalRows();
			int color = eventInfo.getColor(false);
			int row = eventForDay.getRowNumber();
			int width = eventForDay.getRowWidth();
			float left;
			float right;
			
			float eventWidthRow;
			// An event spanning every concurrent column fills the whole right half.
			if (width == totalRows) {
				left = centerX;
				right = getWidth();
			}
			else {
				// For example, a 256-wide texture with 4 rows gives 32-pixel columns from 128. Row
				// 1 of width 1 starts at 160. Its right side is 192 minus the gap, which is 6.4 if
				// the concurrent width is 0.8, so it ends near 185.6.
				eventWidthRow = (float)(getWidth() - centerX) / (float)totalRows;
				left = (centerX + (row * eventWidthRow));
				int next = (row + width);
				// The last column runs to the edge without a gap.
				if (next >= totalRows) {
					right = getWidth();
				}
				else {
					float sepWidth = eventWidthRow * (1.0f - viewLevelManager.getConcurrentEventsWidth());
					float value = centerX + (next * eventWidthRow) - sepWidth;
					right = value;
				}
			}
			// Y is inverted, so the start of the day lies at the bottom and later times rise
			// toward the top.
			float eventBottom = getHeight() - compressedTime(eventForDay.getRoundedStartTime()) * getHeight();
			float eventTop = getHeight() - compressedTime(eventForDay.getRoundedStopTime())	* getHeight();
			dstRect.left = (int)left;
			dstRect.right = (int)right;
			dstRect.top = (int)eventTop;
			dstRect.bottom = (int)eventBottom;
			
				paint.setColor(color);
				canvas.drawRect(dstRect, paint);
		}		
	}
	
	// Maps a day fraction to the texture height, giving more room to the middle of the day
	private static float compressedTime(float time) {
		// A time above 1 only raises a debug assertion, and the mapping still runs.
		if (time > 1.0f) {
			Debug.assertMessage("BAD");
		}
		// Three linear pieces: 0 to 0.375 maps to 0 to 0.25, up to 0.75 maps to 0.25 to 0.85, and
		// the rest maps to 0.85 to 1. For example, 0.5 gives 0.25 + (0.125/0.375)*0.6 = 0.45.
		float result;
		if (time <= 0.375f) {
			result = (time / 0.375f) * 0.25f;
		}
		else if (time <= 0.75f) {
			result = 0.25f + ((time - 0.375f) / 0.375f) * 0.6F;
		}
		else {
			result = 1.0f - ((1.0f - time) / 0.25F) * 0.14999998F;
		}
		if (result > 1.0f) {
			Debug.assertMessage("BAD");
		}
		Debug.assertTrue(result <= 1.0f);
		return result;
	}
}
