/*
 * Plain holder for one task-list colour: its display name, colour value and id, with -1 reserved
 * as the invalid id.
 */
package com.ixvoria.lib.tasksprovider.ui;

public class TaskListColor
{
    public static final int INVALID_ID = -1;
    
    public String colorName;
    public int colorValue;
    public int colorId;
    
    public TaskListColor(String colorName_, int colorValue_, int colorId_)
    {
        colorName = colorName_;
        colorValue = colorValue_;
        colorId = colorId_;
    }
    
}
