/*
 * Spinner adapter for durations held as millisecond values, with two negative sentinels for "none"
 * and "other". Each row shows the duration as a localized phrase built from plural resources. The
 * phrase uses the largest fitting unit and at most one remainder: minutes, hours plus minutes,
 * days, or weeks plus days. Its first letter is capitalised. getPosition maps a duration back to
 * its row, optionally treating 0 as the default duration. The caller supplies the durations
 * vector, and the texts and default can be changed after construction.
 */
package com.ixvoria.goodjob.edit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvoria.goodjob.calendar.ActionInfoManager;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.zime.R;

import java.util.Vector;

class DurationAdapter extends ArrayAdapter<Long>
{
    /**
     * Sentinel entries; getDurationText tests for them before any unit arithmetic, so they never
     * reach the divisions.
     */
    static final long              DURATION_NONE  = -2;
    static final long              DURATION_OTHER = -1;
    
    private final Vector<Long>     mDurations;
    private final Activity         mActivity;
    /**
     * Starts from the shared ActionInfoManager default and is read only by getPosition when
     * mUseDefaultDuration is set.
     */
    private long                   mDefaultDuration;
    private String                 mDurationNoneText;
    private String                 mDurationOtherText;
    private final boolean          mUseDefaultDuration;
    
    DurationAdapter( Activity activity, Context context, int resource, Vector<Long> durations, boolean use_default_duration )
    {
        super( context, resource );
        mActivity = activity;
        // Kept by reference, not copied, so later edits by the caller show up in getCount and
        // getItem.
        mDurations = durations;
        mUseDefaultDuration = use_default_duration;
        mDefaultDuration = ActionInfoManager.sDefaultDuration;
        mDurationNoneText = activity.getResources().getString( R.string.none );
        mDurationOtherText = activity.getResources().getString( R.string.unknown_preference );
    }
    
    @Override
    public int getCount()
    {
        return mDurations.size();
    }
    
    @Override
    public Long getItem( int pos )
    {
        return mDurations.get( pos );
    }
    
    @Override
    public int getPosition( Long dur )
    {
        // With defaults enabled, 0 is replaced before the search, so a stored 0 selects the row
        // holding the default duration. Any value not in the list falls back to position 0.
        if( mUseDefaultDuration && dur == 0 )
        {
            dur = mDefaultDuration;
        }
        for( int i = 0; i < mDurations.size(); i++ )
        {
            Long l = mDurations.get( i );
            if( dur.equals( l ) )
            {
                return i;
            }
        }
        return 0;
    }
    
    @Override
    public View getView( int pos, View convertView, ViewGroup parent )
    {
        return getCustomView( pos, convertView, parent, R.layout.simple_spinner_item_zenday );
    }
    
    @Override
    public View getDropDownView( int pos, View convertView, ViewGroup parent )
    {
        return getCustomView( pos, convertView, parent,
                R.layout.simple_spinner_dropdown_item_zenday );
    }
    
    private View getCustomView( int pos, View view, ViewGroup parent, int layout_id )
    {
        if( view == null )
        {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            view = inflater.inflate( layout_id, null );
        }
        
        Long duration = getItem( pos );
        TextView tv = (TextView) view.findViewById( R.id.tv );
        
        String text = getDurationText( duration );
        // Only the first character is uppercased, so a lowercase resource phrase starts with a
        // capital and the rest stays as written.
        text = text.substring( 0, 1 ).toUpperCase() + text.substring( 1 );
        
        tv.setText( text );
        
        return view;
    }
    
    private String getDurationText( long duration )
    {
        Resources resources = mActivity.getResources();
        
        if( duration == DURATION_NONE )
        {
            return mDurationNoneText;
        }
        if( duration == DURATION_OTHER )
        {
            return mDurationOtherText;
        }
        
        // minutes
        long value = duration / TimeCursor.MILLISECONDS_PER_MINUTE;
        // Below 60 whole minutes only the minute count is shown; any sub-minute part is truncated
        // by the integer division.
        if( value < 60 )
        {
            int n = (int) value;
            return resources.getQuantityString( R.plurals.duration_minutes, n, n );
        }
        long total_minutes = value;
        
        // hours
        value = duration / TimeCursor.MILLISECONDS_PER_HOUR;
        // rest_minutes is what remains after whole hours. For example, 150 total minutes give 2
        // hours and 150 - 120 = 30 rest minutes, shown as both phrases joined by a space.
        long rest_minutes = total_minutes - 60 * value;
        if( value < 24 )
        {
            if( rest_minutes == 0 )
            {
                int n = (int) value;
                return resources.getQuantityString( R.plurals.duration_hours, n, n );
            }
            else
            {
                int n = (int) value;
                String hours = resources.getQuantityString( R.plurals.duration_hours, n, n );
                n = (int) rest_minutes;
                String minutes = resources.getQuantityString( R.plurals.duration_minutes, n, n );
                return hours + " " + minutes;
            }
        }
        
        // days
        value = duration / TimeCursor.MILLISECONDS_PER_DAY;
        // From 24 hours upward only whole days count, so leftover hours are not shown: 1 day 5
        // hours prints the phrase for 1 day.
        if( value < 7 )
        {
            int n = (int) value;
            return resources.getQuantityString( R.plurals.duration_days, n, n );
        }
        long total_days = value;
        
        // weeks
        value = value / 7;
        // For example, 10 days give 1 week and 10 - 7 = 3 rest days; exactly 14 days give 2 weeks
        // with no day part.
        long rest_days = total_days - value * 7;
        if( rest_days == 0 )
        {
            int n = (int) value;
            return resources.getQuantityString( R.plurals.duration_weeks, n, n );
        }
        else
        {
            int n = (int) value;
            String weeks = resources.getQuantityString( R.plurals.duration_weeks, n, n );
            n = (int) rest_days;
            String days = resources.getQuantityString( R.plurals.duration_days, n, n );
            return weeks + " " + days;
        }
    }
    
    /**
     * Affects only later getPosition calls; no view is refreshed here.
     */
    public void setDefaultDuration( long defaultDuration )
    {
        mDefaultDuration = defaultDuration;
    }
    
    public void setDurationNoneText( String text )
    {
        mDurationNoneText = text;
    }
    
    public void setDurationOtherText( String text )
    {
        mDurationOtherText = text;
    }
}
