/*
 * An image view that carries a reusable Paint and a Bitmap field, which is null until assigned,
 * for other code to draw with.
 */
package com.ixvoria.goodjob.debriefing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class DebriefingGraph extends AppCompatImageView {
    public final Paint paint = new Paint();
    public Bitmap bitmap;

    public DebriefingGraph(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
