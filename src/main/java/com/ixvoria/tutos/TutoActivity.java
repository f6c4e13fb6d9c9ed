/*
 * Shows a swipeable tutorial whose pages come from TutoPagerAdapter. A next button advances one
 * page, three indicator circles mark the current page, and another button opens ZimeActivity and
 * closes the tutorial. The page-change listener keeps the next button and the circles in step with
 * the pager. It also records in Prefs that the tutorials were seen once page index 2 is selected.
 */
package com.ixvoria.tutos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ixvoria.goodjob.prefs.Prefs;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;

public class TutoActivity extends FragmentActivity {

    public static final String ACTION_FROMSPLASH = "fromsplash";
    public static final String ACTION_FROMMENUS = "frommenus";
    public static final String ACTION_FROM3D = "from3d";
    private ViewPager mViewPager;
    private TutoPagerAdapter mPagerAdaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuto_activity);

        // ZimeActivity is started before finish, so this activity closes rather than staying
        // behind it in the back stack.
        findViewById(R.id.zendayButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launch3DActivity();
                finish();
            }
        });

        final View nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = mViewPager.getCurrentItem();
                // Advances only when a later page exists. With 3 pages a tap on index 0 or 1 moves
                // forward, while a tap on index 2 (getCount()-1) does nothing.
                if (currentItem < (mPagerAdaper.getCount()-1)) {
                    mViewPager.setCurrentItem(currentItem+1);
                }
            }
        });

        // The adapter and pager are set before updateCircles because it reads mViewPager's current
        // item. The click listeners above read these fields only when tapped, so they can be
        // registered earlier.
        mPagerAdaper = new TutoPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(mPagerAdaper);
        updateCircles();
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                boolean siNotEnd = (position < (mPagerAdaper.getCount()-1));
                // At end, don't show button
                nextButton.setVisibility(siNotEnd ? View.VISIBLE : View.GONE);
                updateCircles();

                // Index 2 is the third page. Reaching it by either a swipe or the next button sets
                // the seen flag.
                if (position == 2) {
                    // Last one seen
                    Prefs.setTutorialsSeen(TutoActivity.this, true);
                }
            }


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void launch3DActivity() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ZimeActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if a ZimeActivity is already in the task, the activities
        // above it are closed instead of stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Colours the circle whose index equals the current page blue and the other two grey, e.g.
     * page 1 gives grey, blue, grey.
     */
    private void updateCircles() {
        final Integer[] circles = { R.id.leftCircle, R.id.middleCircle, R.id.rightCircle };

        int currentItem = mViewPager.getCurrentItem();

        for (int i=0; i<3; i++) {
            boolean siSelected = (i == currentItem);
            ImageView circle = (ImageView) findViewById(circles[i]);
            circle.setImageResource(siSelected ? R.drawable.tuto_blue_circle : R.drawable.tuto_grey_circle);
        }

    }
}
