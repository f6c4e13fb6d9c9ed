package com.ixvoria.goodjob.display;

import com.ixvoria.core.Reusable;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.DayInfos;
import com.ixvoria.goodjob.display.sprite.Sprite3D;
import com.ixvoria.goodjob.display.textures.TextureLoader;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.zime.Zime3DFragment;
import com.ixvoria.zime.ZimeRenderer;
import com.ixvoria.zime.ZimeView;

import fr.arnaudguyon.smartgl.opengl.Face3D;
import fr.arnaudguyon.smartgl.opengl.Object3D;
import fr.arnaudguyon.smartgl.opengl.Texture;

import java.util.Vector;

/**
 * One day of the 3D road: the main face (the day's hours, scrolled through its UVs) and the border
 * face below it. ZimeView keeps a template Day3D whose vertices every day copies, stretched to the
 * day's length and lifted to the road's altitude, so all days hold the same faces in the same
 * order. A day also carries its title sprites, their texture, its bottom date and its masked
 * events. Instances go through the Pool (see recycler_create).
 */
public class Day3D extends Object3D implements Reusable {

    /** Screen row the bottom date slides to when the day's top is above the screen. */
    private static final int BOTTOM_DATE_SLIDING_ROW = 5;

    private float mVisibleSize = 1.0f;
    private float mTotalSize = 1.0f;
    private Vector<Sprite3D> mSprites;
    private Texture mTextureForSprites;
    private DayBottomDate mDayBottomDate;
    private final MaskedEvents mMaskedEvents = new MaskedEvents();

    private Day3D() {
    }

    public static Day3D recycler_create() {
        return new Day3D();
    }

    /**
     * Builds the faces once; a reused day keeps the faces it has.
     */
    public void createDays(ViewLevelManager viewLevelManager) {
        if (getFaces().size() == 0) {
            addFace(new DayFaceMain(viewLevelManager));
            addFace(new DayFaceBorder(viewLevelManager));
        }
    }

    /**
     * First face of exactly that class, or null.
     */
    public DayFace getFace(Class<? extends DayFace> faceClass) {
        Vector<Face3D> faces = getFaces();
        int nbFaces = faces.size();
        for (int i = 0; i < nbFaces; i++) {
            Face3D face = faces.get(i);
            if (face.getClass() == faceClass) {
                return (DayFace) face;
            }
        }
        return null;
    }

    public void setDayId(int dayId) {
        DayFaceMain mainFace = (DayFaceMain) getFace(DayFaceMain.class);
        if (mainFace != null) {
            mainFace.setDayId(dayId);
        }
    }

    /**
     * The view's main texture on the main face and the day side on the border, until the day's own
     * textures are built.
     */
    public void setDefaultTextures(ZimeView zimeView) {
        DayFace mainFace = getFace(DayFaceMain.class);
        if (mainFace != null) {
            mainFace.setTexture(zimeView.getMainTexture());
        }
        DayFace borderFace = getFace(DayFaceBorder.class);
        TextureLoader textureLoader = zimeView.getTextureLoader();
        if ((borderFace != null) && (textureLoader != null)) {
            borderFace.setTexture(textureLoader.getTexture(TextureLoader.TextureItem.DaySide));
        }
    }

    /**
     * Once a frame: the faces (auto scroll), the bottom date and the sprites follow the day.
     */
    public void update(DayInfos dayInfos, Zime3DFragment zime3DFragment, float frameDuration, ViewLevelManager viewLevelManager) {
        Vector<Face3D> faces = getFaces();
        int nbFaces = faces.size();
        for (int i = 0; i < nbFaces; i++) {
            ((DayFace) faces.get(i)).update(zime3DFragment, dayInfos, frameDuration);
        }
        if (mDayBottomDate != null) {
            mDayBottomDate.update(zime3DFragment, this, viewLevelManager, BOTTOM_DATE_SLIDING_ROW);
        }
        if (mSprites != null) {
            ZimeRenderer renderer = zime3DFragment.getZimeView().getRenderer();
            int nbSprites = mSprites.size();
            for (int i = 0; i < nbSprites; i++) {
                mSprites.get(i).update(this, renderer, frameDuration);
            }
        }
    }

    /**
     * Writes into pos (x, y, z, 1) the point of the main face at x (0 left to 1 right) and y (0 to
     * 1 along the face); y outside 0..1 is extended from the end rows. If dayPercent, y is a time of
     * the day, mapped first into the part of the day the face shows; if clamp, y is kept in 0..1.
     * Without a main face the point is the origin.
     */
    public void get3DPosForOffset(float x, float y, float[] pos, boolean clamp, boolean dayPercent) {
        DayFaceMain mainFace = (DayFaceMain) getFace(DayFaceMain.class);
        if (mainFace == null) {
            pos[0] = 0.0f;
            pos[1] = 0.0f;
            pos[2] = 0.0f;
            pos[3] = 1.0f;
            return;
        }
        if (dayPercent) {
            float start = mainFace.getDisplayStart();
            y = (y - start) / (mainFace.getDisplayStop() - start);
        }
        if (clamp) {
            if (y < 0.0f) y = 0.0f;
            else if (y > 1.0f) y = 1.0f;
        }

        float[] vertices = mainFace.getVertexList().getInternalBuffer();
        int size = mainFace.getVertexList().getNbFloatsPerElement();
        int nbRows = mainFace.getVertexList().getNbElements() / 2;
        float rowStep = 1.0f / (nbRows - 1);

        // Vertex 0 of each row is on the right, vertex 1 on the left.
        float rightX = vertices[0];
        float leftX = vertices[size];
        pos[0] = leftX + (rightX - leftX) * x;
        pos[3] = 1.0f;

        int indexTop;
        int indexBottom;
        float quot;
        if (y < 0.0f) {
            indexTop = 0;
            indexBottom = 2 * size;
            quot = y / rowStep;
        } else if (y >= 1.0f) {
            indexBottom = (nbRows - 1) * 2 * size;
            indexTop = indexBottom - 2 * size;
            quot = 1.0f + (y - 1.0f) / rowStep;
        } else {
            float yTotal = y / rowStep;
            int row = (int) yTotal;
            indexTop = row * 2 * size;
            indexBottom = indexTop + 2 * size;
            quot = yTotal - row;
        }
        pos[1] = vertices[indexTop + 1] + (vertices[indexBottom + 1] - vertices[indexTop + 1]) * quot;
        pos[2] = vertices[indexTop + 2] + (vertices[indexBottom + 2] - vertices[indexTop + 2]) * quot;
    }

    public void setVisibleSize(float visibleSize) {
        mVisibleSize = visibleSize;
    }

    public float getVisibleSize() {
        return mVisibleSize;
    }

    public void setTotalSize(float totalSize) {
        mTotalSize = totalSize;
    }

    public float getTotalSize() {
        return mTotalSize;
    }

    /**
     * Scrolls the hours of the main face by coef of its window (see DayFaceMain.scrollTexture);
     * true when an end of the day was reached.
     */
    public boolean scrollTexture(ZimeView zimeView, float coef) {
        DayFaceMain mainFace = (DayFaceMain) getFace(DayFaceMain.class);
        if (mainFace == null) {
            return false;
        }
        return mainFace.scrollTexture(zimeView, coef, true);
    }

    public void validateScrollTexture() {
        DayFaceMain mainFace = (DayFaceMain) getFace(DayFaceMain.class);
        if (mainFace != null) {
            mainFace.validateScrollTexture();
        }
    }

    public DayBottomDate getDayBottomDate() {
        return mDayBottomDate;
    }

    public void setDayBottomDate(DayBottomDate dayBottomDate) {
        if ((mDayBottomDate != null) && (mDayBottomDate != dayBottomDate)) {
            mDayBottomDate.releaseResources();
        }
        mDayBottomDate = dayBottomDate;
    }

    public MaskedEvents getMaskedEvents() {
        return mMaskedEvents;
    }

    public Vector<Sprite3D> getSprites() {
        return mSprites;
    }

    public void setSprites(Vector<Sprite3D> sprites) {
        mSprites = sprites;
    }

    public Texture getTextureForSprites() {
        return mTextureForSprites;
    }

    public void setTextureForSprites(Texture texture) {
        mTextureForSprites = texture;
    }

    /**
     * Sprites go back to the Pool when they can, the others are released.
     */
    private void releaseSprites() {
        if (mSprites != null) {
            while (mSprites.size() > 0) {
                Sprite3D sprite = mSprites.remove(0);
                if (sprite instanceof Reusable) {
                    Pool.recycleObject((Reusable) sprite);
                } else {
                    sprite.releaseResources();
                }
            }
            mSprites = null;
        }
        if (mTextureForSprites != null) {
            mTextureForSprites.release();
            mTextureForSprites = null;
        }
        setDayBottomDate(null);
    }

    /**
     * The day leaves the screen for good: everything it shows is let go.
     */
    public void releaseToUnload() {
        releaseResources();
    }

    @Override
    public void releaseResources() {
        releaseSprites();
        mMaskedEvents.releaseResources();
        super.releaseResources();
    }

    @Override
    public void recycler_stack() {
        releaseSprites();
        releaseTextures();
    }

    @Override
    public void recycler_reuse() {
        Vector<Face3D> faces = getFaces();
        int nbFaces = faces.size();
        for (int i = 0; i < nbFaces; i++) {
            ((DayFace) faces.get(i)).reuse();
        }
        setPos(0.0f, 0.0f, 0.0f);
        setScale(1.0f, 1.0f, 1.0f);
        setVisible(true);
    }

    @Override
    public void recycler_release() {
        releaseResources();
    }
}
