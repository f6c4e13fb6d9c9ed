/*
 * Multi-token autocomplete field whose suggestions come from a SuggestionAdapter configured by
 * mode and two flags. initAdapter creates the adapter on its first call and afterwards reloads it
 * with the current settings, then reinstalls the tokenizer and the click and touch listeners each
 * time. configure updates the settings and reruns initAdapter, always re-enabling search.
 */
package com.ixvoria.zenday.edit;

import app.completion.EditTouchListener;
import app.completion.SuggestionAdapter;
import app.completion.SuggestionClickListener;
import app.completion.SuggestionListener;

import android.content.Context;
import android.util.AttributeSet;

import app.bubble.WordTokenizer;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

public class MultiCompleteEditText extends AppCompatMultiAutoCompleteTextView {
    public static final int DEFAULT_VALUE;

    public boolean allowSearch = true;
    public int mode = 1;
    public boolean allowCreate = true;

    public SuggestionListener listener;
    public SuggestionAdapter adapter;

    static {
        DEFAULT_VALUE = 0;
    }

    public MultiCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAdapter();
    }

    @Override
    public final void replaceText(CharSequence item) {
        // Appends a space after each chosen suggestion so the user can type the next token
        // directly.
        item = item + " ";

        super.replaceText(item);
    }

    public void setListener(SuggestionListener listener) {
        this.listener = listener;
    }

    public final void configure(
            int mode,
            boolean allowCreate) {

        this.allowCreate = allowCreate;
        this.allowSearch = true;
        this.mode = mode;

        initAdapter();
    }

    public final void initAdapter() {
        Context context = getContext();

        // Only the first call creates and attaches the adapter; later calls reuse it, so
        // setAdapter runs once per view.
        SuggestionAdapter adapter = this.adapter;

        if (adapter == null) {
            adapter = new SuggestionAdapter(
                    context,
                    allowCreate,
                    allowSearch,
                    mode);

            setAdapter(adapter);

            this.adapter = adapter;
        } else {
            adapter.reload(mode, allowCreate, allowSearch);
        }

        setTokenizer(new WordTokenizer());

        setOnItemClickListener(new SuggestionClickListener(this));

        setOnTouchListener(new EditTouchListener(1, this));
    }

    @Override
    public int getThreshold() {
        // Start suggesting after a single typed character.
        return 1;
    }
}
