/*
 * Shows the floating-tasks tutorial page: inflates its layout, renders the notice string's HTML
 * markup as styled text, links the floating timeline to the bottom button area and registers
 * itself as the timeline's listener, whose callback does nothing with the index.
 */
package com.ixvoria.zime.intro;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoria.zime.R;

public class IntroFloatingFragment extends Fragment implements IntroSelectionListener
{
	private View mView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout
		mView = inflater.inflate(R.layout.intro_floating, container, false);
		
		// Format Notice texts
		String newText = getString(R.string.intro_float_notice1);
		TextView noticeTextView = (TextView)mView.findViewById(R.id.noticeTextView);
		// Html.fromHtml turns tags in the string resource into styled spans for the TextView.
		noticeTextView.setText(Html.fromHtml(newText) );
		
		LinearLayout bottomLayout = (LinearLayout)mView.findViewById(R.id.bottomLayout);
		IntroFloatingView floatingView = (IntroFloatingView)mView.findViewById(R.id.introTimelineFloatView1);
		floatingView.setViewToActivate(bottomLayout, 3);
		floatingView.setListener(this);
		onSelectionChanged(-1);
		
		return mView;
	}
	
	@Override
	public void onSelectionChanged(int newSelection)
	{
		
	}
}
