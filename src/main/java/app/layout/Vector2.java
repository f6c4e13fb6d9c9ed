/*
 * Mutable pair of floats with public horizontal and vertical fields.
 */
package app.layout;

public final class Vector2 {
    public float horizontal, vertical;

    public Vector2(float horizontal, float vertical) {
        this.horizontal = horizontal;
        this.vertical   = vertical;
    }
}
