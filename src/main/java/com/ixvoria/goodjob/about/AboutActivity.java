/*
 * Fills the About screen from VersionInfo with a version line, a build line giving the revision
 * number and build date and time, and an expiration line that appears only when VersionInfo
 * returns a non-null expiration string. The app view is always hidden, and the second text view
 * gets InternalLinkMovementMethod so that link spans in its text react to touch.
 */
package com.ixvoria.goodjob.about;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.zime.R;
import com.ixvoria.zime.cards.InternalLinkMovementMethod;

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        // Version name
        final String versionName = VersionInfo.getVersionName(this);
        // The first VersionInfo getter to find its static field unset reads the package info and
        // APK, and later calls reuse those static fields.
        final String revisionNumber = VersionInfo.getRevisionNumber(this);
        final String buildDateTime = VersionInfo.getBuildDateTime(this);
        final String expirationDate = VersionInfo.getExpirationDate(this);

        final TextView tv1 = (TextView) findViewById(R.id.textViewVersion);
        final String textVersion = String.format("Version %s", versionName);

        final TextView tv2 = (TextView) findViewById(R.id.textViewRevision);
        // With a version code of 42 this gives "Build 42, " followed by the long build date and
        // the adaptive time.
        final String textRevision = String.format("%s %s, %s", "Build", revisionNumber, buildDateTime);

        final TextView tv3 = (TextView) findViewById(R.id.textViewExpiration);
        // VersionInfo.getExpirationDate(Context) as shown returns null, so this takes the GONE
        // branch.
        if (expirationDate != null) {
            final String textDate = String.format("Expiration %s", expirationDate);
            tv3.setText(textDate);
            tv3.setVisibility(View.VISIBLE);
        } else {
            tv3.setVisibility(View.GONE);
        }

        final TextView tv4 = (TextView) findViewById(R.id.appView);
        tv1.setText(textVersion);
        tv2.setText(textRevision);
        tv4.setVisibility(View.GONE);

        final TextView tv = (TextView) findViewById(R.id.textView2);
        tv.setMovementMethod(InternalLinkMovementMethod.getInstance());
    }

    /**
     * Applies Roboto Condensed to tv only when DisplayHelper provides it, so a null keeps the
     * current typeface, then hides tvApp.
     */
    private void setPremiumView(TextView tv, TextView tvApp) {
        final Typeface robotoCondensed = DisplayHelper.getRobotoCondensed(this);
        if (robotoCondensed != null) {
            tv.setTypeface(robotoCondensed);
        }
        tvApp.setVisibility(View.GONE);
    }
}
