/*
 * Reacts to two callbacks, k0 with a typeface and j0 with an int, for either a Chip (kind 0) or an
 * n_2 reference (any other kind). For a chip, only k0 acts, setting its text again and laying it
 * out anew. For the reference, both callbacks mark it and refresh the drawable it points to.
 */
package app.ui.chip;

import android.graphics.Typeface;
import android.support.v4.media.session.a_2;

import B0.f_2;
import I0.m_2;
import I0.n_2;

import com.google.android.material.chip.Chip;

public final class ChipStateCallback extends a_2 {

    public final int kind;

    public final Object    owner;

    public ChipStateCallback(final int kind,
                             final Object owner) {
        super(0);
        this.kind  = kind;
        this.owner = owner;
    }

    @Override
    public void k0(final Typeface typeFace, final boolean isFallback) {
        switch(kind) {
            case 0: {
                final Chip chip = (Chip) owner;
                final f_2 drawable = chip.e;
                // When drawable.L0 is false, the current text is set again. requestLayout and
                // invalidate follow, so measuring and drawing are redone.
                chip.setText(drawable.L0 ?
                             drawable.N :
                             chip.getText());
                chip.requestLayout();
                chip.invalidate();
                break;
            }
            default: {
                // A fallback typeface is ignored. Otherwise ref.d is set, and if ref.e.get()
                // yields an owner, it is cast to f_2 and gets A() and invalidateSelf().
                if (!isFallback) {
                    final n_2 ref = (n_2) owner;

                    ref.d = true;
                    final m_2 owner = (m_2) ref.e.get();
                    if (owner != null) {
                        final f_2 drawable = (f_2) owner;
                        drawable.A();
                        drawable.invalidateSelf();
                    }
                }
                break;
            }
        }
    }

    private void onPendingIndex(final int i) {
    }

    @Override
    public void j0(final int i) {
        switch(kind) {
            case 0: {
                break;
            }
            default: {
                final n_2 ref = (n_2) owner;
                // Unlike k0, j0 acts for any int value, with no fallback check.
                ref.d = true;
                final m_2 owner = (m_2) ref.e.get();
                if (owner != null) {
                    final f_2 drawable = (f_2) owner;
                    drawable.A();
                    drawable.invalidateSelf();
                }
                break;
            }
        }
    }

}
