/*
 * Holds the provider's base URI and two fixed URIs under its settings path.
 */
package app.tasks;

import android.net.Uri;

public abstract class TasksContract {

    public static final Uri baseUri = Uri.parse("content://com.ixvoria.tasks");
    public static final Uri defaultTaskListUri = Uri.parse("content://com.ixvoria.tasks/settings/default_tasklist");
    public static final Uri accountTypesUri = Uri.parse("content://com.ixvoria.tasks/settings/account_types");
}
