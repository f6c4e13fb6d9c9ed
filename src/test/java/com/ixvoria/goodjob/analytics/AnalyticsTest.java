/*
 * Calls each Analytics entry point under Robolectric with the test application: a widget action, a
 * subtask creation, and a 3D edition started, changed and ended with a null last argument. The
 * test then checks that GoogleAnalytics reports the app opted out, and fails if any call throws.
 */
package com.ixvoria.goodjob.analytics;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void theStartedAppTracksWidgetAndEditionEventsWithAnalyticsOptedOut() {
        Context context = RuntimeEnvironment.getApplication();

        Analytics.qTrack("Widget", "Action", "Call");
        Analytics.qTrack(context, "FloatingTask", "Subtask Create");
        Analytics.edition3dStart("FloatingTask");
        Analytics.edition3dDurationChanged();
        Analytics.edition3dTerminate(context, true, null);

        assertTrue(GoogleAnalytics.getInstance(context).getAppOptOut());
    }
}
