/*
 * Holds a mode and a CarouselLayoutManager for computing keyline padding. The two-argument
 * constructor derives index from mode, and getLeadingPadding reads the manager only when mode is
 * not 0.
 */
package app.carousel;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class KeylineState {

    public final int index;
    public int mode;
    public CarouselLayoutManager layoutManager;

    public KeylineState(final int index) {
        this.index = index;
    }

    public KeylineState(final CarouselLayoutManager layoutManager, final int mode) {
        // Mode 1 maps to index 0, and every other mode maps to 1.
        this((mode == 1) ? 0 : 1);
        this.mode = mode;
        this.layoutManager = layoutManager;
    }

    public final int getLeadingPadding() {
        switch (this.mode) {
            case 0: {
                return 0;
            }
            default: {
                final CarouselLayoutManager layoutManager = KeylineState.this.layoutManager;
                return layoutManager.J0() ? layoutManager.n : 0;

            }
        }
    }
}
