/*
 * Holds the content URI for the provider's tasks table.
 */
package app.tasks;

import android.net.Uri;

public abstract class Tasks {

    public static final Uri contentUri = Uri.parse("content://com.ixvoria.tasks/tasks");
}
