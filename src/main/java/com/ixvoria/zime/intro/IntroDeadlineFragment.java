/*
 * Shows the deadline tutorial page: inflates its layout, links the deadline timeline to the bottom
 * button area and registers itself as the timeline's listener, whose callback does nothing with
 * the index.
 */
package com.ixvoria.zime.intro;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixvoria.zime.R;

public class IntroDeadlineFragment extends Fragment implements IntroSelectionListener
{
	private View mView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout
		mView = inflater.inflate(R.layout.intro_deadline, container, false);
		
		LinearLayout bottomLayout = (LinearLayout)mView.findViewById(R.id.bottomLayout);
		IntroDeadlineView deadlineView = (IntroDeadlineView)mView.findViewById(R.id.introTimelineDeadlineView1);
		deadlineView.setViewToActivate(bottomLayout, 2);
		deadlineView.setListener(this);
		// -1 is the index the timeline views treat as the start position, with the task in the top
		// row.
		onSelectionChanged(-1);
		
		return mView;
	}
	
	@Override
	public void onSelectionChanged(int newSelection)
	{
		
	}
}
