/*
 * Defines an alternative action that a task can carry, and reads a task's list of them from the
 * tasks content provider. readAltActions queries the task's properties column, parses it as JSON,
 * and turns each element of its altActions array into an intent action or a URL action. Subclasses
 * implement perform against the main activity and report whether the action was started. The read
 * must run off the main thread.
 */
package com.ixvoria.goodjob.calendar;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.zime.ZimeActivity;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AltAction {
    public abstract boolean perform(ZimeActivity main);

    public static Vector<AltAction> readAltActions(Context c, TaskEvent taskEvent) {

        // Asserts a background thread because a content provider query follows.
        Debug.assertTrue(!Debug.isMainThread());

        final Vector<AltAction> altActions = new Vector<AltAction>();

        final String[] projection = {
            "properties"
        };

        final Cursor cursor = TasksContract.Tasks.queryByTaskId(c.getContentResolver(), projection, taskEvent.getTaskId());

        if (cursor != null) {
            // Only the first row is read; an empty cursor gives an empty list.
            if (cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndex("properties");
                if (column_index >= 0) {
                    final String properties = cursor.getString(column_index);
                    if (properties != null) {
                        try {
                            // The expected shape is an object whose altActions array holds objects
                            // with a type of intent, carrying an intent string and an optional
                            // extras object, or a type of url, carrying a url string.
                            final JSONObject jResults = new JSONObject(properties);
                            // org.json throws JSONException for a missing key instead of returning
                            // null, so properties without altActions end in the outer catch with
                            // an empty list.
                            final JSONArray jAltActions = jResults.getJSONArray("altActions");
                            if (jAltActions != null) {

                                for (int i = 0, n = jAltActions.length(); i < n; i++) {
                                    final JSONObject jAltAction = jAltActions.getJSONObject(i);

                                    if (jAltAction != null) {
                                        // A missing type or intent key throws and ends the whole
                                        // loop, but actions already added are kept.
                                        final String altActionType = jAltAction.getString("type");
                                        if ((altActionType != null) && !altActionType.isEmpty()) {
                                            if (altActionType.equals("intent")) {
                                                final String intent = jAltAction.getString("intent");
                                                if (intent != null) {
                                                    final Hashtable<String, String> extras = new Hashtable<String, String>();
                                                    // A bad or missing extras object only logs a
                                                    // warning; the intent action is still added with
                                                    // whatever extras were copied before the failure.
                                                    try {
                                                        final JSONObject jExtras = jAltAction.getJSONObject("extras");
                                                        if (jExtras != null) {
                                                            for (final Iterator<String> iterator = jExtras.keys(); iterator
                                                                    .hasNext();) {
                                                                final String currentExtraName = iterator.next();
                                                                // org.json getString turns a non-string value into
                                                                // its string form, so numbers and booleans become
                                                                // string extras.
                                                                extras.put(currentExtraName, jExtras
                                                                        .getString(currentExtraName));
                                                            }
                                                        }
                                                    } catch (final JSONException e) {
                                                        Log.w("JSON EVERNOTE action extra pb", jAltAction.toString());
                                                    }

                                                    altActions.add(new AltAction_Intent(intent, extras));
                                                }
                                            } else if (altActionType.equals("url")) {
                                                final String urlString = jAltAction.getString("url");
                                                if (urlString != null) {
                                                    altActions.add(new AltAction_Url(urlString));
                                                }
                                            } else {
                                                // An unknown type trips a debug assertion and is not
                                                // added.
                                                Debug.assertTrue(false);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (final JSONException e) {
                            // A parse failure ends the loop, and the list collected so far is
                            // still returned.
                            cursor.close();
                        }
                    }
                }
            }
            cursor.close();
        }

        return altActions;
    }
}
