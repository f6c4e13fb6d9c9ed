/*
 * Margin-aware layout parameters for chips, with constructors for an explicit width and height,
 * for XML attributes, and for converting existing LayoutParams.
 */
package app.ui.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public final class ChipLayoutParams extends ViewGroup.MarginLayoutParams {

    public ChipLayoutParams(final int width, final int height) {
        super(width, height);
    }

    public ChipLayoutParams(@NonNull final Context context, @NonNull final AttributeSet attrs) {
        super(context, attrs);
    }

    public ChipLayoutParams(@NonNull final ViewGroup.LayoutParams params) {
        super(params);
    }

}
