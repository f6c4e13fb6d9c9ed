/*
 * String keys for push messaging: a command value, message field names and client platform type
 * names.
 */
package com.ixvoria.zenday.cloud.shared;

public class Push {
    public static class Command {
        public static String SYNC_REQUEST = "sync_request";
    }

    public static class Message {
        public static String COMMAND = "cmd";
        public static String USER_ID = "user_id";
    }

    public static class Client {
        public static class Type {
            public static String ANDROID = "android";
            public static String IOS = "ios";
            public static String WEB = "web";
        }
    }
}
