// Stand-in for the SmartGL library: a 2D sprite drawn in screen pixels (position = top-left corner), one quad face
// whose vertices and UVs follow its size, visibility and UV mapping; hit test for touches.
package fr.arnaudguyon.smartgl.opengl;

import fr.arnaudguyon.smartgl.touch.TouchHelperEvent;

import java.util.Vector;

public class Sprite extends RenderObject {

    private final Face3D mFace = new Face3D();
    private final Vector<Face3D> mFaces = new Vector<>();
    private float mPosX, mPosY;
    private int mWidth, mHeight;

    public Sprite(int width, int height) {
        mFaces.add(mFace);
        mFace.setVertexList(new VertexList());
        mFace.setUVList(new UVList());
        resize(width, height);
        resetUVs();
    }

    @Override
    public Vector<Face3D> getFaces() { return mFaces; }
    public Face3D getFace() { return mFace; }

    public void setPos(float x, float y) { mPosX = x; mPosY = y; }
    public float getPosX() { return mPosX; }
    public float getPosY() { return mPosY; }
    public int getWidth() { return mWidth; }
    public int getHeight() { return mHeight; }

    public void resize(int width, int height) {
        mWidth = width;
        mHeight = height;
        VertexList vertexList = mFace.getVertexList();
        vertexList.init(4);
        vertexList.add(0, 0, 0);
        vertexList.add(0, height, 0);
        vertexList.add(width, 0, 0);
        vertexList.add(width, height, 0);
        vertexList.finalizeBuffer();
    }

    /** Maps the pixel rectangle [left,right]x[top,bottom] of a texture of the given size onto the sprite. */
    public void rebindUVs(int left, int right, int top, int bottom, float textureWidth, float textureHeight) {
        setUVs(left / textureWidth, right / textureWidth, top / textureHeight, bottom / textureHeight);
    }

    /** Maps the whole texture onto the sprite. */
    public void resetUVs() {
        setUVs(0, 1, 0, 1);
    }

    private void setUVs(float left, float right, float top, float bottom) {
        UVList uvList = mFace.getUVList();
        uvList.init(4);
        uvList.add(left, top);
        uvList.add(left, bottom);
        uvList.add(right, top);
        uvList.add(right, bottom);
        uvList.finalizeBuffer();
    }

    /** True when the screen point lies on the visible sprite. */
    public boolean touchedBy(float x, float y) {
        return isVisible() && x >= mPosX && x < mPosX + mWidth && y >= mPosY && y < mPosY + mHeight;
    }

    /** Sprites that take touches override this and onTouch. */
    public boolean handlesInput() {
        return false;
    }

    /** Called with a touch event on a sprite that handles input; true when the sprite consumed it. */
    public boolean onTouch(TouchHelperEvent event, float frameTime, Sprite touchedSprite) {
        return false;
    }
}
