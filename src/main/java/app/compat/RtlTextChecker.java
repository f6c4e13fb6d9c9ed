/*
 * Decides whether text reads right to left by scanning for its first character with a strong
 * direction. When no heuristic object is held, or no such character is found, the stored default
 * is returned.
 */
package app.compat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class RtlTextChecker {
    public final boolean mDefaultIsRtl;
    public final Object mTextDirectionHeuristic;

    public RtlTextChecker(BackgroundFace face, boolean defaultIsRtl) {
        this.mTextDirectionHeuristic = face;
        this.mDefaultIsRtl = defaultIsRtl;
    }

    public RtlTextChecker(BottomSheetBehavior piece, boolean defaultIsRtl) {
        this.mTextDirectionHeuristic = piece;
        this.mDefaultIsRtl = defaultIsRtl;
    }

    public boolean getFallback() {
        return this.mDefaultIsRtl;
    }

    public boolean isRtlText(CharSequence text, int length) {
        // Rejects null text, a negative length or a length beyond the text; only the first length
        // characters are checked.
        if (text == null || length < 0 || text.length() - length < 0) {
            throw new IllegalArgumentException();
        }
        BackgroundFace heuristic = (BackgroundFace) this.mTextDirectionHeuristic;
        if (heuristic == null) {
            return getFallback();
        }
        // 0: right-to-left, 1: left-to-right, 2: no strong character seen yet
        int result = 2;
        for (int i = 0; i < length && result == 2; i++) {
            // These values match Character's directionality constants: 0 is left to right, 1 and 2
            // are right to left, 14 and 15 are left-to-right embedding and override, and 16 and 17
            // are right-to-left embedding and override.
            byte directionality = Character.getDirectionality(text.charAt(i));
            RtlTextChecker defaultChecker = ColorCategory.defaultChecker;
            if (directionality != 0) {
                if (directionality == 1 || directionality == 2) {
                    result = 0;
                    continue;
                }
                switch (directionality) {
                    case 14:
                    case 15:
                        break;
                    case 16:
                    case 17:
                        result = 0;
                        continue;
                    default:
                        // Weak or neutral characters keep the scan going; the loop stops as soon
                        // as result leaves 2.
                        result = 2;
                        continue;
                }
            }
            result = 1;
        }
        // Example: "1 abc" skips "1" and the space, then 'a' sets result to 1 and the method
        // returns false; "123" ends at 2 and returns the default.
        if (result != 0) {
            if (result != 1) {
                return getFallback();
            }
            return false;
        }
        return true;
    }
}
