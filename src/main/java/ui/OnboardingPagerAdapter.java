package ui;

import androidx.viewpager2.adapter.f_2;

import com.ixvoria.zenday.onboarding.OnBoardingActivity;

/**
 * The item count is the length of pages, so pages must be assigned before the adapter is queried.
 */
public final class OnboardingPagerAdapter extends f_2 {
   public int[] pages;

   @Override
   public final int a() {
      return this.pages.length;
   }

   public OnboardingPagerAdapter(OnBoardingActivity activity) {
      super(activity);
   }
}
