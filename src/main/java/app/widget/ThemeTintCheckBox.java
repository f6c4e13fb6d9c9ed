package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.media.session.a_2;
import android.util.AttributeSet;

import app.base.AppCheckBoxBase;
import app.support.TintHelper;

/**
 * Check box that can take its button tint from theme colours, built once and cached.
 */
public final class ThemeTintCheckBox extends AppCheckBoxBase {
    /**
     * Each row pairs two state attributes, positive when set and negative when unset. All four
     * combinations appear, so any state matches a row, in order.
     */
    public static final int[][] enabledStates = {new int[]{16842910, 16842912}, new int[]{16842910, -16842912}, new int[]{-16842910, 16842912}, new int[]{-16842910, -16842912}};
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.tintList == null) {
            int[] colorDisabled = {a_2.H(this, 2130968844), a_2.H(this, 2130968864), a_2.H(this, 2130968886)};
            // Each entry mixes the third theme value with another using factor 1.0, 0.54, 0.38 or
            // 0.38. This order must match the rows of enabledStates.
            this.tintList = new ColorStateList(enabledStates, new int[]{a_2.f0(colorDisabled[2], 1.0f, colorDisabled[0]), a_2.f0(colorDisabled[2], 0.54f, colorDisabled[1]), a_2.f0(colorDisabled[2], 0.38f, colorDisabled[1]), a_2.f0(colorDisabled[2], 0.38f, colorDisabled[1])});
        }
        return this.tintList;
    }

    @Override // android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplies only when no button tint is set, so a tint assigned elsewhere is not
        // overwritten.
        if (this.useMaterialThemeColors && TintHelper.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            TintHelper.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Turning the option off clears the tint, including one set by other code.
            TintHelper.setButtonTintList(this, null);
        }
    }

    public ThemeTintCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
