/*
 * Leaves the splash screen for the next activity: kind 0 opens WelcomeActivity, and any other kind
 * opens ZenDayActivity. In both cases the splash activity is finished right after starting the
 * target, so back navigation does not return to it.
 */
package app.calendar.view;

import android.content.Intent;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.tutos.WelcomeActivity;
import com.ixvoria.zime.SplashActivity;

public final class SplashNavigator implements Runnable {
    public final SplashActivity activity;
    public final int kind;

    public SplashNavigator(SplashActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        SplashActivity splashActivity = this.activity;
        switch (i) {
            case 0:
                splashActivity.startActivity(new Intent(splashActivity, WelcomeActivity.class));
                splashActivity.finish();
                return;
            default:
                Intent intent = ZenDayActivity.createIntent(splashActivity);
                Intent intent2 = splashActivity.getIntent();
                // Copies the "screen" extra from the intent that launched the splash, when
                // present, onto the new intent.
                if (intent2.hasExtra("screen")) {
                    intent.putExtra("screen", intent2.getStringExtra("screen"));
                }
                splashActivity.startActivity(intent);
                splashActivity.finish();
                return;
        }
    }
}
