/*
 * Subscription name strings, derived test names and status values.
 */
package com.ixvoria.zenday.cloud.shared;

public class Subscription {
    public final static String SUBSCRIPTION_NAME = "subscription_name";

    public static class ClubPremium {
        public static String NAME = "club-premium";
    }

    public static class ClubPremium2 {
        public static String NAME = "club-premium-2";
    }

    /**
     * Appends "-test" to a name, for example "app-premium" becomes "app-premium-test".
     */
    public static String testName(String name) {
        return name + "-test";
    }

    public static class AppPremium {
        public static String NAME = "app-premium";
    }

    /**
     * Each test class derives its name from its matching premium class when it is first
     * initialized, so "club-premium" yields "club-premium-test".
     */
    public static class ClubTest {
        public static String NAME = testName(ClubPremium.NAME);
    }

    public static class ClubTest2 {
        public static String NAME = testName(ClubPremium2.NAME);
    }

    public static class AppTest {
        public static String NAME = testName(AppPremium.NAME);
    }

    /**
     * Three status strings with no ordering or transition rules defined here.
     */
    public static class Status {
        public static String ACTIVE = "active";
        public static String EXPIRED = "expired";
        public static String CANCELLED = "cancelled";
    }
}
