/*
 * Click listener that shows an AlertDialog whose title and message come from the string resource
 * IDs given at construction, with an OK button that only dismisses it.
 */
package app.bubble;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ShowDialogOnClickListener implements View.OnClickListener {
    public final BaseEventFragment fragment;
    public final int messageId;
    public final View view;
    public final int titleId;

    public ShowDialogOnClickListener(BaseEventFragment baseEventFragment, View view, int titleId, int messageId) {
        this.fragment = baseEventFragment;
        this.view = view;
        this.titleId = titleId;
        this.messageId = messageId;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View clickedView) {
        this.view.getContext();
        // The dialog is built on the fragment's activity at click time, so the fragment must be
        // attached when the click arrives.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity());
        builder.setPositiveButton(R.string.dlg_title_ok, new DismissDialogOnClickListener());
        builder.setMessage(this.messageId);
        builder.setTitle(this.titleId);
        builder.create().show();
    }
}
