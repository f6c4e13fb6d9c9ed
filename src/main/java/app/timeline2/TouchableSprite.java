package app.timeline2;

import android.graphics.Bitmap;

import app.calendar.view.CalendarController;
import app.calendar.view.DayViewFragment;

import fr.arnaudguyon.smartgl.opengl.Sprite;
import fr.arnaudguyon.smartgl.opengl.Texture;
import fr.arnaudguyon.smartgl.touch.TouchHelperEvent;

/**
 * A screen sprite drawn with its own bitmap and tinted by color (read by ColorShader). It takes
 * the touches the controller hands to sprites and is ticked once per frame by the controller.
 */
public abstract class TouchableSprite extends Sprite {

    public final CalendarController scene;
    public final float[] color = { 1, 1, 1, 1 };

    public TouchableSprite(CalendarController scene, Bitmap texture, int width, int height) {
        super(width, height);
        this.scene = scene;
        if (texture != null) {
            getFace().setTexture(new Texture(texture));
        }
    }

    /** True for sprites the user drags around. */
    public boolean isDraggable() {
        return false;
    }

    @Override
    public final boolean handlesInput() {
        return isDraggable();
    }

    @Override
    public final boolean onTouch(TouchHelperEvent event, float frameTime, Sprite touchedSprite) {
        return onTouchEvent(event, touchedSprite);
    }

    /** Handles one touch; true when the sprite keeps the touch. */
    public boolean onTouchEvent(TouchHelperEvent event, Sprite touchedSprite) {
        return false;
    }

    /** Called once per frame by the controller. */
    public final void tick(DayViewFragment host, float frameTime) {
        onUpdate(host, frameTime);
    }

    /** Per-frame update; subclasses place and show themselves here. */
    public void onUpdate(DayViewFragment host, float frameTime) {
    }
}
