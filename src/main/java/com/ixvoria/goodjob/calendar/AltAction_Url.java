/*
 * Opens a stored URL in the main activity's web card fragment; perform always returns true because
 * the call's outcome is not checked.
 */
package com.ixvoria.goodjob.calendar;

import com.ixvoria.zime.ZimeActivity;

public class AltAction_Url extends AltAction {
    private final String mUrl;

    public AltAction_Url(String url) {
        super();

        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public boolean perform(ZimeActivity main) {
        main.activateWebCardFragment(mUrl, true, null);
        return true;
    }
}
