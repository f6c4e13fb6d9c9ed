/*
 * Holds one attendee of a calendar event: name, e-mail, relationship, type and status codes, plus
 * a display name chosen at construction. A missing name or e-mail is filled from the other. When
 * the name equals the e-mail, the contact list is searched for a fuller name.
 */
package com.ixvoria.goodjob.calendar;

import android.content.Context;
import android.provider.CalendarContract;
import android.text.util.Rfc822Token;

import com.ixvoria.goodjob.SharedInstances;

public class Attendee {
    private long mEventId;
    private String mName;
    private String mEMail;
    private int mRelationShip;
    private int mType;
    private int mStatus;
    private String mDisplayName;

    public final long getEventId() {
        return mEventId;
    }

    public final String getDisplayName() {
        return mDisplayName;
    }

    public final String getName() {
        return mName;
    }

    public final String getEMail() {
        return mEMail;
    }

    public final int getRelationShip() {
        return mRelationShip;
    }

    public final int getType() {
        return mType;
    }

    public final int getStatus() {
        return mStatus;
    }

    private Attendee() {
        super();
    }

    public Attendee(Context pContext, long pId, Rfc822Token pSender, int pRelationShip, int pType, int pStatus) {
        // Takes the name and address from a parsed RFC 822 token.
        this(pContext, pId, pSender.getName(), pSender.getAddress(), pRelationShip, pType, pStatus);
    }

    public Attendee(Context pContext, long pId, String pName, String pEMail, int pRelationShip, int pType, int pStatus) {
        this();
        // A null name takes the e-mail; if both are null the name becomes "unknown", and the
        // e-mail is then copied from it.
        if (pName == null) {
            if (pEMail != null) {
                pName = pEMail;
            } else {
                pName = "unknown";
            }
        }
        if (pEMail == null) {
            pEMail = pName;
        }
        mEventId = pId;
        mName = pName;
        mEMail = pEMail;
        mRelationShip = pRelationShip;
        mType = pType;
        mStatus = pStatus;
        // Only a name equal to the e-mail, ignoring case, triggers the contact lookup, as happens
        // after the fallbacks above.
        if (pName.equalsIgnoreCase(pEMail)) {
            final ContactInfo info = SharedInstances.get(pContext).getContactInfoManager()
                    .findContactByEMail(pContext, pEMail);
            if (info != null) {
                mDisplayName = info.getCompleteName();
            }
        }
        // Without a contact match, the display name is the name, or the e-mail when the name is
        // empty.
        if (mDisplayName == null) {
            if (!mName.equals("")) {
                mDisplayName = mName;
            } else {
                mDisplayName = mEMail;
            }
        }

    }

    public final boolean isOrganizer() {
        // mRelationShip holds CalendarContract attendee relationship values, so only the
        // provider's organizer value returns true.
        return mRelationShip == CalendarContract.Attendees.RELATIONSHIP_ORGANIZER;
    }
}
