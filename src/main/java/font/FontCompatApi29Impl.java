/*
 * Loads Typeface objects through the framework Font and FontFamily builders, either from font
 * resources, from font files opened through a ContentResolver, or from a single resource id. The
 * two array-based loaders collect every font that loads into one FontFamily and skip fonts that
 * fail with IOException. They then use findClosestFont and styleDistance to pick the member
 * nearest the requested bold and italic bits, and the typeface takes that member's style. Failures
 * return null rather than throwing, while the two overrides taking a FontInfo array for selection
 * or an InputStream always throw.
 */
package font;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.ParcelFileDescriptor;

import fontprovider.FontInfo;
import fontresources.FontFamilyFilesEntry;
import fontresources.FontFileEntry;

import java.io.IOException;
import java.io.InputStream;

public final class FontCompatApi29Impl extends android.support.v4.media.session.a_2 {
   /**
    * Scans the fonts in order and keeps the one with the smallest styleDistance, so the family
    * must hold at least one font, which the loaders guarantee by building a family only after
    * adding one.
    */
   public static Font findClosestFont(FontFamily family, int style) {
      // Bit 1 selects bold, bit 2 selects italic.
      FontStyle targetStyle = new FontStyle((style & 1) != 0 ? 700 : 400, (style & 2) != 0 ? 1 : 0);
      Font closest = family.getFont(0);
      int bestDistance = styleDistance(targetStyle, closest.getStyle());

      for(int index = 1; index < family.getSize(); ++index) {
         Font candidate = family.getFont(index);
         int distance = styleDistance(targetStyle, candidate.getStyle());
         // Strict less-than keeps the earliest font on a tie: for a weight 400 target, fonts at
         // 300 and 500 both score 1, so the first one listed wins.
         if (distance < bestDistance) {
            closest = candidate;
            bestDistance = distance;
         }
      }

      return closest;
   }

   public static int styleDistance(FontStyle first, FontStyle second) {
      // Weight difference counts in whole hundreds, with integer division dropping any remainder,
      // and a slant mismatch adds 2. For example, a 700 upright target against a 400 italic font
      // gives 300/100 + 2 = 5, while 750 against 700 gives 0.
      return Math.abs(first.getWeight() - second.getWeight()) / 100 + (first.getSlant() == second.getSlant() ? 0 : 2);
   }

   @Override
   public final FontInfo E(int style, FontInfo[] fonts) {
      throw new RuntimeException("Do not use this function in API 29 or later.");
   }

   /**
    * Builds one Font per entry with its weight, slant, collection index and variation settings.
    * The result is null when no entry loads or when any other Exception is thrown.
    */
   @Override
   public final Typeface t(Context context, FontFamilyFilesEntry familyEntry, Resources resources, int style) {
      try {
         FontFamily.Builder familyBuilder = null;
         FontFileEntry[] entries = familyEntry.entries;
         int count = entries.length;

         for(int index = 0; index < count; ++index) {
            FontFileEntry entry = entries[index];

            Font font;
            try {
               font = (new Font.Builder(resources, entry.resourceId)).setWeight(entry.weight).setSlant(entry.italic ? 1 : 0).setTtcIndex(entry.ttcIndex).setFontVariationSettings(entry.variationSettings).build();
            } catch (IOException e) {
               continue;
            }

            if (familyBuilder == null) {
               familyBuilder = new FontFamily.Builder(font);
            } else {
               familyBuilder.addFont(font);
            }
         }

         if (familyBuilder != null) {
            FontFamily family = familyBuilder.build();
            // The typeface gets the style of the nearest actual member rather than the requested
            // bits, so its weight and slant match a font it holds.
            Typeface typeface = (new Typeface.CustomFallbackBuilder(family)).setStyle(findClosestFont(family, style).getStyle()).build();
            return typeface;
         }
      } catch (Exception e) {
      }

      return null;
   }

   /**
    * Uses the same flow as the resource loader, but each font comes from the file at the
    * FontInfo's uri.
    */
   @Override
   public final Typeface u(Context context, FontInfo[] fonts, int style) {
      ContentResolver resolver = context.getContentResolver();

      try {
         FontFamily.Builder familyBuilder = null;
         int count = fonts.length;

         for(int index = 0; index < count; ++index) {
            FontInfo fontInfo = fonts[index];

            try {
               // Opens the file read-only with no cancellation signal, and a null descriptor skips
               // that font.
               ParcelFileDescriptor descriptor = resolver.openFileDescriptor(fontInfo.uri, "r", null);
               if (descriptor == null) {
                  if (descriptor == null) {
                     continue;
                  }
               } else {
                  try {
                     Font font = (new Font.Builder(descriptor)).setWeight(fontInfo.weight).setSlant(fontInfo.italic ? 1 : 0).setTtcIndex(fontInfo.ttcIndex).build();
                     if (familyBuilder == null) {
                        familyBuilder = new FontFamily.Builder(font);
                     } else {
                        familyBuilder.addFont(font);
                     }
                  } catch (Throwable e) {
                     // The descriptor is closed and any close error attached as suppressed before
                     // rethrowing. A rethrown IOException skips the font at the catch below, while
                     // any other Exception ends the whole load with null.
                     try {
                        descriptor.close();
                     } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                     }

                     throw e;
                  }

                  if (descriptor != null) {
                     descriptor.close();
                  }
               }
            } catch (IOException e) {
               continue;
            }
         }

         if (familyBuilder != null) {
            FontFamily family = familyBuilder.build();
            Typeface typeface = (new Typeface.CustomFallbackBuilder(family)).setStyle(findClosestFont(family, style).getStyle()).build();
            return typeface;
         }
      } catch (Exception e) {
      }

      return null;
   }

   @Override
   public final Typeface v(Context context, InputStream stream) {
      throw new RuntimeException("Do not use this function in API 29 or later.");
   }

   /**
    * Wraps one resource font in a single-member family and takes the style from the font itself,
    * so name and style play no part, and any Exception yields null.
    */
   @Override
   public final Typeface w(Context context, Resources resources, int resourceId, String name, int style) {
      try {
         Font font = (new Font.Builder(resources, resourceId)).build();
         FontFamily family = (new FontFamily.Builder(font)).build();
         Typeface typeface = (new Typeface.CustomFallbackBuilder(family)).setStyle(font.getStyle()).build();
         return typeface;
      } catch (Exception e) {
         return null;
      }
   }
}
