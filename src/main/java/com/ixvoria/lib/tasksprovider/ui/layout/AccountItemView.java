package com.ixvoria.lib.tasksprovider.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.ixvoria.lib.tasksprovider.R;
import com.ixvoria.lib.tasksprovider.ui.item.AccountCursorItem;
import com.ixvoria.lib.tasksprovider.ui.item.AccountsCursorInfo;

import items.BaseCursorItem;

import views.BaseCursorItemView;

public class AccountItemView extends BaseCursorItemView {
	public AccountItemView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	public BaseCursorItem getItem() {
		// Returns null only while no item is bound; once an item is set, this throws
		// ClassCastException.
		if (getBaseCursorItem() != null) {
			throw new ClassCastException();
		}
		return null;
	}

	@Override
	public final void onFinishInflate() {
		super.onFinishInflate();
		ImageView icon = (ImageView) findViewById(R.id.account_icon);
	}

	/** Shows the account at the cursor's row: its name as the title, its type below. */
	public void onBindSelect(AccountsCursorInfo cursorInfo) {
		AccountCursorItem item = new AccountCursorItem(cursorInfo);
		setTitle(item.getTitle());
		accountTypeView.setText(item.getType());
	}

	/** As onBindSelect, the title checked when the account syncs, enabled when it can. */
	public void onBindToSync(AccountsCursorInfo cursorInfo) {
		onBindSelect(cursorInfo);
		AccountCursorItem item = new AccountCursorItem(cursorInfo);
		CheckedTextView title = (CheckedTextView) findViewById(R.id.title);
		title.setChecked(item.isSynced());
		title.setEnabled(item.isSyncable());
	}
}
