/*
 * Holds the paints and size values used to draw month cells, plus a static helper that lightens
 * event colors. Only the event paint is created here, and lazily; the other fields are left for
 * callers to fill.
 */
package app.calendar.month;

import app.util.AppUtils;
import android.graphics.Paint;

import java.util.Vector;

public final class CellPainter {
	public Vector events;
	public Paint eventPaint;
	public Paint fillPaint;
	public Paint textPaint;
	public Paint todayPaint;
	public Paint borderPaint;
	public Paint dayPaint;
	public Paint weekNumberPaint;
	public Paint monthNamePaint;
	public Paint titlePaint;

	public int textSize;
	public int cellWidth;
	public int cellHeight;
	public int padding;
	public int gap;
	public int weekNumberTextSize;
	public int monthNameTextSize;
	public int titleTextSize;

    /**
     * Static and shared by every caller, so the shade lighten returns for a color depends on how
     * many calls came before; the first call blends 0.28 toward white.
     */
    public static boolean alternate;

    // Blends the color towards white, alternating the amount on each call, and keeps its alpha.
    public static int lighten(int color) {
		alternate = !alternate;
        // Alpha is taken from the input and only the low 24 bits of the blend are kept.
        int alpha = color & 0xff000000;
		float white = alternate ? 0.28f: 0.22f;
        int rgb = AppUtils.blendColors(color, white, 0xffffffff);
		color = alpha | (0x00ffffff & rgb);

		return color;
	}

	/**
	 * Creates a green paint on the first call and returns the same instance after that.
	 */
	public final Paint getEventPaint() {
		if (eventPaint == null) {
			eventPaint = new Paint();
			eventPaint.setColor(0xFF00FF00);
		}
		return eventPaint;
	}

}
