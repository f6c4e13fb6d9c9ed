/*
 * Holds the main screen's layout state in one Bundle. It records which fragment tags fill the left
 * and right pages, the selected swipe page, and per-fragment argument bundles keyed by tag. The
 * constructor starts from the saved instance state when there is one, otherwise from defaults. It
 * then folds in the launch Intent's data URI and any stored advice, so later getters see the
 * merged result.
 */
package com.ixvoria.zime;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class StateKeeper {

    private final Bundle mBundle;

    /**
     * Defaults or restored state are set first so the URI and advice steps below can overwrite
     * them.
     */
    public StateKeeper(Intent intent, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mBundle = new Bundle();
            mBundle.putString("LeftFragment", "3DView");
            mBundle.putString("RightFragment", "PlanCard");
            mBundle.putInt("SwipePage", 0);
        } else {
            mBundle = savedInstanceState;
        }

        // Ensures a 3DView argument bundle exists, even in restored state that lacks one.
        if (getBundle("3DView") == null) {
            mBundle.putBundle("3DView", create3DFragment());
        }

        Uri uri = intent.getData();
        if (uri != null) {
            String host = uri.getHost();
            // A URI whose host is present and is not the calendar provider opens the browser card
            // on page 1. For example, an https link sets SwipePage to 1, RightFragment to
            // BrowserCard and ADDRESS to the full URI string. An existing BrowserCard bundle is
            // reused, so its other entries survive.
            if (host != null && !host.equals("com.android.calendar")) {
                setSwipePage(1);
                mBundle.putString("RightFragment", "BrowserCard");
                String url = uri.toString();
                Bundle browserBundle = mBundle.getBundle("BrowserCard");
                if (browserBundle == null) {
                    browserBundle = new Bundle();
                    browserBundle.putString("Fragment", "BrowserCard");
                    mBundle.putBundle("BrowserCard", browserBundle);
                }
                browserBundle.putString("ADDRESS", url);
            }
        }

        // Runs only when an advice key sits in the state bundle. It copies the advice and its
        // subject into the CoachCard bundle, creating that bundle with its Fragment tag if absent.
        if (mBundle.containsKey("advice")) {
            Bundle coachBundle;
            if (mBundle.containsKey("CoachCard")) {
                coachBundle = mBundle.getBundle("CoachCard");
            } else {
                coachBundle = new Bundle();
                coachBundle.putString("Fragment", "CoachCard");
            }

            String advice = mBundle.getString("advice");
            String adviceSubject = mBundle.getString("advice_subject");

            coachBundle.putString("advice", advice);
            coachBundle.putString("advice_subject", adviceSubject);

            mBundle.putBundle("CoachCard", coachBundle);
        }
    }

    public final Bundle getBundle() {
        return mBundle;
    }

    final void setLeftFragment(String tag) {
        mBundle.putString("LeftFragment", tag);
    }

    final void setRightFragment(String tag) {
        mBundle.putString("RightFragment", tag);
    }

    final String getLeftFragment() {
        return mBundle.getString("LeftFragment", "3DView");
    }

    final String getRightFragment() {
        return mBundle.getString("RightFragment", "PlanCard");
    }

    public final void setBundle(String Fragment, Bundle arguments) {
        mBundle.putBundle(Fragment, arguments);
    }

    public final Bundle getBundle(String id) {
        return mBundle.getBundle(id);
    }

    public final void setSwipePage(int SwipePage) {
        mBundle.putInt("SwipePage", SwipePage);
    }

    public final int getSwipePage() {
        return mBundle.getInt("SwipePage", 0);
    }

    private Bundle create3DFragment() {
        Bundle arguments = new Bundle();
        arguments.putString("Fragment", "3DView");
        return arguments;
    }
}
