/*
 * Holds the attendees already chosen for an event and shows each in a row with name, email, photo
 * and a delete button. The adapter keeps its own vector, so counting, item lookup, adding and
 * removal all go through mAttendees. getAttendees hands that same vector to callers. addAttendee
 * ignores duplicates, and a row's delete button removes by position. Photos are looked up by email
 * through the shared contact manager on every bind.
 */
package com.ixvoria.goodjob.edit;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.Attendee;
import com.ixvoria.goodjob.calendar.ContactInfo;
import com.ixvoria.zime.R;

import java.util.Vector;

class AttendeeListAdapter extends ArrayAdapter<Attendee>
{
    /**
     * Backing list read by every adapter method in this class.
     */
    private final Vector<Attendee> mAttendees;
    private final Activity         mActivity;
    
    /**
     * Returns the live vector, not a copy; edits made through it do not call notifyDataSetChanged.
     */
    public Vector<Attendee> getAttendees()
    {
        return mAttendees;
    }
    
    AttendeeListAdapter( Activity activity, Context context, int resource )
    {
        super( context, resource );
        mActivity = activity;
        mAttendees = new Vector<Attendee>();
    }
    
    @Override
    public int getCount()
    {
        return mAttendees.size();
    }    
    
    @Override
    public Attendee getItem( int pos )
    {
        return mAttendees.get( pos );
    }
    
    @Override
    public int getPosition( Attendee attendee )
    {
        // Compares with Attendee.equals; an attendee that is not found maps to position 0, the
        // same as the first row.
        for( int i = 0; i < mAttendees.size(); i++ )
        {
            Attendee a = mAttendees.get( i );
            if( attendee.equals( a ) )
            {
                return i;
            }
        }
        return 0;
    }
    
    //========================================
    // Override methods inherited from Adapter
    //----------------------------------------
    @Override
    public View getDropDownView( int pos, View convertView, ViewGroup parent )
    {
        return getCustomView( pos, convertView, parent );
    }
    
    @Override
    public View getView( final int pos, View convertView, ViewGroup parent )
    {
        return getCustomView( pos, convertView, parent );
    }
    
    private View getCustomView( final int pos, View view, ViewGroup parent )
    {
        final Attendee attendee = getItem( pos );
        
        if( view == null )
        {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            view = inflater.inflate( R.layout.attendee_item, null );
        }
        
        TextView tv = (TextView) view.findViewById( R.id.name );
        TextView uv = (TextView) view.findViewById( R.id.email );
        ImageView iv = (ImageView) view.findViewById( R.id.photo );
        
        String email = attendee.getEMail();
        uv.setText( email );
        tv.setText( attendee.getDisplayName() );
        
        // An attendee with no matching contact, and a contact without a photo URI, both get the
        // placeholder icon.
        ContactInfo contact = SharedInstances.get( mActivity ).getContactInfoManager()
                .findContactByEMail( mActivity, email );
        if( contact != null )
        {
            String image_uri = contact.getImageURI();
            if( image_uri == null )
            {
                iv.setImageResource( R.drawable.ic_nobody );
            }
            else
            {
                iv.setImageURI( Uri.parse( image_uri ) );
            }
        }
        else
        {
            iv.setImageResource( R.drawable.ic_nobody );
        }
        
        ImageButton button = (ImageButton) view.findViewById( R.id.deleteAttendeeButton );
        // The listener is replaced on every bind, so a recycled row always removes the position it
        // currently shows. Removal shifts later rows up, and notifyDataSetChanged redraws them.
        button.setOnClickListener( new View.OnClickListener() {
            
            @Override
            public void onClick( View v )
            {
                mAttendees.remove( pos );
                notifyDataSetChanged();
            }
        } );
        
        return view;
    }
    
    void addAttendee( Attendee attendee )
    {
        // Relies on Attendee.equals, so adding an equal attendee twice leaves one entry and
        // triggers no redraw.
        if( mAttendees.contains( attendee ) )
        {
            return;
        }
        mAttendees.add( attendee );
        notifyDataSetChanged();
    }
}
