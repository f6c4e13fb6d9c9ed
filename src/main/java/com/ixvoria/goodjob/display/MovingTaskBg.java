package com.ixvoria.goodjob.display;

import com.ixvoria.display.Face3D;
import com.ixvoria.display.Object3D;
import com.ixvoria.display.Texture;
import com.ixvoria.goodjob.calendar.DayInfos;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.goodjob.edit.MovingTask;
import com.ixvoria.zime.ZimeView;

import java.util.Vector;

public class MovingTaskBg extends Object3D {
	
	// Representation of the MovingTask Background.
	private Day3D mDay3D;
	private float mPercent;

	// Current position as the "block" number of one hour.
	private int mStaticIndex;
	private float mMovingIndex;
	
	// Get the static position
	public int getStaticIndex() { return mStaticIndex; }
	
	// Get the moving position
	public float getMovingIndex() { return mMovingIndex; }

	public MovingTaskBg(ZimeView zimeView, Texture texture) {
		super( 5 );

		addFace( new MovingTaskBgFace( texture, zimeView.getViewLevelManager() ) );
	}

	// Sets the 3D selection location
	public void updateWithSelection(Day3D day, float percent, float movingLocation) {
		mDay3D = day;
		mPercent = percent;
		mMovingIndex = movingLocation;
	}

	// Update the background location.
	// If a 3D selection location is defined, it is used; otherwise the location is computed from the hour index.
	// Returns true if the face was updated.
	public boolean update( int staticPosition, int offset, ZimeView zimeview ) {

		
		boolean bGoodLocalisation = false;

		mStaticIndex = staticPosition;
		
		ViewLevelManager viewLevelManager = null;

		if( zimeview != null ) {
			viewLevelManager = zimeview.getViewLevelManager();
		}

		if( viewLevelManager != null ) {

			if( mDay3D != null ) {
				//
				// Location given in 3D
				//
	
				Vector<Face3D> vec = getFaces();
				if( vec.size() > 0 ) {
					MovingTaskBgFace face = (MovingTaskBgFace)vec.firstElement();
									
					// One hour as a fraction of the displayed day. With 10 displayed hours this is
					// 0.1, so the face spans mPercent to mPercent + 0.1.
					float hourYSize = 1 / ( (float)( ViewLevelManager.getDefaultStopHour() - ViewLevelManager.getDefaultStartHour() ) ); 
						
					face.update( mDay3D, mPercent + hourYSize, mDay3D, mPercent, viewLevelManager ); 
	
					bGoodLocalisation = true;
				}
				
			} else {
				// Starts from the static slot before any shift, so a shift from an earlier call
				// does not accumulate.
				mMovingIndex = mStaticIndex;
				
				MovingTask movingTask = zimeview.getMovingTask();
				
				if( movingTask != null ) {
					MovingTaskBg movingTaskBg = movingTask.getMovingTaskBg();
					
					int movingTaskStaticIndex = movingTaskBg.getStaticIndex();
					float movingTaskMovingIndex = movingTaskBg.getMovingIndex();
					
					// Shift by one hour to make room for the moving task
					if( movingTaskStaticIndex > mStaticIndex ) {
						if( movingTaskMovingIndex <= mStaticIndex + 0.5f ) {
							mMovingIndex = mMovingIndex + 1.0f;
						}
					} else {
						if( movingTaskMovingIndex >= mStaticIndex - 0.5f ) {
							mMovingIndex = mMovingIndex - 1.0f;
						}
					}
				}
				
				int hourIndex = (int)mMovingIndex;
				
				int hourCount = ViewLevelManager.getDefaultStopHour() - ViewLevelManager.getDefaultStartHour();
				
				// hourIndex counts slots across days. With 10 hours a day, index 23 is day
				// offset+2, top 0.3, bottom 0.4.
				DayInfos dayInfo = zimeview.getDayInfo( offset + hourIndex / hourCount );
				
				if( dayInfo != null ) {
					
					Day3D day = dayInfo.getDay3D();
					
					if( day != null ) {
						float datePercent = hourIndex % hourCount;
						datePercent = datePercent / hourCount;
						float datePercent_Bottom = datePercent + 1 / ((float)hourCount);
						
						Vector<Face3D> vec = getFaces();
						if( vec.size() > 0 ) {
							MovingTaskBgFace face = (MovingTaskBgFace)vec.firstElement();
												
							
							face.update( day, datePercent_Bottom, day, datePercent, viewLevelManager ); 
	
							bGoodLocalisation = true;
						}
					}
				}
			}
		}

		// False when there is no view manager, face, day info or Day3D.
		return bGoodLocalisation;
	}
}
