/*
 * Base for curves whose vertices come in consecutive pairs; its helpers read positions straight
 * from the vertex list's backing array. Each element spans a stride of floats whose first three
 * are x, y and z, and every helper writes a 4-float point with w set to 1. interpolatePoint()
 * blends two neighbouring pairs by a parameter t, and findPointOnCurve() projects ten spans to the
 * screen and turns a touch into a position along them. onStart() and onDrag() do nothing here, so
 * subclasses may override them.
 */
package app.timeline;

import app.calendar.view.DayViewFragment;
import app.calendar.view.SceneRenderer;

import calendar.DayColumnRenderer;

import app.geometry.ViewConfig;

import fr.arnaudguyon.smartgl.opengl.AttribList;
import fr.arnaudguyon.smartgl.opengl.Face3D;
import fr.arnaudguyon.smartgl.opengl.Tools;

abstract public class ParametricCurve extends Face3D
{
	public final float scaleX;
	public final float scaleY;
	
	public ParametricCurve( ViewConfig viewConfig )
	{
		scaleX = viewConfig.objectWidth;
		scaleY = viewConfig.objectHeight;
	}
	
	public void onStart() {}
	public void onDrag( DayViewFragment dayView, DayColumnRenderer column, float dt ) {}
	
	public final void getStartPoint( float[] point /* =[4] */ )
	{
		AttribList attribList = getVertexList();
		int stride = attribList.getNbFloatsPerElement();
		float[] vertex = attribList.getInternalBuffer();
		
		// Offset stride skips the first vertex, so the start point is the second element of the
		// list.
		point[0] = vertex[stride];
		point[1] = vertex[stride + 1];
		point[2] = vertex[stride + 2];
		point[3] = 1;
	}
	
	public final void interpolatePoint( float t, float[] start /* =[4] */, float[] end /* =[4] */ )
	{
		AttribList attribList = getVertexList();
		float[] vertex = attribList.getInternalBuffer();
		int stride = attribList.getNbFloatsPerElement();
		
		// t indexes pairs: with 11 pairs and t = 0.25, pointIndex is 2.5, lo 2 and hi 3, each
		// weighted 0.5.
		int pointCount = attribList.getNbElements() / 2;
		int lo = pointCount - 1;
		int hi;
		float pointIndex = lo * t;
		
		// From t = 1 up, the last two pairs are used so hi stays in range; at exactly 1, dHi is 0
		// and the last pair is returned unblended.
		if ( t >= 1 ) 
		{
			lo -= 1;
			hi = lo + 1;
		}
		else
		{
			lo = (int)pointIndex;
			hi = lo + 1;
		}

		float dHi = hi - pointIndex;
		float dLo = 1 - dHi;
		
		int k = lo * stride * 2;
		int l = hi * stride * 2;
		
		start[0] = vertex[k] * dHi + vertex[l] * dLo;
		start[1] = vertex[k + 1] * dHi + vertex[l + 1] * dLo;
		start[2] = vertex[k + 2] * dHi + vertex[l + 2] * dLo;
		start[3] = 1;
		
		// The first vertex of each pair feeds start and the second feeds end.
		k += stride;
		l += stride;
		
		end[0] = vertex[k] * dHi + vertex[l] * dLo;
		end[1] = vertex[k + 1] * dHi + vertex[l + 1] * dLo;
		end[2] = vertex[k + 2] * dHi + vertex[l + 2] * dLo;
		end[3] = 1;
	}
	
	public final void getEndPoint( float[] point /* =[4] */ )
	{
		AttribList attribList = getVertexList();
		float[] vertex = attribList.getInternalBuffer();
		int stride = attribList.getNbFloatsPerElement();
		
		// Reads the last vertex that getNbElements() counts.
		int k = (attribList.getNbElements() - 1) * stride;
		point[0] = vertex[k];
		point[1] = vertex[k + 1];
		point[2] = vertex[k + 2];
		point[3] = 1;
	}
	
	public final boolean findPointOnCurve( SceneRenderer scene, float x, float y, float[] clipSpacePoint /* [2] */ )
	{
		AttribList attribList = getVertexList();
		
		float[] vertex;
		int stride;
		
		vertex = attribList.getInternalBuffer();
		stride = attribList.getNbFloatsPerElement();

		float[] point0 = new float[3];
		float[] point1 = new float[3];
		
		int j = 0;
		
		for ( int i = 0; i < 10; ++i )
		{
			float[] point0World = {
					vertex[j], vertex[j + 1], vertex[j + 2], 1
			};
			
			// point1 is the second vertex of the next pair, so span i joins pair i to pair i+1;
			// ten spans read up to the 22nd vertex.
			int k = stride * 3;
			
			float[] point1World = {
					vertex[j + k], vertex[j + 1 + k], vertex[j + 2 + k], 1
			};
			
			j += stride * 2;
			
			Tools.worldToScreen( scene, point0World, point0 );
			Tools.worldToScreen( scene, point1World, point1 );
		
			float y0 = point0[1];
			
			// A hit needs the touch between the two projected y values with y0 the larger.
			if ( y <= y0 )
			{
				float y1 = point1[1];
				
				if ( y >= y1 )
				{
					// Parameter along all ten spans, e.g. span 3 with y0 200, y1 100 and a touch
					// at 150 gives (0.5 + 3) / 10 = 0.35; x is the touch's relative position
					// between the two projected vertices.
					clipSpacePoint[1] = ((y0 - y) / (y0 - y1) + i) / 10;
					
					float x1 = point1[0];
					clipSpacePoint[0] = (x - x1) / (point0[0] - x1);
					
					return true;
				}
			}
		}

		clipSpacePoint[0] = 0;
		clipSpacePoint[1] = 0;
		
		return false;
	}
}
