/*
 * Holds the wanted and the actual pixel size of a texture, each with a width-to-height ratio
 * recomputed on every set, plus text settings used while drawing it: stretch factors, font metrics
 * height and two display flags. Size and stretch setters are package-private while the other
 * settings are public. getBiggerPowerOfTwo rounds a side up to a power of two bounded by the
 * renderer's maximum texture size.
 */
package com.ixvoria.goodjob.display.textures;

import com.ixvoria.zime.ZimeRenderer;

public class TexturePrecalcInfo {

    /**
     * Until setWantedSize is called, the wanted size is 32 by 32 with ratio 1.
     */
    private int mWantedWidth = 32;
    private int mWantedHeight = 32;
    private float mWantedRatio = 1.0f;

    private int mWidth = 32;
    private int mHeight = 32;
    private float mRatio = 1.0f;

    private float mTextStretchX = 1.0f;
    private float mTextStretchY = 1.0f;
    private boolean mDisplayFirstDayOfTheWeek;
    private int mFontMetricsHeight = 16;

    private boolean mTaskPriorities = false;


    /**
     * Ratio is float division, so a zero height gives an infinite or NaN ratio rather than an
     * exception.
     */
    void setWantedSize(int width, int height) {
        mWantedWidth = width;
        mWantedHeight = height;
        mWantedRatio = (float) width / (float) height;
    }


    /**
     * Same ratio rule as setWantedSize, applied to the actual size.
     */
    void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        mRatio = (float) width / (float) height;
    }


    public int getWantedWidth() {
        return mWantedWidth;
    }


    public int getWantedHeight() {
        return mWantedHeight;
    }


    public float getWantedRatio() {
        return mWantedRatio;
    }


    public int getWidth() {
        return mWidth;
    }


    public int getHeight() {
        return mHeight;
    }


    public float getRatio() {
        return mRatio;
    }


    void setTextStretch(float textStrecthX, float textStretchY) {
        mTextStretchX = textStrecthX;
        mTextStretchY = textStretchY;
    }


    public float getStretchX() {
        return mTextStretchX;
    }


    public float getStretchY() {
        return mTextStretchY;
    }


    /**
     * Doubles from 8 while the side is larger and the maximum is not yet reached. Example: side
     * 100 with maximum 2048 gives 8, 16, 32, 64, 128, so 128; side 5 gives 8; side 100 with
     * maximum 64 stops at 64, below the side.
     */
    static int getBiggerPowerOfTwo(int side, ZimeRenderer renderer) {
        int s = 8;
        int maxSide = renderer.getMaxTextureSize();
        while ((side > s) && (s < maxSide)) {
            s <<= 1;
        }
        return s;
    }

    public void setFontMetricsHeight(int height) {
        mFontMetricsHeight = height;
    }

    public int getFontMetricsHeight() {
        return mFontMetricsHeight;
    }

    public void setTaskPriorities(boolean activ){
        mTaskPriorities = activ;
    }

    public boolean getTaskPriorities(){
        return mTaskPriorities;
    }

    public void setDisplayFirstDayOfTheWeek(boolean displayFirstDayOfTheWeek){
        mDisplayFirstDayOfTheWeek = displayFirstDayOfTheWeek;
    }

    public boolean getDisplayFirstDayOfTheWeek(){
        return mDisplayFirstDayOfTheWeek;
    }
}
