/*
 * Callback whose behavior depends on kind, with target holding the object it acts on. onTime
 * reaches an EditMoreEventFragment through the target and shifts that fragment's new event to a
 * chosen start. onAnswered handles the reply to a prompt from the splash screen when kind is
 * nonzero, or from the onboarding screen when kind is 0.
 */
package ui;

import app.calendar.view.ZimeDialogClickListener;
import app.calendar.view.SplashNavigator;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import calendar.CalendarEvent2;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.zenday.onboarding.OnBoardingActivity;
import com.ixvoria.zime.SplashActivity;

import app.bubble.EditMoreEventFragment;
import app.bubble.TimeListener2;

public final class OnboardingCallback implements TimeListener2 {
   public final int kind;
   public final Object target;

   public OnboardingCallback(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public void onTime(long startMillis) {
      EditMoreEventFragment fragment = (EditMoreEventFragment)((ZimeDialogClickListener)this.target).target;
      CalendarEvent2 event = fragment.newEvent;
      // Keep the event's duration when moving its start.
      long endMillis = event.endMillis - event.startMillis + startMillis;
      fragment.updateDates(startMillis, endMillis);
   }

   public void onAnswered(boolean accepted) {
      int currentKind = this.kind;
      Object currentTarget = this.target;
      if (currentKind != 0) {
         SplashActivity splash = (SplashActivity)currentTarget;
         if (accepted) {
            android.support.v4.media.session.a_2.l0(splash);
            (new Handler(Looper.getMainLooper())).postDelayed(new SplashNavigator(splash, 1), 1000L);
         } else {
            splash.finish();
         }
      } else {
         OnBoardingActivity onBoarding = (OnBoardingActivity)currentTarget;
         if (accepted) {
            android.support.v4.media.session.a_2.l0(onBoarding);
            // Records tutorials_seen in the default preferences with apply, which writes
            // asynchronously, before opening the main activity.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(onBoarding).edit();
            editor.putBoolean("tutorials_seen", true);
            editor.apply();
            onBoarding.startActivity(ZenDayActivity.createIntent(onBoarding));
         }

         // The onboarding screen closes whether or not the answer was accepted.
         onBoarding.finish();
      }
   }
}
