/*
 * Shows the phone or tablet tutorial page, choosing intro_tablet or intro_phone from a flag that
 * must be set before the view is created; it defaults to false, giving the phone layout.
 */
package com.ixvoria.zime.intro;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoria.zime.R;

public class IntroPhoneTabletFragment extends Fragment
{
	private View mView;
	
	private boolean mIsTablet;
	
	public void setIsTablet(boolean isTablet)
	{
		mIsTablet = isTablet;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (mIsTablet)
		{
			// Inflate the layout
			mView = inflater.inflate(R.layout.intro_tablet, container, false);
		}
		else
		{
			// Inflate the layout
			mView = inflater.inflate(R.layout.intro_phone, container, false);
		}
		
		return mView;
	}
}
