package app.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's activities: a FragmentActivity whose fragments are shown through
 * getSupportFragmentManager().
 */
public class BaseActivity extends FragmentActivity {
}
