/*
 * Splits text into space-separated words for multi-word autocompletion, and returns completions
 * unchanged without adding a separator.
 */
package app.bubble;

import android.widget.MultiAutoCompleteTextView;

public final class WordTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    @Override
    public final int findTokenEnd(CharSequence charSequence, int i) {
        // Scans forward to the next space or the end. In "ab cd" starting from 0, the end is 2.
        while (i < charSequence.length() && charSequence.charAt(i) != ' ') {
            i++;
        }
        return i;
    }

    @Override
    public final int findTokenStart(CharSequence charSequence, int i) {
        int i2 = i - 1;
        // A cursor at 0 or 1 gives 0.
        if (i2 <= 0) {
            return 0;
        }
        // A space just before the cursor is stepped over. In "ab cd " with the cursor at 6, the
        // start of "cd", which is 3, is returned.
        if (charSequence.charAt(i2) == ' ') {
            return findTokenStart(charSequence, i2);
        }
        while (i2 >= 0) {
            if (charSequence.charAt(i2) == ' ') {
                return i2 + 1;
            }
            i2--;
        }
        return 0;
    }

    @Override
    public final CharSequence terminateToken(CharSequence charSequence) {
        return charSequence;
    }
}
