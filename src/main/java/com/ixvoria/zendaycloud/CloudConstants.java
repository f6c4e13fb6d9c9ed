package com.ixvoria.zendaycloud;

import com.ixvoria.build.BuildConfig;
import com.ixvoria.lib.tasksprovider.ui.utils.BuildUtils;

public class CloudConstants {

    public static final String LOCAL_SERVER_URL = "http://local.example:8888/_ah/api/";
    public static final String DEFAULT_DEBUG_SERVER_URL = "https://cloud-dev.example/_ah/api/";
    public static final String DEFAULT_RELEASE_SERVER_URL = "https://cloud.example/_ah/api/";
    @Deprecated
    public static final String TEMP_RELEASE_SERVER_URL = "https://3-dot-cloud.example/_ah/api/";

    /**
     * Release builds always use the release server. Debug builds use the local server on an
     * emulator and the dev server elsewhere.
     */
    public static String getDefaultServerUrl() {
        if (!BuildConfig.DEBUG) {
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
