/*
 * Pairs a contact with one of its email addresses as a single attendee suggestion. Entries sort by
 * contact first, then by email ignoring case, and toString yields the contact's search text.
 */
package com.ixvoria.goodjob.edit;

import com.ixvoria.goodjob.calendar.ContactInfo;

class AttendeeInfo implements Comparable<AttendeeInfo>
{
    ContactInfo mContact;
    String      mEmail;

    
    @Override
    public int compareTo( AttendeeInfo info )
    {
        int n = mContact.compareTo( info.mContact );
        if( n == 0 )
        {
            n = mEmail.compareToIgnoreCase( info.mEmail );
        }
        return n;
    }
    
    @Override
    public String toString()
    {
        return mContact.getSearchText();
    }
}
