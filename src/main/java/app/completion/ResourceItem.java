/*
 * Completion row for one string-array text, holding its field type in iconRes and sorting
 * case-insensitively by key.
 */
package app.completion;

public final class ResourceItem extends SuggestionItem {

    public final int iconRes;

    public ResourceItem(String label, int iconRes) {
        super(label);
        this.iconRes = iconRes;
    }

    @Override
    public final int compareTo(Object obj) {
        SuggestionItem item = (SuggestionItem) obj;
        return this.key.compareToIgnoreCase(item.key);
    }
}
