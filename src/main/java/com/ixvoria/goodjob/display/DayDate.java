/*
 * Wraps one SlidingFace built from caller-given bounds and slides it against a day's DayFaceMain,
 * which it looks up on the first update and caches until releaseResources.
 */
package com.ixvoria.goodjob.display;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.zime.Zime3DFragment;

import fr.arnaudguyon.smartgl.opengl.Object3D;
import fr.arnaudguyon.smartgl.opengl.Texture;

public class DayDate extends Object3D {

    private DayFace mFaceToSlideInto;
    private SlidingFace mSlidingFace;

    public void setTexture(Texture texture) {
        Debug.assertTrue(mSlidingFace != null);
        mSlidingFace.setTexture(texture);
    }

    private DayDate(int slidingSide) {
    }

    public DayDate(int slidingSide, float faceStart, float faceHeight, float slideStart, float slideStop) {
        this(slidingSide);
        mFaceToSlideInto = null;
        mSlidingFace = new SlidingFace(faceStart, faceHeight, slideStart, slideStop);
        addFace(mSlidingFace);
    }

    void update(Zime3DFragment timeFragment, Day3D day3D, ViewLevelManager viewLevelManager, int slidingSide) {
        // The lookup is retried on each update while the day has no DayFaceMain; the slide is
        // skipped until one exists.
        if (mFaceToSlideInto == null) {
            mFaceToSlideInto = day3D.getFace(DayFaceMain.class);
        }
        if (mFaceToSlideInto != null) {
            mSlidingFace.update(timeFragment.getZimeView().getRenderer(), mFaceToSlideInto, viewLevelManager, slidingSide);
        }
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        // Clears both references; getSlideStop then falls back to 0.5, and update and setTexture
        // need the face, so they belong before this call.
        mFaceToSlideInto = null;
        if (mSlidingFace != null) {
            mSlidingFace.releaseResources();
            mSlidingFace = null;
        }
    }

    public float getSlideStop() {
        if (mSlidingFace != null) {
            return mSlidingFace.getSlideStop();
        }
        return 0.5f;
    }

}
