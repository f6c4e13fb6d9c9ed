/*
 * Thin wrappers over platform text calls that need newer API levels. buildParams builds the params
 * but returns nothing, so the built object is discarded.
 */
package app.compat;

import android.text.PrecomputedText;
import android.text.TextPaint;
import android.view.View;

public abstract class TextCompat {
    public static PrecomputedText.Params.Builder newParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void buildParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }

    /**
     * Always sets the heading flag to true; nothing here clears it.
     */
    public static void setAccessibilityHeading(View view) {
        view.setAccessibilityHeading(true);
    }
}
