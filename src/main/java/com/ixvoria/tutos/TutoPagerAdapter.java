/*
 * Feeds a view pager one page per string in PAGES; each page is a TutoPageFragment that gets its
 * string resource id through its arguments and shows it in the tuto_page text view.
 */
package com.ixvoria.tutos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixvoria.zime.R;

/**
 * The three pages of TutoActivity.
 */
public class TutoPagerAdapter extends FragmentPagerAdapter {

    private static final int[] PAGES = { R.string.tuto_page_1, R.string.tuto_page_2, R.string.tuto_page_3 };

    public TutoPagerAdapter(FragmentManager fm) {
        // Only the page on screen is resumed; neighbouring pages kept by the pager stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        TutoPageFragment fragment = new TutoPageFragment();
        Bundle args = new Bundle();
        // Positions run from 0 to getCount()-1; the id goes in the arguments so a fragment the
        // system rebuilds still knows its text.
        args.putInt(TutoPageFragment.TEXT, PAGES[position]);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    public static class TutoPageFragment extends Fragment {
        static final String TEXT = "text";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = (TextView) inflater.inflate(R.layout.tuto_page, container, false);
            view.setText(getArguments().getInt(TEXT));
            return view;
        }
    }
}
