/*
 * Places a pooled sprite against the four corners of a whole DayFace. The vertical alignment
 * chooses the top edge, the middle or the bottom edge. The horizontal alignment chooses the left
 * side, centre or right side of that edge. Each frame, update reads the face corners, optionally
 * shifts one side by mXPercentOffset, and projects the corners to screen pixels. The sprite is
 * scaled by that edge's screen width and then resized and positioned.
 */
package com.ixvoria.goodjob.display.sprite;

import com.ixvoria.core.Reusable;
import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.display.Day3D;
import com.ixvoria.goodjob.display.DayFace;
import com.ixvoria.zime.ZimeRenderer;

import fr.arnaudguyon.smartgl.opengl.Tools;

public class Sprite3DFixed extends Sprite3D implements Reusable
{

    /**
     * World corners are refilled from the face each frame, so the offset shifts below never
     * accumulate.
     */
    private final float[] mVertexTopLeft = new float[4];
    private final float[] mVertexBottomRight = new float[4];
    private final float[] mVertexTopRight = new float[4];
    private final float[] mVertexBottomLeft = new float[4];
	 
    private final float[] mPosTopLeft = new float[3]; 
    private final float[] mPosBottomRight = new float[3];
    private final float[] mPosTopRight = new float[3];
    private final float[] mPosBottomLeft = new float[3];
	 
    /**
     * Base sprite size before zoom.
     */
    private float 						mHeightRef;
    private float 						mWidthRef;
    private Class<? extends DayFace> mFaceClass;
    private DayFace						mDayFace;
    private float							mXPercentOffset;
    private int							mVOffset;
	 
    public static Sprite3DFixed recycler_create()
	 {
		 return new Sprite3DFixed();
	 }
	
	private Sprite3DFixed() 
	{
		  super(3, 32,32);
	}
	
	@Override
	public void update(Day3D i_day, ZimeRenderer i_renderer, float i_fSecondsSinceLastUpdate)
	{
		super.update(i_day, i_renderer, i_fSecondsSinceLastUpdate);
		
		// Which face do we apply this sprite to?
		DayFace face = mDayFace;
		if( face == null )
		{
			face = (DayFace) i_day.getFace(mFaceClass);
		}
		if( face == null )
			return;
	 	
		float[] matrix = i_renderer.getProjection3DMatrix();
		int width  = i_renderer.getWidth();
		int height = i_renderer.getHeight();
		
		// -- Get the corner coordinates of the face --
		// Be aware that at this time coordinates are NOT based on the screen pixel system 
		//
		face.getTopLeftPos(mVertexTopLeft);
		face.getBottomRightPos(mVertexBottomRight);
		face.getTopRightPos(mVertexTopRight);
		face.getBottomLeftPos(mVertexBottomLeft);
		
		Sprite3D.HorizontalAlignment horizontal = this.getHorizonalAlignment();
		Sprite3D.VerticalAlignment vertical = this.getVerticalAlignment();
		
		// Widths are taken before any corner moves. With a top width of 2 and an offset of 0.25,
		// the top-left corner moves right by 0.5 under LEFT; under RIGHT, the right corners move
		// instead.
		float topXWidth = mVertexTopRight[0] - mVertexTopLeft[0]; 
		float bottomXWidth = mVertexBottomRight[0] - mVertexBottomLeft[0]; 
		if( horizontal == HorizontalAlignment.LEFT )
		{
			mVertexTopLeft[0] += topXWidth * mXPercentOffset;
			mVertexBottomLeft[0] += bottomXWidth * mXPercentOffset;
		}
		else if( horizontal == HorizontalAlignment.RIGHT )
		{
			mVertexTopRight[0] += topXWidth * mXPercentOffset;
			mVertexBottomRight[0] += bottomXWidth * mXPercentOffset;
		}
		
		// Convert world coordinates to screen coordinates (ie. screen pixel)
	
		Tools.worldToScreen(mVertexTopLeft, matrix, width, height, mPosTopLeft);
		Tools.worldToScreen(mVertexBottomRight, matrix, width, height, mPosBottomRight);
		Tools.worldToScreen(mVertexTopRight, matrix, width, height, mPosTopRight);
		Tools.worldToScreen(mVertexBottomLeft, matrix, width, height, mPosBottomLeft);
		
		// Calculate the zoom and X position of the sprite
		float spriteX = 0;
		float spriteY = 0;
		
		float spriteWidth;
		float spriteHeight;

		if( vertical == VerticalAlignment.TOP )
		{
			spriteY = mPosTopLeft[1];
		}
		else if( vertical == VerticalAlignment.MIDDLE )
		{
			spriteY = ( mPosTopLeft[1] + mPosBottomRight[1]) / 2.0f;			
		}
		else // BOTTOM
		{
			spriteY = mPosBottomLeft[1];
		}

		// Calculate the zoom factor
		float zoom = getZoomRef();
		
		// Zoom is the zoom reference times the chosen edge's screen width over the screen width.
		// Zoom reference 3 with an edge 360 px wide on a 1080 px screen gives 1.0, and values
		// below 0.5 are raised to 0.5. MIDDLE averages the top and bottom X of each side.
		if( vertical == VerticalAlignment.TOP )
		{
			float spriteRatioRelativeToWindowWidth = (mPosTopRight[0] - mPosTopLeft[0]) / (float)DisplayHelper.sScreenWidth;
			zoom *= spriteRatioRelativeToWindowWidth;
			if( zoom < 0.5f )
				zoom = 0.5f;
			spriteWidth = mWidthRef * zoom;
			spriteHeight = mHeightRef * zoom;
		}
		else if( vertical == VerticalAlignment.MIDDLE )
		{
			float leftMiddle = (mPosTopLeft[0] + mPosBottomLeft[0]) / 2.0f;  			
			float rightMiddle = (mPosTopRight[0] + mPosBottomRight[0]) / 2.0f;			
			float spriteRatioRelativeToWindowWidth = (rightMiddle - leftMiddle) / (float)DisplayHelper.sScreenWidth;
			zoom *= spriteRatioRelativeToWindowWidth;
			if( zoom < 0.5f )
				zoom = 0.5f;
			spriteWidth = mWidthRef * zoom;
			spriteHeight = mHeightRef * zoom;
			// Shifting by half the height centres the sprite on the middle line; BOTTOM shifts by
			// the full height so the sprite sits on the bottom edge.
			spriteY -= spriteHeight/2;
		}
		else // BOTTOM
		{
			float spriteRatioRelativeToWindowWidth = (mPosBottomRight[0] - mPosBottomLeft[0]) / (float)DisplayHelper.sScreenWidth;
			zoom *= spriteRatioRelativeToWindowWidth;
			if( zoom < 0.5f )
				zoom = 0.5f;
			spriteWidth = mWidthRef * zoom;
			spriteHeight = mHeightRef * zoom;
			spriteY -= spriteHeight;
		}
		
		// Unlike Sprite3DFace's pixel offsets, this offset is scaled by the clamped zoom.
		spriteY += (mVOffset * zoom);
		
		// A switch on a null enum throws NullPointerException, so setCentering must have been
		// called before update.
		switch (horizontal) 
		{
		case LEFT:
			if( vertical == VerticalAlignment.TOP )
			{
				spriteX = mPosTopLeft[0];
			}
			else if( vertical == VerticalAlignment.MIDDLE )
			{
				spriteX = ( mPosTopLeft[0] + mPosBottomLeft[0]) / 2.0f;
			}
			else // BOTTOM
			{
				spriteX = mPosBottomLeft[0]; 
			}
			break;
		case CENTER:
			float topCenterX = (mPosTopLeft[0] + mPosTopRight[0]) / 2;
			float bottomCenterX = (mPosBottomLeft[0] + mPosBottomRight[0]) / 2;
			
			if( vertical == VerticalAlignment.TOP )
			{
				spriteX = topCenterX - spriteWidth/2.0f;
			}
			else if( vertical == VerticalAlignment.MIDDLE )
			{
				// Averages the top and bottom centres, then subtracts half the width: (a + b - w)
				// / 2.
				spriteX = (topCenterX + bottomCenterX - spriteWidth) / 2.0f;
			}
			else // BOTTOM
			{
				spriteX = bottomCenterX - spriteWidth/2.0f; 
			}
				
			break;
		case RIGHT:
			if( vertical == VerticalAlignment.TOP )
			{
				spriteX = mPosTopRight[0] - spriteWidth;
			}
			else if( vertical == VerticalAlignment.MIDDLE )
			{
				spriteX = (mPosTopRight[0]+mPosBottomRight[0]) / 2.0f - spriteWidth;
			}
			else // BOTTOM
			{
				spriteX = mPosBottomRight[0] - spriteWidth; 
			}
			break;
		// Not reached for any of the three declared alignments.
		default:
			Debug.assertMessage("WTF, unknown horizontal alignment");
		}

		// Both values are truncated to whole pixels.
		resize((int)spriteWidth, (int)spriteHeight);
		setPos(spriteX, spriteY);
	}
	
	// --- Reusable Implementation ---
	@Override
	public void recycler_stack()
	{
		releaseTextures();
	}

	/**
	 * Clears UVs and texture and makes the sprite visible. The render pass, alignment and zoom
	 * reference keep their previous values.
	 */
	@Override
	public void recycler_reuse()
	{
		resetUVs();
		getFace().setTexture(null);
		setVisible(true);
	}

	@Override
	public void recycler_release()
	{
		releaseResources();
	}
}
