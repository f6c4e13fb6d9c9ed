/*
 * List row layout that, once inflated from XML, looks up its title and heading child views by
 * resource id and lets callers fill them. Subclasses bind a cursor item, store it with
 * setBaseCursorItem, then call setTitle and either setHeader or hideHeading. Every setter uses
 * fields filled in onFinishInflate, so the setters must run only after inflation has finished.
 */
package com.ixvoria.lib.tasksprovider.ui.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoria.lib.tasksprovider.ui.item.BaseCursorItem;

public class BaseItemView extends RelativeLayout {
	
    TextView titleView;
    
    /**
     * Same object as titleView when the inflated title is a CheckedTextView, otherwise null.
     */
    protected CheckedTextView checkedTextView;

    ViewGroup headingGroup;
    TextView headingTitle;
    TextView headingSubTitle;

    BaseCursorItem item;

    public BaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = findTextViewById(com.ixvoria.lib.tasksprovider.ui.R.id.title);
        
        headingGroup = findViewGroupById(com.ixvoria.lib.tasksprovider.ui.R.id.heading);
        headingTitle = findTextViewById(com.ixvoria.lib.tasksprovider.ui.R.id.headingTitle);
        headingSubTitle = findTextViewById(com.ixvoria.lib.tasksprovider.ui.R.id.headingSubtitle);
        
        // Set only when the layout's title is checkable; the instanceof test keeps the cast from
        // throwing.
        if (titleView instanceof CheckedTextView) {
        	checkedTextView = (CheckedTextView) titleView;
        }
    }
    
    /**
     * Returns null when no descendant has the id; a match that is not a TextView throws
     * ClassCastException from the cast.
     */
    protected TextView findTextViewById(int id) {
        return (TextView)this.findViewById(id);
    }

    protected ViewGroup findViewGroupById(int id) {
        return (ViewGroup)this.findViewById(id);
    }

    public void setTitle(String title) {
    	titleView.setText(title);
    }

    public void hideHeading() {
        headingGroup.setVisibility(View.GONE);
    }

    public void setText(TextView textView, String title) {
    	if (TextUtils.isEmpty(title)) {
    		textView.setText("");
    	} else {
    		textView.setText(title);
    	}
    }

    public void setHeader(String title, String subTitle) {
        headingGroup.setVisibility(View.VISIBLE);
        setText(headingTitle, title);
        setText(headingSubTitle, subTitle);
    }

	public BaseCursorItem getBaseCursorItem() {
		return item;
	}

	public void setBaseCursorItem(BaseCursorItem item) {
		this.item = item;
	}
}
