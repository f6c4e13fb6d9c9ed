/*
 * Keeps task-list colours in two forms that addColor updates together. Insertion order gives the
 * row positions of the colour dialog. A map keyed by colour id allows direct lookup.
 */
package com.ixvoria.lib.tasksprovider.ui;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class TaskListColors
{
    ArrayList<TaskListColor> array;
    SparseArray<TaskListColor> map;
    
    public TaskListColors()
    {
        array = new ArrayList<TaskListColor>(16);
        map = new SparseArray<TaskListColor>(16);
    }
    
    public void addColor(String colorName, int colorValue, int colorId)
    {
        TaskListColor c = new TaskListColor(colorName, colorValue, colorId);
        array.add(c);
        
        // A repeated id replaces the map entry but adds a second list entry, so getById returns
        // the latest and findIndexById the first.
        map.put(colorId, c);
    }
    
    public TaskListColor getByIndex(int index)
    {
        return array.get(index);
    }
    
    public TaskListColor getById(int id)
    {
        return map.get(id);
    }
    
    /**
     * Linear scan over insertion order; returns -1 when no colour has the id.
     */
    public int findIndexById(int id)
    {
        for (int i = 0; i < array.size(); ++i)
        {
            TaskListColor c = getByIndex(i);
            if (c.colorId == id)
            {
                return i;
            }
        }
        
        return -1;
    }
    
    public int size()
    {
        return array.size(); 
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<TaskListColor> getArray()
    {
        return array;
    }

}
