/*
 * Static wrappers that create WindowInsets.Builder instances, either empty or seeded from existing
 * insets, and set each category of insets on them, plus one that creates a predefined vibration
 * effect.
 */
package compat;

import android.graphics.Insets;
import android.os.VibrationEffect;
import android.view.WindowInsets;

public abstract class WindowInsetsHelper {
   public static void setMandatorySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setMandatorySystemGestureInsets(insets);
   }

   public static void setTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setTappableElementInsets(insets);
   }

   public static VibrationEffect createClickEffect() {
      return VibrationEffect.createPredefined(0);
   }

   public static WindowInsets.Builder newWindowInsetsBuilder() {
      return new WindowInsets.Builder();
   }

   public static WindowInsets.Builder copyWindowInsetsBuilder(WindowInsets insets) {
      // Copies every inset category from the given insets, so categories the caller does not set
      // afterwards keep their values.
      return new WindowInsets.Builder(insets);
   }

   public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setSystemWindowInsets(insets);
   }

   public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setStableInsets(insets);
   }

   public static void setSystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setSystemGestureInsets(insets);
   }
}
