// Stand-in for the SmartGL library: vertex positions, three floats (x, y, z) per vertex.
package fr.arnaudguyon.smartgl.opengl;

public class VertexList extends AttribList {

    public VertexList() {
        super(3);
    }

    public void add(float x, float y, float z) {
        put(x);
        put(y);
        put(z);
    }
}
