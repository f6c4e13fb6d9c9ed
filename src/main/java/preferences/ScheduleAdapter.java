/*
 * Lists a schedule's time slots in a RecyclerView. refresh asks CalendarHelper to group the
 * schedule into a TreeMap from slot to days, copies its entries into rows and redraws. Binding
 * turns each entry into a line of days and a line of begin and end hours. Code that changes the
 * schedule must call refresh, because rows is not rebuilt otherwise.
 */
package preferences;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.tasks.CalendarHelper;
import app.tasks.EventIndex;
import app.tasks.TimeSlot;

import com.ixvoria.zenday.R;

/**
 * Rows of a task list's work-hours schedule: one row per time slot, with the days it applies to.
 */
public final class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.Holder>
{
    public EventIndex schedule;
    public final ArrayList<Map.Entry<TimeSlot, List<Integer>>> rows = new ArrayList<>();

    public ScheduleAdapter(EventIndex schedule)
    {
        this.schedule = schedule;
        refresh();
    }

    /** Rebuilds the rows from the schedule, grouped by slot. */
    @SuppressWarnings("unchecked")
    public final void refresh()
    {
        rows.clear();
        // A TreeMap iterates in key order, so the rows follow whatever ordering TimeSlot defines.
        TreeMap<TimeSlot, List<Integer>> grouped = CalendarHelper.groupSlotsByDay(schedule);
        rows.addAll(grouped.entrySet());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return rows.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position)
    {
        Context context = holder.itemView.getContext();
        Map.Entry<TimeSlot, List<Integer>> row = rows.get(position);
        StringBuilder days = new StringBuilder();
        // Day numbers go to DateUtils as Calendar day constants: a list of 2 and 4 gives "Mon,
        // Wed" in an English locale.
        for (Integer day : row.getValue())
        {
            // The separator goes before every day except the first.
            if (days.length() > 0) days.append(", ");
            days.append(DateUtils.getDayOfWeekString(day, DateUtils.LENGTH_SHORT));
        }
        holder.days.setText(days);
        TimeSlot slot = row.getKey();
        // Begin and end both pass through formatTime with the row's context, so the line reads
        // begin, a spaced dash, then end.
        holder.hours.setText(CalendarHelper.formatTime(slot.begin, context) + " - " + CalendarHelper.formatTime(slot.end, context));
    }

    public static final class Holder extends RecyclerView.ViewHolder
    {
        public final TextView days;
        public final TextView hours;

        public Holder(View itemView)
        {
            super(itemView);
            days = itemView.findViewById(R.id.schedule_days);
            hours = itemView.findViewById(R.id.schedule_hours);
        }
    }
}
