/*
 * An empty Fragment subclass with no behaviour of its own.
 */
package com.ixvoria.lib.tasksprovider.ui;

import android.app.Fragment;

public class TaskItemFragment extends Fragment
{
}
;
