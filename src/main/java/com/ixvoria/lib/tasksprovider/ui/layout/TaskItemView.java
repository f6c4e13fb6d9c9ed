/*
 * Task row view that builds a TaskCursorItem from the current cursor row on each onBind call and
 * stores it as the base item. It then shows the task title, an account heading and a task-list
 * subheading.
 */
package com.ixvoria.lib.tasksprovider.ui.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvoria.lib.tasksprovider.ui.item.TaskCursorItem;
import com.ixvoria.lib.tasksprovider.ui.item.TasksCursorInfo;

public class TaskItemView extends BaseItemView {
	
	TaskCursorItem getItem() {
		return (TaskCursorItem)getBaseCursorItem();
	}

    public TaskItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    }

    public void onBind(TasksCursorInfo cursorInfo) {
    	TaskCursorItem item = new TaskCursorItem(cursorInfo);
    	setBaseCursorItem(item);
    	setTitle(item.getTitle());
    	// For account id 3 named work, the heading reads "3/work"; the subtitle puts the list name
    	// before the list id.
    	setHeader(item.getAccountId() + "/" + item.getAccountDisplayName(), item.getTaskListDisplayName() + "/" + item.getTaskListId());
    }

}
