/*
 * Pairs a ZimeView with a day id so both travel as one request.
 */
package com.ixvoria.goodjob.calendar;

import com.ixvoria.zime.ZimeView;

class PendingRequest {
    ZimeView mView;
    int mDayId;

    PendingRequest(ZimeView aView, int aDayId) {
        mView = aView;
        mDayId = aDayId;
    }
}
