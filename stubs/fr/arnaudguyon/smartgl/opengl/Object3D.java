// Stand-in for the SmartGL library: a 3D object made of faces, with a position and a scale.
package fr.arnaudguyon.smartgl.opengl;

import java.util.Vector;

public class Object3D extends RenderObject {

    private final Vector<Face3D> mFaces = new Vector<>();
    private float mPosX, mPosY, mPosZ;
    private float mScaleX = 1, mScaleY = 1, mScaleZ = 1;

    public Object3D() {
    }

    public void addFace(Face3D face) { mFaces.add(face); }
    @Override
    public Vector<Face3D> getFaces() { return mFaces; }

    public void setPos(float x, float y, float z) { mPosX = x; mPosY = y; mPosZ = z; }
    public float getPosX() { return mPosX; }
    public float getPosY() { return mPosY; }
    public float getPosZ() { return mPosZ; }

    public void setScale(float x, float y, float z) { mScaleX = x; mScaleY = y; mScaleZ = z; }
}
