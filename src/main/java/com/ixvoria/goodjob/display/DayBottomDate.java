/*
 * Draws a date strip under a day as one SlidingFace and keeps up to three optional text sprites
 * for year, date and week aligned to it. Each update first slides the face against the day's
 * DayFaceMain, then uses the face's middle value as the vertical percent for every sprite that is
 * set.
 */
package com.ixvoria.goodjob.display;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.display.sprite.Sprite3DFace;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.zime.Zime3DFragment;
import com.ixvoria.zime.ZimeRenderer;

import fr.arnaudguyon.smartgl.opengl.Object3D;
import fr.arnaudguyon.smartgl.opengl.Texture;

public class DayBottomDate extends Object3D {

    private final SlidingFace mSlidingFace;
    private Sprite3DFace mYearText;
    private Sprite3DFace mDateText;
    private Sprite3DFace mWeekText;

    /**
     * The texture goes onto the single sliding face, not onto the sprites.
     */
    public void setTexture(Texture texture) {
        if (mSlidingFace != null) {
            mSlidingFace.setTexture(texture);
        } else {
            Debug.assertTrue(mSlidingFace != null);
        }
    }

    public void setDateSprite(Sprite3DFace dateText) {
        mDateText = dateText;
    }

    public void setYearSprite(Sprite3DFace yearText) {
        mYearText = yearText;
    }

    public void setWeekSprite(Sprite3DFace weekText) {
        mWeekText = weekText;
    }

    public DayBottomDate(int slidingSide) {
        // The face gets fixed arguments 0, 0, 1 and 1, whereas DayDate takes them from its caller.
        mSlidingFace = new SlidingFace(0, 0, 1.0f, 1f);
        addFace(mSlidingFace);
    }

    void update(Zime3DFragment timeFragment, Day3D day3D, ViewLevelManager viewLevelManager, int slidingSide) {
        if (mSlidingFace != null) {
            ZimeRenderer renderer = timeFragment.getZimeView().getRenderer();
            // When the day has no DayFaceMain nothing moves, so the sprites keep their last
            // position.
            DayFaceMain mainFace = (DayFaceMain) day3D.getFace(DayFaceMain.class);
            if (mainFace != null) {
                mSlidingFace.update(renderer, mainFace, viewLevelManager, slidingSide);
                // Sprites are placed after the face update so they follow this frame's slide, not
                // the previous one.
                float faceHeight = mSlidingFace.getMiddleValue();
                if (mYearText != null) {
                    mYearText.updateYPercent(faceHeight);
                    mYearText.update(day3D, renderer, -1);
                }
                if (mDateText != null) {
                    mDateText.updateYPercent(faceHeight);
                    mDateText.update(day3D, renderer, -1);
                }
                if (mWeekText != null) {
                    mWeekText.updateYPercent(faceHeight);
                    mWeekText.update(day3D, renderer, -1);
                }
            }
        }
    }

}
