/*
 * Callback that receives a Context and the advice judged best.
 */
package com.ixvoria.zime.cards;

import android.content.Context;

public interface AdviceEvaluatorListener {
    void onBestAdviceFound(Context context, AdviceResult advice);
}
