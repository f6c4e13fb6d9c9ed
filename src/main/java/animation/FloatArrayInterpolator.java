package animation;

import android.view.animation.Interpolator;

import app.completion.Interpolation;

/**
 * Maps t onto a curve sampled at evenly spaced points. values needs at least two entries; with
 * one, step divides by zero.
 */
public abstract class FloatArrayInterpolator implements Interpolator
{
   public final float[] values;
   public final float step;

   public FloatArrayInterpolator(float[] values)
   {
      this.values = values;
      // Width of one segment in t, e.g. 5 samples give 0.25.
      step = 1.0f / (values.length - 1);
   }
   
   /**
    * Returns the elaborated value for the input ratio.
    * @param t The proportionate amount of time elapsed since the start of the
    * operation (0.0 = beginning, 1.0 = end) 
    */
   @Override
   public final float getInterpolation(float t)
   {
      if (t >= 1.0f) return 1.0f;
      if (t <= 0.0f) return 0.0f;
      
      // Capped at length - 2 so values[i + 1] stays in range. With 5 samples and t = 0.6, i = 2
      // and the local fraction is (0.6 - 0.5) / 0.25 = 0.4.
      int i = Math.min((int)(t * (values.length - 1)), values.length - 2);
      float w = values[i], increment = step;
      return Interpolation.lerp(values[i + 1], w, (t - i * increment) / increment, w);
   }
}
