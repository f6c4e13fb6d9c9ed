/*
 * String values for a task's type, its action kinds, a completion status and debriefing states,
 * each group with an ALL array for enumeration.
 */
package com.ixvoria.zenday.cloud.shared;

public interface Task {
    public static final String TYPE = "task";

    public interface Action {
        String CALL = "call";
        String GO = "go";
        String MEET = "meet";
        String SMS = "sms";
        String CHAT = "chat";
        String EMAIL = "email";
        String SKYPE = "skype";
        String URL = "url";

        /**
         * NONE is null and left out of ALL, so iterating ALL never yields the no-action case.
         */
        String NONE = null;
        /**
         * ALL keeps the declaration order of the eight actions.
         */
        String[] ALL = new String[]{CALL, GO, MEET, SMS, CHAT, EMAIL, SKYPE, URL};
    }

    public interface Status {
        String DONE = "completed";

        String[] ALL = new String[]{DONE};
    }

    public interface DebriefingStatus {
        // null / none
        String LATE = "late";
        /**
         * ALL lists ON_TIME before LATE; NONE stays null and is not in the array.
         */
        String ON_TIME = "on_time";

        String NONE = null;
        String[] ALL = new String[]{ON_TIME, LATE};
    }

}
