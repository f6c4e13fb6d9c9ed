/*
 * Holds the day, week and month view levels, read from a raw XML resource chosen by the hi-res
 * flag or built from defaults when that yields no level, and turns a float zoom into the layout
 * values the display reads. The integer part of a zoom indexes a level in mLevels and the fraction
 * blends that level with the next one. updateLevel caches the blended sample arrays, control
 * widths and per-level scalars, so getDayLenght, getDaySpace and getAltitude only sample those
 * caches. The ...ForZoom methods compute the same quantities for other zooms without touching the
 * cache. Sizes authored for a 480 by 800 view are rescaled to the constructed view size, and
 * serializeViews writes the tables back in the layout deserializeViews reads.
 */
package com.ixvoria.goodjob.display.viewlevel;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Xml;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.zime.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ViewLevelManager {
	public static final int   sDaySubdivisions = 10;
	
	private static final String XML_VIEWSINFOS 		= "ViewsInfos";
	private static final String XML_VIEW 			= "View";
	private static final String XML_NAME 			= "Name";
	private static final String XML_NBDAYSTODISPLAY 	= "NbDaysToDisplay";
	private static final String XML_ZOOMMIN 		= "ZoomMin";
	private static final String XML_ZOOMMAX 		= "ZoomMax";
	private static final String XML_NBDAYSNEAR 		= "NbDaysNear";
	private static final String XML_WEEKEXTRASPACE 	= "WeekExtraSpace";
	private static final String XML_MASKTOPHEIGHTPERCENT = "MaskTopHeightPercent";
	private static final String XML_MASKBOTHEIGHTPERCENT = "MaskBottomHeightPercent";
	
	private static final String XML_CONTROLS 		= "Controls";
	private static final String XML_NBCONTROLS 		= "NbControls";
	private static final String XML_CONTROL 		= "Control";
		private static final String XML_CONTROLA 	= "a";
		private static final String XML_CONTROLB 	= "b";
	
	private static final String XML_OBJECTS 		= "Objects";
	

	/**
	 * Bounds applied by updateLevel. Both lie strictly between the DAY and MONTH level zooms (0
	 * and 2), so after clamping zoomLow is 0 or 1 and zoomHigh never goes past MONTH.
	 */
	public static final float sMinZoom 				= 0.13925707f;
	public static final float sMaxZoom 	 	  	 	= 1.8878977f;
	/**
	 * Startup zooms returned by getDefaultZoom. Both lie between DAY and WEEK, so the first update
	 * in init blends levels 0 and 1.
	 */
	private static final float sDefaultZoomHires 	= 0.72600000f;
	private static final float sDefaultZoomLores 	= 0.65218693f;
	

	/**
	 * Returned unchanged by getDefaultStartHour and getDefaultStopHour.
	 */
	private static final int sWorkHourStart		= 9;
	private static final int sWorkHourStop		    = 19;
	
	/**
	 * Read from the third attribute of the Objects element and written back as its ShadowWidth
	 * attribute.
	 */
	private float   				mMaskShadowWidth = 1.0f;
	
	private float[] 				mControlWidth; // (Control width depends on the zoom, which changes sync with samples, sequences,etc but independantly of the "real" control width.)
	/**
	 * One entry per array type, holding the samples the current zoom reads: the array the level
	 * returns at an integer zoom, otherwise the matching row of mInterpolatedSamples.
	 */
	private float [][] 				mCurrentLevelSamples;
	/**
	 * Reusable buffers, one row of ViewLevel.getNbSamples() floats per array type, overwritten on
	 * every interpolated update. A level's sample arrays must be no longer than a row, or
	 * interpolateArray indexes past the row.
	 */
	private float [][]              mInterpolatedSamples;

	
	/**
	 * Reference size for independantWidth, independantHeight and get_SeparatorHeight. The
	 * constructor replaces it with its default size.
	 */
	private float   				mViewWidth = 480.0f;
	private float   				mViewHeight = 800.0f;
	
	/**
	 * Levels are indexed by LevelName zoom value (DAY 0, WEEK 1, MONTH 2), so their order in the
	 * XML or the fallback must match that enum.
	 */
	private final Vector<ViewLevel> mLevels;
	
	/**
	 * Last clamped zoom given to updateLevel. When a requested zoom equals it, updateLevel returns
	 * early and the public ...ForZoom methods answer from the cache.
	 */
	private float   				mCurrentZoom;
	private int 					mNbDaysToDisplay;
	private float 					mNbDaysNear;
	private float 					mWeekExtraSpace;
	
	private float 					mMaskTopHeightPercent;
	private float 					mMaskBotHeightPercent;
	
	/**
	 * Number of LevelName values. serializeViews writes this many levels from mLevels.
	 */
	private int                     mNbLevels;
	
	// XML!
				private int    XML_EventTitle_Size			 = 25;	// in pixels
				/**
				 * These layout values start from the defaults here and are overwritten by the
				 * matching single-value tags in deserializeViews. The getters below rescale the
				 * pixel ones to the view size.
				 */
				private int    XML_EventTitle_SmallSize 	 = 20;	// in pixels
				private int    XML_EmptySlotText_Size		 = 25;	// in pixels
				private float  XML_EventTimeLeft 	    	 = 0.00f;	// percent width
				private float  XML_EventTimeRight		     = 0.18f;	// percent width
				private float  XML_EventTitleLeft 			 = 0.03f;	// percent width
				private float  XML_EventTitleRight		     = 0.99f;	// percent width
				private float  XML_TaskRemainingTimeRight 	 = 0.01f;	// percent width
				private float  XML_TaskTitleLeft 			 = 0.03f;	// percent width
				private float  XML_TaskTitleRight		     = 0.99f;	// percent width
				private float  XML_AllDayMain_Width 		 = 0.10f;	// percent width
				private int    XML_WeekNumberBottom_Size	 = 25;	// in pixels
				private int    XML_Texture_Main_Day_Width 	 = 320;	// in pixels
				private int    XML_Texture_Main_Day_Height   = 500; // in pixels
				private int    XML_Texture_Main_Line_Width 	 = 1;	// in pixels
				private float  XML_Object_Main_Width         = 0.88f;
				private float  XML_Object_Height             = 0.20f;
				private int    XML_HudBottomTextSize         = 27;
				private float  XML_Grip_Width                = 0.135f;
				private int    XML_BackgroundHours_Size      = 15;	// in pixels
				private float  XML_BackgroundHours_XOffset   = 0.015f;	// percent width
				private float  XML_ArrowUp_XOffset 		     = 0.05f;
				private float  XML_ArrowUp_YOffset 		     = 0.97f;
				private float  XML_ArrowDown_XOffset 	     = 0.05f;
				private float  XML_ArrowDown_YOffset 	     = 0.03f;
				private float  XML_Month_Date_Clamping_NoEvent = 0.98f;
				private float  XML_Month_Date_Clamping_WithEvents = 0.55f;
				private float  XML_HourWidth                  = 0.135f;
				/**
				 * Evaluated once at construction from the default hour width, giving 0.135 / 2 =
				 * 0.0675. Reading a HourWidth tag later does not change it.
				 */
				private float  XML_AllDayTimeLine_Width       = XML_HourWidth / 2.0f;
				private int    XML_SpriteYearHeight           = 58;
	
				private static final float sDefaultTaskPriorities_Zoom  		   	    = 0.65218693f;
				private static final float sDefaultTaskPriorities_VerticalTuningHours	= 10.0f;
				/**
				 * Defaults that stand until TaskPriorities_Zoom and
				 * TaskPriorities_VerticalTuningHours tags replace them.
				 */
				private float  mTaskPriorities_Zoom = sDefaultTaskPriorities_Zoom;
				private float  mTaskPriorities_VerticalTuningHours = sDefaultTaskPriorities_VerticalTuningHours;
	
	// XML!
	

	// XML! (constant)
				private final float mConcurrentEventsWidth        = 0.95f;
				/**
				 * deserializeViews never sets these factors, and their getters return them
				 * unchanged.
				 */
				private final float mZoomEventTitles              = 1.3f;
				private final float mZoomEventSmallTitles         = 1.1f;
				private final float mZoomArrowsUpDown             = 1.5f;
				private final float mZoomDayNameDay               = 1.2f;
				private final float mZoomWeekYearNameDay          = 1.0f;
				private final float mZoomDayNameMonth             = 1.8f;
				private final float mZoomNbEvents 			      = 1.5f;
				private final float mZoomTaskStartStop 			  = 1.0f;
				private final float mTaskDeadlineLeft 			  = 0.7f;
				private final float mTaskDeadlineRight            = 1.0f;
				private final float mTaskStartlineLeft            = 0.5f;
				private final float mTaskStartlineRight           = 1.0f;
	// XML! (constant)


	private boolean mHiResDeviceMode;
	
	/**
	 * A fixed ratio of 150 / 550, about 0.273, used for both the bottom and the top texture masks.
	 */
	public final float getBottomTexture_MaskPercent() { return 150.0f / 550.0f; }
	public final float getTopTexture_MaskPercent()    { return getBottomTexture_MaskPercent(); }

	private ViewLevelManager() { 
		mLevels = new Vector<ViewLevel>();
	}
	/**
	 * defaultWidth and defaultHeight become the reference size for the scaling helpers before init
	 * runs. init then loads the levels and applies the default zoom, so the object can be queried
	 * as soon as the constructor returns.
	 */
	public ViewLevelManager(Context c, boolean hiResDeviceMode, int defaultWidth, int defaultHeight, DisplayMetrics dm) {
		this();

		mViewWidth = (float) defaultWidth;
		mViewHeight = (float) defaultHeight;

		mHiResDeviceMode = hiResDeviceMode;

		init(c);
	}

	public final float getViewWidth() { return mViewWidth; }
	public final float getViewHeight() { return mViewHeight; }
	
	
	private void init(Context context) {
		
		mNbLevels = LevelName.values().length;
		
		// fill the levels list with defaults if default xml can't be found
		if (!deserializeViews(context, mHiResDeviceMode)) {
			// The fallback order DAY, WEEK, MONTH matches the LevelName indices that every lookup
			// relies on.
			mLevels.add(new ViewLevelDay());
			mLevels.add(new ViewLevelWeek());
			mLevels.add(new ViewLevelMonth());
		}

		// The caches must exist before updateLevel below writes into them.
		int nbArrays = ViewLevel.getNbArrays();
		mCurrentLevelSamples = new float[nbArrays][];
		mControlWidth = new float[nbArrays];
		mInterpolatedSamples = new float[ViewLevel.getNbArrays()][ViewLevel.getNbSamples()];

		// -1 is below sMinZoom, so the clamped default zoom can never equal it and updateLevel
		// always fills the caches.
		mCurrentZoom = -1; // force an update afterwards
		updateLevel(getDefaultZoom());
	}
	public float getDefaultZoom() { return (mHiResDeviceMode ? sDefaultZoomHires : sDefaultZoomLores); }

	
	/**
	 * Clamps the zoom and recomputes the caches, or does nothing if the clamped value equals the
	 * current zoom.
	 */
	public void setLevel(float currentZoom) {
		updateLevel(currentZoom);
	}
	
	/**
	 * Samples the DAYLENGTH curve of the current zoom at x = viewHeight / -controlWidth. With a
	 * positive height, only a negative control width gives a positive x; any x at or below zero
	 * returns the curve's first sample, as getInterpolatedResult shows.
	 */
	public final float getDayLenght(float viewHeight) { 
		int array = ViewLevel.ArrayType.DAYLENGTH.getNum();
		float x = viewHeight / -mControlWidth[array];
		return getInterpolatedResult(array, x);
	}
	/**
	 * Same sampling on the DAYSPACE curve. When the flag is set the result is scaled by the cached
	 * week extra space; for example, 1.2 times a sample of 10 gives 12.
	 */
	public final float getDaySpace(float viewHeight, boolean addWeeknDaySpace) { 
		int array = ViewLevel.ArrayType.DAYSPACE.getNum();
		float x = viewHeight / -mControlWidth[array];

		float weekSpace = 1.0f;
		if (addWeeknDaySpace) {
			weekSpace = getWeekExtraSpace();
		}

		return weekSpace * getInterpolatedResult(array, x);
	}
	/**
	 * Same sampling on the ALTITUDE curve, using that curve's own cached control width.
	 */
	public final float getAltitude(float viewHeight) { 
		int array = ViewLevel.ArrayType.ALTITUDE.getNum();
		float x = viewHeight / -mControlWidth[array];
		return getInterpolatedResult(array, x);
	}


	
	

	/**
	 * At the current zoom this returns the cached integer count. Otherwise it clamps to the DAY or
	 * MONTH level and blends the two surrounding levels without truncating. Example: zoom 1.25
	 * with WEEK at 7 and MONTH at 31 gives 7 * 0.75 + 31 * 0.25 = 13.0.
	 */
	public final float getNbDaysToDisplayForZoom(float zoom) {
		if (zoom == mCurrentZoom) return getNbDaysToDisplay();
		
		// LevelName zoom values double as mLevels indices here.
		if (zoom <= LevelName.DAY.getZoom()) return mLevels.get(LevelName.DAY.getZoom()).getNbDaysToDisplay();
		if (zoom >= LevelName.MONTH.getZoom()) return mLevels.get(LevelName.MONTH.getZoom()).getNbDaysToDisplay();
		
		int zoomLow  = (int)zoom;
		int zoomHigh = zoomLow + 1;
		
		float versUp       = mLevels.get(zoomLow).getNbDaysToDisplay();
		float versDown     = mLevels.get(zoomHigh).getNbDaysToDisplay();
		
		float zoomFraction = zoomHigh - zoom;
		float zoomFractionComplement = 1.0f - zoomFraction;
		
		return (versUp * zoomFraction) + (versDown * zoomFractionComplement);
	}
	
	
	/**
	 * At the current zoom this adds the cached length and space and applies the week extra space
	 * when asked. For any other zoom it blends each level's own length and space, and
	 * addWeeknDaySpace has no effect on that path.
	 */
	public final float getDayTotalLenghtForZoom(float viewHeight, float zoom, boolean addWeeknDaySpace) {
		if (zoom == mCurrentZoom) {
			return getDayLenght(viewHeight) + getDaySpace(viewHeight, addWeeknDaySpace);
		}
		
		float dayLenght = getDayLengthForZoom(viewHeight, zoom);
		float daySpace = getDaySpaceForZoom(viewHeight, zoom);
		return dayLenght + daySpace;
	}
	/**
	 * Clamps zoom to the DAY..MONTH range, then blends the floor level with the next one. Example:
	 * zoom 0.4 weights DAY by 0.6 and WEEK by 0.4.
	 */
	private float getDayLengthForZoom(float viewHeight, float zoom) {
		if (zoom < LevelName.DAY.getZoom())  zoom = LevelName.DAY.getZoom();
		if (zoom > LevelName.MONTH.getZoom()) zoom = LevelName.MONTH.getZoom();
		
		int zoomLow  = (int)zoom;
		
		float versUp = 0;
		versUp = mLevels.get(zoomLow).getDayLength(viewHeight);
		
		int zoomHigh = zoomLow + 1;
		// This holds only at exactly MONTH's zoom, where there is no next level, so MONTH's value
		// is returned alone.
		if (zoomHigh > LevelName.MONTH.getZoom()) { // if we are exactly the lowest level of zoom, we don't need to have a lower level zoom than the current one...
			return versUp;
		}
		float versDown = mLevels.get(zoomHigh).getDayLength(viewHeight);
		
		// zoomHigh - zoomLow is always 1, so this is the distance from zoom up to the next level,
		// which is the weight of the lower level.
		float zoomFraction = (zoomHigh - zoom) / (zoomHigh - zoomLow);
		float zoomFractionComplement = 1.0f - zoomFraction;
		
		return (versUp * zoomFraction) + (versDown * zoomFractionComplement);
	}
	/**
	 * Only negative zoom is clamped. A zoom from MONTH's value up to just below 3 returns MONTH's
	 * space alone, so callers must keep zoom below 3 for the three levels to be indexed.
	 */
	private float getDaySpaceForZoom(float viewHeight, float zoom) {
		if (zoom < 0)  zoom = 0;
		
		int zoomLow  = (int)zoom;
		
		float versUp = mLevels.get(zoomLow).getDaySpace(viewHeight);
		
		int zoomHigh = zoomLow + 1;
		if (zoomHigh > LevelName.MONTH.getZoom()) { // if we are exactly the lowest level of zoom, we don't need to have a lower level zoom than the current one...
			return versUp;
		}
		float versDown = mLevels.get(zoomHigh).getDaySpace(viewHeight);
		
		float zoomFraction = (zoomHigh - zoom) / (zoomHigh - zoomLow);
		float zoomFractionComplement = 1.0f - zoomFraction;
		
		return (versUp * zoomFraction) + (versDown * zoomFractionComplement);
	}
	/**
	 * At the current zoom this answers from the cached altitude curve. Otherwise it clamps only
	 * negative zoom and blends the floor level with the next one, returning MONTH alone once no
	 * next level exists.
	 */
	public final float getAltitudeForZoom(float viewHeight, float zoom) {
		if (zoom == mCurrentZoom) {
			return getAltitude(viewHeight);
		}
		
		if (zoom < 0)  zoom = 0;
		
		int zoomLow  = (int)zoom;
		
		float versUp = mLevels.get(zoomLow).getDayAltitude(viewHeight);
		
		int zoomHigh = zoomLow + 1;
		if (zoomHigh > LevelName.MONTH.getZoom()) { // if we are exactly the lowest level of zoom, we don't need to have a lower level zoom than the current one...
			return versUp;
		}
		float versDown = mLevels.get(zoomHigh).getDayAltitude(viewHeight);
		
		float zoomFraction = (zoomHigh - zoom) / (zoomHigh - zoomLow);
		float zoomFractionComplement = 1.0f - zoomFraction;
		
		return (versUp * zoomFraction) + (versDown * zoomFractionComplement);
	}
	
////////////////////////////

	private void updateLevel(float currentZoom) {
		// Clamps the zoom to [sMinZoom, sMaxZoom] and returns early when the result is unchanged.
		// An integer zoom copies that level's values; within the bounds this happens only at 1.0.
		// Any other zoom blends the floor level with the next one.
		if (currentZoom < sMinZoom) currentZoom = sMinZoom;
		else if (currentZoom > sMaxZoom) currentZoom = sMaxZoom;
		
		if (currentZoom == mCurrentZoom) return;
		
		mCurrentZoom = currentZoom;
		
		int zoomLow  = (int)currentZoom;
		boolean  fullZoom = (zoomLow == currentZoom);
		if (fullZoom) {
			//copy
			assignLevelSamples(zoomLow);
		} else { 
			//interpolation
			interpolateSamples(currentZoom);
		}
		
		
	}
	/**
	 * Makes the current values those of a single level: each array type's samples and control
	 * width, plus its day counts, week extra space and mask percents.
	 */
	private void assignLevelSamples(int zoom) {
		ViewLevel currLevel = mLevels.get(zoom);
		
		int nbArrays = ViewLevel.getNbArrays();
		for (int i=0; i < nbArrays; ++i) {
			mCurrentLevelSamples[i] = currLevel.getSamplesForType(i);
			mControlWidth[i] = currLevel.getControlWidth(i);
		}

		mNbDaysToDisplay      = currLevel.getNbDaysToDisplay();
		mNbDaysNear           = currLevel.getNbDaysNear();
		mWeekExtraSpace       = currLevel.getWeekExtraSpace();
		
		mMaskTopHeightPercent = currLevel.getMaskTopHeightPercent();
		mMaskBotHeightPercent = currLevel.getMaskBotHeightPercent();
	}
	/**
	 * highFactor is the weight of the lower level and lowFactor that of the upper one. Zoom 0.75
	 * gives highFactor 0.25, so results are 25% DAY and 75% WEEK. zoomHigh is a valid index
	 * because updateLevel has clamped the zoom.
	 */
	private void interpolateSamples(float currentZoom) {
		float highFactor;
		float lowFactor;

		int zoomLow  = (int)currentZoom;
		int zoomHigh = zoomLow + 1;

		highFactor = zoomHigh - currentZoom;
		lowFactor  = 1.0f - highFactor;
		
		int nbArrays = ViewLevel.getNbArrays();
		ViewLevel levelLow  = mLevels.get(zoomLow);
		ViewLevel levelHigh = mLevels.get(zoomHigh);
		for (int i=0; i < nbArrays; ++i) {
			float[] sLow  = levelLow.getSamplesForType(i);
			float[] sHigh = levelHigh.getSamplesForType(i);
			interpolateArray(sLow, sHigh, highFactor, mInterpolatedSamples[i]);
			// The cache now shares this buffer row, which the next interpolated update overwrites
			// in place.
			mCurrentLevelSamples[i] = mInterpolatedSamples[i];
			// Control widths blend with the same weights as the samples, so x in the getters moves
			// smoothly with zoom.
			mControlWidth[i] = levelLow.getControlWidth(i) * highFactor + levelHigh.getControlWidth(i) * lowFactor;
		}
		
		// The blended count is truncated. With 1 and 7 days and highFactor 0.25, 0.25 + 5.25 = 5.5
		// becomes 5.
		mNbDaysToDisplay      = (int)( (float)levelLow.getNbDaysToDisplay() * highFactor + (float)levelHigh.getNbDaysToDisplay() * lowFactor );
		mNbDaysNear 		  = levelLow.getNbDaysNear() * highFactor + levelHigh.getNbDaysNear() * lowFactor;
		mMaskTopHeightPercent = levelLow.getMaskTopHeightPercent() * highFactor + levelHigh.getMaskTopHeightPercent() * lowFactor;
		mMaskBotHeightPercent = levelLow.getMaskBotHeightPercent() * highFactor + levelHigh.getMaskBotHeightPercent() * lowFactor;
		mWeekExtraSpace       = levelLow.getWeekExtraSpace()*highFactor + levelHigh.getWeekExtraSpace()*lowFactor;
	}
	/**
	 * Writes low.length blended entries into tempSamples, so high must be at least that long.
	 * Entries of tempSamples past low.length keep their previous values.
	 */
	private void interpolateArray(float[] low, float[] high, float highFactor, float[] tempSamples) {
		int l = low.length;
		float lowFactor = 1.0f - highFactor;
		for (int i=0; i<l; ++i) {
			tempSamples[i] = low[i]*highFactor + high[i]*lowFactor;
		}
	}
	
	/**
	 * Maps x in [0, 1) onto sample indices by scaling with the array length, then blends the two
	 * neighbours. Example with 10 samples: x = 0.25 gives sx 2.5, down 2, up 3 and weights of 0.5
	 * each.
	 */
	private float getInterpolatedResult(int fromArray, float x) {
		float[] samples = mCurrentLevelSamples[fromArray];
		float sx = x * samples.length;
		int down = (int)sx;
		// Zero, negative and NaN x return the first sample.
		if (!(sx > 0)) return samples[0];
		// From index length - 1 onwards there is no upper neighbour, so the last sample is
		// returned unblended. With 10 samples, x = 0.95 gives down 9 and lands here.
		if (down >= samples.length - 1) return samples[samples.length - 1];
		
		int up = down+1;
		float coeffDown = up - sx;
		float coeffUp   = 1.0f-coeffDown;
		return samples[down]*coeffDown + samples[up]*coeffUp;
	}
	
	
/////////////////////////// XML SERIALIZED IN/OUT
	
	private void serializeViews() {
	    // Writes the current values to the file from getXmlFile. The output holds an Objects
	    // element, then one View per level with attributes in the order deserializeViews reads
	    // them by position, then one single-value element per layout setting. Any exception is
	    // logged as a warning and swallowed, and the writer is closed in finally.
	    XmlSerializer xmlSerializer = Xml.newSerializer();
	    FileWriter fileWriter = null;
	    try {
	        fileWriter = new FileWriter(getXmlFile());
	        xmlSerializer.setOutput(fileWriter);
	        xmlSerializer.startDocument("UTF-8", true);
	        
	        // Beginning document
	        xmlSerializer.startTag("", XML_VIEWSINFOS);
	        	xmlSerializer.startTag("", XML_OBJECTS);
		        	xmlSerializer.attribute("", "Main_Width", String.valueOf(XML_Object_Main_Width));
		        	xmlSerializer.attribute("", "Height", String.valueOf(XML_Object_Height));
		        	xmlSerializer.attribute("", "ShadowWidth", String.valueOf(mMaskShadowWidth));
	        	xmlSerializer.endTag("", XML_OBJECTS);
		        xmlSerializer.text("\n");
		        
	        for (int i=0; i<mNbLevels; ++i) {
	        	ViewLevel level = mLevels.get(i);
	        	int nbArrays = ViewLevel.getNbArrays();
	        	xmlSerializer.startTag("", XML_VIEW);
		        	xmlSerializer.attribute("", XML_NAME, level.getName());
		        	xmlSerializer.attribute("", XML_NBDAYSTODISPLAY, String.valueOf(level.getNbDaysToDisplay()));
		        	xmlSerializer.attribute("", XML_ZOOMMIN, String.valueOf(level.getZoomMin()));
		        	xmlSerializer.attribute("", XML_ZOOMMAX, String.valueOf(level.getZoomMax()));
		        	xmlSerializer.attribute("", XML_WEEKEXTRASPACE, String.valueOf(level.getWeekExtraSpace()));
		        	xmlSerializer.attribute("", XML_NBDAYSNEAR, String.valueOf(level.getNbDaysNear()));
		        	xmlSerializer.attribute("", XML_MASKTOPHEIGHTPERCENT, String.valueOf(level.getMaskTopHeightPercent()));
		        	xmlSerializer.attribute("", XML_MASKBOTHEIGHTPERCENT, String.valueOf(level.getMaskBotHeightPercent()));
		        
			        // Controls elements are written in array index order, because deserializeViews
			        // assigns them to arrays by their position inside the View.
			        for (int j = 0; j < nbArrays; ++j) {
			        	float[][] controls = level.getControls(j);
			        	int controlsLen = controls.length;
			        	
				        xmlSerializer.startTag("", XML_CONTROLS);
				        	xmlSerializer.attribute("", XML_NAME, ViewLevel.getArrayName(j));
				        	xmlSerializer.attribute("", XML_NBCONTROLS, String.valueOf(controlsLen));
				        	
				        	for (int k = 0; k < controlsLen; ++k) {
				        		// Each control is a pair written as attributes a and b, which are
				        		// read back by position.
				        		float a = controls[k][0];
				        		float b = controls[k][1];
					        	xmlSerializer.startTag("", XML_CONTROL);
					        		xmlSerializer.attribute("", XML_CONTROLA, String.valueOf(a));
					        		xmlSerializer.attribute("", XML_CONTROLB, String.valueOf(b));
					        	xmlSerializer.endTag("", XML_CONTROL);
					        	xmlSerializer.text("\n");
					        }
			        	xmlSerializer.endTag("", XML_CONTROLS);
			        	xmlSerializer.text("\n");
			        }
	        	xmlSerializer.endTag("", XML_VIEW);
	        	xmlSerializer.text("\n");
	        }
	        
	        // xml
	        serializeInt  (xmlSerializer, "EventTitle_Size", XML_EventTitle_Size);
	        serializeInt  (xmlSerializer, "EventTitle_SmallSize", XML_EventTitle_SmallSize);
	        serializeInt  (xmlSerializer, "EmptySlotText_Size", XML_EmptySlotText_Size);
	        serializeFloat(xmlSerializer, "EventTimeLeft", XML_EventTimeLeft);
	        serializeFloat(xmlSerializer, "EventTimeRight", XML_EventTimeRight);
	        serializeFloat(xmlSerializer, "EventTitleLeft", XML_EventTitleLeft);
	        serializeFloat(xmlSerializer, "EventTitleRight", XML_EventTitleRight);
	        serializeFloat(xmlSerializer, "TaskRemainingTimeRight", XML_TaskRemainingTimeRight);
	        serializeFloat(xmlSerializer, "TaskTitleLeft", XML_TaskTitleLeft);
	        serializeFloat(xmlSerializer, "TaskTitleRight", XML_TaskTitleRight);
	        serializeFloat(xmlSerializer, "AllDayMain_Width", XML_AllDayMain_Width);
	        serializeInt  (xmlSerializer, "WeekNumberBottomSize", XML_WeekNumberBottom_Size);
	        serializeInt  (xmlSerializer, "Texture_Main_Day_Width", XML_Texture_Main_Day_Width);
	        serializeInt  (xmlSerializer, "Texture_Main_Day_Height", XML_Texture_Main_Day_Height);
	        serializeInt  (xmlSerializer, "Texture_Main_Line_Width", XML_Texture_Main_Line_Width);
	        serializeInt  (xmlSerializer, "HudBottomTextSize", XML_HudBottomTextSize);
	        serializeFloat(xmlSerializer, "Grip_Width", XML_Grip_Width);
	        serializeInt  (xmlSerializer, "BackgroundHours_Size", XML_BackgroundHours_Size);
	        serializeFloat(xmlSerializer, "BackgroundHours_XOffset", XML_BackgroundHours_XOffset);
	        serializeFloat(xmlSerializer, "ArrowUp_XOffset", XML_ArrowUp_XOffset);
	        serializeFloat(xmlSerializer, "ArrowUp_YOffset", XML_ArrowUp_YOffset);
	        serializeFloat(xmlSerializer, "ArrowDown_XOffset", XML_ArrowDown_XOffset);
	        serializeFloat(xmlSerializer, "ArrowDown_YOffset", XML_ArrowDown_YOffset);
	        serializeFloat(xmlSerializer, "Month_Date_Clamping_NoEvent", XML_Month_Date_Clamping_NoEvent);
	        serializeFloat(xmlSerializer, "Month_Date_Clamping_WithEvents", XML_Month_Date_Clamping_WithEvents);
	        serializeFloat(xmlSerializer, "HourWidth", XML_HourWidth);
	        serializeFloat(xmlSerializer, "AllDayTimeLine_Width", XML_AllDayTimeLine_Width);
	        serializeInt  (xmlSerializer, "SpriteYearHeight", XML_SpriteYearHeight);
	        serializeFloat(xmlSerializer, "TaskPriorities_Zoom", mTaskPriorities_Zoom);
	        serializeFloat(xmlSerializer, "TaskPriorities_VerticalTuningHours", mTaskPriorities_VerticalTuningHours);
	        
	        // Ending document
	        xmlSerializer.endTag("", XML_VIEWSINFOS);
	        xmlSerializer.text("\n");

	        xmlSerializer.endDocument();
	        
	        String data = fileWriter.toString();
	        if (Debug.isLoggableDebug(Debug.LogType.XML)) {
	        	Debug.log(Debug.LogType.XML, "SERIALIZE " + data);
	        }
	    } catch (Exception e) {
	        if (Debug.isLoggableWarning(Debug.LogType.XML)) {
	            Debug.warn(Debug.LogType.XML, "serializeViews Error while writing view data");
	        }
	        
	    } finally {
	        if (fileWriter != null) {
	            try { fileWriter.close(); } catch (IOException e) { }
	        }
	    }
	}
	
	/**
	 * Rebuilds mLevels from the raw XML resource chosen by hiRes. It returns true when at least
	 * one View element was completed, even if an exception stopped parsing afterwards, since
	 * whatever was added stays in mLevels.
	 */
	private boolean deserializeViews(Context context, boolean hiRes) {
		mLevels.clear();
		
		// choose xml in resources
		XmlPullParser xpp = Xml.newPullParser();
		int idXmlRes = (hiRes ? R.raw.viewlevel_tablet : R.raw.viewlevel_phone);
		
		// deserialize xml data to programmed data
		boolean hasAccessed = false;
		InputStream is = null;
		try {
			is = context.getResources().openRawResource(idXmlRes);
	        
			// A null encoding lets the pull parser detect the encoding from the document.
			xpp.setInput(is, null);
			ViewLevel level = null;
			float[][] controls = null;
			// controlArrayIndex counts Controls elements inside the current View, and controlIndex
			// counts Control elements inside the current Controls. Each is reset when its parent
			// element starts.
			int controlArrayIndex 	= -1;
			int controlIndex 		= -1;
			
			// iterate in xml data to fill in programmed data
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
		        switch (eventType) {
		          case XmlPullParser.START_DOCUMENT:
		            if (Debug.isLoggableDebug(Debug.LogType.XML)) {
		            	Debug.log(Debug.LogType.XML, "Start XML");
		            }
		            break;
		          case XmlPullParser.START_TAG:
		        	  String tag = xpp.getName();
		        	  if (tag.equals(XML_VIEWSINFOS)) {
		        		  if (Debug.isLoggableDebug(Debug.LogType.XML)) {
		        			  Debug.log(Debug.LogType.XML, "ViewsInfos");
		        		  }
		        	  }
		        	  else if (tag.equals(XML_VIEW)) {
		        		  	// Attributes are read by position, not by name, so they must appear in
		        		  	// the order serializeViews writes them: Name, NbDaysToDisplay,
		        		  	// ZoomMin, ZoomMax, WeekExtraSpace, NbDaysNear, MaskTopHeightPercent,
		        		  	// MaskBottomHeightPercent.
		        		  	String viewName = xpp.getAttributeValue(0);
		        		  	
		        		  	int nbDaysToDisplay = Integer.parseInt(xpp.getAttributeValue(1));
		        		  	float zoomMin    		    = Float.parseFloat(xpp.getAttributeValue(2));
		        		  	float zoomMax   		    = Float.parseFloat(xpp.getAttributeValue(3));
		        		  	float weekExtraSpace    	= Float.parseFloat(xpp.getAttributeValue(4));
		        		  	float nbDaysNear        	= Float.parseFloat(xpp.getAttributeValue(5));
		        		  	float maskTopHeightPercent 	= Float.parseFloat(xpp.getAttributeValue(6));
		        		  	float maskBotHeightPercent 	= Float.parseFloat(xpp.getAttributeValue(7));
		        		  	
		        		  	level = new ViewLevel(viewName,nbDaysToDisplay,nbDaysNear,zoomMin,zoomMax,weekExtraSpace,maskTopHeightPercent,maskBotHeightPercent);
		        		  
		        		  	controlArrayIndex  = -1;
		        	  }
		        	  else if (tag.equals(XML_CONTROLS)) {
		        		  	// The Name attribute is only logged. Which array a Controls element
		        		  	// fills is decided by its order within the View.
		        		  	String name = xpp.getAttributeValue(0);
		        		  	String nbControls = xpp.getAttributeValue(1);
		        		  	
		        		  	if (Debug.isLoggableDebug(Debug.LogType.XML)) {
		        		  		String toLog = XML_CONTROLS + " " + name + ": " + nbControls + " controls";
		        		  		Debug.log(Debug.LogType.XML, toLog);
		        		  	}
		        		  	
		        		  	controlArrayIndex ++;
		        
		        		  	// Sized from the NbControls attribute. More Control children than that
		        		  	// count would throw, and parsing would end in the catch below.
		        		  	controls = new float[Integer.parseInt(nbControls)][2];
		        		  	controlIndex = -1;
		        	  }
		        	  else if (tag.equals(XML_CONTROL)) {
		        		  	String a = xpp.getAttributeValue(0);
		        		  	String b = xpp.getAttributeValue(1);
		        		  		controlIndex ++;
		        		  		controls[controlIndex][0] = Float.parseFloat(a);
		        		  		controls[controlIndex][1] = Float.parseFloat(b);
		        		  		
		        		  		if (Debug.isLoggableDebug(Debug.LogType.XML)) {
		        		  			String toLog = "(" + a + ", " + b + ") ";
		        		  			Debug.log(Debug.LogType.XML, toLog);
		        		  		}
		        	  }
		        	  // Objects
		        	  else if (tag.equals(XML_OBJECTS)) {
		        		  	// Objects attributes are taken by position: main width, height, then
		        		  	// shadow width.
		        		  	XML_Object_Main_Width     = Float.parseFloat(xpp.getAttributeValue(0));
		        		  	XML_Object_Height         = Float.parseFloat(xpp.getAttributeValue(1));
		        		  	mMaskShadowWidth = Float.parseFloat(xpp.getAttributeValue(2));
		        	  }
		        	  // xml
		        	  else if (tag.equals("EventTitle_Size")) {
		        		  	// Single-value tags carry their value in their first attribute, which
		        		  	// is how serializeInt and serializeFloat write it.
		        		  	XML_EventTitle_Size = deserializeInt(xpp);
		        	  }
		        	  else if (tag.equals("EventTitle_SmallSize")) {
		        		  	XML_EventTitle_SmallSize = deserializeInt(xpp);
		        	  }
		        	  else if (tag.equals("EmptySlotText_Size")) {
		        		  	XML_EmptySlotText_Size = deserializeInt(xpp);
		        	  }
		        	  else if (tag.equals("EventTimeLeft")) {
		        		  	XML_EventTimeLeft = deserializeFloat(xpp);
		        	  }
		        	  else if (tag.equals("EventTimeRight")) {
		        		  	XML_EventTimeRight = deserializeFloat(xpp);
		        	  }
		        	  else if (tag.equals("EventTitleLeft")) {
		        		  	XML_EventTitleLeft = deserializeFloat(xpp);
		        	  }
		        	  else if (tag.equals("EventTitleRight")) {
		        		  	XML_EventTitleRight = deserializeFloat(xpp);
		        	  }
		        	  else if (tag.equals("TaskRemainingTimeRight")) {
		        		  	XML_TaskRemainingTimeRight = deserializeFloat(xpp);
		        	  }
		        	  else if (tag.equals("TaskTitleLeft")) {
		        		  	XML_TaskTitleLeft = deserializeFloat(xpp);
		        	  }
		        	  else if (tag.equals("TaskTitleRight")) {
		        		  	XML_TaskTitleRight = deserializeFloat(xpp);
		        	  }
		        	  else if (tag.equals("AllDayTimeLine_Width")) {
		        		  	XML_AllDayTimeLine_Width = deserializeFloat(xpp);
		        	  } 
		        	  else if (tag.equals("AllDayMain_Width")) {
		        		  	XML_AllDayMain_Width = deserializeFloat(xpp);
		        	  }
		        	  else if (tag.equals("WeekNumberBottomSize")) {
		        		  	XML_WeekNumberBottom_Size = deserializeInt(xpp);
		        	  }
		        	  else if (tag.equals("Texture_Main_Day_Width")) {
		        		  	XML_Texture_Main_Day_Width = deserializeInt(xpp);
		        	  }
		        	  else if (tag.equals("Texture_Main_Day_Height")) {
		        		  	XML_Texture_Main_Day_Height = deserializeInt(xpp);
		        	  }
		        	  else if (tag.equals("Texture_Main_Line_Width")) {
		        		  	XML_Texture_Main_Line_Width = deserializeInt(xpp);
		        	  }
		        	  else if (tag.equals("HudBottomTextSize")) {
		        		  	XML_HudBottomTextSize = deserializeInt(xpp);
		        	  }
		        	  else if (tag.equals("Grip_Width")) {
		        		  	XML_Grip_Width = deserializeFloat(xpp);
		        	  }
		        	  else if (tag.equals("BackgroundHours_Size")) {
		        		  	XML_BackgroundHours_Size = deserializeInt(xpp);
		        	  }
		        	  else if (tag.equals("BackgroundHours_XOffset")) {
		        		  	XML_BackgroundHours_XOffset = deserializeFloat(xpp);
		        	  }
		        	  else if (tag.equals("ArrowUp_XOffset")) {
		        		  	XML_ArrowUp_XOffset = deserializeFloat(xpp);
		        	  }
		        	  else if (tag.equals("ArrowUp_YOffset")) {
		        		  	XML_ArrowUp_YOffset = deserializeFloat(xpp);
		        	  }
		        	  else if (tag.equals("ArrowDown_XOffset")) {
		        		  	XML_ArrowDown_XOffset = deserializeFloat(xpp);
		        	  }
		        	  else if (tag.equals("ArrowDown_YOffset")) {
		        		  	XML_ArrowDown_YOffset = deserializeFloat(xpp);
		        	  }
		        	  else if (tag.equals("Month_Date_Clamping_NoEvent")) {
		        		  	XML_Month_Date_Clamping_NoEvent = deserializeFloat(xpp);
		        	  }
		        	  else if (tag.equals("HourWidth")) {
		        		  	XML_HourWidth = deserializeFloat(xpp);
		        	  }
		        	  else if (tag.equals("SpriteYearHeight")) {
		        		  	XML_SpriteYearHeight = deserializeInt(xpp);
		        	  }
		        	  else if (tag.equals("Month_Date_Clamping_WithEvents")) {
		        		  	XML_Month_Date_Clamping_WithEvents = deserializeFloat(xpp);
		        	  }
		        	  else if (tag.equals("TaskPriorities_Zoom")) {
		        		  	mTaskPriorities_Zoom = deserializeFloat(xpp);
		        	  }
		        	  else if (tag.equals("TaskPriorities_VerticalTuningHours")) {
		        		  	mTaskPriorities_VerticalTuningHours = deserializeFloat(xpp);
		        	  }
		        	  else {
		        		  // Tags not matched above are logged and passed to Debug.assertMessage,
		        		  // and parsing continues.
		        		  String msg = "UNUSED TAG " + tag;
		        		  if (Debug.isLoggableDebug(Debug.LogType.XML)) {
		        			  Debug.log(Debug.LogType.XML, msg);
		        		  }
		        		  Debug.assertMessage(msg);
		        	  }
		        	  
		            break;
		          case XmlPullParser.TEXT:
		            break;
		          case XmlPullParser.END_TAG:
		  	        String tagCaps = xpp.getName();
		            if (tagCaps.equals(XML_VIEW)) {
		            	// A level is added only when its View element closes, so a View cut off by
		            	// an error never reaches mLevels.
		            	mLevels.add(level);
		            	level = null;
		            }
	        		else if (tagCaps.equals(XML_CONTROLS)) {
	        			// The finished array is handed to the level slot counted by
	        			// controlArrayIndex.
	        			level.setControlArray(controls, controlArrayIndex);
	        		}
	        		else if (tagCaps.equals(XML_CONTROL)) {
	        			// do nothing
	        		}
		            break;
		          default:
		            break;
		        }
		        eventType = xpp.next();
			}
		} catch (Exception e) { 
			if (Debug.isLoggableWarning(Debug.LogType.XML)) {
				Debug.warn(Debug.LogType.XML, "deserializeViews Error while reading view data");
			}
		} finally {
			if (is != null) {
				try { is.close(); } catch (IOException e) { }
			}
		}
		
		if (mLevels.size() > 0) hasAccessed = true;

		return hasAccessed;
	}
	private File getXmlFile() {
		// Builds the path inside a zime folder on external storage, creating the folder if it is
		// missing. The mkdir result is not checked, so a failure surfaces as an exception from the
		// FileWriter in serializeViews, where it is caught.
		File dirFile = Environment.getExternalStorageDirectory();
		File dir = new File(dirFile, "zime");
		dir.mkdir();
		
		File xmlFile = new File(dir, getXmlFilename());
		return xmlFile;
	}

	// helpers
	private static int deserializeInt(XmlPullParser xpp) {
		// Reads the first attribute of the current tag, the v attribute that serializeInt writes.
		// A parse failure throws out to the catch in deserializeViews.
		return Integer.parseInt(xpp.getAttributeValue(0));
	}
	private static float deserializeFloat(XmlPullParser xpp) {
		return Float.parseFloat(xpp.getAttributeValue(0));
	}
	/**
	 * Writes an empty element named xmlTag with one v attribute, followed by a newline. If the
	 * serializer throws IOException, it prints the trace and returns false.
	 */
	private static boolean serializeInt(XmlSerializer serializer, String xmlTag, int value) {
		try {
			serializer.startTag("", xmlTag);
	    		serializer.attribute("", "v", String.valueOf(value));
	    	serializer.endTag("", xmlTag);
	    	serializer.text("\n");
	    	return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Float counterpart of serializeInt, using the same element and attribute layout.
	 */
	private static boolean serializeFloat(XmlSerializer serializer, String xmlTag, float value) {
		try {
			serializer.startTag("", xmlTag);
	    		serializer.attribute("", "v", String.valueOf(value));
	    	serializer.endTag("", xmlTag);
	    	serializer.text("\n");
	    	return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Rescales a size meant for a 480-wide view to mViewWidth and truncates it. For example, 21.25
	 * on a 720-wide view gives 31.875, which becomes 31.
	 */
	private int independantWidth(float size480hiRes) {
		return (int)(size480hiRes * mViewWidth / 480);
	}
	/**
	 * Rescales a size meant for an 800-high view to mViewHeight and truncates it, so 58 on a
	 * 1280-high view gives 92.8, which becomes 92.
	 */
	private int independantHeight(float size800hiRes) {
		return (int)(size800hiRes * mViewHeight / 800);
	}

	/**
	 * Each name's zoom is both the integer zoom at which that level applies unblended and its
	 * index in mLevels.
	 */
	public enum LevelName {
		DAY(0),
		WEEK(1),
		MONTH(2);
		private LevelName(int zoom) {
			mZoom = zoom;
		}
		private final int mZoom;
		public final int getZoom() { return mZoom; }
	}
	/**
	 * Starts at WEEK and is changed only by computeNewLevelName.
	 */
	private LevelName mLevelName = LevelName.WEEK;

	public LevelName getLevelName() { return mLevelName; }

	public boolean isHiResDeviceMode() { return mHiResDeviceMode; }

	/**
	 * Keeps the current level name while the current zoom stays inside that level's [ZoomMin,
	 * ZoomMax] range. Otherwise it switches to the first level whose range holds the zoom, and
	 * keeps the old name if none does.
	 */
	public LevelName computeNewLevelName() {
		int currentZoom = mLevelName.getZoom();
		
		ViewLevel level = mLevels.get(currentZoom);
		float zoomMin = level.getZoomMin();
		float zoomMax = level.getZoomMax();
		if ((mCurrentZoom >= zoomMin) && (mCurrentZoom <= zoomMax))
		{
			return mLevelName;
		}
	
		{
			// iterate all levels to find the one corresponding to mCurrentZoom
			final int nbLevels = LevelName.values().length;
			// Levels are scanned in DAY, WEEK, MONTH order, so where ranges overlap the first one
			// containing the zoom wins.
			for (int i=0; i<nbLevels; ++i) {
				LevelName possibleName = LevelName.values()[i];
				
				currentZoom = possibleName.getZoom();
				level = mLevels.get(currentZoom);
				zoomMin = level.getZoomMin();
				zoomMax = level.getZoomMax();
				if ((mCurrentZoom >= zoomMin) && (mCurrentZoom <= zoomMax))
				{
					mLevelName = possibleName;
					return possibleName;
				}
			}
		}
		
		// can't find the good one!
		return mLevelName;
	}
	
	/**
	 * Same values as the instance getDefaultZoom, available before any manager exists.
	 */
	public static float getDefaultZoom(boolean hiResDeviceMode) { return (hiResDeviceMode ? sDefaultZoomHires : sDefaultZoomLores); }
	public static int getDefaultStartHour() { return sWorkHourStart; }
	public static int getDefaultStopHour() { return sWorkHourStop;}
	
	private String getXmlFilename() { 
		// Name of the file that serializeViews writes under the folder from getXmlFile.
		return "viewlevel_v004.xml"; 
	}

	public final float getCurrentZoom() {
		return mCurrentZoom;
	}
	public final float getTaskPriorities_Zoom() {
		return mTaskPriorities_Zoom;
	}
	public final float getTaskPriorities_VerticalTuningHours() {
		return mTaskPriorities_VerticalTuningHours;
	}
	public final int getNbDaysToDisplay() {
		return mNbDaysToDisplay;
	}
	public final float getNbDaysNear() {
		return mNbDaysNear;
	}
	public final float getWeekExtraSpace() {
		return mWeekExtraSpace;
	}
	public final float getMaskTopHeightPercent() {
		return mMaskTopHeightPercent;
	}
	public final float getMaskBotHeightPercent() {
		return mMaskBotHeightPercent;
	}

	// XML! (constants)
	public final float getConcurrentEventsWidth() { return mConcurrentEventsWidth; }
 	public final float getZoomEventTitles() { return mZoomEventTitles; }
 	public final float getZoomEventSmallTitles() { return mZoomEventSmallTitles; };
 	public final float getZoomArrowsUpDown() { return mZoomArrowsUpDown; };
 	public final float getZoomDayNameDay() { return mZoomDayNameDay; }
	public final float getZoomWeekYearNameDay() { return mZoomWeekYearNameDay; }
 	public final float getZoomDayNameMonth() { return mZoomDayNameMonth; }
 	public final float getZoomNbEvents() { return mZoomNbEvents; }
 	public final float getZoomTaskStartStop() { return mZoomTaskStartStop; }
 	public final float getTaskDeadlineLeft() { return mTaskDeadlineLeft; }
 	public final float getTaskDeadlineRight() { return mTaskDeadlineRight; }
 	public final float getTaskStartlineLeft() { return mTaskStartlineLeft; }
 	public final float getTaskStartlineRight() { return mTaskStartlineRight; }
	// XML! (constants)
 	
 	
	// XML!
	public final int getTextureMainDayWidth() { return independantWidth(XML_Texture_Main_Day_Width); }
	public final int getTextureMainDayHeight() { return independantHeight(XML_Texture_Main_Day_Height); }
	/**
	 * Truncated to whole pixels by independantHeight before it is returned as a float.
	 */
	public final float getBackgroundHours_Size() { return independantHeight(XML_BackgroundHours_Size); };
	public final float getBackgroundHours_XOffset() { return XML_BackgroundHours_XOffset; };
	/**
	 * A fixed 240 by 60 size for the month texture, scaled like the other textures.
	 */
	public final int getTextureMainMonthWantedWidth() { return independantWidth(240); }
 	public final int getTextureMainMonthWantedHeight() { return independantHeight(60); }
 	/**
 	 * Text sizes are reduced to 85% before scaling. A size of 25 becomes 21.25, which gives 21 on
 	 * a 480-wide view.
 	 */
 	public final int getEventTitleSize() { return independantWidth(XML_EventTitle_Size * 0.85f); }
	public final int getEventTitleSmallSize() { return independantWidth(XML_EventTitle_SmallSize * 0.85f); }
 	public final int getEmptySlotTextSize() { return independantWidth(XML_EmptySlotText_Size * 0.85f); }
 	public final int getSpriteYearHeight() { return independantHeight(XML_SpriteYearHeight); }
 	public final int getWeekNumberTextSize() { return independantWidth(XML_WeekNumberBottom_Size * 0.85f); }
	/**
	 * Scales the line width by height and is not truncated, but it never drops below 1. A 1-pixel
	 * line on a 400-high view would be 0.5 and becomes 1.
	 */
	public final float get_SeparatorHeight() { float ret = XML_Texture_Main_Line_Width * mViewHeight / 800; if (ret < 1) ret = 1; return ret; }
	public final float getGripWidth() {return XML_Grip_Width; }
	/**
	 * A third of the grip width, so the default 0.135 gives 0.045.
	 */
	public final float getSliderWidth() {return XML_Grip_Width / 3.0f; }
	public final float getArrowDownXOffset() {return XML_ArrowDown_XOffset; }
 	public final float getArrowDownYOffset() {return XML_ArrowDown_YOffset; }
 	public final float getArrowUpXOffset() {return XML_ArrowUp_XOffset; }
 	public final float getArrowUpYOffset() {return XML_ArrowUp_YOffset; }
 	public final float getObjectMainWidth() {return XML_Object_Main_Width; }
 	public final float getObjectHeight() {return XML_Object_Height; }
 	public final float getMaskShadowWidth() { return mMaskShadowWidth; }
 	public final float getTaskTitleLeft() {return XML_TaskTitleLeft; }
 	public final float getTaskTitleRight() {return XML_TaskTitleRight; }
 	public final float getEventTitleLeft() {return XML_EventTitleLeft; }
 	public final float getEventTitleRight() {return XML_EventTitleRight; }
 	public final float getTaskRemainingTimeRight() {return XML_TaskRemainingTimeRight; }
	/**
	 * Returns the slider width rather than XML_AllDayTimeLine_Width.
	 */
	public final float getAllDayTimeLineWidth() { return getSliderWidth(); }
 	public final float getMonthDateClampingNoEvent() { return XML_Month_Date_Clamping_NoEvent; }
	public final float getMonthDateClampingWithEvents() { return XML_Month_Date_Clamping_WithEvents; }
	public final float getHourWidth() { return XML_HourWidth; }
	// XML!
}
