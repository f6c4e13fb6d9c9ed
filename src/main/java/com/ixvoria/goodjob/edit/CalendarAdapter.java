/*
 * Spinner adapter listing the user's calendars by display name. The constructor loads the
 * calendars once and adds their names in the same order. A spinner position therefore indexes both
 * the name list and mCalendars, and the two lookup methods translate between positions and
 * calendar ids. The closed spinner and its drop-down use the same layout.
 */
package com.ixvoria.goodjob.edit;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.CalendarInfo;
import com.ixvoria.zime.R;

import java.util.Vector;

class CalendarAdapter extends ArrayAdapter<String>
{
    private final Vector<CalendarInfo> mCalendars;
    private final Activity             mActivity;
    
    CalendarAdapter( Activity activity )
    {
        // Resource 0 is passed because both view methods inflate their own layout rather than a
        // default one.
        super( activity.getBaseContext(), 0 );
        mActivity = activity;
        
        mCalendars = SharedInstances.get( activity ).getCalendarRequestManager()
                .getCalendars( getContext(), true, true, true );
        
        for( int i = 0; i < mCalendars.size(); i++ )
        {
            // Names are added in list order, which keeps adapter positions aligned with mCalendars
            // indexes.
            add( mCalendars.get( i ).getDisplayName() );
        }
    }
    
    @Override
    public View getDropDownView( int pos, View convertView, ViewGroup parent )
    {
        return getCustomView( pos, convertView, parent, R.layout.simple_spinner_item_zenday );
    }
    
    @Override
    public View getView( int pos, View convertView, ViewGroup parent )
    {
        return getCustomView( pos, convertView, parent, R.layout.simple_spinner_item_zenday );
    }
    
    private View getCustomView( int pos, View view, ViewGroup parent, int layout_id )
    {
        if( view == null )
        {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            view = inflater.inflate( layout_id, null );
        }
        
        String text = getItem( pos );
        TextView tv = (TextView) view.findViewById( R.id.tv );
        tv.setText( text );
        
        return view;
    }
    
    long getCalendarIdAtPosition( int pos )
    {
        CalendarInfo calendar = mCalendars.get( pos );
        return calendar.getId();
    }
    
    /**
     * An unknown id falls back to position 0, the first calendar.
     */
    int getPositionForCalendarId( long calendarId )
    {
        for( int i = 0; i < mCalendars.size(); i++ )
        {
            if( mCalendars.get( i ).getId() == calendarId )
            {
                return i;
            }
        }
        return 0;
    }
}
