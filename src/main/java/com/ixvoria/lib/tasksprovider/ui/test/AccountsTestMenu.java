/*
 * Test menu titled Accounts whose single item queries every row and column of the accounts content
 * URI, prints them with DatabaseUtils.dumpCursor, then closes the cursor.
 */
package com.ixvoria.lib.tasksprovider.ui.test;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.ixvoria.goodjob.tasksprovider.TasksContract;

public class AccountsTestMenu extends TestMenu {
	
	public AccountsTestMenu() {
		super("Accounts");
	}
	
	@Override
	protected void onCreate() {
		super.onCreate();

		Log.i(TAG, "AccountsTestMenu");

		initItems(new Item("Dump all accounts") {
			public void execute() {
				Cursor cursor = getActivity().getContentResolver().query(TasksContract.Accounts.CONTENT_URI, null, null, null, null);
				DatabaseUtils.dumpCursor(cursor);
				cursor.close();
			}
		});
	}

}
