/*
 * Builds a RippleDrawable for a view background, masked by a white oval inset on every side by the
 * given amount. Its color comes from the theme's colorControlHighlight, with transparent as the
 * fallback when no color is found. createRipple only forwards to buildRipple.
 */
package app.ui.ripple;

import app.jobs.ColorResources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;

public abstract class RippleBackground {
    public static Drawable createRipple(Context context, int inset) {
        return buildRipple(context, inset);
    }

    private static Drawable buildRipple(Context context, int inset) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.WHITE);
        shape.setShape(GradientDrawable.OVAL);

        // The same inset applies to all four sides and shrinks the oval. In a ripple mask only the
        // alpha matters, so the white color just makes the shape opaque.
        InsetDrawable mask = new InsetDrawable(shape, inset, inset, inset, inset);

        ColorStateList fallback = ColorStateList.valueOf(Color.TRANSPARENT);
        TypedValue tv = android.support.v4.media.session.a_2.m0(context, R.attr.colorControlHighlight);
        ColorStateList colors = null;
        // The lookup can return null, which leads to the transparent fallback.
        if (tv != null) {
            // A nonzero resourceId means the attribute points to a color resource, possibly a
            // state list; otherwise data holds the color value directly.
            if (tv.resourceId != 0) {
                colors = ColorResources.getColorStateList(context, tv.resourceId);
            } else {
                colors = ColorStateList.valueOf(tv.data);
            }
        }
        // This also covers ColorResources returning null for the resource.
        if (colors == null) {
            colors = fallback;
        }

        // With null content, the drawable has no base layer and only the ripple is drawn, limited
        // to the mask; RippleDrawable needs API level 21 or higher.
        return new RippleDrawable(colors, null, mask);
    }
}
