/*
 * Holds the content URI for the provider's account_lists table.
 */
package app.tasks;

import android.net.Uri;

public abstract class AccountLists {

    public static final Uri contentUri = Uri.parse("content://com.ixvoria.tasks/account_lists");
}
