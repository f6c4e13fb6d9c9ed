/*
 * Static wrappers that forward to Android framework calls: creating and configuring a
 * StaticLayout.Builder, fetching the notification manager, adjusting one layer of a LayerDrawable
 * and setting a media URI on a MediaDescription.Builder. Each StaticLayout setter acts on the
 * builder returned by obtainStaticLayoutBuilder, so callers obtain it first and then apply setters
 * in any order. No method here calls build().
 */
package compat;

import android.app.NotificationManager;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaDescription;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import com.ixvoria.goodjob.app.App;

public abstract class PlatformApiHelper {
   public static StaticLayout.Builder obtainStaticLayoutBuilder(CharSequence text, int end, TextPaint paint, int width) {
      // The layout always starts at character 0, so end is both the exclusive end index and the
      // number of characters laid out, and width is the wrapping width in pixels.
      return StaticLayout.Builder.obtain(text, 0, end, paint, width);
   }

   public static Object getNotificationManager(App app) {
      // Looks the service up by class and returns it as Object, so callers cast it to
      // NotificationManager before use.
      return app.getSystemService(NotificationManager.class);
   }

   public static void setLayerGravityCenter(LayerDrawable drawable) {
      // Acts on layer index 1, the second layer because indices start at 0, and gravity 17 is
      // Gravity.CENTER, which centers the layer both horizontally and vertically.
      drawable.setLayerGravity(1, 17);
   }

   public static void setFirstLayerSize(LayerDrawable drawable, int width, int height) {
      // Like setLayerGravityCenter, this sizes the layer at index 1 of the drawable's zero-based
      // layer list.
      drawable.setLayerSize(1, width, height);
   }

   public static void setMediaDescriptionUri(MediaDescription.Builder builder, Uri uri) {
      builder.setMediaUri(uri);
   }

   public static void setStaticLayoutLineSpacing(StaticLayout.Builder builder, float spacingAdd, float spacingMult) {
      builder.setLineSpacing(spacingAdd, spacingMult);
   }

   public static void setStaticLayoutMaxLines(StaticLayout.Builder builder, int maxLines) {
      builder.setMaxLines(maxLines);
   }

   public static void setStaticLayoutAlignment(StaticLayout.Builder builder, Layout.Alignment alignment) {
      builder.setAlignment(alignment);
   }

   public static void setStaticLayoutTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic heuristic) {
      builder.setTextDirection(heuristic);
   }

   public static void setStaticLayoutEllipsize(StaticLayout.Builder builder, TextUtils.TruncateAt truncateAt) {
      builder.setEllipsize(truncateAt);
   }

   public static void setStaticLayoutIncludePad(StaticLayout.Builder builder, boolean includePad) {
      builder.setIncludePad(includePad);
   }

   public static void setStaticLayoutHyphenationFrequency(StaticLayout.Builder builder, int frequency) {
      builder.setHyphenationFrequency(frequency);
   }

   public static void setStaticLayoutBreakStrategy(StaticLayout.Builder builder, int strategy) {
      builder.setBreakStrategy(strategy);
   }
}
