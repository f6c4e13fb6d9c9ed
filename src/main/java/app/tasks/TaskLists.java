/*
 * Holds the content URI for the provider's lists table.
 */
package app.tasks;

import android.net.Uri;

public abstract class TaskLists {

    public static final Uri contentUri = Uri.parse("content://com.ixvoria.tasks/lists");
}
