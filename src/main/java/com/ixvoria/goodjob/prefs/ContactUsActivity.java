package com.ixvoria.goodjob.prefs;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.ixvoria.zime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * "Contact us" screen of the drawer: one header opens LikeZimeFragment (rate the app), the other
 * DontLikeZimeFragment (send feedback or logs).
 */
public class ContactUsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.drawer_contact);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.prefs_contact_us_headers, target);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only the fragments named by this screen's headers may be shown. The headers are read
        // again here: a single-pane screen showing one fragment never builds them.
        List<Header> headers = new ArrayList<Header>();
        onBuildHeaders(headers);
        for (Header header : headers) {
            if (fragmentName.equals(header.fragment)) {
                return true;
            }
        }
        return false;
    }
}
