/*
 * Fragment that shows an account's premium subscription. newInstance stores the account name and
 * expiration date in the arguments bundle, onCreate copies them into fields and sets the activity
 * title, and onViewCreated formats them into the text view. Its button only closes the screen by
 * forwarding a back press to the host activity.
 */
package com.ixvoria.zime.lib.club.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoria.zime.R;

/**
 * Shows the app premium subscription of an account. Use the
 * {@link AppPremiumFragment#newInstance} factory method to create an
 * instance of this fragment.
 */
public class AppPremiumFragment extends Fragment {
	private static final String ARG_ACCOUNT_NAME = "account name";
	private static final String ARG_EXPIRATION_DATE = "expiration date";

	/**
	 * Use this factory method to create a new instance of this fragment.
	 * 
	 * @param mZendayClubAccountName
	 * @param mPremiumSubscriptionExpiration
	 * 
	 * @return A new instance of fragment AppPremiumFragment.
	 */
	public static AppPremiumFragment newInstance(String mZendayClubAccountName,
			String mPremiumSubscriptionExpiration) {
		AppPremiumFragment fragment = new AppPremiumFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ACCOUNT_NAME, mZendayClubAccountName);
		args.putString(ARG_EXPIRATION_DATE, mPremiumSubscriptionExpiration);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework recreates fragments through this constructor, so values must travel in the
	 * arguments bundle set by newInstance rather than in constructor parameters.
	 */
	public AppPremiumFragment() {
		// Required empty public constructor
	}

	private String mAccountName;
	private String mExpirationDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments both fields stay null, and String.format then writes "null" in their
		// place.
		if (getArguments() != null) {
			mAccountName = getArguments().getString(ARG_ACCOUNT_NAME);
			mExpirationDate = getArguments().getString(ARG_EXPIRATION_DATE);
		}
		// Needs the fragment to be attached, since the result of getActivity is dereferenced
		// without a check.
		getActivity().setTitle(R.string.account_premium);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_app_premium, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextView tv = (TextView) view
				.findViewById(R.id.premium_club_subscription);
		String printPremiumSubscription = String.format(getResources()
				.getString(R.string.premium_club_subscription), mAccountName,
				mExpirationDate);
		tv.setText(printPremiumSubscription);

		Button goClubButton = (Button) view
				.findViewById(R.id.premium_go_zenday_club);
		goClubButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				// The click can arrive after the fragment is detached, when getActivity returns
				// null, so the back press is skipped.
				if (activity != null) {
					activity.onBackPressed();
				}
			}
		});

	}
}
