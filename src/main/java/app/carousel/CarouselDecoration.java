/*
 * Draws one line for each entry in keylines across the RecyclerView, sized to the layout manager's
 * padded extent. onDraw first sets the stroke width from a dimension resource. Then, for each
 * entry, it picks a colour and reads KeylineState q from the CarouselLayoutManager twice to get
 * the line's start and end. The I0() result decides whether the line runs along the y axis at x=0
 * or along the x axis at y=0.
 */
package app.carousel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import app.parcel.DecorationBase;

import font.FontHolder;

import app.parcel.P_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CarouselDecoration extends DecorationBase {

    /**
     * One paint is shared by every line drawn. onDraw overwrites its width and colour each time,
     * so the constructor's values only hold until the first draw.
     */
    public final Paint paint = new Paint();
    public final List keylines = Collections.unmodifiableList(new ArrayList());

    public CarouselDecoration() {
        this.paint.setStrokeWidth(5.0f);
        this.paint.setColor(-65281);
    }

    @Override
    public final void onDraw(final Canvas canvas, final RecyclerView recyclerView) {
        final float dimension = recyclerView.getResources().getDimension(2131165428);
        final Paint paint = this.paint;
        paint.setStrokeWidth(dimension);
        for (final FaceAnimation keyline : (List<FaceAnimation>) this.keylines) {
            final ThreadLocal value = FontHolder.value;
            final float n = 1.0f - 0;
            final float argb = -65281;
            final float argb2 = -16776961;
            // Blends the two ARGB colours channel by channel with weights n and 0. With n = 1 each
            // channel equals the first colour's, e.g. an alpha of 255 gives 255*1 + a*0 = 255.
            paint.setColor(Color.argb((int)(Color.alpha((int)argb) * n + Color.alpha((int)argb2) * 0), (int)(Color.red((int)argb) * n + Color.red((int)argb2) * 0), (int)(Color.green((int)argb) * n + Color.green((int)argb2) * 0), (int)(n * Color.blue((int)argb) + Color.blue((int)argb2) * 0)));
            if (((CarouselLayoutManager)recyclerView.getLayoutManager()).I0()) {
                final KeylineState q = ((CarouselLayoutManager)recyclerView.getLayoutManager()).q;
                int leadingPadding = 0;
                // Mode 0 keeps the start at 0; any other mode starts at K().
                switch (q.mode) {
                    case 0: {
                        break;
                    }
                    default: {
                        leadingPadding = q.layoutManager.K();
                        break;
                    }
                }
                final float n2 = leadingPadding;
                final KeylineState q2 = ((CarouselLayoutManager)recyclerView.getLayoutManager()).q;
                int n3;
                // Mode 0 ends at o; other modes end at o minus H(), e.g. o = 800 and H() = 40 give
                // 760.
                switch (q2.mode) {
                    case 0: {
                        n3 = q2.layoutManager.o;
                        break;
                    }
                    default: {
                        final P_2 layoutManager = q2.layoutManager;
                        n3 = layoutManager.o - layoutManager.H();
                        break;
                    }
                }
                canvas.drawLine(0.0f, n2, 0.0f, (float)n3, paint);
            }
            else {
                final KeylineState q3 = ((CarouselLayoutManager)recyclerView.getLayoutManager()).q;
                int leadingPadding2 = 0;
                // Here the roles swap: mode 0 starts at I() and ends at n minus J(), while other
                // modes start at 0 and end at plain n.
                switch (q3.mode) {
                    case 0: {
                        leadingPadding2 = q3.layoutManager.I();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                final KeylineState q4 = ((CarouselLayoutManager)recyclerView.getLayoutManager()).q;
                int n4 = 0;
                switch (q4.mode) {
                    case 0: {
                        final P_2 layoutManager2 = q4.layoutManager;
                        n4 = layoutManager2.n - layoutManager2.J();
                        break;
                    }
                    default: {
                        n4 = q4.layoutManager.n;
                        break;
                    }
                }
                canvas.drawLine((float)leadingPadding2, 0.0f, (float)n4, 0.0f, paint);
            }
        }
    }
}
