// Stand-in for the SmartGL library: the renderer the app subclasses, bound to a context.
package fr.arnaudguyon.smartgl.opengl;

import android.content.Context;

public class SmartGLRenderer extends OpenGLRenderer {

    private final Context mContext;

    public SmartGLRenderer() {
        this(null);
    }

    public SmartGLRenderer(Context context) {
        mContext = context;
    }
}
