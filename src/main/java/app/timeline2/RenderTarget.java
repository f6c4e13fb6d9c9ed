package app.timeline2;

import app.calendar.view.SceneRenderer;
import app.recycle.Recyclable;
import app.timeline.TimeGridObject;
import app.ui.timeline.TextureParams;

import fr.arnaudguyon.smartgl.opengl.Texture;
import fr.arnaudguyon.smartgl.opengl.Tools;

/**
 * A 2D sprite showing a rectangle of a day's text texture (text rect, in texture pixels) at a
 * point of the day's scene: attach projects the point given by placeX/placeY (fractions across
 * and along the day) to the screen, moves the sprite there and maps the
 * text rect of the scene's texture onto it. It is drawn in render pass {@link #pass}.
 */
public abstract class RenderTarget extends fr.arnaudguyon.smartgl.opengl.Sprite implements Recyclable {

    public int pass = 5;
    public float anchor;
    public int slot;
    public int mode;
    public float scale = 1.0F;
    public TextureParams config;
    public int textLeft, textRight, textTop, textBottom;
    public final float[] point = new float[4];
    public final float[] screen = new float[3];

    public RenderTarget() {
        super(1, 1);
    }

    public final void setSize(int width, int height) {
        resize(width, height);
    }

    /** Where the sprite waits (off screen) until its first attach. */
    public final void setOffset(float x, float y) {
        setPos(x, y);
    }

    public final void setTextRect(int left, int right, int top, int bottom) {
        textLeft = left;
        textRight = right;
        textTop = top;
        textBottom = bottom;
    }

    /** Fraction across the day (0 left, 1 right) of the sprite's left edge. */
    protected abstract float placeX();

    /** Fraction along the day (0 at 00:00, 1 at 24:00) of the sprite's vertical centre. */
    protected abstract float placeY();

    /** Pixels added to the projected x, for sprites aligned on another point than their left edge. */
    protected float alignOffset() {
        return 0.0F;
    }

    /** Places the sprite over its point of the scene, or hides it when the point is behind the eye. */
    public final void attach(TimeGridObject scene, SceneRenderer renderer) {
        Texture texture = scene.texture;
        if (texture != null) {
            getFace().setTexture(texture);
            rebindUVs(textLeft, textRight, textTop, textBottom, texture.getWidth(), texture.getHeight());
        }
        resize((int) ((textRight - textLeft) * scale), (int) ((textBottom - textTop) * scale));
        scene.interpolate(placeX(), placeY(), point, true, true);
        boolean shown = Tools.worldToScreen(renderer, point, screen);
        if (shown) {
            setPos(screen[0] + alignOffset(), screen[1] - getHeight() / 2.0F);
        }
        setVisible(shown);
    }

    @Override
    public void onRecycle() {
        getFace().setTexture(null);
        setVisible(true);
        config = null;
    }
}
