/*
 * Pins a pooled sprite to a point on a DayFace's vertex grid and re-projects it each frame. update
 * finds the face row at mYPercent and the point across it at mXPercent. It projects the four
 * surrounding corners to screen pixels and interpolates the sprite position. The sprite is scaled
 * by the face's on-screen width. Optionally, it is cropped horizontally, through both its width
 * and its texture U range, so it doesn't overflow a clamp width. init must run before update, and
 * setMappingRef and setClampingWidth after init.
 */
package com.ixvoria.goodjob.display.sprite;

import com.ixvoria.core.Reusable;
import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.goodjob.display.Day3D;
import com.ixvoria.goodjob.display.DayFace;
import com.ixvoria.zime.ZimeRenderer;

import fr.arnaudguyon.smartgl.opengl.Face3D;
import fr.arnaudguyon.smartgl.opengl.Texture;
import fr.arnaudguyon.smartgl.opengl.Tools;
import fr.arnaudguyon.smartgl.opengl.VertexList;

public class Sprite3DFace extends Sprite3D implements Reusable
{
    /**
     * Homogeneous world corners (w = 1) and their projected screen positions are kept in
     * preallocated arrays, refilled each frame without allocating.
     */
    private final float[] 				mVertexTopLeft      = new float[4];
    private final float[] 				mVertexTopRight     = new float[4];
    private final float[] 				mVertexBottomLeft   = new float[4];
    private final float[] 				mVertexBottomRight  = new float[4];
    private final float[] 				mWindowTopLeft      = new float[3];
	 private final float[] 				mWindowBottomRight  = new float[3];
	 private final float[] 				mWindowTopRight     = new float[3];
	 private final float[] 				mWindowBottomLeft   = new float[3];
	 /**
	  * Base size captured in init; every update scales from it rather than from the size left by
	  * the previous resize.
	  */
	 private float 							mOriginalWidth;
	 private float 							mOriginalHeight;
	 private Class<? extends DayFace> mFaceClass;
	 /**
	  * Fractions across the face (X) and along its rows (Y) that pick the anchor point.
	  */
	 private float 							mXPercent;
	 private float 							mYPercent;
	 private int 								mXPixel;
	 private int 								mYPixel;
	 /**
	  * Texture rectangle in texel units, set by setMappingRef; it is used only when the sprite has
	  * a texture.
	  */
	 private int 								mMapLeft;
	 private int 								mMapRight;
	 private int 								mMapBottom;
	 private int 								mMapTop;
	 private boolean 						mClamping;
	 private float 							mClampWidth;
	 private DayFace 						mDayFace;

    /**
     * Private so instances come from recycler_create.
     */
    private Sprite3DFace()
    {
		super(3, 32, 32);
    }

	public static Sprite3DFace recycler_create()
	{
		return new Sprite3DFace();
	}

	/**
	 * Binds an explicit face. The DayFace.class passed on is only used for lookup when mDayFace is
	 * null.
	 */
	public void init(int renderPassId, DayFace dayFace, float xPercent, float yPercent, int xPixel, int yPixel)
	{
		mDayFace = dayFace;
		init(renderPassId, DayFace.class, xPercent, yPercent, xPixel, yPixel);
	}

    public void init(int renderPassId, Class<? extends DayFace> faceClass, float xPercent, float yPercent, int xPixel, int yPixel)
	{
		setRenderPass(renderPassId);
		mFaceClass = faceClass;
		
		mXPercent = xPercent;
		mYPercent = yPercent;
		mXPixel=xPixel;
		mYPixel=yPixel;
		mOriginalWidth = getWidth();
		mOriginalHeight = getHeight();
		
		// Clamping is switched off here, so setClampingWidth must be called after init.
		mClamping = false;
	}

	public void updateYPercent(float val)
	{
		mYPercent = val;
	}

	@Override
	public void update(Day3D i_day, ZimeRenderer i_renderer, float i_fSecondsSinceLastUpdate)
	{
		super.update(i_day, i_renderer, i_fSecondsSinceLastUpdate);

		DayFace face = mDayFace;

		if (face == null)
		{
			face = (DayFace) i_day.getFace(mFaceClass);
		}

		if (face == null)
			return;

		VertexList vertexList = face.getVertexList();

		final int nbPoints = vertexList.getNbElements();
		// Points are taken in pairs, one pair per row. For example, 10 points give 5 rows;
		// mYPercent 0.6 gives relY 2.4, row 2 and yMix 0.4.
		final int nbRows = nbPoints / 2;

		float relY  = mYPercent * (nbRows - 1);
		int   row   = (int) relY;
		float yMix  = relY - (float)row;

		// Make sure we're using values inside the internal buffer
		int topY = row * 2;
		int topYPlusOne = topY + 1;
		int bottomY = topY + 2;
		int bottomYPlusOne = topY + 3;

		// At mYPercent = 1 with 10 points, row is 4, so bottomY is 10. Both indices are then
		// pinned to point 9 and yMix to 0, so only row 4 positions the sprite. In that case both
		// top corners are the same point.
		if ((bottomY >= nbPoints) || (bottomYPlusOne >= nbPoints))
		{
			bottomYPlusOne = bottomY = nbPoints - 1;
			yMix             = 0;
		}

		float[] matrix = i_renderer.getProjection3DMatrix();
		int width = i_renderer.getWidth();
		int height = i_renderer.getHeight();

		// -- Get the corner (world) coordinates of the face --
        //
		float[] vertices = vertexList.getInternalBuffer();
		int nbFloatsPerElem = vertexList.getNbFloatsPerElement();

		// The row at topY supplies the bottom corners and the next row the top corners; the second
		// point of each pair is the left one. yMix therefore blends from the row upward.
		int bottomXOffset = topY * nbFloatsPerElem;
		int bottomXPlusOneOffset = topYPlusOne * nbFloatsPerElem;
		int topXPlusOneOffset = bottomYPlusOne * nbFloatsPerElem;
		int topXOffset = bottomY * nbFloatsPerElem;

		// Swap X values to be facing the camera
		mVertexBottomRight[0]	 = vertices[bottomXOffset + 0];
		mVertexBottomRight[1]	 = vertices[bottomXOffset + 1];
		mVertexBottomRight[2]	 = vertices[bottomXOffset + 2];
		mVertexBottomRight[3]	 = 1;

		mVertexBottomLeft[0]		 = vertices[bottomXPlusOneOffset + 0];
		mVertexBottomLeft[1]		 = vertices[bottomXPlusOneOffset + 1];
		mVertexBottomLeft[2]		 = vertices[bottomXPlusOneOffset + 2];
		mVertexBottomLeft[3]		 = 1;

		mVertexTopLeft[0]			 = vertices[topXPlusOneOffset + 0];
		mVertexTopLeft[1]			 = vertices[topXPlusOneOffset + 1];
		mVertexTopLeft[2]			 = vertices[topXPlusOneOffset + 2];
		mVertexTopLeft[3]			 = 1;

		mVertexTopRight[0]		 = vertices[topXOffset + 0];
		mVertexTopRight[1]		 = vertices[topXOffset + 1];
		mVertexTopRight[2]		 = vertices[topXOffset + 2];
		mVertexTopRight[3]		 = 1;
		
		// -- Convert world coordinates to screen coordinates (ie. screen pixel)
		Tools.worldToScreen(mVertexTopLeft, matrix, width, height, mWindowTopLeft);
		Tools.worldToScreen(mVertexTopRight, matrix, width, height, mWindowTopRight);
		Tools.worldToScreen(mVertexBottomRight, matrix, width, height, mWindowBottomRight);
		Tools.worldToScreen(mVertexBottomLeft, matrix, width, height, mWindowBottomLeft);
		
        // -- Calculate the current sprite coordinates and display size --

		float yTopX = mWindowTopRight[0] * mXPercent + mWindowTopLeft[0] * (1.0f - mXPercent);
		float yTopY = mWindowTopLeft[1];

		float yBottomX = mWindowBottomRight[0]  * mXPercent + mWindowBottomLeft[0] * (1.0f - mXPercent);
		float yBottomY = mWindowBottomRight[1] ;

		float spriteX = yBottomX * (1.0f - yMix) + yTopX  * yMix;
		float spriteY = yBottomY * (1.0f - yMix) + yTopY * yMix;

		// Find screen ratios
		float xLeft = mWindowBottomLeft[0]  * (1.0f - yMix) + mWindowTopLeft[0] * yMix;
		float xRight = mWindowBottomRight[0]  * (1.0f - yMix) + mWindowTopRight[0] * yMix;
		float xRatio = xRight - xLeft;
		// Sprite scale is the zoom reference times the face's screen width at this height,
		// relative to the screen width. Zoom reference 2 with a face 270 px wide on a 1080 px
		// screen gives 0.5. Values below 0.5 are raised to 0.5.
		float zoomFactor = (getZoomRef() * xRatio / DisplayHelper.sScreenWidth);

		
		if (zoomFactor < 0.5f)
		{
			zoomFactor = 0.5f;
		}
		
		// Centering is based on absolute (non-scaled) of the sprite dimensions
		spriteX += mXPixel;
		spriteY += mYPixel;
		
		if (getHorizonalAlignment() == HorizontalAlignment.CENTER)
		{
			spriteX -= (mOriginalWidth * zoomFactor) / 2;
		}
		else if (getHorizonalAlignment() == HorizontalAlignment.RIGHT)
		{
			spriteX -= (mOriginalWidth * zoomFactor);
		}
		
		if (getVerticalAlignment() == VerticalAlignment.MIDDLE)
		{
			spriteY -= (mOriginalHeight * zoomFactor) / 2;
		}
		else if (getVerticalAlignment() == VerticalAlignment.BOTTOM)
		{
			spriteY -= (mOriginalHeight * zoomFactor);
		}
		
		// Scale the sprite size accordingly
		float spriteWidth = mOriginalWidth * zoomFactor;
		float spriteHeight = mOriginalHeight * zoomFactor;

		// -- Calculate UV coordinates for the Sprite --
		Face3D thisFace = getFace();
		Texture texture = null;

		if (thisFace != null) {
			texture = thisFace.getTexture();
		}

		// Without a texture, only position and size are updated; the UVs are left unchanged.
		if (texture != null)
		{
			float textureWidth = texture.getWidth();
			float textureHeight = texture.getHeight();

			// Mapping edges converted to 0..1 texture fractions, so cropping can move them
			// proportionally.
			float uScaleLeft = ((float) mMapLeft) / textureWidth;
			float uScaleRight = ((float) mMapRight) / textureWidth;

			if (mClamping == true)
			{
				float faceWidth = mWindowTopRight[0] - mWindowTopLeft[0];

				 
				// Indicate if (partial) clamping is needed
				if (getHorizonalAlignment() == HorizontalAlignment.LEFT)
				{
					// The right limit lies at (mXPercent + mClampWidth) of the face width,
					// measured from the top-left corner. With a sprite 100 px wide overflowing by
					// 25 px, maskRatio is 0.25: the width becomes 75 and the right U moves back a
					// quarter of the U span.
					float spriteRightWindowX = spriteX + spriteWidth - (mWindowTopLeft[0] + (mXPercent + mClampWidth) *  faceWidth);
					if (spriteRightWindowX > 0.0f)
					{
						float maskRatio = spriteRightWindowX  /  spriteWidth;    // How much we need to mask

						uScaleRight -= maskRatio * (uScaleRight - uScaleLeft);

						spriteWidth *= (1.0f - maskRatio);
					}
				}
				else if (getHorizonalAlignment() == HorizontalAlignment.RIGHT)
				{
					// The left limit is mClampWidth of the face width to the left of the top-right
					// corner. The part before it is cut by raising the left U and moving the
					// sprite right by the masked width.
					float spriteLeftWindowX = mWindowTopRight[0] - mClampWidth * faceWidth - spriteX;
					if (spriteLeftWindowX > 0.0f)
					{
						float maskRatio = spriteLeftWindowX / spriteWidth;    // How much we need to mask

						uScaleLeft += maskRatio * (uScaleRight - uScaleLeft);
						spriteX += (spriteWidth * maskRatio);
						spriteWidth *= (1.0f - maskRatio);
					}
				}
			}

			// Converted back to texels and truncated. The vertical mapping is never cropped.
			int mappingLeft = (int) (uScaleLeft * textureWidth);
			int mappingRight = (int) (uScaleRight * textureWidth);
			
			// Rebind UVs according to the internal sprite resolution
			rebindUVs(mappingLeft, mappingRight, mMapTop, mMapBottom, textureWidth , textureHeight);
		}
		
		setPos(spriteX, spriteY);
		
		// Size must be scaled according to the perspective
		resize((int) spriteWidth, (int) spriteHeight);
	}

	// --- Reusable Implementation ---
	@Override
	public void recycler_stack()
	{
		releaseTextures();
	}

	/**
	 * Clears UVs and texture and shows the sprite again. Fields set by init, setCentering,
	 * setMappingRef and setClampingWidth are not reset here.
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

	public void setMappingRef(int left, int right, int top, int bottom)
	{
		mMapLeft    = left;
		mMapRight   = right;
		mMapTop     = top;
		mMapBottom  = bottom;
	}
	
	/**
	 * The width is a fraction of the face's top-edge screen width. Clamping stays on until the
	 * next init.
	 */
	public void setClampingWidth(float clampWidth)
	{
		mClampWidth = clampWidth;
		mClamping   = true;
	}

	
}
