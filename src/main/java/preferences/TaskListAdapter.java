/*
 * Binds the TaskList objects of a list shared with the activity to RecyclerView rows showing
 * colour, title and account. The list is read at bind time, so changes to it show once the adapter
 * is notified.
 */
package preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.calendar.ui.ClickActionListener;

import calendar.TaskList;

import com.ixvoria.zenday.R;
import com.ixvoria.zenday.settings.SettingsActivityTaskLists;

/**
 * Rows of the task lists screen: colour, title and account of each list. A tap opens the list's
 * editor (ClickActionListener kind 2).
 */
public final class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.Holder>
{
    public final Context context;
    /**
     * Raw ArrayList: each element is cast to TaskList in onBindViewHolder, so an element of any
     * other type fails there.
     */
    public final ArrayList taskLists;
    public final SettingsActivityTaskLists activity;

    public TaskListAdapter(Context context, ArrayList taskLists, SettingsActivityTaskLists activity)
    {
        this.context = context;
        this.taskLists = taskLists;
        this.activity = activity;
    }

    @Override
    public int getItemCount()
    {
        return taskLists.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tasklist, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position)
    {
        TaskList taskList = (TaskList) taskLists.get(position);
        holder.color.setBackgroundColor(taskList.getColorIndex());
        holder.title.setText(taskList.displayTitle);
        holder.account.setText(taskList.accountName);
        // A new ClickActionListener is set on every bind, so a recycled row always carries the
        // TaskList it now shows rather than the one it held before.
        holder.itemView.setOnClickListener(new ClickActionListener(this, 2, taskList));
    }

    public static final class Holder extends RecyclerView.ViewHolder
    {
        public final View color;
        public final TextView title;
        public final TextView account;

        public Holder(View itemView)
        {
            super(itemView);
            // The holder looks up its three views once, so binding does no findViewById.
            color = itemView.findViewById(R.id.tasklist_color);
            title = itemView.findViewById(R.id.tasklist_title);
            account = itemView.findViewById(R.id.tasklist_account);
        }
    }
}
