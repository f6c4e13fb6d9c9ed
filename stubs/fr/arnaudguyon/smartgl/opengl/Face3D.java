// Stand-in for the SmartGL library: one drawable face, its vertex, UV and colour lists and its texture.
package fr.arnaudguyon.smartgl.opengl;

public class Face3D {

    private VertexList mVertexList;
    private UVList mUVList;
    private ColorList mColorList;
    private Texture mTexture;

    public Face3D() {
    }

    public VertexList getVertexList() { return mVertexList; }
    public void setVertexList(VertexList list) { mVertexList = list; }
    public UVList getUVList() { return mUVList; }
    public void setUVList(UVList list) { mUVList = list; }
    public ColorList getColorList() { return mColorList; }
    public void setColorList(ColorList list) { mColorList = list; }
    public Texture getTexture() { return mTexture; }
    public void setTexture(Texture texture) { mTexture = texture; }

    /** Lets go of the texture this face draws with (the texture itself stays with its owner). */
    public void releaseTexture() {
        mTexture = null;
    }

    /** Lets go of everything the face holds for drawing. */
    public void releaseResources() {
        releaseTexture();
    }
}
