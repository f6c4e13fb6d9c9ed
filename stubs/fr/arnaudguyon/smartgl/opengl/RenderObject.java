// Stand-in for the SmartGL library: anything a render pass draws (3D object or 2D sprite), with its visibility.
package fr.arnaudguyon.smartgl.opengl;

import java.util.Vector;

public abstract class RenderObject {

    private boolean mVisible = true;

    public void setVisible(boolean visible) { mVisible = visible; }
    public boolean isVisible() { return mVisible; }
    public boolean isHidden() { return !mVisible; }

    /** The faces drawn for this object. */
    public abstract Vector<Face3D> getFaces();

    /** Drops the textures the faces hold. */
    public void releaseTextures() {
        for (Face3D face : getFaces()) {
            face.releaseTexture();
        }
    }

    /** Drops everything the object holds for drawing. */
    public void releaseResources() {
        releaseTextures();
    }
}
