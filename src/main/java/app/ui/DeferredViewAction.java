/*
 * Runnable that hands view and otherView to BackgroundFace.updateIndicators together with one of
 * face's two layers: primaryLayer when kind is 0, secondaryLayer for any other kind value.
 */
package app.ui;

import android.view.View;

public final class DeferredViewAction implements Runnable {

    public final BackgroundFace face;

    public final View view;

    public final View otherView;
    public final int kind;

    public DeferredViewAction(BackgroundFace part, View view, View otherView, int type) {
        this.kind = type;
        this.face = part;
        this.view = view;
        this.otherView = otherView;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BackgroundFace.updateIndicators(face.primaryLayer, view, otherView);
                break;
            default: {
                BackgroundFace.updateIndicators(face.secondaryLayer, view, otherView);
                break;
            }
        }
    }
}
