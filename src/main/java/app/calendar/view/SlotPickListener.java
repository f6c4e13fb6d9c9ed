/*
 * Button handler in a dialog shown by DayViewFragment: it closes the dialog and queues an
 * EventFace on the fragment's glView, aimed at the center of the design area. Kind 0 queues mode
 * 2, and every other kind queues mode 3.
 */
package app.calendar.view;

import android.view.View;

import app.util.AppUtils;
import androidx.appcompat.app.AlertDialog;

public final class SlotPickListener implements View.OnClickListener {
    public final DayViewFragment fragment;
    public final AlertDialog dialog;
    public final int kind;

    public SlotPickListener(DayViewFragment fragment, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int i = this.kind;
        AlertDialog aDialog = this.dialog;
        DayViewFragment dayViewFragment = this.fragment;
        switch (i) {
            case 0:
                aDialog.dismiss();
                // Example: with designWidth 1080 and designHeight 1920 this passes 540 then 960 to
                // EventFace, so the width half comes first.
                int x = AppUtils.designHeight / 2;
                int y = AppUtils.designWidth / 2;
                EventFace task = new EventFace(dayViewFragment, y, x, 2);
                dayViewFragment.glView.queueEvent(task);
                return;
            default:
                aDialog.dismiss();
                int x2 = AppUtils.designHeight / 2;
                int y2 = AppUtils.designWidth / 2;
                EventFace task2 = new EventFace(dayViewFragment, y2, x2, 3);
                dayViewFragment.glView.queueEvent(task2);
                return;
        }
    }
}
