package preferences;

import android.view.View;

/**
 * Kind 0 clears the schedule shown by the adapter; the cleared schedule is what a later save
 * stores.
 */
public final class ScheduleClickListener implements View.OnClickListener
{
    public final int kind;
    public final ScheduleAdapter adapter;

    public ScheduleClickListener(int kind, ScheduleAdapter adapter)
    {
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v)
    {
        adapter.schedule.slotsByDay.clear();
        adapter.refresh();
    }
}
