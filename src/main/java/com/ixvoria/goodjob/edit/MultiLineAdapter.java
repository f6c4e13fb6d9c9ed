/*
 * Lets a spinner's labels wrap over several lines, both in the closed spinner and in its drop-down
 * list, by turning off single-line mode on each row the ArrayAdapter builds.
 */
package com.ixvoria.goodjob.edit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter whose rows wrap long labels over several lines instead of cutting them.
 */
class MultiLineAdapter extends ArrayAdapter<String>
{
    MultiLineAdapter( Context context, int resource, List<String> objects )
    {
        super( context, resource, objects );
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        return wrap( super.getView( position, convertView, parent ) );
    }

    @Override
    public View getDropDownView( int position, View convertView, ViewGroup parent )
    {
        return wrap( super.getDropDownView( position, convertView, parent ) );
    }

    /**
     * Applied on every call, recycled rows included; a row whose root is not a TextView is
     * returned unchanged and keeps cutting its label.
     */
    private static View wrap( View view )
    {
        if( view instanceof TextView )
        {
            ( (TextView) view ).setSingleLine( false );
        }
        return view;
    }
}
