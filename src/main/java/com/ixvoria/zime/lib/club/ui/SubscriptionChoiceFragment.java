/*
 * Screen offering three choices, each reported to the host activity through
 * OnFragmentInteractionListener: club premium, app premium, or retrieving an account. Two links
 * open product pages in a browser. Prices come from default shared preferences, fall back to fixed
 * defaults, and are shown through a localised format string. updatePricesInPrefs stores new prices
 * and redraws them if the view exists, so it can be called before or after the view is created.
 */
package com.ixvoria.zime.lib.club.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoria.zime.R;

/**
 * A simple {@link Fragment} subclass. Activities that contain this fragment
 * must implement the {@link OnFragmentInteractionListener} interface to handle
 * interaction events.
 */
public class SubscriptionChoiceFragment extends Fragment {

	/**
	 * Set in onAttach from the host activity and cleared in onDetach; clicks that arrive while it
	 * is null are ignored.
	 */
	private OnFragmentInteractionListener mListener;

	public SubscriptionChoiceFragment() {
		// Required empty public constructor
	}

	/**
	 * Kept so that updatePricesInPrefs can refresh the prices after the view is built; null until
	 * onCreateView runs.
	 */
	private View mView;
	private View mGoClubPremiumButton, mGoAppPremiumButton,
			mRetrieveAccountButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// avoid reloading everything after a screen rotation
		setRetainInstance(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_subscription_choice,
				container, false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final Context context = getActivity();

		mGoClubPremiumButton = view
				.findViewById(R.id.intro_go_club_premium_button);
		mGoAppPremiumButton = view
				.findViewById(R.id.intro_go_app_premium_button);
		mRetrieveAccountButton = view
				.findViewById(R.id.intro_retrieve_account_button);

		// Fills both price views from preferences before any click handler is set up.
		updatePricesInView(context, view);

		mGoClubPremiumButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// avoid double-clicking the buttons
				mGoClubPremiumButton.setOnClickListener(null);
				mGoAppPremiumButton.setOnClickListener(null);
				mRetrieveAccountButton.setOnClickListener(null);
				// All three listeners were cleared above, so only the first tap on any of the
				// three buttons reaches the activity; the handlers return only when onViewCreated
				// runs for a new view.
				if (mListener != null) {
					mListener.onGoClubPremiumClicked();
				}
			}
		});

		mGoAppPremiumButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// avoid double-clicking the buttons
				mGoClubPremiumButton.setOnClickListener(null);
				mGoAppPremiumButton.setOnClickListener(null);
				mRetrieveAccountButton.setOnClickListener(null);
				if (mListener != null) {
					mListener.onGoAppPremiumClicked();
				}
			}
		});

		mRetrieveAccountButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// avoid double-clicking the buttons
				mGoClubPremiumButton.setOnClickListener(null);
				mGoAppPremiumButton.setOnClickListener(null);
				mRetrieveAccountButton.setOnClickListener(null);
				if (mListener != null) {
					mListener.onRetrieveAccountClicked();
				}
			}
		});
		
		TextView readMore1 = (TextView) view.findViewById(R.id.readMore1);
		readMore1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				readMore("http://www.product.example/premium/");
			}
		});
		
		TextView readMore2 = (TextView) view.findViewById(R.id.readMore2);
		readMore2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				readMore("http://www.product.example/club/");
			}
		});
	}

	/**
	 * Starts an ACTION_VIEW intent for the URL, which Android routes to a browser; if no app can
	 * handle it, startActivity throws.
	 */
	private void readMore(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails if the host activity does not implement the interface; the rethrown
			// exception names the activity to make the cause clear.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		void onGoClubPremiumClicked();

		void onGoAppPremiumClicked();

		void onRetrieveAccountClicked();
	}

	// //////////////////////////////////
	// / Manage prices ///
	// //////////////////////////////////

	private static final String PREF_PREMIUM_PRICE = "PremiumPrice";
	/**
	 * Used when no price has been stored yet under PremiumPrice.
	 */
	private static final String DEFAULT_PREMIUM_PRICE = "$2.90";
	private static final String PREF_CLUB_PRICE = "ClubPrice";
	private static final String DEFAULT_CLUB_PRICE = "$5.90";
	
	public void updatePricesInPrefs(Context context, String pricePremium,
			String priceClub) {
		// nothing to change
		if (pricePremium == null && priceClub == null)
			return;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();

		// A null price leaves its stored value unchanged, so passing only one price updates only
		// that one.
		if (pricePremium != null)
			edit.putString(PREF_PREMIUM_PRICE, pricePremium);
		if (priceClub != null)
			edit.putString(PREF_CLUB_PRICE, priceClub);

		// commit writes synchronously, so the view refresh below reads the new prices.
		edit.commit();
		
		if(mView != null)
			updatePricesInView(context, mView);
	}
	
	private String getLocalPremiumPrice(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String price = prefs.getString(PREF_PREMIUM_PRICE, DEFAULT_PREMIUM_PRICE);
		return formatMonth(context, price);
	}

	private String getLocalClubPrice(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String price = prefs.getString(PREF_CLUB_PRICE, DEFAULT_CLUB_PRICE);
		return formatMonth(context, price);
	}

	private String formatMonth(Context context, String price) {
		String result;
		String format = context.getString(R.string.intro_price_format);
		// The stored price text is placed into the localised format; for example, the default
		// "$2.90" fills the format's placeholder.
		result = String.format(format, price);
		return result;
	}

	/**
	 * Called from onViewCreated with the new view and from updatePricesInPrefs with the kept
	 * mView.
	 */
	private void updatePricesInView(Context context, View view) {
		TextView tv = (TextView)view.findViewById(R.id.premiumPriceView);
		tv.setText(getLocalPremiumPrice(context));
		tv.invalidate();
		tv = (TextView)view.findViewById(R.id.clubPriceView);
		tv.setText(getLocalClubPrice(context));
		tv.invalidate();
	}
}
