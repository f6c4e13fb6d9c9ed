/*
 * Shows a web page whose address comes from the bundle the activity's state keeper holds under
 * this fragment's name. getBundle writes the page now on screen back into a copy of that bundle. A
 * back press steps through the WebView's own history first, and only when that is used up does it
 * look at BACKFRAG.
 */
package com.ixvoria.zime.cards;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;

/**
 * Web card of the right side. It opens the "ADDRESS" of the kept "BrowserCard" bundle; back
 * goes back in its history, then to the card named by "BACKFRAG" (the coach card for articles).
 */
public class CardBrowserFragment extends ZimeFragment {

	/**
	 * Set in onCreateView and null until then, which is why getBundle and onBackPressed check it
	 * before use.
	 */
	private WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.card_browser, container, false);
		setCardActionBar(view);
		mWebView = (WebView) view.findViewById(R.id.webView1);
		// With a WebViewClient set, links tapped in the page load inside this WebView instead of
		// being handed to another app.
		mWebView.setWebViewClient(new WebViewClient());
		String address = getBrowserBundle().getString("ADDRESS");
		if (address != null) {
			mWebView.loadUrl(address);
		}
		return view;
	}

	/**
	 * Never returns null: with no activity, no state keeper or no kept bundle it gives an empty
	 * Bundle, so callers can read keys without checks.
	 */
	private Bundle getBrowserBundle() {
		Bundle bundle = null;
		ZimeActivity activity = (ZimeActivity) getActivity();
		if (activity != null && activity.getStateKeeper() != null) {
			bundle = activity.getStateKeeper().getBundle(getFragmentName());
		}
		return (bundle != null) ? bundle : new Bundle();
	}

	@Override
	public String getFragmentName() {
		return FRAGMENT_BROWSERCARD;
	}

	@Override
	public Bundle getBundle(Context context) {
		Bundle bundle = new Bundle(getBrowserBundle());
		bundle.putString("Fragment", getFragmentName());
		// ADDRESS is replaced only once a page has loaded; before that the kept address stays, and
		// keys such as BACKFRAG survive the copy.
		if (mWebView != null && mWebView.getUrl() != null) {
			bundle.putString("ADDRESS", mWebView.getUrl());
		}
		return bundle;
	}

	@Override
	public boolean onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		if ("CoachCard".equals(getBrowserBundle().getString("BACKFRAG"))) {
			((ZimeActivity) getActivity()).activateCoachCardFragment();
			return true;
		}
		return false;
	}
}
