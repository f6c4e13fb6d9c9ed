/*
 * Holds one calendar's identity from the provider: id, account name and type, name, display name
 * and access level. A missing display name falls back to name, and a missing access level becomes
 * CAL_ACCESS_NONE. Writability is derived by comparing the access level with
 * CAL_ACCESS_CONTRIBUTOR, and subclasses in the package may rename through the protected setters.
 */
package com.ixvoria.goodjob.calendar;

import android.provider.CalendarContract;

import com.ixvoria.goodjob.Debug;

public class EventList {

    private long        mId;
    private String      mAccountName;
    private String      mAccountType;
    private String      mName;
    private String      mDisplayName;
    private int			mAccessLevel;
    
    private EventList() {
		// force override to use constructor
	}

	EventList(long id, String accountName, String accountType, String name, String displayName, String accessLevel) {
		this();

		mId = id;
		mAccountName = accountName;
		mAccountType = accountType;
		mName = name;
		// A null display name falls back to name, so views can always read getDisplayName.
		if (displayName != null) {
			mDisplayName = displayName;
		}
		else {
			// some calendar stores don't have a displayName. We do not want *all* views to have to worry about this, so we default it to name.
			mDisplayName = name;
		}
		
		// A null access level is stored as CAL_ACCESS_NONE, so such a list is read-only.
		if (accessLevel == null) {
            if (Debug.isLoggableDebug(Debug.LogType.CALENDAR)) {
                Debug.log(Debug.LogType.CALENDAR, "EventList " + mDisplayName + " has no accessLevel, forcing ACCESS_DEFAULT");
            }
			mAccessLevel = CalendarContract.Calendars.CAL_ACCESS_NONE;
		}
		else {
			// A non-numeric access string makes parseInt throw NumberFormatException from the
			// constructor.
			mAccessLevel = Integer.parseInt(accessLevel);
		}
	}

    public final long getId() {
        return mId;
    }

    public final String getAccountName() {
        return mAccountName;
    }

    public final String getAccountType() {
        return mAccountType;
    }

    public final String getName() {
        return mName;
    }

    public final String getDisplayName() {
        return mDisplayName;
    }

    public final int getAccessLevel() {
        return mAccessLevel;
    }

	protected final void setName(String name) {
		mName = name;
	}
	
	protected final void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

    public final boolean isWritable() {
        // Contributor, editor, owner and root access are writable, while read, respond and
        // override levels rank below CAL_ACCESS_CONTRIBUTOR and are read-only.
        return (mAccessLevel >= CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR);
    }

    public final boolean isReadOnly() {
        return !isWritable();
    }

    public String toString() {
        return mName + "\n" +
                "  mId : " + mId + "\n" +
                "  mAccountName : " + mAccountName + "\n" +
                "  mAccountType : " + mAccountType + "\n" +
                "  mDisplayName : " + mDisplayName + "\n" +
                "  mAccessLevel : " + mAccessLevel;
    }

}
