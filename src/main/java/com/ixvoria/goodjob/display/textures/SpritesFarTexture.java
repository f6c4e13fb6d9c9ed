package com.ixvoria.goodjob.display.textures;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.ixvoria.display.management.CustomSkinSetter.CssElement;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.DayEvents;
import com.ixvoria.goodjob.calendar.EventForDay;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.display.DayFaceMain;
import com.ixvoria.goodjob.display.Painter;
import com.ixvoria.goodjob.display.TaskLine;
import com.ixvoria.goodjob.display.sprite.Sprite3D;
import com.ixvoria.goodjob.display.sprite.Sprite3DFace;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.zime.ZimeRenderer;
import com.ixvoria.zime.ZimeView;

/**
 * Base for a day's far-view texture. Rows are drawn top-down: an optional week name, then a start
 * line, deadline or edited event, then the day name. Every row is also registered as a sprite in
 * the build info's sprites-to-bind list.
 */
abstract class SpritesFarTexture extends BaseTexture {
	
	//////////////////////////////
	////Fields///////////////////
	////////////////////////////
	
	///members///
	
	protected TexturePrecalcInfo mTextureInfo;
	
	///////////////////////////////
	///Constructors////////////////
	/////////////////////////////

	protected SpritesFarTexture (int pTextureWidth, int pTextureHeight, TextureBuildInfo pTextureBuildInfo, TexturePrecalcInfo pTextureInfo) {
		
		super(pTextureWidth, pTextureHeight, pTextureBuildInfo);
		
		// The size and stretch values come from precalcTextureInfo, so every texture sharing this
		// info gets the same stretch.
		mTextureInfo = pTextureInfo;
		
	}
	
	///////////////////////////////
	///Statics////////////////////
	/////////////////////////////
	
	static TexturePrecalcInfo precalcTextureInfo (TextureBuildInfo pInfo, boolean pShowWeekName, ViewLevelManager pViewLevelManager, ZimeRenderer pRenderer) {
		
		// Computed once per layout and shared by textures, so per-texture draws don't repeat the
		// font and size work.
		TexturePrecalcInfo resp = new TexturePrecalcInfo();
		//copy info
		resp.setDisplayFirstDayOfTheWeek(pShowWeekName);
		//graphic infos
		Context context = pInfo.getView().getContext();
		//use painter to get texture info
		Painter painter = new Painter ();
		painter.useDayNameMonthModel(context, false, 1, 1, pViewLevelManager);
		Paint.FontMetricsInt pFm = painter.getFontMetricsInt();
		// Full line height from top to bottom of the font, not just the visible glyph box.
		final int pTextHeight = pFm.bottom - pFm.top;
		//save font height
		resp.setFontMetricsHeight(pTextHeight);			
		//stretches
		float xOriginal = pViewLevelManager.getObjectMainWidth();
		// xAllowed equals xOriginal, so xRatio is 1 for any non-zero main width and the base width
		// is the view width.
		float xAllowed = xOriginal;
		float xRatio = xOriginal / xAllowed;
		//compute wanted size (texture size during graphic element build)
		int textureBaseWidth = (int)(pViewLevelManager.getViewWidth() * xRatio);
		// Room for two text lines plus 2 px, e.g. a 20 px font gives 42.
		int textureBaseHeight = pTextHeight + pTextHeight + 2;
		//save wanted size
		resp.setWantedSize(textureBaseWidth, textureBaseHeight);
		//compute texture size (final value after power of two resizing)
		int textureFinalWidth = TexturePrecalcInfo.getBiggerPowerOfTwo(textureBaseWidth, pRenderer);
		int textureFinalHeight = TexturePrecalcInfo.getBiggerPowerOfTwo(textureBaseHeight, pRenderer);
		//compute over sampling
		float oversampleX = textureFinalWidth / ((float)textureBaseWidth);
		float oversampleY = textureFinalHeight / ((float)textureBaseHeight);
		//apply oversample limit and store texture info
		resp.setSize(	oversampleX > OVERSAMPLELIMIT ?  textureFinalWidth/2 : textureFinalWidth,
						oversampleY > OVERSAMPLELIMIT ?  textureFinalHeight/2 : textureFinalHeight
					);
		//stretch values
		float textStretchX = resp.getWantedHeight()-2;
		// Both values leave out the 2 px margin added to the wanted height.
		float textStretchY = resp.getHeight()-2;
		
		float tempX = resp.getWidth() / (float)(resp.getWantedWidth());
		float tempY = textStretchY / textStretchX;
		// With wanted 1000x42 and actual 1024x64, tempX = 1.024 and tempY = 62/40 = 1.55, so
		// stretchX is about 0.66. The sprite scale 1/stretchX/stretchY then equals 1/tempX,
		// bringing widths back to wanted-size units.
		float tempFinalX = tempX / tempY;
		float tempFinalY = tempY;
		//set stretch values
		resp.setTextStretch(tempFinalX, tempFinalY);
		
		return resp;
			
	}
	
	///////////////////////////////
	///Implements BaseTexture//////
	/////////////////////////////
	
	@Override
	protected void draw(Canvas pCanvas, TextureBuildInfo pInfo) {
		// clear canvas
		pCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
		//get context
		ZimeView view = pInfo.getView();	
		//get manager
		ViewLevelManager vlm = null;
		// Without a view or level manager the texture is left fully transparent, since the canvas
		// was cleared first.
		if(view != null)
			vlm = view.getViewLevelManager();
		if(vlm == null)
			return;
		//get activity
		Context context = view.getContext();
		if(context == null)
			return;
		//informations about the day
		DayEvents dayEvents = pInfo.getDayEvents();
			//outer rect
			Rect outerRect = new Rect ();
			//text start height
			int startHeight = 0;
			// Stays true unless an edited event takes the row.
			boolean drawDate = true;
			
			// The week name row goes first, and every later row starts below the height it
			// returns.
			if(mTextureInfo.getDisplayFirstDayOfTheWeek()) 
				startHeight = drawWeekName (pCanvas,  pInfo, startHeight, outerRect, vlm);
			
			
			//draw the special info that fits the day type (start line, deadline, edited event)
			int id = dayEvents.getDayId();
			TaskLine taskLine = view.getTaskLine();
			boolean isEditing = view.isEditing();
			// An edited event is only considered while the view is editing.
			EventInfo edittedEvent = isEditing ? view.getEditedEvent() : null;
			TaskEvent deployableTask = null;
			boolean isStartDay = false;
			boolean isDeadLine = false;
		
			// Only a deployed task line marks this day. isDeadline picks whether the deadline day
			// or the begin line day is tested, so at most one of the two flags is set.
			if(taskLine.isDeployedValue()){	
				deployableTask = taskLine.getDeployableTask();				
				if(deployableTask != null){
					if(taskLine.isDeadline())
						isDeadLine = deployableTask.getDeadlineDayId() == id;
					else
						isStartDay = deployableTask.getBeginLineDayId() == id;
				}
			}
			// The edited event only counts when this day's events contain it.
			boolean editting = edittedEvent != null;
					if(editting){
						EventForDay edittedModelEvent = dayEvents.getEventForDay(edittedEvent);
						editting = edittedModelEvent != null;
					}
			//get modelEvent if deployed
			EventForDay modelEvent = view.getTaskLine().getDeployedEventForDay();
					
			// Priority is start line, then deadline, then edited event. The day name is drawn
			// below except when the edited event replaces it.
			if(isStartDay){
				startHeight = drawStartLine(pCanvas, startHeight, pInfo, deployableTask, vlm, context);
				drawDate = true;
			}
			else if(isDeadLine){
				// A null model event makes this draw nothing and keep the height.
				startHeight = drawDeadLine(pCanvas, startHeight, pInfo, deployableTask, modelEvent, vlm, context);
				drawDate = true;
			}
			else if(editting){
				startHeight = drawEdittedEvent(pCanvas, startHeight, pInfo, edittedEvent, vlm, context);
				drawDate = false;
			}
				
			
			if(drawDate)
				drawDayName (pCanvas,  pInfo, startHeight, outerRect, vlm);	
			
	}
	
	///////////////////////////////
	///Private methods/////////////
	/////////////////////////////
	
	//draw texture parts
	private int drawDayName (Canvas pCanvas, TextureBuildInfo pInfo, int pStartHeight, Rect pRect, ViewLevelManager vlm){	
		//is it a past day
		DayEvents dayEvents = pInfo.getDayEvents();
		// Past-day state is passed to the sprite, not to the painter.
		boolean isPastDay = dayEvents.isPastDay();
		//weekend
		boolean isWeekend = (pInfo.getDayOfWeek() == 7 || pInfo.getDayOfWeek() == 1);
		//get activity
		ZimeView view = pInfo.getView();
		//view check
		Context context = view.getContext();
		//painter with dimension ref
		Painter painter = new Painter ();
		painter.useDayNameMonthModel (context, isWeekend, mTextureInfo.getStretchX(), mTextureInfo.getStretchY(), vlm);
		
		String text;
		//long date on hi-res devices, short date otherwise
		if(vlm.isHiResDeviceMode()){
			text = pInfo.getLongDate();
		}
		else{
			text = pInfo.getShortDate();
		}
		// set size and draw
		painter.getTextBounds (text, 0, text.length(), pRect);
		// Text bounds top is negative (above the baseline), so this baseline puts the glyph top at
		// pStartHeight.
		int startHeight = pStartHeight - pRect.top;
		pCanvas.drawText(text, 0, startHeight, painter);	

		Sprite3DFace sprite = (Sprite3DFace) Pool.getObject(Sprite3DFace.class);
		sprite.setCentering( Sprite3D.HorizontalAlignment.LEFT, Sprite3D.VerticalAlignment.MIDDLE);
		sprite.setExtraParams(painter.getOriginalColor(), 0, vlm.getZoomDayNameMonth(), isPastDay);		
		sprite.setPos (0, -getHeight());
		// Converts texture pixels to wanted-size units, since stretchX times stretchY is the width
		// ratio.
		final float scale = 1/mTextureInfo.getStretchX()/mTextureInfo.getStretchY();
		final float scaleUV = 1/mTextureInfo.getStretchY();
		sprite.resize((int)((pRect.right-pRect.left) * scale ), (int) ((pRect.bottom-pRect.top) * scaleUV) );
		// Maps exactly the drawn glyph box, including its left bearing, because the text was drawn
		// at x 0.
		sprite.setMappingRef(pRect.left, pRect.right, pRect.top+startHeight, startHeight+pRect.bottom);			
		sprite.init(3, DayFaceMain.class, (float)(0.05f)/*ratio*/, (float)(0.5f)/*yRatio*/, 0, 0);

		//clamp text to fit
		if(pInfo.getDayEvents().getRawEvents().size() > 0){
			// Days with events get a different clamping width so the date leaves room for them.
			sprite.setClampingWidth(vlm.getMonthDateClampingWithEvents());
		}
		else{
			sprite.setClampingWidth(vlm.getMonthDateClampingNoEvent());
		}

		//add right day on the edges to be bound just before drawing
		pInfo.getSpritesToBind().add(sprite);
		
		// Next free row: glyph height plus a 1 px gap.
		int height = pRect.bottom - pRect.top + 1 + pStartHeight;
		return height;
	}

	//add task event (date, time, title)
	private int drawTask (Canvas pCanvas, TextureBuildInfo pInfo, int pStartHeight, EventInfo task, ViewLevelManager vlm, Context context){
		//get event day / starting date and hour
		String text = "";
		long startTime = task.getStartTime();
		// Row format is "date time title", built from the task's own start time.
		String times =TimeCursor.getShortDate(startTime);
		text += times;
		//get formatted time
		String timeTitle = TimeCursor.getAdaptativeTime(startTime, context);
		text += " "+timeTitle;
		//task title
		String title = task.getTitle();
		text += " "+title;
		//task color
		int color = CssElement.TaskTitle_Color.getValue();
		//draw date and title
		return drawText (pCanvas, pStartHeight,text,  pInfo, 0.12f, 0.5f, vlm.getZoomTaskStartStop(), 1f, Sprite3D.HorizontalAlignment.LEFT, vlm, color);
	}

	//add event (date, time, title)
	private int drawEvent (Canvas pCanvas, TextureBuildInfo pInfo, int pStartHeight, EventInfo event, ViewLevelManager vlm, Context context){
		//get event day / starting date and hour
		String text = "";
		long startTime = event.getStartTime();
		// Same "date time title" format as tasks, only the color differs.
		String times =TimeCursor.getShortDate(startTime);
		text += times;
		//get formatted time
		String timeTitle = TimeCursor.getAdaptativeTime(startTime, context);
		text += " "+timeTitle;
		//event title
		String title = event.getTitle();
		text += " "+title;
		//event color
		int color = CssElement.EventTitle_Color.getValue();
		//draw date and title
		return drawText (pCanvas, pStartHeight,text,  pInfo, 0.12f, 0.5f, vlm.getZoomTaskStartStop(), 1f, Sprite3D.HorizontalAlignment.LEFT, vlm, color);
	}

	//add all day event (date, title)
	private int drawAllDay (Canvas pCanvas, TextureBuildInfo pInfo, int pStartHeight, EventInfo event, ViewLevelManager vlm){
		//get day date
		String text = "";
		// All-day rows use this day's date and no time.
		String times =pInfo.getShortDate();
		text += times;		
		//event title
		String title = event.getTitle();
		text += " "+title;
		//all day color
		int color = CssElement.AllDayTitle_Color.getValue();  
		//draw date and title
		return drawText (pCanvas, pStartHeight,text,  pInfo, 0.12f, 0.5f, vlm.getZoomTaskStartStop(), 1f, Sprite3D.HorizontalAlignment.LEFT, vlm, color);
	}
	
	//////////////////////
	//TASK START STOP/////////
	//////////////////////////
	private int drawStartLine (Canvas pCanvas, int pStartHeight, TextureBuildInfo pInfo, TaskEvent task, ViewLevelManager vlm, Context context){
		//get formatted begin line time
		String taskTitle1 =  TimeCursor.getAdaptativeTime(task.getBeginLineTime(), context);
		int colorH = CssElement.TaskTitle_Color.getValue();
		// Right-aligned at 0.99 with clamping at 0.8, giving a clamp width of 0.19.
		return drawText (pCanvas, pStartHeight,taskTitle1,  pInfo, 0.99f, 0.5f, vlm.getZoomTaskStartStop(), 0.8f, Sprite3D.HorizontalAlignment.RIGHT, vlm, colorH);	
	}
	
	private int drawDeadLine (Canvas pCanvas, int pStartHeight, TextureBuildInfo pInfo, TaskEvent task, EventForDay eventForDay, ViewLevelManager vlm, Context context){
		// Without the deployed event there is no right-edge position, so nothing is drawn.
		if(eventForDay == null)
			return pStartHeight;
		//get formatted deadline date and time
		long hoursColon = task.getDeadlineTime();
		String timesColon = TimeCursor.getShortDate(hoursColon) + " " +TimeCursor.getAdaptativeTime(hoursColon, context);
		// Aligned 0.05 left of the event's right edge. The clamping position 0.6 below it gives a
		// clamp width of 0.6.
		float posDeadline = eventForDay.getRightDayPercent(true, vlm) - 0.05f;
		int colorH = CssElement.TaskTitle_Color.getValue();
		return drawText (pCanvas, pStartHeight,timesColon,  pInfo, posDeadline, 0.5f, vlm.getZoomTaskStartStop(), posDeadline - 0.6f, Sprite3D.HorizontalAlignment.RIGHT, vlm, colorH);	
	}
	
	//////////////////////
	//EDITTED/////////////////
	////////////////////////
	private int drawEdittedEvent (Canvas pCanvas, int pStartHeight, TextureBuildInfo pInfo, EventInfo editedEvent, ViewLevelManager vlm, Context context){
		// check the 3 types
		if(editedEvent.isTask())
			return drawTask (pCanvas, pInfo, pStartHeight,  editedEvent, vlm, context);
		if (editedEvent.isEvent()){
			return drawEvent (pCanvas, pInfo, pStartHeight,  editedEvent, vlm, context);
		}
		// Anything neither task nor event is drawn as an all-day event.
		return drawAllDay (pCanvas, pInfo, pStartHeight, editedEvent, vlm);
	}
	
	//////////////////////////////
	//BASE METHODS////////////////
	/////////////////////////////
	
	//draw text
	private int drawText (Canvas pCanvas, int pStartHeight, String text, TextureBuildInfo pInfo,
						   float pStartPos, float pEndPos, float zoom, float pClampingPos,  Sprite3D.HorizontalAlignment pAlignment,  ViewLevelManager vlm, int color){
		//get is past day for the sprite
		boolean isPastDay = pInfo.getDayEvents().isPastDay();
		
		Rect rect = new Rect ();
		Painter painter = new Painter ();
		// Always uses the weekend style of the day-name model, then overrides the color.
		painter.useDayNameMonthModel (pInfo.getView().getContext(), true, mTextureInfo.getStretchX(), mTextureInfo.getStretchY(), vlm);
		painter.setColor(color);
		
		// set size and draw
		painter.getTextBounds (text, 0, text.length(), rect);
		final int height = rect.bottom - rect.top;
		final int width = rect.right - rect.left;
		// Shifting by -rect.left puts the glyphs at column 0, matching the 0..width mapping below.
		pCanvas.drawText(text, -rect.left, pStartHeight-rect.top, painter);
		
		//create sprite for 3D system
		Sprite3DFace sprite = (Sprite3DFace) Pool.getObject(Sprite3DFace.class);
		sprite.setCentering( pAlignment, Sprite3D.VerticalAlignment.MIDDLE);
		sprite.setExtraParams(painter.getOriginalColor(), 0, zoom, isPastDay);		
		sprite.setPos (0, -getHeight());
		
		//sprite resizing in gl plane unit
		final float scale = (1 / mTextureInfo.getStretchX()) / mTextureInfo.getStretchY();
		float scaleUV = 1 / mTextureInfo.getStretchY();
		sprite.resize((int)(width * scale), (int) (height * scaleUV) );
		// mapping in texture unit
		sprite.setMappingRef(0, width, pStartHeight, pStartHeight+height);			
		//initilisation in the 3D system
		sprite.init(3, DayFaceMain.class, pStartPos, pEndPos, 0, 0);
		//clamp text to fit
		if(pAlignment == Sprite3D.HorizontalAlignment.RIGHT){
			// Right-aligned text grows leftwards from its start position, so the width is start
			// minus clamp. Left-aligned text takes clamp minus start.
			sprite.setClampingWidth(pStartPos - pClampingPos);
		}
		else if(pAlignment == Sprite3D.HorizontalAlignment.LEFT){
			sprite.setClampingWidth(pClampingPos - pStartPos);
		}
		//add the sprite
		pInfo.getSpritesToBind().add(sprite);
		
		// Next free row: text height plus a 1 px gap.
		int pEndHeight = pStartHeight + height + 1;
		
		return pEndHeight;
	}
	
	//draw the week name, nothing by default
	protected int drawWeekName (Canvas pCanvas, TextureBuildInfo pInfo, int pStartHeight, Rect pRect, ViewLevelManager vlm){	
		// No week row by default, so the height is returned unchanged.
		return pStartHeight;
	}
}
