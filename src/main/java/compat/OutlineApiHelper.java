/*
 * Static wrapper that sets a convex path on an Outline.
 */
package compat;

import android.graphics.Outline;
import android.graphics.Path;

public abstract class OutlineApiHelper {
   public static void setConvexPath(Outline outline, Path path) {
      outline.setConvexPath(path);
   }
}
