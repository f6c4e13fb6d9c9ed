// Stand-in for the SmartGL library: projection of a world point to screen pixels with the renderer's 3D matrix
// (matrix times point, divide by w, normalized coordinates to pixels, y growing downward).
package fr.arnaudguyon.smartgl.opengl;

public final class Tools {

    private Tools() {
    }

    /**
     * Projects pos (x, y, z, w) through the 4x4 column-major matrix onto a width x height screen.
     * out receives screen x, screen y (pixels, y down) and the normalized depth.
     * Returns false when the point lies behind the eye (w <= 0), out then being left unchanged.
     */
    public static boolean worldToScreen(float[] pos, float[] matrix, int width, int height, float[] out) {
        float[] clip = new float[4];
        for (int row = 0; row < 4; row++) {
            clip[row] = matrix[row] * pos[0] + matrix[4 + row] * pos[1] + matrix[8 + row] * pos[2] + matrix[12 + row] * pos[3];
        }
        if (clip[3] <= 0) {
            return false;
        }
        float x = clip[0] / clip[3];
        float y = clip[1] / clip[3];
        out[0] = (x + 1) * 0.5f * width;
        out[1] = (1 - y) * 0.5f * height;
        out[2] = clip[2] / clip[3];
        return true;
    }

    public static boolean worldToScreen(OpenGLRenderer renderer, float[] pos, float[] out) {
        return worldToScreen(pos, renderer.getProjection3DMatrix(), renderer.getWidth(), renderer.getHeight(), out);
    }
}
