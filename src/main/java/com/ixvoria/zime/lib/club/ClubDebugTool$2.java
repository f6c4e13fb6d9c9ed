/*
 * Click handler that first dismisses its dialog and then asks ClubDebugTool to open an e-mail
 * chooser carrying the collected log lines.
 */
package com.ixvoria.zime.lib.club;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

final class ClubDebugTool$2 implements View.OnClickListener {
    final Dialog dialog;
    final Context context;

    ClubDebugTool$2(Dialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        ClubDebugTool.logToPop_sendByMail(this.context);
    }
}
