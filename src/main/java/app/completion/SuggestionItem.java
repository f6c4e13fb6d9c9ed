package app.completion;

import android.support.v4.media.session.a_2;

/**
 * text is what rows and toString show; key is used only for ordering.
 */
public abstract class SuggestionItem implements Comparable {

    public final String text;

    // normalized form of the text, used for sorting
    public final String key;

    public SuggestionItem(String text) {
        this.text = text;
        // key is derived once from text and is never recomputed.
        this.key = a_2.i0(text);
    }

    @Override
    public final String toString() {
        return this.text;
    }
}
