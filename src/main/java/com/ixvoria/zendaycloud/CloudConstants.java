package com.ixvoria.zendaycloud;

import com.ixvoria.build.BuildConfig;
import com.ixvoria.lib.tasksprovider.ui.utils.BuildUtils;

public class CloudConstants {

    public static final String LOCAL_SERVER_URL = "http://local.example:8888/_ah/api/";
    public static final String DEFAULT_DEBUG_SERVER_URL = "https://cloud-dev.example/_ah/api/";
    public static final String DEFAULT_RELEASE_SERVER_URL = "https://cloud.example/_ah/api/";
    @Deprecated
    public static final String TEMP_RELEASE_SERVER_URL = "https://3-dot-cloud.example/_ah/api/";

    /** Setting (system property) naming the cloud server; when set, it is the default server. */
    public static final String SERVER_URL_SETTING = "zime.cloud.url";

    /**
     * The server the setting names, when set. Otherwise release builds use the release server, and
     * debug builds the local server on an emulator and the dev server elsewhere.
     */
    public static String getDefaultServerUrl() {
        String setting = System.getProperty(SERVER_URL_SETTING);
        if (setting != null) {
            return setting;
        } else if (!BuildConfig.DEBUG) {
            return DEFAULT_RELEASE_SERVER_URL;
        } else {
            if (BuildUtils.isEmulator()) {
                return LOCAL_SERVER_URL;
            } else {
                return DEFAULT_DEBUG_SERVER_URL;
            }
        }
    }

}
