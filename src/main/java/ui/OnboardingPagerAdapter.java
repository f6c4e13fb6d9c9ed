package ui;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ixvoria.zenday.onboarding.OnBoardingActivity;

/**
 * The item count is the length of pageTypes, so pageTypes must be assigned before the adapter is
 * queried.
 */
public final class OnboardingPagerAdapter extends FragmentStateAdapter {
   public int[] pageTypes;

   @Override
   public final int getItemCount() {
      return this.pageTypes.length;
   }

   @Override
   public final Fragment createFragment(int position) {
      OnboardingPageFragment fragment = new OnboardingPageFragment();
      fragment.page = this.pageTypes[position];
      return fragment;
   }

   public OnboardingPagerAdapter(OnBoardingActivity activity) {
      super(activity);
   }
}
