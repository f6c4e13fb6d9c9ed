// Stand-in for the SmartGL library: texture coordinates, two floats (u, v) per vertex.
package fr.arnaudguyon.smartgl.opengl;

public class UVList extends AttribList {

    public UVList() {
        super(2);
    }

    public void add(float u, float v) {
        put(u);
        put(v);
    }
}
