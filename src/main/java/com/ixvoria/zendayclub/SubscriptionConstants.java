/*
 * Constants for a default account type, a notification ID and a sync interval.
 */
package com.ixvoria.zendayclub;

public class SubscriptionConstants {
    public static final String DEFAULT_ACCOUNT_TYPE = "com.ixvoria.zendayclub";
    public static final int NOTIFICATION_GOOGLE_PLAY_ID = 1;
    /**
     * 24 * 60 * 60 = 86400 seconds, one day.
     */
    public static long DEFAULT_SYNC_FREQUENCY = 24 * 60 * 60; // sync freq in second
}
