/*
 * Debug screen whose public View-taking methods have the signature the layout's onClick attribute
 * needs. They force the stored revision number, reset tutorials through Prefs, open the
 * time-bucket editor, or restart ZimeActivity. onCreate also builds a radio group from
 * Debug.DisplayType values, which writes the chosen type into the static Debug.sDisplayDebugInfo,
 * and wires a button that opens the month view. The home button behaves like back.
 */
package com.ixvoria.goodjob.prefs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;
import com.ixvoria.zime.month.MonthViewActivity;

public class DebugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_main_page);
        addDisplayTypeControls();
        addMonthViewControl();
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void setFirstLaunch(View view) {
        Prefs.forceRevisionNumber(this, 0L);
    }

    public void setNewVersion(View view) {
        Prefs.forceRevisionNumber(this, 1L);
    }

    public void resetOverlays(View view) {
        Prefs.resetTutorials(this);
    }

    public void editTimeBuckets(View view) {
        Intent intent = new Intent(this, TimeBucketsActivity.class);
        startActivity(intent);
    }

    /**
     * Only relaunches ZimeActivity with FLAG_ACTIVITY_CLEAR_TOP, which finishes the activities
     * above an existing instance, including this one; nothing else is changed here.
     */
    public void togglePremium(View view) {
        Intent intent = new Intent(this, ZimeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void addDisplayTypeControls() {
        final ViewGroup parent = (ViewGroup) findViewById(R.id.debug_main_page);
        RadioGroup radioGroup = new RadioGroup(this);
        Debug.DisplayType[] displayTypes = Debug.DisplayType.values();

        for (final Debug.DisplayType type : displayTypes) {
            // MAX ends the loop, so it and any constant declared after it get no button.
            if (type == Debug.DisplayType.MAX) break;
            String typeString = type.name();
            RadioButton button = new RadioButton(this);
            // The RadioGroup keeps direct RadioButton children mutually exclusive, so each button
            // needs only its own click listener.
            radioGroup.addView(button);
            button.setText(typeString);
            // Starts with the button matching the current static value checked; if none matches,
            // the group starts with nothing checked.
            button.setChecked(type.getType() == Debug.sDisplayDebugInfo);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the static field changes; nothing is persisted, so the choice lasts
                    // while the process lives.
                    Debug.sDisplayDebugInfo = type.getType();
                }
            });
        }

        parent.addView(radioGroup);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Home goes back to the previous screen instead of opening a parent activity.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    private void addMonthViewControl() {
        Button monthViewButton = (Button) findViewById(R.id.monthViewButton);
        monthViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(DebugActivity.this, MonthViewActivity.class);
                // NEW_TASK with CLEAR_TOP opens the month view, finishing any activities above an
                // existing instance of it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
