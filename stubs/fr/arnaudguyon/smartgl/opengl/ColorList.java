// Stand-in for the SmartGL library: vertex colours, four floats (r, g, b, a) per vertex.
package fr.arnaudguyon.smartgl.opengl;

public class ColorList extends AttribList {

    public ColorList() {
        super(4);
    }

    public void add(float r, float g, float b, float a) {
        put(r);
        put(g);
        put(b);
        put(a);
    }

    /** An opaque colour. */
    public void add(float r, float g, float b) {
        add(r, g, b, 1f);
    }
}
