/*
 * Queues background builds of day textures for a calendar 3D view, hands the waiting builds to
 * worker threads in small batches, and binds the finished textures on the OpenGL thread.
 * createMainTexture and createTextTexture add TextureBuildInfo entries to one shared list.
 * createThreadsForBuild marks a batch of waiting entries as building and starts a thread for them.
 * onTextureBuilt marks an entry done, and handleGeneratedTextures then swaps the finished textures
 * onto faces or sprites and relaunches builds when the request flag is set. Every access to the
 * shared list is done while synchronized on it, because callers, builder threads and the OpenGL
 * thread all touch it.
 */
package com.ixvoria.goodjob.display.textures;

import com.ixvoria.core.Reusable;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.DayInfos;
import com.ixvoria.goodjob.calendar.EventForDay;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.display.Day3D;
import com.ixvoria.goodjob.display.DayBottomDate;
import com.ixvoria.goodjob.display.DayFace;
import com.ixvoria.goodjob.display.sprite.Sprite3D;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.zime.Zime3DFragment;
import com.ixvoria.zime.ZimeView;

import fr.arnaudguyon.smartassert.Assert;
import fr.arnaudguyon.smartgl.opengl.Face3D;
import fr.arnaudguyon.smartgl.opengl.Texture;

import java.util.Vector;

public class TextureManager {

    /**
     * When this many entries are already building, createThreadsForBuild starts no thread and sets
     * the request flag, so a later handleGeneratedTextures call retries.
     */
    private static final int MAX_TEXTURE_BUILDS = 4;
    /**
     * Most waiting entries a single builder thread receives per launch.
     */
    private static final int TEXTURES_PER_THREAD = 3;


    /**
     * Created lazily by the first getInstance call.
     */
    private static TextureManager sInstance = null;

    /**
     * Set by onBuildThreadFinished or by a launch blocked by MAX_TEXTURE_BUILDS;
     * handleGeneratedTextures reads it to call createThreadsForBuild, which clears it first.
     */
    private Boolean mRequestCreateThreadsForBuild = false;


    /**
     * Holds waiting, building and done entries; entries leave when consumed, replaced, reset or
     * when their day is no longer known to the view.
     */
    private final Vector<TextureBuildInfo> mBuildInfos = new Vector<TextureBuildInfo>();


    private TextureManager() {
    }


    public static TextureManager getInstance() {
        if (sInstance == null) {
            sInstance = new TextureManager();
        }
        return sInstance;
    }


    /**
     * Empties the day's sprite list from the front, returning Reusable sprites to Pool and
     * releasing the others; does nothing if the day has no Day3D or no sprite list.
     */
    private void removeSprites(DayInfos dayInfo) {
        Day3D day3D = dayInfo.getDay3D();
        if (day3D == null) {
            return;
        }
        Vector<Sprite3D> sprites = day3D.getSprites();
        if (sprites == null) {
            return;
        }
        while (sprites.size() > 0) {
            Sprite3D sprite = sprites.get(0);
            if (sprite instanceof Reusable) {
                Pool.recycleObject((Reusable) sprite);
            } else {
                sprite.releaseResources();
            }
            sprites.remove(0);
        }
    }


    /**
     * Always queues a TITLE_TEXT build instead of building here; returns without queuing when the
     * day has no events or there is no view.
     */
    public void createTextTexture(Zime3DFragment f, ZimeView view, DayInfos dayInfo, boolean forceBuild, boolean immediatOnThisThread) {

        // nothing to do to pre-build title ?
        if (dayInfo.getDayEvents() == null) {
            return;
        }

        if (view == null) {
            return;
        }

        // The face is null because title builds bind to the day's sprites rather than to a face.
        TextureBuildInfo buildInfo = new TextureBuildInfo(f, view, TextureBuildInfo.BuildContent.TITLE_TEXT, dayInfo, null);
        addUniqueBuildInfo(buildInfo);

    }


    /**
     * Chooses between a queued threaded build and an immediate shared default texture. A build is
     * queued at the DAY level, on forceBuild, when the day starts or stops a deployment, when the
     * edited event touches the day, or when a startline or deadline is deployed there. Otherwise
     * the face's own texture is released and one of four defaults is set, chosen by mainTexture
     * and whether the day is past. Example: a past day, mainTexture false, not at DAY level,
     * nothing moving or edited, gets getMainPastWeekEndTexture.
     */
    public void createMainTexture(Zime3DFragment f, ZimeView view, DayInfos dayInfo, DayFace face, boolean mainTexture, boolean forceBuild) {

        // no view to send events ?
        if (view == null) {
            return;
        }

        // noting to do ?
        if (dayInfo.getDayEvents() == null) {
            return;
        }

        boolean createTextureInThread;

        int dayId = dayInfo.getDayId();

        // use different texture in case of movement
        boolean isMoving = view.isDeployedDayStart(dayId) || view.isDeployedDayStop(dayId);
        boolean displaySemicircleLine = view.isStartlineDeployedAtDay(dayId) || view.isDeadlineDeployedAtDay(dayId);
        // special management for empty day details
        ViewLevelManager.LevelName viewLevelDetail = dayInfo.getLevelName();

        EventInfo editEvent = null;
        if (view.isEditing()) {
            editEvent = view.getEditedEvent();
        }
        // A non-null EventForDay.create result is taken to mean the edited event covers this day.
        boolean isDayInEdition = (editEvent != null && EventForDay.create(editEvent, dayId) != null);

        if (viewLevelDetail == ViewLevelManager.LevelName.DAY || forceBuild || isMoving || isDayInEdition || displaySemicircleLine) {
            createTextureInThread = true;
        } else {
            createTextureInThread = false;
        }

        if (createTextureInThread) {
            TextureBuildInfo buildInfo;
            buildInfo = new TextureBuildInfo(f, view, TextureBuildInfo.BuildContent.MAIN_TEXTURE, dayInfo, face);
            addUniqueBuildInfo(buildInfo);
        } else {
            Texture t = face.getTexture();
            // Shared defaults are not released, since other faces of the view use the same
            // objects.
            if (t != null && !isDefaultTexture(view, t)) {
                t.release();
            }
            // set a default texture if it exists
            if (mainTexture) {
                if (dayInfo.getDayEvents().isPastDay()) {
                    face.setTexture(view.getMainPastTexture());
                } else {
                    face.setTexture(view.getMainTexture());
                }
            } else {
                if (dayInfo.getDayEvents().isPastDay()) {
                    face.setTexture(view.getMainPastWeekEndTexture());
                } else {
                    face.setTexture(view.getMainWeekEndTexture());
                }
            }
        }
    }


    /**
     * Before appending, removes at most one earlier entry with the same day id and content that is
     * still waiting, recycling its texture; building or done entries are left alone, so several
     * entries for one day and content can coexist.
     */
    private void addUniqueBuildInfo(TextureBuildInfo buildInfo) {

        int dayId = buildInfo.getDayEvents().getDayId();
        TextureBuildInfo.BuildContent buildContent = buildInfo.getBuildContent();

        synchronized (mBuildInfos) {

            // remove previous waiting instances
            for (int i = 0; i < mBuildInfos.size(); i++) {
                TextureBuildInfo prevBuildInfo = mBuildInfos.get(i);
                if (prevBuildInfo.getDayEvents().getDayId() == dayId) {
                    if (prevBuildInfo.getBuildContent() == buildContent) {
                        if (prevBuildInfo.isWaiting()) {
                            prevBuildInfo.recycleTexture();
                            mBuildInfos.remove(i);
                            break;
                        }
                    }
                }
            }

            // add new info
            mBuildInfos.add(buildInfo);

        }
    }


    /**
     * Uses the same lock handleGeneratedTextures holds while it scans for done entries.
     */
    void onTextureBuilt(TextureBuildInfo buildInfo, BaseTexture texture) {
        synchronized (mBuildInfos) {
            buildInfo.setStateDone(texture);
        }
    }


    /**
     * In one pass over the list, drops entries whose day the view no longer knows, counts building
     * entries and collects up to three waiting ones. If four or more are building, it re-sets the
     * flag and returns, leaving the collected entries waiting. Example: with 2 building and 5
     * waiting, the first 3 waiting are marked building and given to one new thread; the other 2
     * stay waiting for a later call.
     */
    public void createThreadsForBuild() {

        synchronized (mRequestCreateThreadsForBuild) {
            mRequestCreateThreadsForBuild = false;
        }

        Vector<TextureBuildInfo> textureVector = new Vector<TextureBuildInfo>(TEXTURES_PER_THREAD);
        boolean someToProcess = false;
        synchronized (mBuildInfos) {
            int nBuilding = 0;
            for (int i = 0; i < mBuildInfos.size(); i++) {
                TextureBuildInfo buildInfo = mBuildInfos.get(i);
                int dayId = buildInfo.getDayEvents().getDayId();
                // day no longer valid: don't care
                if (buildInfo.getView().getDayInfo(dayId) == null) {
                    buildInfo.recycleTexture();
                    mBuildInfos.remove(i);
                    i--; // will re-read this item, as others have shifted
                } else {
                    if (buildInfo.isBuilding()) {
                        nBuilding++;
                    } else if (buildInfo.isWaiting()) {
                        if (textureVector.size() < TEXTURES_PER_THREAD) {
                            textureVector.add(buildInfo);
                            someToProcess = true;
                        }
                    }
                }
            }
            // nBuilding counts only entries that were building before this call, not the ones just
            // collected.
            if (nBuilding >= MAX_TEXTURE_BUILDS) {
                synchronized (mRequestCreateThreadsForBuild) {
                    mRequestCreateThreadsForBuild = true;
                }
                return;
            }
            if (someToProcess) {
                for (int i = 0; i < textureVector.size(); i++) {
                    TextureBuildInfo buildInfo = textureVector.get(i);
                    // Marking them inside the lock keeps another call from collecting the same
                    // entries; the thread itself is started after the lock is released.
                    buildInfo.setStateBuilding();
                }
            }
        }

        if (textureVector.size() > 0) {
            TextureBuilder textureBuilder = new TextureBuilder(textureVector);
            Thread textureBuilderThread = new Thread(textureBuilder);
            textureBuilderThread.setName("TextureManager.TextureBuilder");
            textureBuilderThread.start();
        }

    }

    /**
     * Only raises the flag; the relaunch happens in the next handleGeneratedTextures call.
     */
    void onBuildThreadFinished() {
        synchronized (mRequestCreateThreadsForBuild) {
            mRequestCreateThreadsForBuild = true;
        }
    }


    /**
     * Must run on the OpenGL thread unless resetState is true, as the assertion checks. Only done
     * entries are consumed. With resetState each one deletes its previous texture and is dropped
     * without binding. Otherwise entries whose day is gone or whose display level differs from the
     * day's current level are dropped, and the rest release the old texture, bind the new one and
     * are removed. With resetState, waiting entries are dropped as well, while building entries
     * stay.
     */
    public void handleGeneratedTextures(boolean resetState) {

        Debug.assertTrue(resetState || Debug.isThread(Debug.ThreadName.OPENGL));

        boolean requestRefresh = false;
        ZimeView requestedView = null;

        synchronized (mBuildInfos) {

            for (int i = 0; i < mBuildInfos.size(); i++) {

                TextureBuildInfo buildInfo = mBuildInfos.get(i);

                // only care for valid textures
                boolean takeInfo = buildInfo.isDone();
                if (takeInfo) {
                    ZimeView view = buildInfo.getView();
                    int dayId = buildInfo.getDayEvents().getDayId();
                    DayInfos dayInfo = view.getDayInfo(dayId);

                    if (resetState) {
                        deletePreviousTexture(buildInfo, dayInfo);
                        // reset state
                        buildInfo.recycleTexture();
                        mBuildInfos.remove(i);
                        i--;
                    } else if (dayInfo == null || buildInfo.getDisplayLevel() != dayInfo.getLevelName()) {
                        buildInfo.recycleTexture();
                        mBuildInfos.remove(i);
                        i--; // will re-read this item, as others have shifted
                    } else {
                        // Only the view of the last bound entry is kept, so a single view gets the
                        // refresh request.
                        requestedView = buildInfo.getView();
                        // delete previous texture if exists
                        deletePreviousTexture(buildInfo, dayInfo);

                        // perform the required action
                        TextureBuildInfo.BuildContent content = buildInfo.getBuildContent();
                        switch (content) {
                            case TITLE_TEXT:
                                bindTitleTexts(buildInfo, dayInfo);
                                break;
                            case MAIN_TEXTURE:
                                bindTexture(buildInfo);
                                break;
                            default:
                                // Reached only for a BuildContent value other than the two handled
                                // here.
                                Assert.assertEquals("TextureManager.handleGeneratedTextures invalid BuildContent", false);
                                break;
                        }
                        requestRefresh = true;
                        // reset state
                        buildInfo.recycleTexture();
                        mBuildInfos.remove(i);
                        i--;
                    }
                }
            }

            // drop the builds still waiting
            if (resetState) {
                for (int i = 0; i < mBuildInfos.size(); i++) {
                    TextureBuildInfo buildInfo = mBuildInfos.get(i);
                    if (buildInfo.isWaiting()) {
                        buildInfo.recycleTexture();
                        mBuildInfos.remove(i);
                        i--; // will re-read this item, as others have shifted
                    }
                }
            }

        }

        // request refresh
        if (requestRefresh && requestedView != null) {
            requestedView.refreshRequest();
        }

        // relaunch some threads to take over
        if (mRequestCreateThreadsForBuild) {
            createThreadsForBuild();
        }
    }

    /**
     * For TITLE_TEXT, releases and clears the day's shared sprite texture, then removes all
     * sprites; nothing is done when the day is gone. For MAIN_TEXTURE, a face texture that is not
     * a shared default is released and replaced by the view's week-end default, which stays on the
     * face if nothing is bound afterwards.
     */
    private void deletePreviousTexture(TextureBuildInfo buildInfo, DayInfos dayInfo) {
        TextureBuildInfo.BuildContent content = buildInfo.getBuildContent();
        switch (content) {
            case TITLE_TEXT: {
                if (dayInfo == null) {
                    break;
                }
                Day3D day3d = dayInfo.getDay3D();
                if (day3d != null) {
                    Texture t = day3d.getTextureForSprites();
                    if (t != null) {
                        t.release();
                        day3d.setTextureForSprites(null);
                    }
                }
                removeSprites(dayInfo);
                break;
            }
            case MAIN_TEXTURE: {
                Face3D face = buildInfo.getFace();
                Texture t = face.getTexture();
                if (t != null && !isDefaultTexture(buildInfo.getView(), t)) {
                    t.release();
                    face.setTexture(buildInfo.getView().getMainWeekEndTexture());
                }
                break;
            }
            default:
                Debug.assertMessage("deletePreviousTexture unknown BuildContent");
                break;
        }
    }

    /**
     * Gives the built texture only to sprites in the entry's list that have no texture yet, then
     * installs that list as the day's sprites and the texture as their shared one. Returns
     * unchanged when there is no texture or no Day3D.
     */
    private void bindTitleTexts(TextureBuildInfo buildInfo, DayInfos dayInfo) {

        Debug.assertTrue(Debug.isThread(Debug.ThreadName.OPENGL));

        BaseTexture texture = buildInfo.getTexture();
        if (texture == null) {
            return;
        }

        Day3D day3D = dayInfo.getDay3D();
        if (day3D == null) {
            return;
        }

        // bind the texture to the sprites that have none yet
        Vector<Sprite3D> spritesToBind = buildInfo.getSpritesToBind();
        final int nSprites = spritesToBind.size();
        for (int i = 0; i < nSprites; i++) {
            Sprite3D sprite = spritesToBind.get(i);
            Texture t = sprite.getFace().getTexture();
            boolean hasTexture = (t != null);
            if (!hasTexture) {
                sprite.getFace().setTexture(texture);
            }
        }

        day3D.setSprites(spritesToBind);
        day3D.setTextureForSprites(texture);

        // The exact class comparison excludes subclasses of SpritesDayTexture.
        if (texture.getClass() == SpritesDayTexture.class) {
            SpritesDayTexture spritesDayTexture = (SpritesDayTexture) texture;
            // The bottom date is taken and reset at once, so a second bind of the same texture
            // finds none.
            DayBottomDate bottomDate = spritesDayTexture.getAndResetDayBottomDate();
            if (bottomDate != null) {
                day3D.setDayBottomDate(bottomDate);
                ZimeView view = buildInfo.getView();
                TextureLoader textureLoader = null;
                if (view != null) {
                    textureLoader = view.getTextureLoader();
                }
                if (textureLoader != null) {
                    bottomDate.setTexture(textureLoader.getBottomDateBackgroundTexture(view.getViewLevelManager(), view.getRenderer()));
                }
            }
        }
    }

    /**
     * Binds only when both the face and the texture exist; otherwise the face keeps whatever
     * deletePreviousTexture left on it.
     */
    private void bindTexture(TextureBuildInfo buildInfo) {

        Face3D face = buildInfo.getFace();
        BaseTexture texture = buildInfo.getTexture();

        if ((face != null) && (texture != null)) {
            face.setTexture(texture);
        }
    }

    /**
     * True when the texture is one of the view's shared default textures.
     */
    private static boolean isDefaultTexture(ZimeView view, Texture t) {
        // Compares by identity, so a separate texture object with equal content does not count as
        // a default.
        return t == view.getMainTexture() || t == view.getMainPastTexture()
                || t == view.getMainWeekEndTexture() || t == view.getMainPastWeekEndTexture();
    }


}
