/*
 * Finds installed services that answer the generic sync adapter intent and declare a tasks account
 * type as a string in their metadata. It caches a map from account type to package name and
 * optional icon resource ids. setDirty only marks the cache; the next synchronized read rescans
 * the package manager and replaces the whole map.
 */
package com.ixvoria.goodjob.tasksprovider.impl;

import android.content.Context;
import com.ixvoria.tasks.adapter.common.utils.LogUtils;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncPackagesInfo {

    Context context;

    public SyncPackagesInfo(Context c) {
        this.context = c;
    }

    private Map<String, SyncPackageInfo> accountSyncPackages;
    /**
     * Starts true, so the first read always scans.
     */
    private boolean accountSyncPackagesDirty = true;

    synchronized void setDirty() {
        accountSyncPackagesDirty = true;
    }

    /**
     * The order of the returned types follows HashMap iteration, so callers must not rely on it.
     */
    synchronized List<String> getValidAccountTypes() {
        buildSyncPackagesIfNeeded();
        List<String> result = new ArrayList<String>();
        for (Map.Entry<String, SyncPackageInfo> entry : accountSyncPackages.entrySet()) {
            result.add(entry.getKey());
        }
        return result;
    }

    public synchronized SyncPackageInfo getSyncPackageInfo(String accountType) {
        buildSyncPackagesIfNeeded();
        // Returns null for an account type that no installed adapter declares.
        return accountSyncPackages.get(accountType);
    }

    private void createSyncPackageInfoMap() {
        accountSyncPackages = new HashMap<String, SyncPackageInfo>();
    }
    private void addSyncPackageInfo(String accountType, SyncPackageInfo pi) {
        // During a scan the map has just been created, so this rebuild branch does not run there.
        if (accountSyncPackages == null)
            buildSyncPackages();
        accountSyncPackages.put(accountType, pi);
    }

    private void buildSyncPackagesIfNeeded() {
        if (accountSyncPackagesDirty || accountSyncPackages == null)
            buildSyncPackages();
    }

    public static class SyncPackageInfo {
        public String packageName;
        public int iconResId;
        public int altActionIconResId;
    }

    private void buildSyncPackages() {
        // The flag is cleared and a fresh map created before scanning, so adapters that were
        // uninstalled drop out of the result.
        accountSyncPackagesDirty = false;

        createSyncPackageInfoMap();

        PackageManager pm = context.getPackageManager();

        String action = ACTION_SYNC_ADAPTER;
        int serviceFlags = PackageManager.GET_META_DATA;

        // Metadata is requested so the account type and icons can be read. Services without
        // service info or metadata are skipped.
        List<ResolveInfo> ri = pm.queryIntentServices(new Intent(action), serviceFlags);
        for (int i=0; i < ri.size(); i++) {
            ServiceInfo si = ri.get(i).serviceInfo;
            if (si == null || si.metaData == null)
                continue;

            Bundle b = si.metaData;
            Object typeObj = b.get(META_ACCOUNT_TYPE);
            // Only a String account type is accepted; integer values and any other types are
            // ignored. If two services declare the same type, the later one in the list replaces
            // the earlier.
            if (!(typeObj instanceof Integer)) {
                if (typeObj instanceof String) {
                    String packageName = si.applicationInfo.packageName;
                    String accountType = (String)typeObj;
                    SyncPackageInfo pi = new SyncPackageInfo();
                    pi.packageName = packageName;
                    pi.iconResId = 0;
                    pi.altActionIconResId = 0;
                    // The object goes into the map before its icons are set; the map holds this
                    // same reference, so the later assignments still show up there.
                    addSyncPackageInfo(accountType, pi);

                    // Both icons are optional, and a missing or non-integer entry leaves the id at
                    // 0.
                    Object iconObj = b.get(META_ACCOUNT_ICON);
                    if (iconObj instanceof Integer) {
                        pi.iconResId = (Integer)iconObj;
                    }

                    iconObj = b.get(META_ALT_ACTION_ICON);
                    if (iconObj instanceof Integer) {
                        pi.altActionIconResId = (Integer)iconObj;
                    }
                }
            }
        }
    }

    final static String ACTION_SYNC_ADAPTER = "android.content.SyncAdapter";

    static final String ACTION_TASKS_SYNC_ADAPTER = "com.ixvoria.tasks.SyncAdapter";
    /**
     * The metadata keys are the tasks action string plus a suffix, e.g. META_ACCOUNT_TYPE ends in
     * ".Type".
     */
    final static String META_ACCOUNT_TYPE = ACTION_TASKS_SYNC_ADAPTER + ".Type";
    final static String META_ACCOUNT_ICON = ACTION_TASKS_SYNC_ADAPTER + ".Icon";
    final static String META_ALT_ACTION_ICON = ACTION_TASKS_SYNC_ADAPTER + ".AltActionIcon";

    final static String TAG = LogUtils.tag("SyncPackagesInfo");
}
