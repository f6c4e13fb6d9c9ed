/*
 * Static wrappers that construct WindowInsetsAnimation objects and their bounds, set insets for a
 * type mask on a WindowInsets.Builder, and switch light status-bar and navigation-bar appearance
 * through a WindowInsetsController. Each appearance method changes a single flag bit and leaves
 * the other appearance bits alone.
 */
package compat;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

public abstract class WindowInsetsAnimationHelper {
   public static WindowInsetsAnimation.Bounds newBounds(Insets lowerBound, Insets upperBound) {
      return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
   }

   public static WindowInsetsAnimation newWindowInsetsAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
      return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
   }

   public static void noOp() {
   }

   public static void setInsetsForType(WindowInsets.Builder builder, int typeMask, Insets insets) {
      builder.setInsets(typeMask, insets);
   }

   public static void setLightStatusBarsOn(WindowInsetsController controller) {
      // setSystemBarsAppearance applies the first argument only to the bits in the mask, so value
      // 8 with mask 8 sets that bit and 0 with mask 8 clears it.
      controller.setSystemBarsAppearance(8, 8);
   }

   public static void setLightStatusBarsOff(WindowInsetsController controller) {
      controller.setSystemBarsAppearance(0, 8);
   }

   public static void setLightNavBarsOn(WindowInsetsController controller) {
      // Follows the same pattern for the bit 16 flag: 16 sets it and 0 clears it.
      controller.setSystemBarsAppearance(16, 16);
   }

   public static void setLightNavBarsOff(WindowInsetsController controller) {
      controller.setSystemBarsAppearance(0, 16);
   }
}
