/*
 * Filters the rows of two adapter kinds as the user types. Kind 0 reads SuggestionItem objects
 * from the SuggestionAdapter's owner list and keeps those whose key contains the prepared query,
 * then rebuilds the adapter's items list. Any other kind matches AttendeeItem entries by
 * accent-free lowercase name or address and republishes them through selectedItems. As with any
 * Filter, performFiltering runs off the main thread and publishResults runs back on it, and only
 * publishResults changes the adapter's contents.
 */
package app.completion;

import android.support.v4.media.session.a_2;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;

import app.bubble.AttendeeAdapter;
import app.bubble.AttendeeItem;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public final class SuggestionFilter extends Filter {

    /**
     * Chooses the branch in both filter methods: 0 for a SuggestionAdapter, anything else for an
     * AttendeeAdapter. The adapter must be of the matching class, or the cast fails.
     */
    public final int                          kind;

    @NonNull
    public final ArrayAdapter                         adapter;

    @Override
    public Filter.FilterResults performFiltering(final CharSequence sequence) {
        switch(kind) {
            case 0: {
                final SuggestionAdapter adapter =
                        (SuggestionAdapter) this.adapter;
                final ArrayList items = (ArrayList) adapter.owner;
                final Filter.FilterResults results = new Filter.FilterResults();
                // An empty or null query returns the owner list itself as the result, so every
                // item is shown.
                if (sequence != null && sequence.length() != 0) {
                    // The query passes through a_2.i0 before matching, while item keys are used as
                    // stored. Because contains is case-sensitive and exact, a key matches only if
                    // it already holds the query in the same form.
                    final String query = a_2.i0(sequence.toString());
                    final ArrayList values = new ArrayList();
                    for (int size = items.size(), i = 0; i < size; ++i) {
                        final SuggestionItem item = (SuggestionItem) items.get(i);
                        if (item.key.contains(query)) {
                            values.add(item);
                        }
                    }
                    results.values = values;
                    results.count = values.size();
                } else {
                    results.values = items;
                    results.count = items.size();
                }
                return results;
            }
            default: {
                final Filter.FilterResults results = new Filter.FilterResults();
                final AttendeeAdapter adapter =
                        (AttendeeAdapter) this.adapter;
                final ArrayList items =                  adapter.items;
                final ArrayList result =
                        new ArrayList();
                // A new list is filled on each run and returned as results.values.
                // publishResults then copies it into selectedItems.

                if (sequence != null && sequence.length() != 0) {
                    // The query and candidates lose combining marks (NFD, then \p{M} removed)
                    // and are lowercased, so "Zoë" becomes "zoe". A whitespace-only
                    // query trims to "" and matches every item.
                    final String query = Normalizer.normalize(sequence.toString(), Normalizer.Form.NFD)
                            .replaceAll("\\p{M}", "").toLowerCase().trim();
                    for (int size = items.size(), i = 0; i < size; ++i) {
                        final AttendeeItem attendeeItem = (AttendeeItem) items.get(i);
                        // The name is tried first, and the address is normalized only when the
                        // name misses. An item whose name matches never has its address read.
                        final String name = attendeeItem.address.getName();
                        final String address = attendeeItem.address.getAddress();
                        String normalized = "";
                        // A null name or address becomes an empty string, which contains the query
                        // only when the trimmed query is empty. Only the query is trimmed; the
                        // candidates are not.
                        final String normalizedName = ((name == null) ?
                                                 "" :
                                                 Normalizer.normalize(name, Normalizer.Form.NFD)
                                                        .replaceAll("\\p{M}", "")
                                                        .toLowerCase());

                        // For the query "cafe", a name "Café Team" normalizes to "cafe team",
                        // contains the query and is kept without checking the address.
                        if (!normalizedName.contains(query)) {
                            if (address != null)
                                normalized = Normalizer.normalize(address, Normalizer.Form.NFD)
                                                .replaceAll("\\p{M}", "")
                                                .toLowerCase();
                            if (!normalized.contains(query))
                                continue;
                        }
                        result.add(attendeeItem);
                    }
                } else {
                    // Without a query, every attendee item is copied into the fresh list.
                    result.addAll(items);
                }

                results.values = result;
                results.count = result.size();
                return results;
            }
        }
    }

    @Override
    public void publishResults(final CharSequence charSequence,
                               final Filter.FilterResults results) {
        switch(kind) {
            case 0: {
                final SuggestionAdapter adapter =
                        (SuggestionAdapter) this.adapter;
                final ArrayList items = (ArrayList) adapter.items;
                // items is emptied first and then refilled only with SuggestionItem entries from a
                // List result. A result of any other shape leaves the adapter empty.
                items.clear();
                final Object values = results.values;
                if (values instanceof List) {
                    for (final Object object : (List)values) {
                        if (object instanceof SuggestionItem) {
                            items.add((SuggestionItem) object);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            }
            default: {
                final AttendeeAdapter adapter =
                        (AttendeeAdapter) this.adapter;
                // Copies results into selectedItems and reloads the adapter from it.
                adapter.selectedItems.clear();
                adapter.selectedItems.addAll((List) results.values);
                // clear and addAll are ArrayAdapter's own methods, so the displayed rows end up
                // equal to selectedItems, in result order.
                adapter.clear();
                adapter.addAll(adapter.selectedItems);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public SuggestionFilter(@NonNull final ArrayAdapter adapter,
                            final int   kind) {

        this.kind    = kind;
        this.adapter = adapter;
    }

}
