/*
 * Wraps a smartgl Texture so that plain release() and unbindTexture() calls do nothing while
 * keepAlive is set. Only forceRelease and forceUnbindTexture, asserted to run on the OpenGL
 * thread, clear the flag and free the texture.
 */
package com.ixvoria.goodjob.display.textures;

import android.graphics.Bitmap;

import com.ixvoria.goodjob.Debug;

import fr.arnaudguyon.smartgl.opengl.Texture;

public class SharedTexture extends Texture
{
	boolean keepAlive = true;

	public SharedTexture(int width, int height)
	{
		super(width, height, null);
	}

	public SharedTexture(Bitmap bitmap)
	{
		super(bitmap.getWidth(), bitmap.getHeight(), bitmap);
	}

	@Override
	public void release()
	{
		if (!keepAlive) {
			super.release();
		}
	}

	@Override
	protected void unbindTexture()
	{
		if (!keepAlive) {
			super.unbindTexture();
		}
	}

	public void forceRelease()
	{
		Debug.assertTrue(Debug.isThread(Debug.ThreadName.OPENGL));
		// Clearing the flag first lets any later release or unbind call go through as well.
		keepAlive = false;
		super.release();
	}

	public void forceUnbindTexture()
	{
		Debug.assertTrue(Debug.isThread(Debug.ThreadName.OPENGL));
		keepAlive = false;
		super.unbindTexture();
	}

}
