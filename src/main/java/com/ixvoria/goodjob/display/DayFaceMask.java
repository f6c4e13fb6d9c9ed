/*
 * Draws a textured four-vertex quad whose corners are taken from a reference Day3D between two
 * offsets. The constructor builds a unit quad with full-texture UVs. update then rewrites only the
 * vertex positions in place from two corner points, so the UVs never change.
 */
package com.ixvoria.goodjob.display;

import fr.arnaudguyon.smartgl.opengl.Face3D;
import fr.arnaudguyon.smartgl.opengl.Texture;
import fr.arnaudguyon.smartgl.opengl.UVList;
import fr.arnaudguyon.smartgl.opengl.VertexList;

import java.nio.FloatBuffer;

class DayFaceMask extends Face3D {
	
	/**
	 * Corner buffers reused by each update call; they hold x, y and z at indices 0..2.
	 */
	private final float mLoLeft[] = new float[4];
	private final float mhiRight[] = new float[4];

    DayFaceMask(Texture texture) {
		super();
		createVertexList();
		createUVList();
		setTexture(texture);
	}

	public void update(Day3D refDay, float hiOffset, float loOffset) {
		refDay.get3DPosForOffset(0.0f, loOffset, mLoLeft, false, false );
		refDay.get3DPosForOffset(1.0f, hiOffset, mhiRight, false, false );

		VertexList vertexList = getVertexList();			// Update VertexList directly
		float[] vertexArray = vertexList.getInternalBuffer();
		
		int idx = 0;
		// Vertex order is right-lo, left-lo, right-hi, left-hi, matching the unit quad and its
		// UVs. x comes from the two corners; y and z come from the lo corner for the first pair
		// and the hi corner for the second.
		vertexArray[idx++] = mhiRight[0];
		vertexArray[idx++] = mLoLeft[1];
		vertexArray[idx++] = mLoLeft[2];
		
		vertexArray[idx++] = mLoLeft[0];
		vertexArray[idx++] = mLoLeft[1];
		vertexArray[idx++] = mLoLeft[2];

		vertexArray[idx++] = mhiRight[0];
		vertexArray[idx++] = mhiRight[1];
		vertexArray[idx++] = mhiRight[2];
		
		vertexArray[idx++] = mLoLeft[0];
		vertexArray[idx++] = mhiRight[1];
		vertexArray[idx++] = mhiRight[2];
		
		FloatBuffer buffer = vertexList.getFloatBuffer();
		buffer.put( vertexArray );
		buffer.position( 0 );
		
	}
		
	
	private void createVertexList() {
		VertexList model = new VertexList();
		model.init(4);
        model.add( 1.0f, 0.0f, 0.0f );
        model.add( 0.0f, 0.0f, 0.0f );
        model.add( 1.0f, 1.0f, 0.0f );
        model.add( 0.0f, 1.0f, 0.0f );
        model.finalizeBuffer();
		setVertexList(model);
	}
    private void createUVList() {
		UVList model = new UVList();
        model.init(4);
        // V is flipped against y: vertices at y=0 get v=1.
        model.add( 1.0f, 1.0f );
        model.add( 0.0f, 1.0f );
        model.add( 1.0f, 0.0f);
        model.add( 0.0f, 0.0f);
        model.finalizeBuffer();
        setUVList(model);
    }

}
