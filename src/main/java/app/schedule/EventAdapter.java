/*
 * Shows the tasks whose taskListId equals the dayStart value as cards in a RecyclerView.
 * ScheduleFragment passes a task list row id as that value. loadEvents copies the matching tasks
 * out of the core's shared task vector and sorts them latest start first; ReloadTask later
 * replaces events with a fresh load. Binding attaches a ClickAction that opens a bubble for the
 * card, and a TouchAction on the divider handle that starts a drag. pendingEvent and selectedIndex
 * carry a drag from ItemDragCallback.onMove to its clearView.
 */
package app.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pool.FragmentRegistry;
import app.pool.ObjectPool;

import calendar.TaskItem;
import calendar.TaskRequestManager;
import calendar.TimeCursor;

import com.ixvoria.zime.cards.CircleView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

/**
 * Adapter for events list
 */
public final class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Task moved by the current drag, set in ItemDragCallback.onMove and reset to null by
     * clearView once it is handed to EventTask.
     */
    public TaskItem pendingEvent;
    /**
     * Index the dragged task occupies after its last move, or -1 while no drag is pending.
     */
    public int selectedIndex = -1;
    public final Context context;
    /**
     * ClickAction uses owner for the bubble and its layout; TouchAction looks this adapter up in
     * ownerTouch's adapters map to find its touch helper.
     */
    public final ScheduleFragment owner, ownerTouch;
    /**
     * Drags reorder this list in place; a reload replaces it with a new list.
     */
    public ArrayList events;
    public final long dayStart;

    public EventAdapter(Context context, long dayStart, ScheduleFragment owner, ScheduleFragment ownerTouch) {
        this.context = context;
        this.dayStart = dayStart;
        this.events = loadEvents(dayStart, context);
        this.owner = owner;
        this.ownerTouch = ownerTouch;
    }

    /**
     * Iterates under the vector's lock so other code that locks the same vector cannot change it
     * mid-scan; with no match the result is an empty list. SortComparator kind 0 puts a 10:00
     * start before a 9:00 one.
     */
    public static ArrayList loadEvents(long dayStart, Context context) {
        TaskRequestManager taskRequest = FragmentRegistry.getInstance(context).getCore();
        ArrayList list = new ArrayList<>();
        synchronized (taskRequest.tasks) {
            for (TaskItem ti : (Vector<TaskItem>) taskRequest.tasks) {
                if (ti.taskListId.longValue() == dayStart) {
                    list.add(ti);
                }
            }
        }
        Collections.sort(list, new SortComparator(0));
        return list;
    }

    @Override
    public final int getItemCount() { return events.size(); }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EventViewHolder viewHolder = (EventViewHolder) holder;
        // Given the reverse sort, five events number 5 down to 1, so the earliest start shows 1.
        final TaskItem ti = (TaskItem) events.get(position);

        TextView title = viewHolder.titleView;
        TextView date = viewHolder.dateView;
        TextView time = viewHolder.timeView;
        TextView duration = viewHolder.durationView;
        View divider = viewHolder.dividerView;

        // Task number, counted from the end of the list
        title.setText("" + (events.size() - position));

        Context c = this.context;
        int circleColor = ti.getColor(c);
        viewHolder.circleView.setColor(circleColor);
        date.setText(ti.title);

        // The year is shown only when it differs from the current one
        TimeCursor cursor = ObjectPool.obtain(TimeCursor.class);

        // The pooled cursor is read twice, for this year and the task's year, and goes back to the
        // pool only after both reads.
        cursor.setToNow();
        int currentYear = cursor.get(Calendar.YEAR);

        long start = ti.startMillis;
        cursor.setTimeInMillis(start);
        int taskYear = cursor.get(Calendar.YEAR);

        String startStr;
        // Same year uses the no-year format; other years use the full date style of the default
        // locale, and either way ", " plus the time follows.
        if (currentYear == taskYear) { startStr = TimeCursor.formatDateNoYear(start); }
        else {
            Date startD = new Date();
            startD.setTime(start);
            DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.FULL);
            startStr = dateFormatter.format(startD);
        }

        String timeStr = TimeCursor.formatTimeMillis(start, c);
        startStr += ", " + timeStr;
        time.setText(startStr);

        ObjectPool.recycle(cursor);

        // An endMillis of 0 means the task has no end, so the duration view is hidden.
        if (ti.endMillis != 0) {
            duration.setVisibility(View.VISIBLE);
            int startDay = ti.startDay;
            final long end = ti.endMillis;
            TimeCursor endDay = ObjectPool.obtain(TimeCursor.class);
            endDay.setTimeInMillis(end);
            int day1 = endDay.dayId;
            // Recycled right after dayId is read, since only the day id of the end is needed.
            ObjectPool.recycle(endDay);
            // Picks the largest nonzero unit: differing day ids give days; otherwise whole hours
            // by truncating division, so 90 minutes shows 1; under an hour shows minutes, so 45
            // minutes shows 45.
            int days = day1 - startDay;
            String daysStr;
            if (Math.abs(days) > 0) daysStr = days + c.getString(2131886188);
            else {
                long hours = end - start;
                hours /= TimeCursor.msPerHour;
                if (Math.abs(hours) > 0) daysStr = hours + c.getString(2131886189);
                else {
                    long mins = end - start;
                    mins /= 60000L;
                    daysStr = mins + c.getString(2131886190);
                }
            }
            duration.setText(daysStr);
            // The duration text takes the task's due color from getDueColor(false).
            int textColor = ti.getDueColor(false);
            duration.setTextColor(textColor);
        } else {
            duration.setVisibility(View.GONE);
        }

        // Show details on click
        viewHolder.itemView.setOnClickListener(new ClickAction(this, ti, viewHolder, 0));

        // Draggable handle
        divider.setVisibility(View.VISIBLE);
        divider.setOnTouchListener(new TouchAction(this, 0, viewHolder));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Вот так мы можем создать наш кастомный холдер и привязать к нему разметку.
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without attaching to the parent, since RecyclerView adds the card itself.
        final View cardView = inflater.inflate(2131493069, parent, false);

        EventViewHolder holder = new EventViewHolder(cardView);
        holder.titleView = (TextView) cardView.findViewById(2131296930);
        holder.circleView = (CircleView) cardView.findViewById(2131296926);

        holder.dateView = cardView.findViewById(2131296932);
        holder.timeView = (TextView) cardView.findViewById(2131296931);

        holder.durationView = (TextView) cardView.findViewById(2131296927);
        holder.dividerView = cardView.findViewById(2131296928);

        return holder;
    }
}
