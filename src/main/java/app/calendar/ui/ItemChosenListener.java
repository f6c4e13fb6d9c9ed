/*
 * Receives the colour entry picked from a single-choice colour dialog.
 */
package app.calendar.ui;

import app.tasklists.ColumnBinding;

public interface ItemChosenListener {
    public void onItemChosen(final ColumnBinding color);
}
