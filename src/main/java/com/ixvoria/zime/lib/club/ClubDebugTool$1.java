/*
 * Click handler that clears the popup log entries kept for the given context, then dismisses the
 * dialog it was built with.
 */
package com.ixvoria.zime.lib.club;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

final class ClubDebugTool$1 implements View.OnClickListener {
    final Context context;
    final Dialog dialog;

    ClubDebugTool$1(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ClubDebugTool.logToPop_removeAllFromPrefs(this.context);
        this.dialog.dismiss();
    }
}
