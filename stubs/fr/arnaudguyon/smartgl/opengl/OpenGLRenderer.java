// Stand-in for the SmartGL library: the renderer base. Keeps the surface size, the 3D projection matrix the
// subclasses fill, the render passes and the time between frames (seconds); the drawing of the passes itself is empty.
package fr.arnaudguyon.smartgl.opengl;

import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {

    private int mWidth;
    private int mHeight;
    private final float[] mProjection3DMatrix = new float[16];
    private Vector<RenderPass> mRenderPasses = new Vector<>();
    private long mLastFrameTime;
    private float mFrameDuration;

    public OpenGLRenderer() {
        Matrix.setIdentityM(mProjection3DMatrix, 0);
    }

    public int getWidth() { return mWidth; }
    public int getHeight() { return mHeight; }

    /** The 3D projection; subclasses write into this array. */
    public float[] getProjection3DMatrix() { return mProjection3DMatrix; }

    /** Seconds between the last two frames (0 on the first frame), the unit its callers scale speeds by. */
    public float getFrameDuration() { return mFrameDuration; }

    public void setRenderPasses(Vector<RenderPass> renderPasses) { mRenderPasses = renderPasses; }

    /** Takes the object out of every render pass. */
    public void removeObject(RenderObject object) {
        for (RenderPass pass : mRenderPasses) {
            pass.getRenderObjects().remove(object);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mLastFrameTime = 0;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long now = SystemClock.uptimeMillis();
        mFrameDuration = mLastFrameTime == 0 ? 0 : (now - mLastFrameTime) / 1000f;
        mLastFrameTime = now;
        onPreRender(gl);
        // The passes would be drawn here; the stand-in draws nothing.
    }

    /** Called at the start of each frame, before the passes are drawn. */
    protected void onPreRender(GL10 gl) {
    }
}
