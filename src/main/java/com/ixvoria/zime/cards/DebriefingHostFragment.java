/*
 * Hosts a DebriefingFragment as a child in a frame it builds itself, and forwards the left
 * screen's bundle and back press to that child. While no child is held, it falls back to a bundle
 * naming only this fragment and to not handling back.
 */
package com.ixvoria.zime.cards;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.ixvoria.goodjob.debriefing.DebriefingFragment;
import com.ixvoria.zime.R;

/**
 * Left screen "Debriefing" of the older main activity: holds the one DebriefingFragment of the
 * build (the current version's) and gives it the name, bundle and back handling of a left screen.
 */
public class DebriefingHostFragment extends ZimeFragment {

	private DebriefingFragment mDebriefingFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(inflater.getContext());
		// The id lets the child fragment manager place the child inside this frame and find it
		// again later.
		frame.setId(R.id.debriefingHost);
		return frame;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Fragment child = getChildFragmentManager().findFragmentById(R.id.debriefingHost);
		// After recreation the child fragment manager has already restored the child, so it is
		// reused rather than a second one being added.
		if (child instanceof DebriefingFragment) {
			mDebriefingFragment = (DebriefingFragment) child;
		} else {
			mDebriefingFragment = new DebriefingFragment();
			// commitNow attaches the child before this method returns, so the field points at an
			// added fragment right away.
			getChildFragmentManager().beginTransaction().replace(R.id.debriefingHost, mDebriefingFragment).commitNow();
		}
		super.onViewCreated(view, savedInstanceState);
	}

	public DebriefingFragment getDebriefingFragment() {
		return mDebriefingFragment;
	}

	@Override
	public String getFragmentName() {
		return "Debriefing";
	}

	@Override
	public Bundle getBundle(Context context) {
		Bundle bundle = (mDebriefingFragment != null) ? mDebriefingFragment.getBundle(context) : null;
		if (bundle == null) {
			bundle = new Bundle();
			bundle.putString("Fragment", getFragmentName());
		}
		return bundle;
	}

	@Override
	public boolean onBackPressed() {
		return (mDebriefingFragment != null) && mDebriefingFragment.onBackPressed();
	}
}
