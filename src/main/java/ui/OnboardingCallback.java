package ui;

import app.calendar.view.ZimeDialogClickListener;
import app.calendar.view.SplashNavigator;

import contentinfo.ContentInfoBuilder;
import contentinfo.LegacyContentInfoBuilder;
import contentinfo.ViewContentHelper;

import android.content.ClipData;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import calendar.CalendarEvent2;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.zenday.onboarding.OnBoardingActivity;
import com.ixvoria.zime.SplashActivity;

import app.bubble.EditMoreEventFragment;
import app.bubble.TimeListener2;

import inputcontent.ImeContentInfo;

import widget.ContentReceiverView;

import app.tasklists.CheckedStateHolder;

/**
 * One callback type shared by several callers. Each method casts target to the type its caller
 * supplies, so using the wrong method for a target throws ClassCastException.
 */
public final class OnboardingCallback implements TimeListener2 {
   public final int kind;
   public final Object target;

   public OnboardingCallback(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public void onTime(long startMillis) {
      // The target must be a ZimeDialogClickListener whose target is an EditMoreEventFragment.
      EditMoreEventFragment fragment = (EditMoreEventFragment)((ZimeDialogClickListener)this.target).target;
      CalendarEvent2 event = fragment.newEvent;
      // Keep the event's duration when moving its start.
      long endMillis = event.endMillis - event.startMillis + startMillis;
      // For example, a 10:00–11:00 event moved to start at 14:00 ends at 15:00.
      fragment.updateDates(startMillis, endMillis);
   }

   /**
    * When kind is nonzero, target is a SplashActivity. When kind is 0, it is an
    * OnBoardingActivity.
    */
   public void onAnswered(boolean accepted) {
      int currentKind = this.kind;
      Object currentTarget = this.target;
      if (currentKind != 0) {
         SplashActivity splash = (SplashActivity)currentTarget;
         int state = SplashActivity.STATE;
         if (accepted) {
            android.support.v4.media.session.a_2.l0(splash);
            (new Handler(Looper.getMainLooper())).postDelayed(new SplashNavigator(splash, 1), 1000L);
         } else {
            // Declining closes the splash without navigating on.
            splash.finish();
         }
      } else {
         OnBoardingActivity onBoarding = (OnBoardingActivity)currentTarget;
         int startPage = OnBoardingActivity.START_PAGE;
         if (accepted) {
            android.support.v4.media.session.a_2.l0(onBoarding);
            // apply() writes asynchronously, so the flag may not be on disk yet when the next
            // activity starts.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(onBoarding).edit();
            editor.putBoolean("tutorials_seen", true);
            editor.apply();
            onBoarding.startActivity(ZenDayActivity.createIntent(onBoarding));
         }

         // The onboarding screen is closed whether or not it was accepted.
         onBoarding.finish();
      }
   }

   /**
    * Returns true only when the view consumed all of the content, which is when
    * performReceiveContent returns null.
    */
   public boolean commitContentFromIme(CheckedStateHolder holder, int flags, Bundle extras) {
      ContentReceiverView view = (ContentReceiverView)this.target;
      int sdkInt = Build.VERSION.SDK_INT;
      // Flag 1 asks for a read permission grant on the content URI.
      if (sdkInt >= 25 && (flags & 1) != 0) {
         try {
            ((ImeContentInfo)holder.value).requestPermission();
         } catch (Exception e) {
            Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
            // If the permission cannot be granted, the content is rejected instead of being
            // delivered without access.
            return false;
         }

         Object platformInfo = ((ImeContentInfo)holder.value).getPlatformInfo();
         // The extras are copied so the caller's bundle is never modified. Null extras get a fresh
         // bundle.
         Bundle copy;
         if (extras == null) {
            copy = new Bundle();
         } else {
            copy = new Bundle(extras);
         }

         copy.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", (Parcelable)platformInfo);
         extras = copy;
      }

      ImeContentInfo contentInfo = (ImeContentInfo)holder.value;
      ClipData clip = new ClipData(contentInfo.getDescription(), new ClipData.Item(contentInfo.getContentUri()));
      ContentInfoBuilder builder;
      // API 31 and later use one builder and older levels fill the legacy builder's fields. Both
      // tag the content with source 2.
      if (sdkInt >= 31) {
         builder = new CheckedStateHolder(clip, 2);
      } else {
         LegacyContentInfoBuilder legacyBuilder = new LegacyContentInfoBuilder();
         builder = legacyBuilder;
         legacyBuilder.clip = clip;
         legacyBuilder.source = 2;
      }

      builder.setLinkUri(contentInfo.getLinkUri());
      builder.setExtras(extras);
      return ViewContentHelper.performReceiveContent(view, builder.build()) == null;
   }
}
