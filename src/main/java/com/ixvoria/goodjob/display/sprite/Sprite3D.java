/*
 * Abstract sprite base for the 3D day view. It holds a render pass id, a horizontal and vertical
 * alignment, and a zoom reference. Subclasses read these in update to place and scale themselves
 * on screen each frame. The base update does nothing.
 */
package com.ixvoria.goodjob.display.sprite;

import com.ixvoria.goodjob.display.Day3D;
import com.ixvoria.zime.ZimeRenderer;

import fr.arnaudguyon.smartgl.opengl.Sprite;

public abstract class Sprite3D extends Sprite
{

    public static enum HorizontalAlignment
    {
        LEFT,
        CENTER,
        RIGHT,
    }

    public static enum VerticalAlignment
    {
        TOP,
        MIDDLE,
        BOTTOM,
    }
	
	private int							renderPassId;
	private HorizontalAlignment	mHAlign;
	private VerticalAlignment		mVAlign;
	private float							mZoomRef;

	public HorizontalAlignment getHorizonalAlignment()
	{
		return mHAlign;
	}
	
	public VerticalAlignment getVerticalAlignment()
	{
		return mVAlign;
	}

	protected float getZoomRef()
	{
		return mZoomRef;
	}
	
	/**
	 * Package-private, so only classes in this package can subclass it. Width and height go
	 * straight to the Sprite constructor.
	 */
	Sprite3D(int i_renderPassId, int i_width, int i_height) {
		super(i_width, i_height);
		renderPassId = i_renderPassId;
	}
	
	public void setRenderPass(int i_renderPassId) {
		renderPassId = i_renderPassId;
	}
	
	public int getRenderPassId() {
		return renderPassId;
	}

	/**
	 * Both alignments stay null until this is called. Subclasses compare them with ==, so a null
	 * value takes none of the alignment branches, or fails in a switch.
	 */
	public void setCentering(HorizontalAlignment i_HAlign, VerticalAlignment i_VAlign)
	{
		mHAlign  = i_HAlign;
		mVAlign  = i_VAlign;
	}
	
	// Only the zoom reference is kept, the other parameters are ignored
	public void setExtraParams(int x0, int x2, float zoomRef, boolean isLandscape)
	{
		mZoomRef = zoomRef;
	}
	
	
	public void update(Day3D i_day, ZimeRenderer i_renderer, float i_fSecondsSinceLastUpdate)
	{
	}
    
}
