package com.ixvoria.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Recycler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Vector;

/**
 * Must be created and deleted on the GL thread. The bitmap stays owned by the caller, who may
 * recycle it after construction.
 */
public class Texture {

	// OpenGL texture wrapping: creating and deleting the OpenGL resource.
	// The bitmap uploaded in a texture is not kept by this class.
	
	// Note that the texture is linked to the thread of the OpenGL renderer ( GL-Thread ) : Only this thread is allowed to update the
	// texture.
	
	// OpenGL texture id (0 once deleted).
	private int[] mId = new int[1];

	// Size of the uploaded bitmap.
	protected int mWidth;
	protected int mHeight;
	
	// Only specific textures are deleted by deleteOpenGLResource() without forcing it.
	private boolean mSpecific;
	
	public final int getId() { return mId[0]; }
	public final int getWidth() { return mWidth; }
	public final int getHeight() { return mHeight; }
	public final boolean isSpecific() { return mSpecific; }

	private Texture() {
	}
	

	// A texture without OpenGL resource creation:
	protected Texture(int w, int h, boolean specific) {
		this();

		mWidth = w;
		mHeight = h;
		mSpecific = specific;
	}

	// A texture created from a bitmap
	public Texture(Bitmap bm, boolean specific) {
		this();

		mSpecific = specific;

		mWidth = bm.getWidth();
		mHeight = bm.getHeight();
		
		// Uploads the bitmap as an OpenGL texture
		createOpenGLResource(bm);
	}
	
	protected void createOpenGLResource(Bitmap bm) {
		// No mip maps are used.
		
		// To retreive new OpenGL resource id
		GLES20.glGenTextures( 1, mId, 0 );
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, mId[0] );
		
		// Only level 0 is uploaded, so the min filter must not be a mipmap mode, or the texture
		// would be incomplete and sample as black.
		GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
		GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );

		// we don't accept the uv more than a loop 
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
		// Clamping is also what OpenGL ES 2.0 requires for non-power-of-two bitmaps.
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );

		// Upload the bitmap in OpenGL memory
		GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, bm, 0 );

		// The debug list is filled only while bitmap-memory debugging is on, so getBitmapDump
		// counts only textures created in that mode.
		if( Debug.DisplayType.isBitmapMemory() ) {
			sDebugOpenGLTextures.add( this );
		}
		
		// The bitmap is not freed here.
	}

	// Deletes the OpenGL resource, only if the texture is specific.
	public void deleteOpenGLResource() {
		deleteOpenGLResource( false );
	}

	// Deletes the OpenGL resource if the texture is specific or if bCallItFromCache is set.
	public void deleteOpenGLResource( boolean bCallItFromCache ) {
		// Non-specific textures are shared, and only the cache frees them, by passing true.
		if( mSpecific || bCallItFromCache ) {
			if( Debug.DisplayType.isBitmapMemory() ) {
				for( int i = 0; i < sDebugOpenGLTextures.size(); i++ ) {
					if( sDebugOpenGLTextures.get( i ) == this ) {
						sDebugOpenGLTextures.remove( i );
						break;
					}
				}
			}

			// Resetting the id to 0 makes repeated calls no-ops instead of deleting a reused id.
			if( mId[0] != 0 ) {
				GLES20.glDeleteTextures( 1, mId, 0 );
				
				mId[0] = 0;
			}
		}
	}
	
	// Bitmap loading
	public static Bitmap createBitmap(Context context, int resource) {
		Bitmap result;

		// The stream is closed even if decoding throws, and a failing close is ignored.
		// decodeStream returns null on undecodable data.
		InputStream is = context.getResources().openRawResource( resource );
		try {
			result = BitmapFactory.decodeStream( is );
		} finally {
			try {
				is.close();
			} catch( IOException e ) {
			}
		}

		return result;
	}

	/**
	 * Each dimension is clamped on its own, so the aspect ratio is not kept: 800x600 with a
	 * 512x512 limit gives 512x512, and 300x600 gives 300x512. The source is recycled only when a
	 * pooled bitmap was obtained. Otherwise the source comes back unchanged, at its full size.
	 */
	public static Bitmap resizeBitmapIfBiggerThan( Bitmap source, int w, int h ) {
		Bitmap result = source;

		int bmWidth = source.getWidth();
		int bmHeight = source.getHeight();

		if( w < bmWidth ) {
			bmWidth = w;
		}

		if( h < bmHeight ) {
			bmHeight = h;
		}

		if( bmWidth != result.getWidth() || bmHeight != result.getHeight() ) {
			Bitmap bm = resizeBitmap( source, bmWidth, bmHeight );
			if( bm != null ) {
				source.recycle();
				result = bm;
			}
		}

		return result;
	}

	private static Bitmap resizeBitmap( Bitmap source, int w, int h ) {

		// Null when the pool has no bitmap. The caller then keeps the source.
		Bitmap result = Recycler.getBitmap( w, h ); // From the bitmap pool.

		if( result != null ) {
			Canvas canvas = new Canvas( result );
			canvas.drawBitmap( source, new Rect( 0, 0, source.getWidth(), source.getHeight() ), new Rect( 0, 0, w, h ),
					DisplayHelper.getPaint_Texture() );
		}

		return result;
	}
	
	/**
	 * The count line is always written. The per-size list is written only in debug mode.
	 */
	public static String getBitmapDump() {
		
		String s = "OpenGL: "+sDebugOpenGLTextures.size()+" textures\n";
		
		if( Debug.DisplayType.isBitmapMemory() ) {
			
			int i, j;

			// Collect the sizes of the textures:
			Vector<DebugTextureInfo> vecInfos = new Vector<DebugTextureInfo>();
			
			for( i = 0; i < sDebugOpenGLTextures.size(); i++ ) {
				Texture tx = sDebugOpenGLTextures.get( i );
				vecInfos.add( new DebugTextureInfo( tx.getWidth(), tx.getHeight() ) );
			}
			
			// sort to merge textures of same size
			Collections.sort( vecInfos );
			
			String txt = "";
			int nbList = 0;
			
			i = 0;
			// Groups adjacent equal sizes. The inner loop moves i to the last entry of the run
			// starting at j. Example: 64x64, 64x64, 128x32 gives "[64x64] x 2,   [128x32] x 1,
			// ".
			while( i < vecInfos.size() ) {
				j = i;
				while( i+1 < vecInfos.size() && vecInfos.get( i+1 ).mWidth == vecInfos.get( j ).mWidth && vecInfos.get( i+1 ).mHeight == vecInfos.get( j ).mHeight ) {
					i++;
				}
				
				txt += "[" + vecInfos.get( j ).mWidth + "x" + vecInfos.get( j ).mHeight + "] x " +( i - j + 1 );
				nbList++;
				
				// Two entries per line.
				if( ( nbList & 1 ) == 0 ) {
					txt += "\n";
				}else {
					txt += ",   ";
				}
				
				i++;
			}
			
			s += txt;
		}
		
		
		return s;
	}

	private static Vector<Texture> sDebugOpenGLTextures = new Vector<Texture>();
}
