package app.calendar.ui;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the provider library's selection screens (task lists, accounts): an app-bar activity
 * whose up button closes the screen. The kind is the one its subclass gives.
 */
public abstract class SelectionActivity extends AppCompatActivity {
    public final int kind;

    public SelectionActivity(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
