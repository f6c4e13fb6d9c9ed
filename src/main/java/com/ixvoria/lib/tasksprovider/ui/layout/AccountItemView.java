package com.ixvoria.lib.tasksprovider.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvoria.lib.tasksprovider.R;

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
}
