package app.dialog;

/**
 * The choice of a single-choice dialog: the index picked, and the index still pending (-1 when
 * none).
 */
public final class SelectionState {
    public int selectedIndex;
    public int pendingIndex = -1;
}
