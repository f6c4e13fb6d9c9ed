package com.ixvoria.lib.tasksprovider.ui;

import android.graphics.Color;

/**
 * Access context-specific global variables.
 */
public class TasksProviderUiGlobals {

    private static TasksProviderUiGlobals instance;

    /** List of TaskListColors to use for activities coloring */
    TaskListColors taskListColors;

    /** Default palette */
    TaskListColors defaultTaskListColors;

    private TasksProviderUiGlobals() {
    }

    
    /*****************************************************************/
    /* Singleton */

    public static TasksProviderUiGlobals getInstance() {
        // Double check
        if(instance == null) {
            synchronized (TasksProviderUiGlobals.class) {
                if (instance == null) {
                    instance = new TasksProviderUiGlobals();
                }
            }
        }
        return instance;
    }

    /*****************************************************************/
    /* Accessors */

    public void setTaskListColors(TaskListColors taskListColors) {
        this.taskListColors = taskListColors;
    }

    /**
     * Get the color for the specified id, wrapped around the number of colors.
     */
    public TaskListColor getTaskListColor(long color, Long colorOverride) {
    	// The override, when set, takes precedence over the color id.
        long colorId = (colorOverride!=null?colorOverride:color);
        
        TaskListColors trueTaskListColors;
        trueTaskListColors = getTaskListColors();
        // Needs setTaskListColors to have been called with a non-empty palette. The cast applies
        // before the modulo: id 20 with 16 colors gives index 4.
        return trueTaskListColors.getById((int) colorId % trueTaskListColors.size());
    }
    
    /**
     * Get the default 16-color palette.
     */
    public TaskListColors getDefaultTaskListColors() {
        // Built once on first call and cached afterwards.
        if (defaultTaskListColors == null) {
            TaskListColors taskListColors = new TaskListColors();
            int colorR;
            int colorG;
            int colorB;
            int color;
            int count;
            for (int i = 0; i < 16; i++) {
                // For example, i=0 gives (0,192,96) and i=1 gives (32,0,128).
                colorR = (i%8) * 32; // 0, 32, 64, 96, ..., 224 
                colorG = ((i+6)%7) * 32; // 0, 32, 64, 96, ..., 192
                colorB = ((i+3)%7) * 32; // 0, 32, 64, 96, ..., 192
                color = Color.rgb(colorR, colorG, colorB);
                // i=0 gets 0, i=1 gets 15, and so on down to i=15, which gets 1.
                count = i != 0 ? 16-i : 0;
                // Color.rgb sets alpha to 0xFF, and %06X is only a minimum width, so names have 8
                // digits, for example "FF200080".
                taskListColors.addColor(String.format("%06X", color), color, count);
            }
            defaultTaskListColors = taskListColors;
        }
        return defaultTaskListColors;
    }

    /**
     * @return The list of colors to use for activities coloring, or null if colors are not used
     */
    public TaskListColors getTaskListColors() {
        
        return taskListColors;
    }
}
