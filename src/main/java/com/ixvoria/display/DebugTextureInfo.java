package com.ixvoria.display;

/**
 * Size of one OpenGL texture for Texture.getBitmapDump, sorted by width then height so equal sizes
 * sit side by side.
 */
class DebugTextureInfo implements Comparable<DebugTextureInfo> {

	final int mWidth;
	final int mHeight;

	DebugTextureInfo(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	@Override
	public int compareTo(DebugTextureInfo other) {
		if (mWidth != other.mWidth) {
			return mWidth - other.mWidth;
		}
		return mHeight - other.mHeight;
	}
}
