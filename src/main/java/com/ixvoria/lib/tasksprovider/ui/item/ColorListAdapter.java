/*
 * Adapter that shows each TaskListColor as a row with its name and a swatch filled with its color
 * value. Rows are taken from mColorList by position. The layout is inflated only when no recycled
 * view is given, and the title and swatch views are cached in a holder stored as the view's tag.
 */
package com.ixvoria.lib.tasksprovider.ui.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvoria.lib.tasksprovider.ui.R;
import com.ixvoria.lib.tasksprovider.ui.TaskListColor;
import com.ixvoria.lib.tasksprovider.ui.TaskListColors;

public class ColorListAdapter extends  ArrayAdapter<TaskListColor>
{
    private int mLayoutResource;
    private Context mContext;
    private TaskListColors mColorList;

    public ColorListAdapter(Context context, int layoutResource, TaskListColors colorList)
    {
        super(context, layoutResource, colorList.getArray());
        mLayoutResource = layoutResource;
        mContext = context;
        mColorList = colorList;
    }

    static class TaskListHolder
    {
        TextView title;
        View color;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        TaskListColor twl = mColorList.getByIndex(position);
        TaskListHolder holder;

        if (convertView == null)
        {
            // The context must be an Activity, because its layout inflater is reached through a
            // cast; the view is not attached to parent here, since the list attaches it.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(mLayoutResource, parent,false);
            holder = new TaskListHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.color = convertView.findViewById(R.id.color);
            convertView.setTag(holder);
        }
        else
        {
            // get holder back...much faster than inflate
            holder = (TaskListHolder) convertView.getTag();
        }

        // Both views are set on every call, so a recycled row never keeps the previous item's text
        // or color.
        holder.title.setText(twl.colorName);
        holder.color.setBackgroundColor(twl.colorValue);

        return convertView;
    }
}
