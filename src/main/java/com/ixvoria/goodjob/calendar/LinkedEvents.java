package com.ixvoria.goodjob.calendar;

import java.util.Hashtable;

/**
 * Maps an event id to the id of its linked task. Each event has at most one task, and a later link
 * for the same event replaces the earlier one.
 */
public class LinkedEvents {
    private final Hashtable<Long, Long> mEventToTask = new Hashtable<Long, Long>();

    /**
     * Parameters are task then event, but the map is keyed by event.
     */
    void addLink(long aTaskId, long aEventId) {
        mEventToTask.put(aEventId, aTaskId);
    }

	/**
	 * Returns 0 when no link exists, so a task id of 0 cannot be told apart from no link.
	 */
	long getLinkedTask(long aEventId) {
		Long lT = mEventToTask.get(aEventId);
		if (lT != null) {
			return lT.longValue();
		} else {
			return 0;
		}
	}

	public void removeLinkWithEventId(int aEventId) {
		// keys are Long, so the id must be widened before boxing
		this.mEventToTask.remove((long) aEventId);
	}
}
