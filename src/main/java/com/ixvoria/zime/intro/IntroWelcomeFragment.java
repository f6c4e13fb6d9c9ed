/*
 * Inflates the intro welcome page, shows its main text as HTML, and shows the skip button only
 * when Prefs reports that this is not the first launch.
 */
package com.ixvoria.zime.intro;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoria.goodjob.prefs.Prefs;
import com.ixvoria.zime.R;

public class IntroWelcomeFragment extends Fragment {
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.intro_welcome, container, false);

        TextView mainTextView = (TextView)mView.findViewById(R.id.mainTextView);
        String curText = mainTextView.getText().toString();
        // The layout text is read back as a plain string and parsed with Html.fromHtml, so markup
        // written in it as literal text is rendered as formatting.
        mainTextView.setText(Html.fromHtml(curText));
        
        boolean firstTimeEver = Prefs.isFirstLaunch(getActivity());
        Button buttonSkip = (Button)mView.findViewById(R.id.buttonSkip);
        buttonSkip.setVisibility(firstTimeEver ? View.GONE : View.VISIBLE);
        
        return mView;
    }
}
