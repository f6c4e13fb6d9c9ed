// Stand-in for the SmartGL library: one render pass, its depth settings, its shader and the objects it draws.
package fr.arnaudguyon.smartgl.opengl;

import java.util.Vector;

public class RenderPass {

    private final boolean mUseZBuffer;
    private final boolean mClearZBuffer;
    private Shader mShader;
    private final Vector<RenderObject> mRenderObjects = new Vector<>();

    public RenderPass() {
        this(false, false);
    }

    public RenderPass(boolean useZBuffer, boolean clearZBuffer) {
        mUseZBuffer = useZBuffer;
        mClearZBuffer = clearZBuffer;
    }

    public void setShader(Shader shader) { mShader = shader; }
    public Vector<RenderObject> getRenderObjects() { return mRenderObjects; }

    public void clearObjects() {
        mRenderObjects.clear();
    }
}
