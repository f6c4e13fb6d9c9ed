/*
 * Lists two sync plugins, Google Tasks and Evernote, as headers whose summaries say either that
 * the plugin is installed or which store to get it from. onBuildHeaders checks installation and
 * stores it in fields that onHeaderClick reads, so a click acts on the state seen when the headers
 * were last built. Clicking an installed plugin launches it, with the newer Google Tasks adapter
 * chosen over the old one. Otherwise a store URI is opened through ZimeActivity. In multi-pane
 * mode an empty fragment fills the detail pane.
 */
package com.ixvoria.goodjob.prefs;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.ixvoria.lib.tasksprovider.ui.target.BuildTarget;
import com.ixvoria.lib.tasksprovider.ui.utils.Constants;
import com.ixvoria.lib.tasksprovider.ui.utils.LaunchUtils;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;

import java.util.List;

public class SyncPluginsActivity extends PreferenceActivity {

    private boolean mOldGTaskInstalled;
    private boolean mGTaskInstalled;
    private boolean mEvernoteInstalled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra must be in the intent before super.onCreate reads it. On large screens it puts
        // EmptyFragment in the detail pane, because these headers carry no fragment of their own.
        if (onIsMultiPane()) {
            getIntent().putExtra(EXTRA_SHOW_FRAGMENT, EmptyFragment.class.getName());
        }
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_sync_plugins);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // The store name fills the format argument of both not-installed summaries.
        String storeName = BuildTarget.getStoreName(this);

        mOldGTaskInstalled = isPluginInstalled(Constants.GTASKS_OLD_ADAPTER_PACKAGE_NAME);
        mGTaskInstalled = isPluginInstalled(Constants.GTASKS_ADAPTER_PACKAGE_NAME);

        mEvernoteInstalled = isPluginInstalled(Constants.EVERNOTE_ADAPTER_PACKAGE_NAME);

        Header header;
        header = new Header();
        header.titleRes = R.string.settings_plugin_google_tasks_title;
        // onHeaderClick tells the headers apart by this id, not by position.
        header.id = R.id.settings_plugin_google_tasks;

        // Either the new or the old adapter package counts as installed.
        if (mGTaskInstalled || mOldGTaskInstalled) {
            header.summaryRes = R.string.settings_plugin_google_tasks_summary_installed;
        } else {
            header.summary = String.format(
                    getString(
                            R.string.settings_plugin_google_tasks_summary_install_from_store),
                    storeName);
        }
        target.add(header);

        header = new Header();
        header.titleRes = R.string.settings_plugin_evernote_title;
        header.id = R.id.settings_plugin_evernote;
        if (mEvernoteInstalled) {
            header.summaryRes = R.string.settings_plugin_evernote_summary_installed;
        } else {
            header.summary = String.format(
                    getString(
                            R.string.settings_plugin_evernote_summary_install_from_store),
                    storeName);
        }
        target.add(header);
    }

    @Override
    public void onHeaderClick(Header header, int position) {
        if (header.id == R.id.settings_plugin_google_tasks) {
            // When both adapters are present, the newer one is launched.
            if (mGTaskInstalled) {
                LaunchUtils.launchGoogleTasksApp(this);
            } else if (mOldGTaskInstalled) {
                LaunchUtils.launchOldGoogleTasksApp(this);
            } else {
                // Only a non-null URI is opened, as ACTION_VIEW data on an explicit intent to
                // ZimeActivity. Any launch failure is swallowed, so the screen stays as it is.
                Uri uri = LaunchUtils.goToAppStoreFallback(this,
                        Constants.GTASKS_ADAPTER_PACKAGE_NAME);
                if (uri != null) {
                    try {
                        startActivity(
                                new Intent(
                                        Intent.ACTION_VIEW, uri, this,
                                        ZimeActivity.class));
                    } catch (Exception ignored) {
                    }
                }
            }
        } else if (header.id == R.id.settings_plugin_evernote) {
            if (mEvernoteInstalled) {
                LaunchUtils.launchEvernoteApp(this);
            } else {
                Uri uri = LaunchUtils.goToAppStoreFallback(this,
                        Constants.EVERNOTE_ADAPTER_PACKAGE_NAME);
                if (uri != null) {
                    try {
                        startActivity(
                                new Intent(
                                        Intent.ACTION_VIEW, uri, this,
                                        ZimeActivity.class));
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Fetches the full list of installed applications with no flags and looks for an exact package
     * name match. onBuildHeaders calls this three times, so the list is fetched three times per
     * build.
     */
    private boolean isPluginInstalled(final String pluginPackage) {
        List<ApplicationInfo> installedApps = getPackageManager()
                .getInstalledApplications(0);
        for (ApplicationInfo applicationInfo : installedApps) {
            if (applicationInfo.packageName.equals(pluginPackage)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only the placeholder fragment set in onCreate may be loaded.
        return EmptyFragment.class.getName().equals(fragmentName);
    }

}
