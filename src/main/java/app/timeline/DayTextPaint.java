/*
 * Sets up one reusable Paint for two kinds of label text, day names and event titles; it draws
 * nothing itself. Each entry point picks a theme colour and the condensed typeface, computes a
 * size through ViewConfig and then multiplies it by scaleX, passes these to configure(), and last
 * applies the horizontal text stretch. configure() turns fake bold off, so any bold flag must be
 * set after it, as drawEventTitle() does for all-day titles.
 */
package app.timeline;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.geometry.ViewConfig;
import app.theme.ThemeColor;

import app.util.AppUtils;

public final class DayTextPaint extends Paint
{
	public final void drawDayName( 
	
		Context context, boolean isFreeDay, float textScaleX, float scaleX, ViewConfig viewConfig 
	)
	{
		// Starts at 85% of the week-number size, e.g. 20 becomes 17, before viewConfig.scaleX and
		// the scaleX argument apply.
		float dayNameSize = viewConfig.weekNumberSize * 0.85f;
		dayNameSize = viewConfig.scaleX( dayNameSize );
	
		// Free days and other days differ only in theme colour.
		if ( isFreeDay )
		{
			int freeDay_Color = ThemeColor.DayName_FreeDay_Color.defaultColor;
			Typeface typeface = AppUtils.getCondensedTypeface( context );
			configure( freeDay_Color, typeface, dayNameSize * scaleX );
		}
		else
		{
			int month_Color = ThemeColor.DayName_Month_Color.defaultColor;
			Typeface typeface = AppUtils.getCondensedTypeface( context );
			configure( month_Color, typeface, dayNameSize * scaleX );
		}
		
		setTextScaleX( textScaleX );
	}
	
	public final void drawEventTitle( 
	
		Context context, boolean largeTitle, int segmentMode, 
		
		float textScaleX, float scaleX, ViewConfig viewConfig 
	)
	{
		// 85% of the large or the small title size, chosen by largeTitle.
		float dayNameSize = largeTitle ? 
			viewConfig.scaleX( viewConfig.titleSize * 0.85f ) : 
			viewConfig.scaleX( viewConfig.titleSmallSize * 0.85f );
		
		// 1: all-day segment, 3: tasks segment
		if ( segmentMode == 1 )
		{
			int color = ThemeColor.AllDayTitle_Color.defaultColor;
			Typeface typeface = AppUtils.getCondensedTypeface( context );
			configure( color, typeface, dayNameSize * scaleX  );
			setFakeBoldText( true );
		} 
		else if ( segmentMode == 3 )
		{
			int color = ThemeColor.TaskTitle_Color.defaultColor;
			Typeface typeface = AppUtils.getCondensedTypeface( context );
			configure( color, typeface, dayNameSize * scaleX );
			setFakeBoldText( false );
		}
		else
		{
			int color = ThemeColor.EventTitle_Color.defaultColor;
			Typeface typeface = AppUtils.getCondensedTypeface( context );
			configure( color, typeface, dayNameSize * scaleX );
			setFakeBoldText( false );
		}
		
		// Applied last because configure() leaves the text stretch as it was.
		setTextScaleX( textScaleX );
	}
	
	/**
	 * Also resets fake bold, anti-aliasing and fill style, so values left from an earlier label do
	 * not carry over.
	 */
	public final void configure( int color, Typeface typeface, float textSize )
	{
		setColor( color );
		setTypeface( typeface );
		setTextSize( textSize );
		setFakeBoldText( false );
	 	setAntiAlias( true );
	 	setStyle( Paint.Style.FILL );
	}
}
