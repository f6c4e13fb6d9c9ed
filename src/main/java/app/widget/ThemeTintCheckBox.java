/*
 * A check box that can tint its button from three theme colors. setUseMaterialThemeColors stores
 * the flag and then sets or clears the tint. onAttachedToWindow applies the tint again when the
 * flag is on but no tint is present. The tint list is built once and cached in tintList.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import com.google.android.material.color.MaterialColors;
import android.util.AttributeSet;

import app.base.AppCheckBoxBase;
import app.support.TintHelper;

public final class ThemeTintCheckBox extends AppCheckBoxBase {
    /**
     * Four state sets that ColorStateList matches in order, each paired by position with one of
     * the four colors built below; a negative value means that state must be absent.
     */
    public static final int[][] enabledStates = {new int[]{16842910, 16842912}, new int[]{16842910, -16842912}, new int[]{-16842910, 16842912}, new int[]{-16842910, -16842912}};
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.tintList == null) {
            int[] colorDisabled = {MaterialColors.getColor(this, 2130968844), MaterialColors.getColor(this, 2130968864), MaterialColors.getColor(this, 2130968886)};
            // Each color is layered over the third theme color: the first at full alpha for the
            // first set, and the second at 0.54 for the second set and at 0.38 for the last two
            // sets.
            this.tintList = new ColorStateList(enabledStates, new int[]{MaterialColors.layer(colorDisabled[2], colorDisabled[0], 1.0f), MaterialColors.layer(colorDisabled[2], colorDisabled[1], 0.54f), MaterialColors.layer(colorDisabled[2], colorDisabled[1], 0.38f), MaterialColors.layer(colorDisabled[2], colorDisabled[1], 0.38f)});
        }
        return this.tintList;
    }

    @Override // android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped when a tint is already set, so an existing tint is kept.
        if (this.useMaterialThemeColors && TintHelper.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            TintHelper.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            TintHelper.setButtonTintList(this, null);
        }
    }

    public ThemeTintCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
