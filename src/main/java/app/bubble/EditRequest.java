package app.bubble;

/**
 * An item to open in an editor once the day view shows its date: the item's id and times and the
 * action (EDITBUBBLE_TASK, EDITBUBBLE_EVENT, FULLEDIT_TASK, FULLEDIT_EVENT, CREATEEDIT_TASK,
 * CREATEEDIT_EVENT).
 */
public final class EditRequest {
    public final long itemId;
    public final long startMillis;
    public final long endMillis;
    public final String action;

    public EditRequest(long itemId, long startMillis, long endMillis, String action) {
        this.itemId = itemId;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.action = action;
    }
}
