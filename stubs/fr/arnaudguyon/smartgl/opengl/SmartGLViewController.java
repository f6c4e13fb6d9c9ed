// Stand-in for the SmartGL library: the callbacks a SmartGLView runs on its GL side.
package fr.arnaudguyon.smartgl.opengl;

import fr.arnaudguyon.smartgl.touch.TouchHelperEvent;

public interface SmartGLViewController {
    void onPrepareView(SmartGLView view);
    void onReleaseView(SmartGLView view);

    /** Called after the surface changed size; nothing to do unless the controller needs it. */
    default void onResizeView(SmartGLView view) {
    }

    void onTick(SmartGLView view);
    void onTouchEvent(SmartGLView view, TouchHelperEvent event);
}
