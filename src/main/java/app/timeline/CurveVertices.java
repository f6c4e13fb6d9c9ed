/*
 * Face3D that carries four 4-float point arrays, a 2-float range and a start position as public
 * fields.
 */
package app.timeline;

import fr.arnaudguyon.smartgl.opengl.Face3D;

public final class CurveVertices extends Face3D
{
	public final float[] firstPoints = new float[4];
	public final float[] secondPoints = new float[4];
	public final float[] thirdPoints = new float[4];
	public final float[] fourthPoints = new float[4];
	public final float[] range = new float[2];
	
	public float startX;
	public float startY;
}
