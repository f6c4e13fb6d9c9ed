/*
 * Builds display textures on its own thread from a list of build requests, then hands each result
 * to the `TextureManager` singleton. For each request it takes the view's level manager and
 * renderer and picks a texture class by display level (day, week or month) and content (main
 * texture or title text). It runs that class's static `precalcTextureInfo` and passes the result
 * into the texture's constructor. `createTexture` then fills the texture before it is reported.
 * Requests without a usable view are reported with a null texture. After the last request the
 * manager is told the build thread has finished.
 */
package com.ixvoria.goodjob.display.textures;

import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.zime.ZimeRenderer;
import com.ixvoria.zime.ZimeView;

import fr.arnaudguyon.smartassert.Assert;

import java.util.Vector;

class TextureBuilder implements Runnable {

    /**
     * The request list passed in by the creator; it is stored as is, so the creator and this
     * builder read the same `Vector`.
     */
    private final Vector<TextureBuildInfo> mInfos;

    TextureBuilder(final Vector<TextureBuildInfo> infos) {
        mInfos = infos;
    }

    @Override
    public void run() {
        // The size is read again on every pass, so requests appended to the `Vector` before the
        // loop reaches its end are built too.
        for (int i = 0; i < mInfos.size(); i++) {
            final TextureBuildInfo info = mInfos.get(i);
            final ViewLevelManager.LevelName displayLevel = info.getDisplayLevel();
            final TextureBuildInfo.BuildContent buildContent = info.getBuildContent();
            BaseTexture texture = null;
            final ZimeView view = info.getView();
            final ViewLevelManager viewLevelManager = ((view != null) ? view.getViewLevelManager() : null);
            final ZimeRenderer renderer = (view != null) ? view.getRenderer() : null;
            // Without a view, level manager and renderer, nothing can be measured. The entry is
            // reported with a null texture and the loop moves on to the next entry.
            if ((viewLevelManager == null) || (renderer == null)) {
                TextureManager.getInstance().onTextureBuilt(info, null);
                continue;
            }
            // In every case the precalc step must run first, because its result is a constructor
            // argument of the texture it sizes.
            switch (displayLevel) {
                case DAY:
                    switch (buildContent) {
                        case MAIN_TEXTURE:
                            final TexturePrecalcInfo mainPrecalcInfo = MainDayTexture.precalcTextureInfo(viewLevelManager, renderer);
                            texture = new MainDayTexture(info, mainPrecalcInfo);
                            break;
                        case TITLE_TEXT:
                            final TexturePrecalcInfo spritesPrecalcInfo = SpritesDayTexture.precalcTextureInfo(info, viewLevelManager, renderer);
                            texture = new SpritesDayTexture(info, spritesPrecalcInfo);
                            break;
                        default:
                            Assert.assertEquals("TextureBuilder.run unknown BuildContent", false);
                    }
                    break;
                case WEEK:
                    switch (buildContent) {
                        case MAIN_TEXTURE:
                            final TexturePrecalcInfo mainPrecalcInfo = MainWeekTexture.precalcTextureInfo(viewLevelManager, renderer);
                            texture = new MainWeekTexture(info, mainPrecalcInfo);
                            break;
                        case TITLE_TEXT:
                            // Week titles share the far-sprites precalc with months but pass
                            // `false` for the flag that the month case computes from the request.
                            final TexturePrecalcInfo spritesPrecalcInfo = SpritesFarTexture.precalcTextureInfo(info, false, viewLevelManager, renderer);
                            texture = new SpritesWeekFarTexture(info, spritesPrecalcInfo);
                            break;
                        default:
                            Assert.assertEquals("TextureBuilder.run unknown BuildContent", false);
                    }
                    break;
                case MONTH:
                    switch (buildContent) {
                        case MAIN_TEXTURE:
                            final TexturePrecalcInfo mainPrecalcInfo = MainMonthTexture.precalcTextureInfo(viewLevelManager, renderer);
                            texture = new MainMonthTexture(info, mainPrecalcInfo);
                            break;
                        case TITLE_TEXT:
                            final TexturePrecalcInfo spritesPrecalcInfo = SpritesFarTexture.precalcTextureInfo(info,
                                    SpritesMonthTexture.displayFirstDayOfWeek(info), viewLevelManager, renderer);
                            texture = new SpritesMonthTexture(info, spritesPrecalcInfo);
                            break;
                        default:
                            Assert.assertEquals("TextureBuilder.run unknown BuildContent", false);
                    }
                    break;
                default:
                    Assert.assertEquals("TextureBuilder.run unknown DisplayLevel", false);

            }
            // `createTexture` runs before the report, so the manager only receives filled
            // textures; when no case matched, no callback is made for this request.
            if (texture != null) {
                texture.createTexture(info);
                TextureManager.getInstance().onTextureBuilt(info, texture);
            }
        }
        // Called exactly once per run, after every request, including when the list is empty.
        TextureManager.getInstance().onBuildThreadFinished();
    }
}
