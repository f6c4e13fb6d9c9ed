/*
 * Shows the priorities card by inflating its layout, adding the card action bar, and setting up an
 * info bubble with small and big texts. The bubble is opened only when isFirstLaunch reports a
 * first launch for the priorities bubble key. getBundle stores getFragmentName's value under
 * "Fragment".
 */
package com.ixvoria.zime.cards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoria.goodjob.prefs.Prefs;
import com.ixvoria.zime.R;

public class CardPrioritiesFragment extends ZimeFragment
{
  private View mView;
  
  public Bundle getBundle(Context context)
  {
    Bundle bundle = new Bundle();
    bundle.putString("Fragment", getFragmentName());
    return bundle;
  }
  
  public String getFragmentName()
  {
    return "PrioritiesCard";
  }
  
  /**
   * Always returns false, whatever the card's state.
   */
  public boolean onBackPressed()
  {
    return false;
  }
  
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
  {
    // With attachToRoot false, the container is used only for layout parameters and the view is
    // returned to the caller.
    mView = layoutInflater.inflate(R.layout.card_zenday_priorities, container, false);
    setCardActionBar((ViewGroup)mView);
    Activity activity = getActivity();
    View view = mView;
    int smallTextId = R.string.priorities_bubble_small_text;
    int bigTextId = R.string.priorities_bubble_big_text;
    handleInfoBubbleDeployable(activity, view, smallTextId, bigTextId);
    Activity firstLaunchActivity = getActivity();
    Prefs.InfoBubble infoBubble = Prefs.InfoBubble.CARD_PRIORITIES_INFO_BUBBLE;
    if (isFirstLaunch(firstLaunchActivity, infoBubble)) {
      forceOpenBubble(mView);
    }
    return mView;
  }
}
