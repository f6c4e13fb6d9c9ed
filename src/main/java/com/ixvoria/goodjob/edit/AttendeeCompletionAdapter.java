/*
 * Suggests meeting attendees as the user types. The inner filter scans the contact list read in
 * the constructor. For every contact whose full name contains the typed text, it emits one
 * suggestion per email address. The adapter then shows those suggestions instead of its own
 * ArrayAdapter storage. mFilteredAttendees is the state shared between the two: performFiltering
 * builds a fresh vector, publishResults swaps it in, and getCount, getItem and the row builder all
 * read it. Rows reuse the attendee_item layout with its delete button hidden.
 */
package com.ixvoria.goodjob.edit;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.ContactInfo;
import com.ixvoria.zime.R;

import java.util.Vector;

class AttendeeCompletionAdapter extends ArrayAdapter<AttendeeInfo>
{
    /**
     * Contact list read once in the constructor and scanned on every filter pass.
     */
    private final Vector<ContactInfo> mContacts;
    /**
     * Current suggestions; starts empty, so getCount returns 0 until the first filter pass
     * publishes results.
     */
    private Vector<AttendeeInfo> mFilteredAttendees;
    private ArrayFilter mFilter;
    private final Activity          mActivity;
    
    AttendeeCompletionAdapter( Activity activity, Context context, int resource )
    {
        super( context, resource );
        mActivity = activity;
        
        mContacts = SharedInstances.get( context ).getContactInfoManager().getContacts();
        mFilteredAttendees = new Vector<AttendeeInfo>();
    }
    
    @Override
    public int getCount()
    {
        return mFilteredAttendees != null ? mFilteredAttendees.size() : 0;
    }
    
    @Override
    public AttendeeInfo getItem( int pos )
    {
        return mFilteredAttendees.get( pos );
    }
    
    //========================================
    // Override methods inherited from Adapter
    //----------------------------------------
    @Override
    public View getDropDownView( int pos, View convertView, ViewGroup parent )
    {
        // The drop-down and the main view share one row builder.
        return getCustomView( pos, convertView, parent );
    }
    
    @Override
    public View getView( int pos, View convertView, ViewGroup parent )
    {
        return getCustomView( pos, convertView, parent );
    }
    
    private View getCustomView( int pos, View view, ViewGroup parent )
    {
        final AttendeeInfo attendee = getItem( pos );
        final ContactInfo contact = attendee.mContact;
        final String email = attendee.mEmail;
        
        if( view == null )
        {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            view = inflater.inflate( R.layout.attendee_item, null );
        }
        
        TextView tv = (TextView) view.findViewById( R.id.name );
        TextView uv = (TextView) view.findViewById( R.id.email );
        ImageView iv = (ImageView) view.findViewById( R.id.photo );
        
        View button = view.findViewById( R.id.deleteAttendeeButton );
        // The shared row layout carries a delete button; suggestions cannot be removed, so it is
        // hidden on every bind.
        button.setVisibility( View.GONE );
        
        uv.setText( email );
        tv.setText( contact.getCompleteName() );
        
        String image_uri = contact.getImageURI();
        // Contacts without a photo URI get the placeholder icon instead.
        if( image_uri == null )
        {
            iv.setImageResource( R.drawable.ic_nobody );
            iv.setVisibility( View.VISIBLE );
        }
        else
        {
            iv.setImageURI( Uri.parse( image_uri ) );
            iv.setVisibility( View.VISIBLE );
        }
        
        return view;
    }
    
    
    @Override
    public Filter getFilter()
    {
        // Created lazily and then kept, so the text view reuses one filter across keystrokes.
        if( mFilter == null )
        {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }
    
    private class ArrayFilter extends Filter
    {
        /**
         * Runs off the UI thread, so it only reads mContacts and builds a new vector rather than
         * touching mFilteredAttendees. Matching is a case-insensitive substring test, not a true
         * prefix test. For example, typing "ann" matches "Joanna Smith", and if she has two emails
         * the result holds two AttendeeInfo entries, one per address. A null prefix yields an
         * empty result.
         */
        @Override
        protected FilterResults performFiltering( CharSequence prefix )
        {
            FilterResults results = new FilterResults();
            Vector<AttendeeInfo> attendees = new Vector<AttendeeInfo>();
            
            if( prefix != null )
            {
                String prefixToLower = prefix.toString().toLowerCase();
                
                for( int i = 0; i < mContacts.size(); i++ )
                {
                    ContactInfo contact = mContacts.get( i );
                    String contactNameToLower = contact.getCompleteName().toLowerCase();
                    
                    if( contactNameToLower.contains( prefixToLower ) )
                    {
                        // A contact that matches by name but has no email address produces no
                        // suggestion.
                        Vector<String> emails = contact.getEMails( mActivity, null );
                        if( emails.size() > 0 )
                        {
                            for( int j = 0; j < emails.size(); j++ )
                            {
                                AttendeeInfo attendee = new AttendeeInfo();
                                attendee.mContact = contact;
                                attendee.mEmail = emails.get( j );
                                attendees.add( attendee );
                            }
                        }
                    }
                }
            }
            
            results.values = attendees;
            results.count = attendees.size();
            
            return results;
        }
        
        /**
         * Runs on the UI thread and replaces the suggestion list wholesale. A non-empty result
         * refreshes the drop-down; an empty one invalidates the data set instead.
         */
        @Override
        protected void publishResults( CharSequence constraint, FilterResults results )
        {
            mFilteredAttendees = (Vector<AttendeeInfo>) results.values;
            
            if( results.count > 0 )
            {
                notifyDataSetChanged();
            }
            else
            {
                notifyDataSetInvalidated();
            }
        }
    }
}
