/*
 * Caches the views of one calendar list item, so binding needs no lookups. The account header
 * section under row holds the icon, title and sync switch. The calendar section under sub_row
 * holds the colour bar, subtitle and three state icons.
 */
package app.calendar.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.ixvoria.zenday.R;

import androidx.recyclerview.widget.RecyclerView;

public final class CalendarViewHolder extends RecyclerView.ViewHolder {

    public final View row;
    public final View subRow;
    public final View colorBar;

    public final ImageView icon;
    public final ImageView checkIcon;
    public final ImageView visibleIcon;
    public final ImageView syncIcon;

    public final TextView title;
    public final TextView subtitle;

    public final SwitchCompat toggle;


    public CalendarViewHolder(final View v){
        super(v);
        // Children are looked up inside their own section, so each id is resolved within row or
        // within sub_row.
        row = v.findViewById(R.id.row);
        icon = row.findViewById(R.id.image);
        title = row.findViewById(R.id.title);
        toggle = row.findViewById(R.id.switch_widget);

        subRow = v.findViewById(R.id.sub_row);
        colorBar = subRow.findViewById(R.id.color_bar);
        subtitle = subRow.findViewById(R.id.subtitle);
        checkIcon = subRow.findViewById(R.id.check);
        visibleIcon = subRow.findViewById(R.id.visible);
        syncIcon = subRow.findViewById(R.id.sync);
    }
}
