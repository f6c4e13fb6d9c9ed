/*
 * Adapts the palette's item list to the platform single-choice row, then restyles each row with
 * its entry's name and a square swatch of its colour drawn to the left of the text. An absent item
 * list gives an empty adapter instead of a failure.
 */
package items;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

import app.jobs.ActionGroup;
import app.tasklists.ColumnBinding;

/**
 * Single-choice rows of the task list colour palette: a swatch of the colour and its name. The
 * palette entries are ColumnBindings (name, ARGB colour, colour index).
 */
public final class ColorListAdapter extends ArrayAdapter<ColumnBinding> {
    public final int checkedItem;

    @SuppressWarnings("unchecked")
    public ColorListAdapter(Context context, ActionGroup palette, int checkedItem) {
        super(context, android.R.layout.simple_list_item_single_choice,
                palette.items != null ? (ArrayList<ColumnBinding>) palette.items : new ArrayList<ColumnBinding>());
        this.checkedItem = checkedItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter may hand back a recycled convertView, so the text and the swatch are
        // set again on every call, not only when a row is first created.
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        ColumnBinding entry = getItem(position);
        view.setText(entry.name);
        GradientDrawable swatch = new GradientDrawable();
        swatch.setColor(entry.color);
        // 24 density-independent pixels converted to device pixels: at density 2.0 the swatch is
        // 48 by 48 and the gap to the text is 24.
        int size = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        swatch.setSize(size, size);
        view.setCompoundDrawablesWithIntrinsicBounds(swatch, null, null, null);
        view.setCompoundDrawablePadding(size / 2);
        return view;
    }
}
