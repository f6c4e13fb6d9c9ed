/*
 * A plain View subclass with only a Context constructor, so the missing-constructor lint check is
 * suppressed.
 */
package com.ixvoria.goodjob.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

@SuppressLint("ViewConstructor")
class CustomView extends View {

	public CustomView(Context context) {

		super(context);
	}

}
