/*
 * Holds one process-wide registry, created lazily under a lock on the class, that owns a
 * TaskRequestManager and a CalendarRequestManager built with the application context. Creation
 * runs initialize, which may start contact loading on three background threads, loads calendar
 * settings into the task manager, refreshes both managers and loads the work schedule into
 * menuCache. peekInstance returns the registry without creating it, so it is null until the first
 * getInstance call.
 */
package app.pool;

import app.agenda.ContactsLoadTask;
import app.agenda.ContactsLoader;
import app.permission.PermissionUtil;
import app.tasks.CalendarHelper;
import calendar.CalendarRequestManager;
import calendar.CalendarSettings;
import calendar.TaskRequestManager;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class FragmentRegistry {

    /**
     * Volatile so that a thread reading a non-null value outside the lock sees the fully
     * initialized registry.
     */
    public static volatile FragmentRegistry instance;

    public static FragmentRegistry peekInstance() {
        return instance;
    }

    /**
     * The first call needs a non-null context because its getApplicationContext is used for setup.
     * Later calls only set the stored context if it is still null and a context is passed.
     */
    public static FragmentRegistry getInstance(Context context) {
        if (FragmentRegistry.instance == null) {
            synchronized (FragmentRegistry.class) {
                if (FragmentRegistry.instance == null) {
                    Context appContext = context.getApplicationContext();
                    FragmentRegistry created = new FragmentRegistry();
                    created.context = appContext;
                    // Assigned only after initialize runs, so other threads never see a
                    // half-built instance.
                    created.initialize(appContext);
                    FragmentRegistry.instance = created;
                }
            }
        }
        FragmentRegistry current = FragmentRegistry.instance;
        if (current.context == null && context != null) {
            current.context = context.getApplicationContext();
        }

        return FragmentRegistry.instance;
    }

    public Object primary;
    public Object store;
    public Object context;
    public Object menuCache;

    public FragmentRegistry() {
    }

    /**
     * Contact loading starts only when the loader's state is 1 and the contacts permissions are
     * granted. startLoading runs first, then three ContactsLoadTask threads start with the
     * arguments 0, 3 and 2. The task manager gets its settings and context before refresh is
     * called on it.
     */
    public void initialize(Context context) {
        ContactsLoader instance = ContactsLoader.instance;
        if (instance.state == 1 && PermissionUtil.hasPermissions(context, PermissionUtil.CONTACTS_PERMISSIONS)) {
            instance.startLoading(context);
            new Thread(new ContactsLoadTask(instance, context, 0)).start();
            new Thread(new ContactsLoadTask(instance, context, 3)).start();
            new Thread(new ContactsLoadTask(instance, context, 2)).start();
        }

        this.primary = new TaskRequestManager();
        this.store = new CalendarRequestManager();
        TaskRequestManager taskManager = (TaskRequestManager) this.primary;
        taskManager.settings = CalendarSettings.load(context);
        taskManager.context = context;
        taskManager.refresh(context);
        ((CalendarRequestManager) this.store).refreshCalendars(context);
        this.menuCache = CalendarHelper.loadWorkSchedule(context);
    }

    public CalendarRequestManager getHelper() {
        CalendarRequestManager helper = (CalendarRequestManager) this.store;
        return helper;
    }

    /**
     * Returns the immutable shared empty list when primary is empty. Otherwise it returns a copy
     * made while holding primary's lock, so callers can iterate it without that lock.
     */
    public List getAddedFragments() {
        if (((ArrayList) this.primary).isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        synchronized (this.primary) {
            return new ArrayList((ArrayList) this.primary);
        }
    }

    public TaskRequestManager getCore() {
        TaskRequestManager core = (TaskRequestManager) this.primary;
        return core;
    }

    /**
     * Stores bundle under who and returns the bundle it replaced. A null bundle removes the entry
     * for who and returns the removed bundle.
     */
    public Bundle putSavedState(String who, Bundle bundle) {
        if (bundle != null) {
            return (Bundle) ((HashMap) this.context).put(who, bundle);
        }
        return (Bundle) ((HashMap) this.context).remove(who);
    }

}
