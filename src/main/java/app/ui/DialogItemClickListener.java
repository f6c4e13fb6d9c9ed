/*
 * Item-click handler for a list in backgroundFace's dialog: passes that dialog and the clicked
 * position to eventFace's click listener, then dismisses the dialog unless eventFace.keepOpen is
 * set.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public final EventFace eventFace;
    public final BackgroundFace backgroundFace;

    public DialogItemClickListener(EventFace eventFace, BackgroundFace backgroundFace) {
        this.eventFace = eventFace;
        this.backgroundFace = backgroundFace;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int pos, long id) {
        EventFace listener = eventFace;
        // The listener runs before the dismissal, so it still sees the dialog showing.
        listener.clickListener.onClick(backgroundFace.dialog, pos);
        if (!listener.keepOpen) {
            backgroundFace.dialog.dismiss();
        }

    }
}
