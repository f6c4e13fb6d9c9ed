package com.ixvoria.lib.tasksprovider.ui.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A View that displays a task list item.
 */
public class TaskListItemSelectView extends TaskListItemView {
    /**
     * Adds no behaviour of its own; inflation and binding come from TaskListItemView.
     */
    public TaskListItemSelectView(
            Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
