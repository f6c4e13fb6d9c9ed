/*
 * User field keys, authentication keys with root values and access-flag bits, plus admin checks on
 * those bits.
 */
package com.ixvoria.zenday.cloud.shared;

public class User {
    public final static String USER_ID = "user_id";

    public static interface Auth {
        public final static String USER_ID = "user_id";
        public final static String EMAIL = "email";
        public final static String DOMAIN = "domain";

        public class Email {
            public final static String ROOT = "root@cloud.example";
        }

        public class Domain {
            public final static String ROOT = "com.ixvoria.cloud.zenday.root";
        }
    }

    public static interface Flags {
        public final static int FLAG_NONE = 0;
        public final static int FLAG_ADMIN = 1;
        /**
         * The mask covers the two low bits, values 0 through 3.
         */
        public final static int FLAG_ACCESS_RIGHT_MASK = 3; // 11 in binary
        public final static int FLAG_SUPER_ADMIN = FLAG_ACCESS_RIGHT_MASK; // 11 in binary
    }

    /**
     * Tests only bit 0: flags 1 gives true, flags 2 gives false, and flags 3 gives true.
     */
    public static boolean isAdmin(int flags) {
        return (flags & Flags.FLAG_ADMIN) == Flags.FLAG_ADMIN;
    }

    /**
     * Needs both low bits set: flags 3 gives true, while flags 1 gives 1 & 3 = 1, which is not 3,
     * so false.
     */
    public static boolean isSuperAdmin(int flags) {
        return (flags & Flags.FLAG_SUPER_ADMIN) == Flags.FLAG_SUPER_ADMIN;
    }
}
