/*
 * Base for sync adapters built on Android's threaded sync adapter, holding the prefixes for extras
 * keys and a static DISABLED flag shared across the whole process.
 */
package com.ixvoria.tasks.adapter.common;

import android.content.AbstractThreadedSyncAdapter;
import android.content.Context;

public abstract class BaseSyncAdapter extends AbstractThreadedSyncAdapter
{
    public static class Extra
    {
        public static final String PREFIX = "com.ixvoria.tasks.sync";
        /**
         * Test extras nest under the sync prefix, giving "com.ixvoria.tasks.sync.test".
         */
        public static final String TEST_PREFIX = PREFIX + ".test";
    }
    
    public static boolean DISABLED = false;
    
    public BaseSyncAdapter(Context context, boolean autoInitialize)
    {
        super(context, autoInitialize);
    }
}
