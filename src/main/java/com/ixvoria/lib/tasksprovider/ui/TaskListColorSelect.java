/*
 * Shows a dialog that lists the colours of a TaskListColors as single-choice rows, with the
 * current colour checked, and reports the picked colour's id to a Listener. Picking a row calls
 * the listener and closes the dialog. The cancel button closes it without calling the listener.
 */
package com.ixvoria.lib.tasksprovider.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixvoria.lib.tasksprovider.ui.item.ColorListAdapter;
import com.ixvoria.tasks.adapter.common.utils.LogUtils;

public class TaskListColorSelect
{
    static final String TAG = LogUtils.tag("TaskListColorSelect");
    
    public static interface Listener
    {
        public void onSelectColor(int colorId);
    }
    
    public static void selectColor(Context context, final TaskListColors colors, int currentColorId, final Listener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        // An id that is not in the set yields -1, which the dialog treats as no row checked.
        int currentpos = colors.findIndexById(currentColorId);
        
        builder.setTitle(R.string.title_pick_color).setNegativeButton(android.R.string.cancel, null).setSingleChoiceItems(new ColorListAdapter(context, R.layout.color_list_item, colors), currentpos,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Guards the index before getByIndex; rows follow insertion order, so row
                        // 2 reports the id of the third colour added, not the position.
                        if (which >= 0 && which < colors.size())
                        {
                            int colorId = colors.getByIndex(which).colorId;
                            
                            listener.onSelectColor(colorId);
                            
                            // Closes the dialog right after a choice, so no confirm button is
                            // needed.
                            dialog.cancel();
                        }
                    }
                });
        
        builder.show();
    }
    
}
