// Stand-in for Google Analytics' Tracker (only the members the app calls): keeps the hits it is sent, unless
// the app opted out of analytics; nothing leaves the machine.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics mAnalytics;
    private final String mTrackingId;
    private final List<Map<String, String>> mHits = new ArrayList<>();
    private boolean mExceptionReporting;
    private boolean mAdvertisingIdCollection;
    private boolean mAutoActivityTracking;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mTrackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        mExceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        mAdvertisingIdCollection = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        mAutoActivityTracking = enable;
    }

    public synchronized void send(Map<String, String> params) {
        if (!mAnalytics.getAppOptOut()) {
            Map<String, String> hit = new HashMap<>(params);
            hit.put("&tid", mTrackingId);
            mHits.add(hit);
        }
    }

    /** The hits kept so far (a stand-in has nowhere to dispatch them). */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(mHits);
    }
}
