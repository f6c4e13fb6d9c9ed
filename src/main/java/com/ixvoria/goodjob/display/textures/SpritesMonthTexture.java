package com.ixvoria.goodjob.display.textures;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.DayEvents;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.display.DayFaceMain;
import com.ixvoria.goodjob.display.Painter;
import com.ixvoria.goodjob.display.TaskLine;
import com.ixvoria.goodjob.display.sprite.Sprite3D;
import com.ixvoria.goodjob.display.sprite.Sprite3DFace;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.zime.ZimeView;

/**
 * Month-level texture that adds a right-aligned week number row above the day content.
 */
class SpritesMonthTexture extends SpritesFarTexture {
	
	//////////////////////
	/////Constructors//////
	/////////////////////////
	
	protected SpritesMonthTexture(TextureBuildInfo pInfo, TexturePrecalcInfo pPTextureInfo) {
		
		super(pPTextureInfo.getWidth(), pPTextureInfo.getHeight(), pInfo, pPTextureInfo);
		
	}
	
	//////////////////////
	/////Statics//////
	/////////////////////////
	
	protected static boolean displayFirstDayOfWeek (TextureBuildInfo pInfo){
		// True only on the weekday TimeCursor treats as the week's first.
		return TimeCursor.isFirstDayOfWeek(pInfo.getDayOfWeek());
	}
	
	///////////////////////////////////
	////Private methods///////////////
	/////////////////////////////////
	
	//we don't want to draw the week number if there is a fusion in this box
	//draw texture parts
	@Override
	protected int drawWeekName (Canvas pCanvas, TextureBuildInfo pInfo, int pStartHeight, Rect pRect, ViewLevelManager vlm){	
		// do not draw the weekname if a task fusion is on the date line
		TaskLine tL = pInfo.getView().getTaskLine();
		// The deadline row shares this line when a deployed deadline falls on this day, so the
		// week number is skipped.
		if(tL.isDeadline() && tL.isDeployState()){
			TaskEvent dTask = tL.getDeployableTask();
			if(dTask != null){		
				int dayId = pInfo.getDayEvents().getDayId();
				boolean fusion = dTask.getDeadlineDayId() == dayId; 
				if(fusion)
					return pStartHeight;	
			}
		}	
		//is it a past day
		DayEvents dayEvents = pInfo.getDayEvents();
		boolean isPastDay = dayEvents.isPastDay();
		//get activity
		ZimeView view = pInfo.getView();
		//view check
		Context context = view.getContext();
		//painter with dimension ref
		Painter painter = new Painter ();
		//type write
		painter.useWeekNumberModel (context,  mTextureInfo.getStretchX(), mTextureInfo.getStretchY(), vlm);
		
		String text = pInfo.getWeekDate();
		
		// set size and draw
		painter.getTextBounds (text, 0, text.length(), pRect);
		// Puts the glyph top at pStartHeight, as in the day name row.
		int startHeight = pStartHeight - pRect.top;
		pCanvas.drawText(text, 0, startHeight, painter);
		
		//create sprite for 3D system
		Sprite3DFace sprite = (Sprite3DFace) Pool.getObject(Sprite3DFace.class);
		sprite.setCentering( Sprite3D.HorizontalAlignment.RIGHT, Sprite3D.VerticalAlignment.MIDDLE);
		sprite.setExtraParams(painter.getColor(), 0, vlm.getZoomDayNameMonth()*1.0f, isPastDay);		
		sprite.setPos (0, -getHeight());
		
		//sprite resizing in gl plane unit
		final float scale = (1 / mTextureInfo.getStretchX()) / mTextureInfo.getStretchY();
		float scaleUV = 1 / mTextureInfo.getStretchY();
		sprite.resize((int)((pRect.right-pRect.left) * scale ), (int) ((pRect.bottom-pRect.top) * scaleUV) );
		// mapping in texture unit
		sprite.setMappingRef(pRect.left, pRect.right, pRect.top+startHeight, startHeight+pRect.bottom);			
		//initilisation in the 3D system
		sprite.init(3, DayFaceMain.class, 0.95f /*ratio*/, (float)(0.5f)/*yRatio*/, 0, 0);

        //add right day on the edges to be bound just before drawing
		pInfo.getSpritesToBind().add(sprite);
		
		// Next free row: glyph height plus a 1 px gap.
		int height = pRect.bottom - pRect.top + 1 + pStartHeight;
		return height;
	}
	
	
}
