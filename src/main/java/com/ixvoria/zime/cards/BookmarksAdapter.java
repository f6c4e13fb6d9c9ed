/*
 * Adapts a list of bookmark titles for a drop-down control. Each drop-down row shows its title,
 * and rows whose title is empty are collapsed to zero height and padding so they act as blank
 * spacers. The closed control's own view is always a fresh invisible View, so titles appear only
 * inside the open drop-down.
 */
package com.ixvoria.zime.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvoria.zime.R;

import java.util.ArrayList;

/**
 * Custom adapter that makes empty "bookmark" elements unseen.
 * We want them to be empty cells to have a visual effect.
 */
public class BookmarksAdapter extends ArrayAdapter<String>
{
    /**
     * Same list handed to the ArrayAdapter constructor; rows read titles from it by position.
     */
    private ArrayList<String> mBookmarksTitles;
    private Context mContext;

    public BookmarksAdapter(Context context, int textViewResourceId, ArrayList<String> bookmarksTitles)
    {
        super(context, textViewResourceId, bookmarksTitles);
        mBookmarksTitles = bookmarksTitles;
        mContext = context;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        // Reuse a recycled row when one is given; otherwise inflate a new row with no parent.
        if (v == null)
        {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.flat, null);
        }
        // Set title
        TextView t = (TextView) v.findViewById(R.id.simple_list_item_3);
        // The position must lie within the list.
        t.setText(mBookmarksTitles.get(position));
        // Collapse items with an empty title
        if (mBookmarksTitles.get(position).isEmpty())
        {
            // The row stays in the list but takes no space, so positions still line up with the
            // titles.
            t.setHeight(0);
            t.setPadding(0, 0, 0, 0);
        }
        else
        {
            // A recycled row may have been collapsed earlier, so height and padding (in pixels)
            // must be restored explicitly.
            t.setHeight(48);
            t.setPadding(8, 8, 8, 8);
        }
           
        return v;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new invisible view on every call, whatever the selected position.
        View v = new View(mContext);
        v.setVisibility(View.INVISIBLE);
        return v;
    }
}
