/*
 * Builds and shows, on each call to show, a dialog announcing a premium feature; its positive
 * button starts PremiumActivity and its cancel button only closes it.
 */
package com.ixvoria.goodjob.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixvoria.zime.R;
import com.ixvoria.zime.premium.PremiumActivity;

/**
 * Dialog telling that a feature is premium, with an image, a title and a description; its button
 * opens the premium screen.
 */
public class PopupPremiumFeature {

	private final Activity mActivity;
	private int mTitleResId;
	private int mDescriptionResId;
	private int mImageResId;

	public PopupPremiumFeature(Activity activity) {
		mActivity = activity;
	}

	public void setTitleResId(int titleResId) {
		mTitleResId = titleResId;
	}

	public void setDescriptionResId(int descriptionResId) {
		mDescriptionResId = descriptionResId;
	}

	public void setImageResId(int imageResId) {
		mImageResId = imageResId;
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		// A resource id left at 0 means unset, and that part of the dialog is left out.
		if (mTitleResId != 0) builder.setTitle(mTitleResId);
		if (mDescriptionResId != 0) builder.setMessage(mDescriptionResId);
		if (mImageResId != 0) builder.setIcon(mImageResId);
		builder.setPositiveButton(R.string.popup_premium_go, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Starts the premium screen from the activity given to the constructor; the dialog
				// closes itself after the click.
				mActivity.startActivity(new Intent(mActivity, PremiumActivity.class));
			}
		});
		// A null listener makes cancel just dismiss the dialog.
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}
}
