package preferences;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import calendar.TaskList;

import com.ixvoria.zenday.settings.SettingsActivityEditTaskList;
import com.ixvoria.zenday.settings.SettingsActivityTaskLists;

/**
 * Opens the task list editor for a new list (no list id) in the account of the local lists, the
 * ones of account type "default".
 */
public final class TaskListAddListener implements View.OnClickListener
{
    public final SettingsActivityTaskLists activity;
    public final int kind;
    public final ArrayList taskLists;

    public TaskListAddListener(SettingsActivityTaskLists activity, int kind, ArrayList taskLists)
    {
        this.activity = activity;
        this.kind = kind;
        this.taskLists = taskLists;
    }

    @Override
    public void onClick(View v)
    {
        long accountId = -1L;
        for (Object o : taskLists)
        {
            TaskList taskList = (TaskList) o;
            if ("default".equals(taskList.accountType))
            {
                accountId = taskList.accountId;
                break;
            }
        }
        Intent intent = new Intent(activity, SettingsActivityEditTaskList.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("taskListId", -1L);
        activity.startActivity(intent);
    }
}
