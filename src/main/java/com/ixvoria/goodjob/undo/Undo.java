/*
 * Shows a popup bar with a description, an optional undo button and a share button, for subclasses
 * that supply the undo action. The constructor inflates the layout, builds the popup and wires the
 * undo button. Undo clicks run the caller's listener and then dismiss the popup. setShareButton
 * makes the share button visible and gives it the same run-then-dismiss behaviour. show() places
 * the popup near the bottom of the window.
 */
package com.ixvoria.goodjob.undo;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvoria.zime.R;
import com.ixvoria.zime.actionbar.ZenDayActionBar;

public abstract class Undo {
	private final PopupWindow mPopupWindow;
	private final Context mContext;
	protected TextView mUndoText;
	protected TextView mShareText;
	public Undo(Context context, String description, final OnClickListener onClickUndo){
		LayoutInflater inflater = LayoutInflater.from(context);
		View vInfo = inflater.inflate(R.layout.toast_undo, null);
		mContext = context;
		// The final true makes the popup focusable, so it takes touch and key input while shown.
		mPopupWindow = new PopupWindow(vInfo, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.undo));
		mPopupWindow.setAnimationStyle(R.style.fade);
		TextView descUndo = (TextView) vInfo.findViewById(R.id.description_undo);
		descUndo.setText(description);
		
		mUndoText = (TextView) vInfo.findViewById(R.id.undo_button_text);
		// With no undo listener the button is removed (GONE), so the bar shows only the
		// description and any share button.
		if(onClickUndo != null){
			mUndoText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The caller's action runs first and the popup closes afterwards, so each
					// click on undo both acts and dismisses.
					onClickUndo.onClick(v);
					hide();
				}
			});
		}else{
			mUndoText.setVisibility(View.GONE);
		}
		mShareText = (TextView) vInfo.findViewById(R.id.share_button_text);
	}
	
	/**
	 * Works like the undo button: the given listener runs, then the popup is dismissed.
	 */
	public void setShareButton(final OnClickListener onClickShare) {
		mShareText.setVisibility(View.VISIBLE);
		mShareText.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onClickShare.onClick(v);
				hide();
			}
			
		});
		
	}
	/**
	 * It is call from extended class because the decision to
	 * erase or not the undo button might not be know with the creator
	 */
	public void hideUndoButton() {
		mUndoText.setVisibility(View.GONE);		
	}

	public void show(View view){
		// x is the anchor view's horizontal position within its parent; y is 30dp converted to
		// pixels, measured up from the bottom edge because of Gravity.BOTTOM.
		int x = (int) view.getX();
		int y =  ZenDayActionBar.dpToPixel(mContext, 30.0F);
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM, x, y);
	}
		
	public void hide(){
		mPopupWindow.dismiss();
	}

}
