/*
 * Places, scales and crops a reusable 3D sprite so that a rectangle of its texture fits a time
 * band on the main face of a Day3D, as projected to screen. Callers set the texture info, the
 * three time offsets, the horizontal limits and the mapping reference before each update. Update
 * projects the face corners and the three time offsets to screen. From the face's on-screen width
 * it derives the scale, then aligns, clamps and crops the sprite, and it either rebinds the UVs to
 * the cropped source or hides the sprite. The recycler_* methods free textures when stacked, reset
 * UVs and texture on reuse, and release resources at the end.
 */
package com.ixvoria.goodjob.display.sprite;

import com.ixvoria.core.Reusable;
import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.display.Day3D;
import com.ixvoria.goodjob.display.DayFace;
import com.ixvoria.goodjob.display.DayFaceMain;
import com.ixvoria.goodjob.display.textures.TexturePrecalcInfo;
import com.ixvoria.zime.ZimeRenderer;

import fr.arnaudguyon.smartgl.opengl.Texture;
import fr.arnaudguyon.smartgl.opengl.Tools;

public class Sprite3DScrollable extends Sprite3D implements Reusable {

	// Position of text area on Face (from top to bottom)
	private float mTimeOffsetMin;
	/**
	 * The projected row of mTimeOffset anchors the sprite vertically; the rows of min and max
	 * bound the band it must fit in, with max expected to project above min.
	 */
	private float mTimeOffset;
	private float mTimeOffsetMax;

	// Position of text in the text area (from left to right)
	private float mLeftLimit;
	/**
	 * Fractions of the projected face width: targetX works out to left edge + span * limit, so 0
	 * is the left end and 1 the right end.
	 */
	private float mRightLimit;

	/**
	 * Scratch buffers reused on every update: homogeneous world positions (x, y, z, w) and
	 * projected window positions, with index 1 read as screen Y.
	 */
	private final float[] mVertexPosTopLeft = new float[4];
	private final float[] mVertexPosBottomRight = new float[4];
	private final float[] mVertexPosLeft = new float[4];
	private final float[] mVertexPosRight = new float[4];
	private final float[] mWindowPosLeft = new float[3];
	private final float[] mWindowPosRight = new float[3];

	/**
	 * Its actual/wanted size ratios divide the scaling, so a texture built larger than wanted is
	 * drawn back at the wanted size.
	 */
	private TexturePrecalcInfo mTextureInfo;

	/**
	 * Source rectangle in texture pixels; update crops rows from it and narrows its width, but
	 * never changes these stored values.
	 */
	private int mMappingRefLeft;
	private int mMappingRefRight;

	private int mMappingRefTop;
	private int mMappingRefBottom;

	public void setTextureInfo( TexturePrecalcInfo textureInfo ) {
		mTextureInfo = textureInfo;
	}

	public void setTimeOffset( float timeOffsetMin, float timeOffset, float timeOffsetMax ) {
		mTimeOffsetMin = timeOffsetMin;
		mTimeOffset = timeOffset;
		mTimeOffsetMax = timeOffsetMax;
	}

	public void setHorizontalLimits( float leftLimit, float rightLimit ) {
		mLeftLimit = leftLimit;
		mRightLimit = rightLimit;
	}

	/**
	 * The constructor is private, so instances are only created through this factory.
	 */
	public static Object recycler_create() {
		return new Sprite3DScrollable();
	}

	private Sprite3DScrollable() {
		super( 3, 32, 32 );
	}

	public void setMappingRef( int left, int right, int top, int bottom ) {
		mMappingRefLeft = left;
		mMappingRefRight = right;
		mMappingRefTop = top;
		mMappingRefBottom = bottom;
	}

	// Places, sizes and crops the sprite to fit its time area on the main face
	@Override
	public void update( Day3D parent, ZimeRenderer renderer, float frameTime ) {

		super.update( parent, renderer, frameTime );

		// With no main face, update returns early and keeps the previous position, size and
		// visibility.
		DayFace face = parent.getFace( DayFaceMain.class );
		if( face == null ) {
			return;
		}

		float[] projection3DMatrix = renderer.getProjection3DMatrix();
		int width = renderer.getWidth();
		int height = renderer.getHeight();

		face.getTopLeftPos( mVertexPosTopLeft );
		face.getBottomRightPos( mVertexPosBottomRight );

		// Saved before projection because these X values later replace the X of the time-offset
		// point.
		float day3DLeft = mVertexPosTopLeft[0];
		float day3DRight = mVertexPosBottomRight[0];

		Tools.worldToScreen( mVertexPosTopLeft, projection3DMatrix, width, height, mWindowPosLeft );
		Tools.worldToScreen( mVertexPosBottomRight, projection3DMatrix, width, height, mWindowPosRight );

		// Despite the names, these are screen Y values of the face's top and bottom, used below as
		// the vertical clip bounds; the +1 moves the top bound one pixel inward.
		int windowLeftMargin = (int) ( mWindowPosLeft[1] + 1f );
		int windowRightMargin = (int) mWindowPosRight[1];

		// mVertexPosLeft and mWindowPosLeft are reused as scratch for each offset, so each Y must
		// be read before the next projection overwrites it.
		parent.get3DPosForOffset( 0f, mTimeOffsetMin, mVertexPosLeft, false, true );
		Tools.worldToScreen( mVertexPosLeft, projection3DMatrix, width, height, mWindowPosLeft );
		float windowTimeMin = mWindowPosLeft[1];

		parent.get3DPosForOffset( 0f, mTimeOffsetMax, mVertexPosLeft, false, true );
		Tools.worldToScreen( mVertexPosLeft, projection3DMatrix, width, height, mWindowPosLeft );
		float windowTimeMax = mWindowPosLeft[1];

		parent.get3DPosForOffset( 0f, mTimeOffset, mVertexPosLeft, false, true );

		// HACK (X is wrong for mVertexPosLeft on top of face, go for day3D ends)
		mVertexPosLeft[0] = day3DLeft;
		// The right point copies Y, Z and W of the time-offset point, so the two projected ends
		// lie on the same row and span the face's full width.
		mVertexPosRight[0] = day3DRight;
		mVertexPosRight[1] = mVertexPosLeft[1];
		mVertexPosRight[2] = mVertexPosLeft[2];
		mVertexPosRight[3] = mVertexPosLeft[3];

		Tools.worldToScreen( mVertexPosLeft, projection3DMatrix, width, height, mWindowPosLeft );
		Tools.worldToScreen( mVertexPosRight, projection3DMatrix, width, height, mWindowPosRight );

		// compute scaling
		Debug.assertTrue( mTextureInfo != null );

		// HACK
		float texResizeRatioWidth = 1f;
		float texResizeRatioHeight = 1f;
		if( mTextureInfo != null ) {
			texResizeRatioWidth = ( (float) mTextureInfo.getWidth() / (float) mTextureInfo.getWantedWidth() );
			texResizeRatioHeight = ( (float) mTextureInfo.getHeight() / (float) mTextureInfo.getWantedHeight() );
		}
		// Example: zoomRef 2, a projected span of 540 px on a 1080 px screen gives 1.0; with a
		// texture 512 wide but wanted at 256, newXScaling becomes 0.5.
		float newModelScaling = ( getZoomRef() * ( mWindowPosRight[0] - mWindowPosLeft[0] ) ) / DisplayHelper.sScreenWidth;

		float newXScaling = newModelScaling / texResizeRatioWidth;

		newModelScaling /= texResizeRatioHeight;

		float originalReferenceModelWidth = mMappingRefRight - mMappingRefLeft;
		float originalReferenceModelHeight = mMappingRefBottom - mMappingRefTop;

		// Projected span expressed in texture pixels, so currentModelWidth * newXScaling gives
		// back the screen span.
		float currentModelWidth = ( mWindowPosRight[0] - mWindowPosLeft[0] ) / newXScaling;
		float wantedReferenceModelHeight = originalReferenceModelHeight * newModelScaling;

		// TODO : already computed ?
		float targetX;
		if( getHorizonalAlignment() == HorizontalAlignment.LEFT ) {
			targetX = mWindowPosLeft[0] + ( currentModelWidth * mLeftLimit * newXScaling );
		} else if( getHorizonalAlignment() == HorizontalAlignment.RIGHT ) {
			targetX = mWindowPosLeft[0] + ( currentModelWidth * mRightLimit * newXScaling ) - ( originalReferenceModelWidth * newXScaling );
		} else {// center
			targetX = ( mRightLimit + mLeftLimit ) / 2f;
			targetX = mWindowPosLeft[0] + ( currentModelWidth * targetX * newXScaling ) - ( ( originalReferenceModelWidth / 2f ) * newXScaling );
		}

		float targetY;
		if( getVerticalAlignment() == VerticalAlignment.BOTTOM ) {
			// With bottom alignment, 0.8 of the scaled height sits above the anchor row, plus one
			// more pixel; otherwise the sprite is centred on the row.
			targetY = mWindowPosLeft[1] - ( 0.8f * wantedReferenceModelHeight ) - 1f;
		} else {
			targetY = mWindowPosLeft[1] - ( wantedReferenceModelHeight / 2f );
		}

		// Example: desired height 40 in a 30 px band gives a ratio of 0.75; a 15 px band gives
		// 0.375, and the sprite hides.
		float windowTimeOffset = windowTimeMin - windowTimeMax;
		float desiredWindowHeight = wantedReferenceModelHeight;
		float allowedReductionRatio = 1f;
		if( desiredWindowHeight > windowTimeOffset ) {

			allowedReductionRatio = windowTimeOffset / desiredWindowHeight;
			if( allowedReductionRatio < 0.5f ) {
				setVisible( false ); // too small to care
				return;
			}
		}

		if( targetY < windowTimeMax ) { // only place bottom or center
			targetY = windowTimeMax;
		}

		// reduce text size if needed.
		float size = targetY + ( 0.9f * desiredWindowHeight * allowedReductionRatio );
		if( size > windowTimeMin ) {
			targetY = windowTimeMin - ( 0.9f * desiredWindowHeight * allowedReductionRatio );
		}

		if( desiredWindowHeight * allowedReductionRatio < 10f ) {
			setVisible( false ); // too small to care
			return;
		}

		// crop Y if model is too tall to fit window
		int sourcePixelTop = mMappingRefTop;
		float mappingReferenceHeight = originalReferenceModelHeight;
		if( targetY < windowLeftMargin ) {

			float pixelCount = ( ( windowLeftMargin - targetY ) / ( newModelScaling * allowedReductionRatio ) );
			sourcePixelTop += pixelCount;
			mappingReferenceHeight -= pixelCount;
			if( mappingReferenceHeight < 1f ) {
				setVisible( false ); // too small to care
				return;
			}

			targetY = windowLeftMargin;
		}

		// crop Y if target-top  + model size is beyond large enough
		if( targetY + ( mappingReferenceHeight * newModelScaling * allowedReductionRatio ) > windowRightMargin ) {

			float pixelCount = ( targetY + ( mappingReferenceHeight * newModelScaling * allowedReductionRatio ) - windowRightMargin );
			mappingReferenceHeight -= ( pixelCount / ( newModelScaling * allowedReductionRatio ) );

			if( mappingReferenceHeight < 1f ) {
				setVisible( false ); // too small to care
				return;
			}
		}

		// TODO : handle reduction of mapping ref X ?
		int sourcePixelLeft = mMappingRefLeft;
		float mappingReferenceWidth = originalReferenceModelWidth;

		// Source width is capped to the texture-pixel span between the two limits, truncated to a
		// whole pixel.
		float pit = ( mRightLimit - mLeftLimit ) * currentModelWidth;
		if( (int) pit < mappingReferenceWidth ) {
			mappingReferenceWidth = (int) pit;
		}

		int numPixelsX = (int) ( newXScaling * mappingReferenceWidth );
		int numPixelsY = (int) ( mappingReferenceHeight * newModelScaling * allowedReductionRatio );

		if( numPixelsX <= 0 || numPixelsY <= 0 ) {
			setVisible( false ); // too small to care
			return;
		}

		// Position and size change only after every hiding check has passed.
		setPos( targetX, targetY );
		resize( numPixelsX, numPixelsY );

		Texture texture = getFace().getTexture();
		if( texture != null ) {
			rebindUVs( sourcePixelLeft, (int) ( sourcePixelLeft + mappingReferenceWidth ), sourcePixelTop, (int) ( sourcePixelTop + mappingReferenceHeight ),
					texture.getWidth(), texture.getHeight() );
		}
		// Restores visibility, because any early exit in an earlier frame may have hidden the
		// sprite.
		setVisible( true );
	}

	@Override
	public void recycler_stack() {
		releaseTextures();
	}

	@Override
	public void recycler_reuse() {
		resetUVs();
		// A reused instance starts with no texture and default UVs until its new owner sets them.
		getFace().setTexture( null );
		setVisible( true );
	}

	@Override
	public void recycler_release() {
		releaseResources();
	}

}
