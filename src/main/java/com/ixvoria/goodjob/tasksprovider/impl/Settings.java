/*
 * Key-value settings for the provider, backed by the default SharedPreferences, or by an in-memory
 * map when TasksProvider.IN_UNIT_TEST is set. Values are stored as longs or strings. They are read
 * as one-row key/value cursors and written from ContentValues holding "key" and "value". "version"
 * and "count" are computed on every read and never stored. "default-tlid" falls back to
 * "local-tlid" and is persisted on first read, and non-null writes to it notify observers of the
 * default task list URI.
 */
package com.ixvoria.goodjob.tasksprovider.impl;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.preference.PreferenceManager;

import com.ixvoria.goodjob.tasksprovider.TasksContract;

import java.util.HashMap;
import java.util.Map;

public class Settings {

    /**
     * Built lazily on the first "version-info" request; it maps a client package name to the
     * minimum provider version that package needs.
     */
    HashMap<String, Long> minVersionCheck;

    TasksProvider tasksProvider;

    SharedPreferences sp;

    Map<String, Object> inMemoryMap;

    /**
     * Not synchronized: getInstance keeps the provider passed on first use until clearInstance
     * resets it.
     */
    static Settings instance;

    static Settings getInstance(TasksProvider tasksProvider) {
        if (instance == null) {
            instance = new Settings(tasksProvider);
        }
        return instance;
    }

    private Settings(TasksProvider tasksProvider) {
        this.tasksProvider = tasksProvider;
        if (!TasksProvider.IN_UNIT_TEST)
            sp = PreferenceManager.getDefaultSharedPreferences(tasksProvider.getContext());
        else {
            inMemoryMap = new HashMap<String, Object>();
        }
    }

    /**
     * Returns null for an absent key, so "missing" stays distinct from 0. In test mode, a key
     * stored as a string would fail this cast.
     */
    private Long rawGetLong(String name) {
        if (!TasksProvider.IN_UNIT_TEST) {
            return sp.contains(name) ? sp.getLong(name, 0) : null;
        }
        else {
            return (Long)inMemoryMap.get(name);
        }
    }

    // Provides default values
    Long getLong(String name) {
        // "count" asks the provider to count available calendar slots each time, so reading it can
        // cost a calendar query.
        Long value;
        if (name.equals("version"))
            return (long)Constants.VERSION;
        else if (name.equals("count")) {
            return tasksProvider.countAvailableSlotsInCalendar();
        }
        else {
            value = rawGetLong(name);
            // When "local-tlid" is also unset, value stays null and setLong removes the key, so
            // the method returns null and the fallback is tried again on the next read.
            if (value == null && name.equals("default-tlid")) {
                value = getLocalTaskListId();
                setLong("default-tlid", value);
            }
        }
        return value;
    }

    void setNull(String name) {
        if (!TasksProvider.IN_UNIT_TEST) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(name);
            // commit writes synchronously, so a following read sees the new value.
            editor.commit();
        }
        else {
            inMemoryMap.remove(name);
        }
    }

    void setLong(String name, Long value) {
        if (value == null) {
            setNull(name);
            return;
        }

        if (!TasksProvider.IN_UNIT_TEST) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(name, (long) value);
            editor.commit();
        }
        else {
            inMemoryMap.put(name, value);
        }

        // A null value returns early through setNull, so only non-null writes of the default list
        // id send this notification.
        if ("default-tlid".equals(name))
            tasksProvider.getContext().getContentResolver().notifyChange(
                    TasksContract.DEFAULT_TASK_LIST_NOTIFY_URI, null, false);
    }

    void setString(String name, String value) {
        if (value == null) {
            setNull(name);
            return;
        }

        if (!TasksProvider.IN_UNIT_TEST) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(name, value);
            editor.commit();
        }
        else {
            inMemoryMap.put(name, value);
        }
    }

    /**
     * type selects the reader: "long", "string" or "version-info". Any other type returns null
     * rather than an empty cursor.
     */
    Cursor getCursor(String name, String type) {
        if (type.equals("long")) {
            return createCursor(name, getLong(name));
        }
        else if (type.equals("string")) {
            return createCursor(name, !TasksProvider.IN_UNIT_TEST ? sp.getString(name, null) : inMemoryMap.get(name));
        }
        else if (type.equals("version-info")) {
            // For "version-info", name is a client package. The single row gives the provider
            // VERSION and that package's minimum version, which is 0 for unlisted packages; for
            // example, "com.test.incompatible.client" gets 10.
            if (minVersionCheck == null) {
                minVersionCheck = new HashMap<String, Long>();
                minVersionCheck.put("com.test.bad.client", 0l);
                minVersionCheck.put("com.test.incompatible.client", 10l);
                minVersionCheck.put("com.ixvoria.tasks.adapter.google", 2l);
            }

            Long minVersion = minVersionCheck.get(name);
            if (minVersion == null)
                minVersion = 0l;
            MatrixCursor mc = new MatrixCursor(new String[] {"version", "package-min-version"});
            mc.addRow(new Object[] {(long)Constants.VERSION, minVersion});
            return mc;
        }
        else
            return null;
    }

    private Cursor createCursor(String name, Object value) {
        MatrixCursor mc = new MatrixCursor(new String[] {"key", "value"});
        mc.addRow(new Object[] {name, value});
        return mc;
    }

    int updateFromContentValues(ContentValues values, String type) {
        if (type.equals("long"))
            return updateLongFromContentValues(values);
        else if (type.equals("string"))
            return updateStringFromContentValues(values);
        else
            return 0;
    }

    int updateLongFromContentValues(ContentValues values) {
        // A missing or non-numeric "value" arrives as null and removes the key. The method reports
        // 1 even in that case.
        setLong(values.getAsString("key"), values.getAsLong("value"));
        return 1;
    }

    int updateStringFromContentValues(ContentValues values) {
        setString(values.getAsString("key"), values.getAsString("value"));
        return 1;
    }

    /**
     * Removes every key, including "default-tlid", without sending the default-list notification.
     */
    void clear() {
        if (TasksProvider.IN_UNIT_TEST) {
            inMemoryMap.clear();
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    //
    // Task list specific methods
    //

    void setDefaultTaskListId(Long defTaskListId) {
        setLong("default-tlid", defTaskListId);
    }

    Long getDefaultTaskListId() {
        return getLong("default-tlid");
    }

    @Deprecated
    void setLocalTaskListId(long taskListId) {
        setLong("local-tlid", taskListId);
    }

    Long getLocalTaskListId() {
        return getLong("local-tlid");
    }

    static void clearInstance() {
        instance = null;
    }
}
