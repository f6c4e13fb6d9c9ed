/*
 * Lazily builds one process-wide holder for the task, calendar, action and contact managers plus
 * work hours, all initialised with the application context rather than whatever context the caller
 * passes. get(Context) creates the holder on first use. createInstances constructs every manager
 * before initialising any, and the holder is published only after that finishes. get() without a
 * context only reads the published holder, and the manager getters only read their fields, logging
 * a warning when a value is null. sendTaskListColorsToTaskProvider is separate: it copies the
 * skin's task list colours into the task provider's UI globals.
 */
package com.ixvoria.goodjob;

import android.content.Context;

import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.goodjob.calendar.ActionInfoManager;
import com.ixvoria.goodjob.calendar.CalendarRequestManager;
import com.ixvoria.goodjob.calendar.ContactInfoManager;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.goodjob.tasksprovider.Config;
import com.ixvoria.goodjob.tasksprovider.WorkHours;
import com.ixvoria.lib.tasksprovider.ui.TaskListColors;
import com.ixvoria.lib.tasksprovider.ui.TasksProviderUiGlobals;

public class SharedInstances
{
    /**
     * Written only inside create while holding the class lock, and read without locking by both
     * get methods.
     */
    private static volatile SharedInstances sInstance;
    // The instance createInstances is building, read and written only under the lock.
    private static SharedInstances sCreating;
    private TaskRequestManager mTaskManager;
    private CalendarRequestManager mCalendarManager;
    private ActionInfoManager mActionManager;
    private ContactInfoManager mContactManager;
    /**
     * Holds the application context taken in create; updateContext fills it only if it is still
     * null.
     */
    private Context mApplicationContext;
    /**
     * Read from Config at creation; setWorkHours replaces the value without writing to Config.
     */
    private WorkHours mWorkHours;

    private SharedInstances(Context context)
    {
        mApplicationContext = context;
    }

    /**
     * Double-checked creation: sInstance is volatile, so the second check under the lock sees a
     * value set by another thread. sInstance is assigned only after createInstances has run; until
     * then other threads wait on the lock, and get(Context) reached from createInstances on this
     * thread (ActionInfo) gets the instance being built.
     */
    private static SharedInstances create(Context context)
    {
        if (sInstance == null)
        {
            synchronized (SharedInstances.class)
            {
                if (sInstance == null)
                {
                    if (sCreating != null)
                    {
                        return sCreating;
                    }
                    final Context applicationContext = context.getApplicationContext();
                    sCreating = new SharedInstances(applicationContext);
                    sCreating.createInstances(applicationContext);
                    sInstance = sCreating;
                    sCreating = null;
                }
            }
        }

        return sInstance;
    }

    public static SharedInstances get(Context context)
    {
        // The volatile field is read once into a local, so the null check and the return use the
        // same value.
        SharedInstances instance = sInstance;
        if (instance == null)
        {
            instance = create(context);
        }

        // Runs on every call, but has an effect only if the stored context is null, for example
        // when getApplicationContext returned null during creation.
        instance.updateContext(context);

        return instance;
    }

    public Context getApplicationContext()
    {
        return mApplicationContext;
    }

    // Set the application context if it isn't set yet
    private void updateContext(Context context)
    {
        if (mApplicationContext == null)
        {
            if (context != null)
            {
                mApplicationContext = context.getApplicationContext();
            }
        }
    }

    public static SharedInstances get()
    {
        if (sInstance == null)
        {
            if (Debug.isLoggableWarning(Debug.LogType.ACTIVITY))
            {
                Debug.warn(Debug.LogType.ACTIVITY, "SharedInstances is null");
            }
        }

        // Returns null until a get(Context) call has finished creation, so callers without a
        // context rely on an earlier call.
        return sInstance;
    }

    public TaskRequestManager getTaskRequestManager()
    {
        // The manager getters only warn when a field is null; they never create the manager.
        if (mTaskManager == null)
        {
            if (Debug.isLoggableWarning(Debug.LogType.ACTIVITY))
            {
                Debug.warn(Debug.LogType.ACTIVITY, "mTaskManager is null");
            }
        }

        return mTaskManager;
    }

    public CalendarRequestManager getCalendarRequestManager()
    {
        if (mCalendarManager == null)
        {
            if (Debug.isLoggableWarning(Debug.LogType.ACTIVITY))
            {
                Debug.warn(Debug.LogType.ACTIVITY, "mCalendarManager is null");
            }
        }

        return mCalendarManager;
    }

    public ActionInfoManager getActionInfoManager()
    {
        if (mActionManager == null)
        {
            if (Debug.isLoggableWarning(Debug.LogType.ACTIVITY))
            {
                Debug.warn(Debug.LogType.ACTIVITY, "mActionManager is null");
            }
        }

        return mActionManager;
    }

    public ContactInfoManager getContactInfoManager()
    {
        if (mContactManager == null)
        {
            if (Debug.isLoggableWarning(Debug.LogType.ACTIVITY))
            {
                Debug.warn(Debug.LogType.ACTIVITY, "mContactManager is null");
            }
        }

        return mContactManager;
    }

    public WorkHours getWorkHours()
    {
        return mWorkHours;
    }

    public void setWorkHours(WorkHours workHours)
    {
        mWorkHours = workHours;
    }

    public static void sendTaskListColorsToTaskProvider(Context context)
    {
        TaskListColors colors = new TaskListColors();
        // Each skin colour element supplies its display name, its value, and its index, which is
        // passed as the priority.
        for (CustomSkinSetter.CssElement element : CustomSkinSetter.getTaskListColors())
        {
            String name = element.getColorName(context);
            int priority = element.getColorIndex();
            colors.addColor(name, element.getValue(), priority);
        }

        // The assembled colour set is handed to the task provider's shared UI globals.
        TasksProviderUiGlobals.getInstance().setTaskListColors(colors);
    }

    private void createInstances(Context context)
    {
        // All four managers are constructed before any init runs, so every manager field is
        // non-null during the inits. This holds when the contact manager receives this holder and
        // when initialisation reaches get(Context) and gets the holder under construction.
        mActionManager = new ActionInfoManager();
        mContactManager = new ContactInfoManager();
        mTaskManager = new TaskRequestManager();
        mCalendarManager = new CalendarRequestManager();

        mActionManager.init(context);
        mContactManager.init(context, this);
        mTaskManager.init(context);
        mCalendarManager.init(context);

        // Read last, so getWorkHours on the holder under construction returns null until this line
        // runs.
        mWorkHours = Config.getWorkHours(context);
    }
}
