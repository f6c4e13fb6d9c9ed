/*
 * Keeps a time-of-day window, with every time as a fraction of a day (one hour is 1/24). The range
 * fields hold the committed window, the selected fields a pending one, and the handle fields the
 * span written into the UV list. onStart() seeds a ten-hour window from the work start hour.
 * During a drag, onDrag() moves the window toward the current event's end through moveSelection(),
 * which calls setSelectionStart() to clamp and rebuild the UVs and commitSelection() to adopt the
 * result.
 */
package app.timeline;

import app.calendar.view.CalendarController;
import app.calendar.view.DayViewFragment;
import app.calendar.view.SceneRenderer;

import app.completion.Interpolation;
import app.geometry.ViewConfig;
import app.pool.ObjectPool;

import calendar.CalendarEvent2;
import calendar.DayColumn;
import calendar.DayColumnRenderer;
import calendar.EventPlacement;
import calendar.TimeCursor;

import fr.arnaudguyon.smartgl.opengl.AttribList;

import java.nio.Buffer;
import java.util.ArrayList;

public final class TimeRangeCurve extends ParametricCurve
{
	public float rangeStart;
	public float rangeEnd;
	public float handleStart;
	public float handleEnd;
	public float selectedStart;
	public float selectedEnd;
	
	public int timeMillis;
	/**
	 * Holds the last zoom level onDrag() saw, not a position; a change resets the selection.
	 */
	public float lastDragX;
	
	public TimeRangeCurve( ViewConfig viewConfig )
	{
		super( viewConfig );
	}
	
	@Override
	public final void onStart()
	{
		updateRangeFromTime();
	}
	
	public final void updateRangeFromTime()
	{
		int timeInMillis = timeMillis;
		
		// Pooled cursor, recycled as soon as the hour is read.
		TimeCursor cursor = ObjectPool.obtain( TimeCursor.class );
		cursor.setTimeInMillis( timeInMillis );
		
		int start = cursor.getWorkStartHour();

		// A ten-hour window; if it would pass midnight it becomes 14 to 24, e.g. start 16 gives
		// 0.583..1, while start 9 gives 0.375..0.792.
		int end = start + 10;
		if ( end > 24 )
		{
			start = 14;
			end = 24;
		}
	
		ObjectPool.recycle(cursor);
		
		float rStart = start / 24f;
		rangeStart = rStart;
		float rEnd = end / 24f;
		rangeEnd = rEnd;
		
		selectedStart = rStart;
		selectedEnd  = rEnd;
	}
	
	public final boolean findClampedPoint(
		
		SceneRenderer sceneRenderer, float x, float y, float[] pointResult  
	)
	{
		boolean result = findPointOnCurve( sceneRenderer, x, y, pointResult );
		
		if ( result )
		{
			float scale1 = 0, scale2 = 1;
			float dy = pointResult[1];
			
			// The curve's point is the time that TimeGridObject.interpolate placed there: the
			// range, not the handles (those reach an hour below it, the drag tolerance).
			float min = rangeStart;
			float max = rangeEnd;
			
			float ratio = Interpolation.lerp( max, min, dy, min ); 
			
			// Pins the result to 0..1 so callers always get a position inside the window.
			if ( ratio < 0 ) 
			{
				ratio = scale1;
			}
			else if ( ratio > 1 )
			{
				ratio = scale2;
			}
			
			pointResult[1] = ratio;
			
			return result;
		}
		
		// On a miss the point becomes the horizontal middle at zero, and false is returned.
		pointResult[0] = 0.5f;
		pointResult[1] = 0;
		
		return result;
	}
	
	public final void moveSelection(
		
		CalendarController calendarController, float start, float velocity
	)
	{
		float selectedWidth = rangeEnd - rangeStart;
		
		// Keeps the target window inside the day.
		if ( start + selectedWidth > 1 )
		{
			start = 1 - selectedWidth;
		} 
		else if ( start < 0 ) 
		{
			start = 0;
		}
		
		float minStart = rangeStart;
		float scale = 3;

		// Steps toward the target by velocity times three of the gap, e.g. range start 0.4, target
		// 0.5, velocity 0.1 give delta 0.03 and desired start 0.43.
		float delta = (start - minStart) * velocity * scale;
		float desiredStart = minStart + delta;
		float fraction;

		boolean c1 = delta > 0;
		boolean c2 = desiredStart > start;

		// A step that lands past the target in its direction of travel is replaced by the target
		// itself.
		if ( !(c1 && c2) )
		{
			c1 = delta < 0;
			c2 = desiredStart < start;
			
			if ( !(c1 && c2) )
			{
				// Turned back into a fraction of the width, because setSelectionStart() multiplies
				// by the width and adds rangeStart again.
				fraction = (desiredStart - minStart) / selectedWidth;
				setSelectionStart( calendarController, fraction, true );
				commitSelection();
				return;
			}
		}
		
		// the desired start overshoots the target, so the target is used
		fraction = (start - minStart) / selectedWidth;
		setSelectionStart( calendarController, fraction, true );
		commitSelection();
		return;
	}
	
	@Override
	public final void onDrag(
		
		DayViewFragment dayViewFragment, DayColumnRenderer dayColumnRenderer, float dt 
	)
	{
		CalendarController calendarController = dayViewFragment.renderController;
		
		if ( dayColumnRenderer.mode != 1 )
			return;
		
		if ( calendarController.pressMode == 3 )
		{
			CalendarEvent2 calendarEvent = calendarController.currentEvent();
			DayColumn dayColumn = dayColumnRenderer.column;
		
			if ( dayColumn != null )
			{
				ArrayList<EventPlacement> eventPlacementList = dayColumn.layouts;
			
				int layoutCount;
			
				if ( (layoutCount = eventPlacementList.size()) > 0 )
				{
					int layoutIndex = 0;
					
					for ( ; layoutIndex < layoutCount;++layoutIndex )
					{
						EventPlacement eventPlacement = eventPlacementList.get( layoutIndex );
						
						float rangeWidth = rangeEnd - rangeStart;
						
						// Only the current event's placement counts, and once it is found the zoom
						// check below is skipped.
						if ( eventPlacement.event == calendarEvent )
						{
							float ePlacementEnd = eventPlacement.endFraction();
							float rangeEnd = this.rangeEnd;
							float dragTolerance = 0.041666668f;
							float v = rangeEnd - dragTolerance;
		
							// Within an hour of the window's end, the window moves so its end sits
							// one hour past the event's end; below the first hour, its start moves
							// to one hour before the event's end.
							if ( ePlacementEnd > v )
							{
								float endValue = ePlacementEnd - rangeWidth + dragTolerance;
								moveSelection( calendarController, endValue, dt );
								return;
							}
							
							float startRange = rangeStart + dragTolerance;
							
							if ( ePlacementEnd < startRange )
							{
								float endValue = ePlacementEnd - dragTolerance;
								moveSelection( calendarController, endValue, dt );
							}
							
							return;
						}
					}
				}
			} 
		}

		ViewConfig viewConfig = calendarController.config;
		
		if ( viewConfig != null )
		{
			float zoom = viewConfig.zoomLevel;
			
			// A changed zoom level snaps the selection back to the range start.
			if ( zoom != lastDragX ) 
			{
				lastDragX = zoom;
				setSelectionStart( calendarController, 0, true );
			}
		}
	}
	
	public final boolean setSelectionStart(
	
		CalendarController controller, float start, boolean updateHandles 
	)
	{
		float selectedStart, selectedEnd;
		
		float rangeWidth = rangeEnd - rangeStart;
	
		boolean didClamp;
	
		// start is a fraction of the width measured from rangeStart; the window is clamped into
		// 0..1, and didClamp reports whether it moved.
		if ( (selectedStart =  start * rangeWidth + rangeStart) < 0 )
		{
			selectedStart = 0;
			didClamp = true;
		}
		else
		{
			didClamp = false;
		}
		
		if ( (selectedEnd =  selectedStart + rangeWidth) > 1 )
		{
			selectedStart = 1 - rangeWidth;
			didClamp = true;
			selectedEnd = 1;
		}
		
		this.selectedStart = selectedStart;
		this.selectedEnd = selectedEnd;
		
		if ( updateHandles )
		{
			ViewConfig config = null;
			
			if ( controller != null )
			{
				config = controller.config;
			}
			
			if ( config != null )
			{
				handleStart = selectedStart;
				handleEnd = selectedStart + 10 / 24f;
			}
			
			selectedStart = handleStart;
		}
		
		float dragTolerance = 0.041666668f;
		
		// Handles run from one hour before the selection start to the selection end, e.g. start
		// 0.375 and width 10/24 give 0.333..0.792.
		handleStart = selectedStart - dragTolerance;
		handleEnd = rangeWidth + handleStart + dragTolerance;
		
		AttribList attribList = getUVList();
		float[] vertex = attribList.getInternalBuffer();
		int vIndex = 0;
		
		// Writes eleven 4-float UV entries, with y falling from 1 - handleStart to 1 - handleEnd
		// in ten equal steps, so the UV list needs at least 44 floats.
		float step = (handleEnd - handleStart) / 10;
	
		float x = 1;
		float y = 1 - handleStart;
		float depth = 0;
		
		vertex[vIndex] = x;
		vertex[vIndex + 1] = y;
		vertex[vIndex + 2] = depth;
		vertex[vIndex + 3] = y;
		
		vIndex += 4;
		
		for ( int v6 = 0;v6 < 10;++v6 )
		{
			x = 1;
			y = y - step;
			
			vertex[vIndex] = x;
			vertex[vIndex + 1] = y;
			vertex[vIndex + 2] = depth;
			vertex[vIndex + 3] = y;
			
			vIndex += 4;
		}
		
		((Buffer) attribList.getFloatBuffer().put( vertex )).position( 0 );
		
		return didClamp;
	}
	
	public final void commitSelection()
	{
		// Later widths and starts are measured from this new range.
		rangeStart = selectedStart;
		rangeEnd = selectedEnd;
	}
}
