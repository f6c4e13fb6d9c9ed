/*
 * String constants for an account container type and tag strings for two nested groups.
 */
package com.ixvoria.zenday.cloud.shared;

public class Account {
    public static final String CONTAINER_TYPE = "account";

    public static class GoogleTasks {
        public static String TAG = "gtasks";
    }

    public static class Exchange {
        public static String TAG = "exchange";
    }
}
