/*
 * Captures the paint, text direction, break strategy and hyphenation frequency that decide how
 * text is laid out, and compares them field by field. It can be built from parts or copied from an
 * existing PrecomputedText.Params. equals and hashCode read the paint's current values on each
 * call, so changing the paint after creation changes their results. toString reports more fields
 * than equals compares.
 */
package app.compat;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import app.core.LocaleCompat;

import java.util.Objects;

public final class TextLayoutParams {
    public final int mBreakStrategy;
    public final TextPaint mPaint;
    public final TextDirectionHeuristic mTextDir;
    public final int mHyphenationFrequency;

    public TextLayoutParams(TextPaint paint, TextDirectionHeuristic textDir, int breakStrategy, int hyphenationFrequency) {
        // On API 29 and later the values also go through PrecomputedText.Params.Builder, whose
        // built result is not kept; below 29 only the fields are stored.
        if (Build.VERSION.SDK_INT >= 29) {
            TextCompat.buildParams(TextCompat.newParamsBuilder(paint)
                    .setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).setTextDirection(textDir));
        }
        this.mPaint = paint;
        this.mTextDir = textDir;
        this.mBreakStrategy = breakStrategy;
        this.mHyphenationFrequency = hyphenationFrequency;
    }

    public TextLayoutParams(PrecomputedText.Params params) {
        // Copies the four values out of the platform params; the paint is whatever getTextPaint
        // returns.
        this.mPaint = params.getTextPaint();
        this.mTextDir = params.getTextDirection();
        this.mBreakStrategy = params.getBreakStrategy();
        this.mHyphenationFrequency = params.getHyphenationFrequency();
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TextLayoutParams)) {
            return false;
        }
        TextLayoutParams other = (TextLayoutParams) o;
        boolean compatible = true;
        // Break strategy and hyphenation frequency are compared only from API 23 on; on older
        // levels, two objects that differ only there are equal.
        if (Build.VERSION.SDK_INT < 23 || (this.mBreakStrategy == other.mBreakStrategy && this.mHyphenationFrequency == other.mHyphenationFrequency)) {
            TextPaint env = this.mPaint;
            // After that, text size, scale, skew, letter spacing, font feature settings and flags
            // must all match exactly; float values are compared with ==.
            if (env.getTextSize() == other.mPaint.getTextSize()) {
                if (!(env.getTextScaleX() == other.mPaint.getTextScaleX()) || !(env.getTextSkewX() == other.mPaint.getTextSkewX()) || !(env.getLetterSpacing() == other.mPaint.getLetterSpacing()) || !TextUtils.equals(env.getFontFeatureSettings(), other.mPaint.getFontFeatureSettings()) || !(env.getFlags() == other.mPaint.getFlags())) {
                    compatible = false;
                } else if (Build.VERSION.SDK_INT >= 24) {
                    if (!LocaleCompat.objectsEqual(other.mPaint.getTextLocales(), this.mPaint.getTextLocales())) {
                        compatible = false;
                    }
                } else if (!(this.mPaint.getTextLocale().equals(other.mPaint.getTextLocale()))) {
                    compatible = false;
                }
                if (compatible) {
                    // Typefaces match when both are null or when equals holds.
                    if (this.mPaint.getTypeface() == null) {
                        if (!(other.mPaint.getTypeface() == null)) {
                            compatible = false;
                        }
                    } else {
                        if (!this.mPaint.getTypeface().equals(other.mPaint.getTypeface())) {
                            compatible = false;
                        }
                    }
                    // Text direction is compared by reference, not with equals. Example: two
                    // objects with the same paint values and the same TextDirectionHeuristic
                    // instance are equal, while a difference in a single flag bit makes them
                    // unequal.
                    if (compatible && this.mTextDir == other.mTextDir) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The locale list on API 24 and later matches the comparison done in equals. This hash
        // leaves out elegantTextHeight, which equals does not check either.
        if (Build.VERSION.SDK_INT >= 24) {
            // Mixes the paint values, locale list, typeface, direction, break strategy and
            // hyphenation frequency; font feature settings are left out.
            return Objects.hash(Float.valueOf(this.mPaint.getTextSize()), Float.valueOf(this.mPaint.getTextScaleX()), Float.valueOf(this.mPaint.getTextSkewX()), Float.valueOf(this.mPaint.getLetterSpacing()), Integer.valueOf(this.mPaint.getFlags()), this.mPaint.getTextLocales(), this.mPaint.getTypeface(), this.mTextDir, Integer.valueOf(this.mBreakStrategy), Integer.valueOf(this.mHyphenationFrequency));
        }
        return Objects.hash(Float.valueOf(this.mPaint.getTextSize()), Float.valueOf(this.mPaint.getTextScaleX()), Float.valueOf(this.mPaint.getTextSkewX()), Float.valueOf(this.mPaint.getLetterSpacing()), Integer.valueOf(this.mPaint.getFlags()), this.mPaint.getTextLocale(), this.mPaint.getTypeface(), this.mTextDir, Integer.valueOf(this.mBreakStrategy), Integer.valueOf(this.mHyphenationFrequency));
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("{");
        builder.append("textSize=" + this.mPaint.getTextSize());
        builder.append(", textScaleX=" + this.mPaint.getTextScaleX());
        builder.append(", textSkewX=" + this.mPaint.getTextSkewX());
        builder.append(", letterSpacing=" + this.mPaint.getLetterSpacing());
        // elegantTextHeight and, on API 26 and later, the variation settings appear here but are
        // not part of equals.
        builder.append(", elegantTextHeight=" + this.mPaint.isElegantTextHeight());
        if (Build.VERSION.SDK_INT >= 24) {
            builder.append(", textLocale=" + this.mPaint.getTextLocales());
        } else {
            builder.append(", textLocale=" + this.mPaint.getTextLocale());
        }
        builder.append(", typeface=" + this.mPaint.getTypeface());
        if (Build.VERSION.SDK_INT >= 26) {
            builder.append(", variationSettings=" + this.mPaint.getFontVariationSettings());
        }
        builder.append(", textDir=" + this.mTextDir);
        builder.append(", breakStrategy=" + this.mBreakStrategy);
        builder.append(", hyphenationFrequency=" + this.mHyphenationFrequency);
        builder.append("}");
        return builder.toString();
    }
}
