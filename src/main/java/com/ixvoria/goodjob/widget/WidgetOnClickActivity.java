/*
 * Handles taps coming from the home-screen widgets by switching on the intent action. For the
 * event and task quick actions it looks the item up through FragmentRegistry, passes it to
 * ContactAction.launchAction when found, and finishes at once either way. For "create_task" it
 * shows a dialog with a MultiCompleteEditText and a two-choice spinner; the confirm button hands
 * both to CreateTaskListener, and any dismissal finishes the activity. An unknown action does
 * nothing and leaves the activity open.
 */
package com.ixvoria.goodjob.widget;

import app.jobs.ActionGroup;

import app.agenda.ContactAction;

import androidx.appcompat.app.AlertDialog;
import android.view.ContextThemeWrapper;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.pool.FragmentRegistry;

import calendar.CalendarEvent;
import calendar.TaskItem;

import com.ixvoria.zenday.edit.MultiCompleteEditText;

import app.ui.BaseActivity;


import app.widget2.CreateTaskListener;
import app.widget2.FinishOnDismissListener;

public class WidgetOnClickActivity extends BaseActivity {
    public static final int initMarker;

    static {
        initMarker = 0;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String action = getIntent().getAction();
        Log.i("WidgetOnClickActivity", "onCreate with action " + action);
        FragmentRegistry registry = FragmentRegistry.getInstance(this);

        if (TextUtils.equals(action, "event_quick_action")) {
            // Missing extras give id -1 and start and end 0, which are passed to queryEvent
            // unchanged.
            long longExtra = getIntent().getLongExtra("id", -1);
            long longExtra2 = getIntent().getLongExtra("start", 0);
            long longExtra3 = getIntent().getLongExtra("end", 0);
            CalendarEvent event = registry.getHelper().queryEvent(this, longExtra, longExtra2, longExtra3);

            // When no event matches, nothing is launched but the activity still finishes.
            if (event != null) {
                ContactAction.launchAction(this, event);
            }
            finish();
        } else if (TextUtils.equals(action, "task_quick_action")) {
            long longExtra = getIntent().getLongExtra("id", -1L);
            TaskItem task = registry.getCore().getTaskByInstance(longExtra, this);
            if (task != null) {
                ContactAction.launchAction(this, task);
            }
            finish();
        } else if (TextUtils.equals(action, "create_task")) {
            View task_creation_layout = getLayoutInflater().inflate(2131492902, null);
            MultiCompleteEditText multiCompleteEditTextView = task_creation_layout.findViewById(2131296546);
            // The same ContactAction instance goes to the editor's ActionGroup and to
            // CreateTaskListener, so the listener receives the object the editor was wired to.
            final ContactAction chip_manager = new ContactAction();
            multiCompleteEditTextView.setListener(new ActionGroup(chip_manager, 26, multiCompleteEditTextView));
            Resources resources = getResources();
            Spinner spinner = task_creation_layout.findViewById(2131296796);
            spinner.setAdapter(new ArrayAdapter(this.getApplicationContext(), 2131493059, new String[]{resources.getString(2131886513), resources.getString(2131886514)}));
            // The builder gets a context wrapped in the dialog theme as well as the theme id
            // itself.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(WidgetOnClickActivity.this, 2131952903), 2131952903);
            builder.setTitle(2131886509);
            builder.setView(task_creation_layout);
            builder.setPositiveButton(2131886508, new CreateTaskListener(this, multiCompleteEditTextView, chip_manager, spinner));
            builder.setCancelable(true);
            // A null listener means the cancel button only dismisses the dialog.
            builder.setNegativeButton(2131886141, null);
            // The dialog is cancelable, so confirm, cancel, back and outside taps all end here and
            // finish the activity.
            builder.setOnDismissListener(new FinishOnDismissListener(this));
            builder.create().show();
        }
    }
}
