// Stand-in for the SmartGL library (not served by Maven Central), written from the project's callers:
// a list of vertex attributes (n elements of a fixed number of floats) kept in a float array, the array the
// project reads back and the FloatBuffer a GL draw would upload.
package fr.arnaudguyon.smartgl.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class AttribList {

    private final int mNbFloatsPerElement;
    private float[] mBuffer = new float[0];
    private int mNbElements;
    private int mWriteIndex;
    private FloatBuffer mFloatBuffer;

    protected AttribList(int nbFloatsPerElement) {
        mNbFloatsPerElement = nbFloatsPerElement;
    }

    public void init(int nbElements) {
        mNbElements = nbElements;
        mBuffer = new float[nbElements * mNbFloatsPerElement];
        mWriteIndex = 0;
        mFloatBuffer = null;
    }

    protected final void put(float value) {
        mBuffer[mWriteIndex++] = value;
    }

    public void finalizeBuffer() {
        mFloatBuffer = ByteBuffer.allocateDirect(mBuffer.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mFloatBuffer.put(mBuffer);
        mFloatBuffer.position(0);
    }

    public float[] getInternalBuffer() {
        return mBuffer;
    }

    public FloatBuffer getFloatBuffer() {
        if (mFloatBuffer == null) {
            finalizeBuffer();
        }
        return mFloatBuffer;
    }

    public int getNbElements() {
        return mNbElements;
    }

    public int getNbFloatsPerElement() {
        return mNbFloatsPerElement;
    }
}
