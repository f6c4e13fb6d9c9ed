/*
 * Shows the intro page held in R.layout.intro_gps, inflated without attaching it to the container;
 * the fragment adds no behaviour of its own.
 */
package com.ixvoria.zime.intro;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoria.zime.R;

public class IntroGPSFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout; its button calls back into IntroActivity
		return inflater.inflate(R.layout.intro_gps, container, false);
	}
}
