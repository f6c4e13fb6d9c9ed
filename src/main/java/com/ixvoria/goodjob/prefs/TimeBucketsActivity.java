/*
 * Shows the edit_timebuckets layout and, on each resume, refills its grid with 7 × 48 = 336
 * CustomView cells in alternating grey and white.
 */
package com.ixvoria.goodjob.prefs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import com.ixvoria.zime.R;

public class TimeBucketsActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_timebuckets);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final GridLayout grid = (GridLayout) findViewById(R.id.grid_layout);
        // Clearing first makes each resume rebuild the grid instead of appending another 336
        // cells.
        grid.removeAllViews();
        View tmp;
        for (int i = 7; i > 0; i--) {
            for (int j = 48; j > 0; j--) {
                tmp = new CustomView(this);
                tmp.setMinimumWidth(200);
                tmp.setMinimumHeight(100);
                // The colour depends only on j: odd j is grey and even j is white. Each run of 48
                // starts white at j = 48 and then alternates.
                tmp.setBackgroundColor(((j - 1) % 2) == 0 ? 0xFFAAAAAA : 0xFFFFFFFF);
                grid.addView(tmp);
            }
        }
    }
}
