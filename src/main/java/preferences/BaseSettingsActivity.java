/*
 * Gives every settings screen an up arrow in its support action bar and routes that arrow through
 * onBackPressed, so up behaves exactly like the back key.
 */
package preferences;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the settings screens: an action bar with an up button that closes the screen.
 */
public abstract class BaseSettingsActivity extends AppCompatActivity
{
    public final int mode;

    public BaseSettingsActivity(int mode)
    {
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the activity has no action bar, and the up arrow
        // is skipped in that case.
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
