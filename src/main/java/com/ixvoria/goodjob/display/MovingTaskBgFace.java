/*
 * Builds a textured four-vertex quad and, on each update, stretches it between two positions on
 * day objects. The lower-left corner comes from date2 at the hour-column edge, and the upper-right
 * corner comes from date1 at the slider edge.
 */
package com.ixvoria.goodjob.display;

import fr.arnaudguyon.smartgl.opengl.ColorList;
import fr.arnaudguyon.smartgl.opengl.Texture;
import fr.arnaudguyon.smartgl.opengl.UVList;
import fr.arnaudguyon.smartgl.opengl.VertexList;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;

import java.nio.Buffer;

class MovingTaskBgFace extends DayFace{
	
	private float[] mLoLeft = new float[ 4 ];
	private float[] mhiRight = new float[ 4 ];
	
	MovingTaskBgFace( Texture texture, ViewLevelManager viewLevelManager ) {
		super( viewLevelManager );

		setVertexList( createVertexList() );
		setUVList( createUVList() );
		setTexture( texture );
	}
	
	void update(
			Day3D date1, float percentOfDateForTop, 
			Day3D date2, float percentOfDateForBottom,
			ViewLevelManager viewLevelManager
			) {
		
		// These are horizontal offsets across the day width, from just past the hour column to
		// just before the slider.
		float left = viewLevelManager.getHourWidth();
		float right = 1 - viewLevelManager.getSliderWidth();
		
		date2.get3DPosForOffset( left, percentOfDateForBottom, mLoLeft, false, false );
		date1.get3DPosForOffset( right, percentOfDateForTop, mhiRight, false, false );

		VertexList vl = getVertexList(); 
		float[] vec3 = vl.getInternalBuffer();

		// The vertex order follows createVertexList (right-low, left-low, right-high, left-high).
		// Each corner therefore takes its x from one computed point and its y and z from the
		// other, which keeps the quad's edges straight.
		vec3[ 0 ] = mhiRight[ 0 ];
		vec3[ 1 ] = mLoLeft[ 1 ];
		vec3[ 2 ] = mLoLeft[ 2 ];

		vec3[ 3 ] = mLoLeft[ 0 ];
		vec3[ 4 ] = mLoLeft[ 1 ];
		vec3[ 5 ] = mLoLeft[ 2 ];

		vec3[ 6 ] = mhiRight[ 0 ];
		vec3[ 7 ] = mhiRight[ 1 ];
		vec3[ 8 ] = mhiRight[ 2 ];

		vec3[ 9 ] = mLoLeft[ 0 ];
		vec3[ 10 ] = mhiRight[ 1 ];
		vec3[ 11 ] = mhiRight[ 2 ];

		((Buffer) vl.getFloatBuffer().put( vec3 )).position( 0 );
	}

	@Override
	VertexList createVertexList() {
		VertexList vl = new VertexList();
		vl.init( 4 );
		vl.add( 1, 0, 0 );
		vl.add( 0, 0, 0 );

		vl.add( 1, 1, 0 );
		vl.add( 0, 1, 0 );

		vl.finalizeBuffer();
		return vl;
	}

	@Override
	UVList createUVList() {
		UVList uvl = new UVList();
		uvl.init( 4 );

		// V runs opposite to the vertex y, so the vertex at y 0 samples v 1.
		uvl.add( 1, 1 );
		uvl.add( 0, 1 );

		uvl.add( 1, 0 );
		uvl.add( 0, 0 );
		uvl.finalizeBuffer();
		return uvl;
	}

	@Override
	ColorList createColorList() {
		// Returning null means this face gets no per-vertex colours.
		return null;
	}
}
