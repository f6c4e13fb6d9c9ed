/*
 * Reacts to a tap on a completion row by handing the chosen item to the edit text's
 * SuggestionListener. onItemClick looks the row up by position in the adapter's mode-0 items list,
 * logs its text, and calls onResourceSelected for resource rows or onValueSelected for entry rows.
 * Without a listener, nothing happens beyond the log.
 */
package app.completion;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.ixvoria.zenday.edit.MultiCompleteEditText;

import java.util.ArrayList;

public final class SuggestionClickListener implements AdapterView.OnItemClickListener {
    public final MultiCompleteEditText editText;

    public SuggestionClickListener(MultiCompleteEditText edit) {
        this.editText = edit;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        MultiCompleteEditText edit = this.editText;
        SuggestionItem comp = (SuggestionItem) ((ArrayList) edit.adapter.items).get(position);
        Log.i("Completion", "Selected: " + comp.text);
        SuggestionListener listener = edit.listener;
        if (listener != null) {
            if (comp instanceof ResourceItem) {
                listener.onResourceSelected(((ResourceItem) comp).iconRes);
                return;
            }
            if (comp instanceof EntryItem) {
                EntryItem item = (EntryItem) comp;
                // The value is null for rows built under ordinal 0.
                listener.onValueSelected(item.entry, item.value);
            }
        }
    }
}
