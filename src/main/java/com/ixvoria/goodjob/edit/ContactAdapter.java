/*
 * Spinner adapter for choosing a contact, with a placeholder row always at position 0 followed by
 * the given contacts. The placeholder's title comes from one string when contacts exist and from
 * another when the list is empty. When the list is empty every row reports disabled, so the lone
 * placeholder cannot be picked. Rows reuse the completion_item layout, and the placeholder hides
 * its icon. getPosition maps null or unknown contacts to the placeholder.
 */
package com.ixvoria.goodjob.edit;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoria.goodjob.calendar.ContactInfo;
import com.ixvoria.zime.R;

import java.util.Vector;

class ContactAdapter extends ArrayAdapter<ContactInfo>
{
    private final Vector<ContactInfo> mContacts;
    private final Activity            mActivity;
    
    ContactAdapter( Activity activity, Context context, int resource, Vector<ContactInfo> contacts )
    {
        super( context, resource );
        mActivity = activity;
        
        // placeholder entry shown first:
        String title;
        if( contacts.size() > 0 )
        {
            title = activity.getString( R.string.contact_none );
        }
        else
        {
            title = activity.getString( R.string.contact_not_available );
        }
        ContactInfo none = new ContactInfo( 0L, title, "", true );
        
        mContacts = new Vector<ContactInfo>();
        mContacts.add( none );
        mContacts.addAll( contacts );
    }
    
    @Override
    public boolean areAllItemsEnabled()
    {
        /* Disable all items when only the placeholder entry is present */
        return mContacts.size() > 1 && super.areAllItemsEnabled();
    }
    
    @Override
    public boolean isEnabled( int position )
    {
        // Applies the same rule per position, so once real contacts exist the placeholder is
        // enabled too.
        return mContacts.size() > 1 && super.isEnabled( position );
    }
    
    @Override
    public int getCount()
    {
        return mContacts.size();
    }
    
    @Override
    public ContactInfo getItem( int pos )
    {
        return mContacts.get( pos );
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
    public View getView( int pos, View convertView, ViewGroup parent )
    {
        return getCustomView( pos, convertView, parent );
    }
    
    private View getCustomView( int pos, View view, ViewGroup parent )
    {
        if( view == null )
        {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            view = inflater.inflate( R.layout.completion_item, null );
        }
        
        TextView tv = (TextView) view.findViewById( R.id.actionTitle );
        ImageView iv = (ImageView) view.findViewById( R.id.actionIcon );
        ContactInfo contact = getItem( pos );
        
        tv.setText( contact.getTitleText() );
        
        String image_uri = contact.getImageURI();
        // Both photo branches set VISIBLE because a recycled view may come from position 0, where
        // the icon was hidden.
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
        
        if( 0 == pos )
        {
            iv.setVisibility( View.GONE );
        }
        
        return view;
    }
    
    @Override
    public int getPosition( ContactInfo contact )
    {
        // A null contact selects the placeholder row.
        if( contact == null )
        {
            return 0;
        }
        
        for( int i = 0; i < mContacts.size(); i++ )
        {
            ContactInfo c = mContacts.get( i );
            // Matches on contact id rather than object identity, so a ContactInfo loaded elsewhere
            // still finds its row; no match falls back to the placeholder at 0.
            if( contact.getContactId() == c.getContactId() )
            {
                return i;
            }
        }
        return 0;
    }
}
