/*
 * Shows the Doodle mobile site in an embedded WebView with back, home and invitation buttons.
 * onCreateView builds the views and stores them, and onStart then relies on them, so it must run
 * afterwards. onStart reads a doodle id from the activity's StateKeeper bundle stored under this
 * fragment's name. It then wires the WebView client and the button listeners and loads either the
 * site root or the page for that id. The page-start callback and the invitation button both read
 * that shared id.
 */
package com.ixvoria.zime.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ixvoria.zime.R;
import com.ixvoria.zime.StateKeeper;
import com.ixvoria.zime.ZimeActivity;

/**
 * A simple doodle fragment
 */
public class CardDoodleFragment extends ZimeFragment
{
    /**
     * Key under which the StateKeeper bundle holds the doodle id.
     */
    public static final String DOODLE_ID = "id";

    /**
     * Base address; the page for an id is this plus a slash and the id.
     */
    public static final String DOODLE_URL = "http://m.doodle.com";

    /**
     * Doodle id; null or empty means there is no doodle page, which keeps the invitation button
     * hidden.
     */
    private String mId;
    private View mView;
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.card_doodle, container, false);
        mWebView = (WebView) mView.findViewById(R.id.webView1);
        // Every request from this WebView carries this fixed mobile browser user agent instead of
        // the WebView default.
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) " +
                "AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19");

        // Render the page in software instead of with hardware acceleration
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        return mView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onStart()
    {
        super.onStart();

        // Read the state keeper in order to recover the doodle id
        ZimeActivity activity = (ZimeActivity) getActivity();
        // When the activity is null, mId keeps whatever value it had before; the cast assumes the
        // host is a ZimeActivity.
        if (activity != null)
        {
            StateKeeper stateKeeper = activity.getStateKeeper();
            // Looked up by getFragmentName, so the bundle must have been stored under DoodleCard.
            Bundle bundle = stateKeeper.getBundle(getFragmentName());

            if (bundle != null && bundle.containsKey(DOODLE_ID))
            {
                mId = bundle.getString(DOODLE_ID);
            }
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Force to open other links in the current WebView
                view.loadUrl(url);
                // Loading the URL here and returning true keeps every clicked link inside this
                // WebView.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // Show the invitation button only when away from the doodle's own page
                if (mId != null && !mId.isEmpty())
                {
                    // Exact string match, so a trailing slash or query counts as away: with id
                    // abc, the page abc with a query added still shows the button.
                    if (!url.equals(DOODLE_URL + "/" + mId))
                    {
                        ((Button) mView.findViewById(R.id.invitation)).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        ((Button) mView.findViewById(R.id.invitation)).setVisibility(View.GONE);
                    }
                }
                else
                {
                    ((Button) mView.findViewById(R.id.invitation)).setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // After each page the back button is dimmed and disabled when there is no history.
                changeButtonState((Button) mView.findViewById(R.id.back), mWebView.canGoBack());
            }
        });
        // Listeners are set again on each onStart, replacing the earlier ones.
        initButtons();

        // Initial visibility before the first page starts; onPageStarted recomputes it per URL.
        if (mId != null && !mId.isEmpty())
        {
            ((Button) mView.findViewById(R.id.invitation)).setVisibility(View.VISIBLE);
        }
        else
        {
            ((Button) mView.findViewById(R.id.invitation)).setVisibility(View.GONE);
        }

        // With id abc this loads DOODLE_URL plus "/abc"; a null or empty id loads the site root.
        String url = DOODLE_URL;
        if (mId != null && !mId.isEmpty())
        {
            url += "/" + mId;
        }
        mWebView.loadUrl(url);
    }

    /**
     * Link the state of a button to the state of the webview (enabled or dimmed)
     *
     * @param button the button to change state
     * @param enabled boolean to know if the button is enabled or not
     */
    private void changeButtonState(Button button, boolean enabled)
    {
        // Alpha 0.3 dims the button, and setEnabled(false) stops its clicks.
        if (enabled)
        {
            button.setAlpha(1f);
        }
        else
        {
            button.setAlpha(0.3f);
        }
        button.setEnabled(enabled);
    }

    /**
     * Initialize the three buttons
     */
    private void initButtons()
    {
        ((Button) mView.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Until the first page finishes the button has not been disabled yet, so history
                // is checked again here.
                if (mWebView.canGoBack())
                {
                    mWebView.goBack();
                }
            }
        });

        ((Button) mView.findViewById(R.id.home)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Loads the root as a new page, so back can still return to the previous one.
                mWebView.loadUrl(DOODLE_URL);
            }
        });

        ((Button) mView.findViewById(R.id.invitation)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The button is only made visible when mId is non-empty, so this URL always
                // includes an id.
                mWebView.loadUrl(DOODLE_URL + "/" + mId);
            }
        });
    }

    @Override
    public String getFragmentName()
    {
        // Key for this fragment's bundle in the StateKeeper, read in onStart.
        return "DoodleCard";
    }

    @Override
    public Bundle getBundle(Context context)
    {
        // Supplies no bundle of its own.
        return null;
    }

    @Override
    public boolean onBackPressed()
    {
        // Always returns false; WebView history is navigated only through the on-screen back
        // button.
        return false;
    }
}
