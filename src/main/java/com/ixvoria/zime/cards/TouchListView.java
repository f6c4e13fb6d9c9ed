package com.ixvoria.zime.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixvoria.zime.R;

/**
 * List whose rows can be dragged by their grip (R.id.taskGrip) and dropped on another row; the
 * drop listener gets the row positions. Rows without a visible grip are not dragged.
 */
public class TouchListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	private boolean mDropRequested;
	private RelativeLayout mParentView;
	private int mDragFrom = INVALID_POSITION;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	/** Drops are reported only once this has been called. */
	public void requestDrop() {
		mDropRequested = true;
	}

	public void setParentView(RelativeLayout parentView) {
		mParentView = parentView;
	}

	public RelativeLayout getParentView() {
		return mParentView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mDropRequested && mDropListener != null) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				View row = getChildAt(position - getFirstVisiblePosition());
				View grip = (row != null) ? row.findViewById(R.id.taskGrip) : null;
				if (grip != null && grip.getVisibility() == View.VISIBLE
						&& ev.getX() >= grip.getLeft() && ev.getX() <= grip.getRight()) {
					mDragFrom = position;
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				int to = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (to == INVALID_POSITION) {
					// Above the first row or below the last one
					to = (ev.getY() < 0) ? getFirstVisiblePosition() : getLastVisiblePosition();
				}
				int from = mDragFrom;
				mDragFrom = INVALID_POSITION;
				if (to != INVALID_POSITION && to != from) {
					mDropListener.drop(from, to);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				mDragFrom = INVALID_POSITION;
				return true;
			default:
				return true;
		}
	}
}
