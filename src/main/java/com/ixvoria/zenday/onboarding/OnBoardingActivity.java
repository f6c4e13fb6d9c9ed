/*
 * Runs a four-page onboarding pager that the user can move through only via the next button, since
 * swiping is turned off. Taps go to a ClickDispatcher, and permission results for request codes
 * 100, 101 and 102 advance the pager one page and relabel the button. Calendar permission, request
 * 100, is required: if it is denied, the activity shows a notice and opens the app's system
 * settings instead of advancing.
 */
package com.ixvoria.zenday.onboarding;

import app.ui.click.ClickDispatcher;

import ui.OnboardingPagerAdapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import com.ixvoria.zenday.R;

import app.ui.BaseActivity;

import app.permission.PermissionUtil;

public class OnBoardingActivity extends BaseActivity {
    public static final int START_PAGE;

    public ViewPager2 pager;
    public TextView nextButton;

    public OnboardingPagerAdapter pagerAdapter;

    static {
        START_PAGE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.on_boarding_activity);

        nextButton = findViewById(R.id.on_boarding_next);

        final OnboardingPagerAdapter adapter;
        this.pagerAdapter =
                adapter = new OnboardingPagerAdapter(this);

        // One entry per page, so the last page index is 3; updateNextLabel compares against this
        // array's length.
        adapter.pageTypes = new int[]{1, 2, 3, 4};

        final ViewPager2 pager = this.pager = findViewById(R.id.on_boarding_pager);
        pager.setAdapter(adapter);
        // Disables swiping so pages change only through code, such as the permission results
        // below.
        pager.setUserInputEnabled(false);

        nextButton.setOnClickListener(new ClickDispatcher(1, this));
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 100: {
                // Permission check.
                if (PermissionUtil.hasPermissions(
                        this, PermissionUtil.CALENDAR_PERMISSIONS)) {
                    // Proceed next.
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    updateNextLabel();
                } else {
                    // User did not grant.
                    Toast.makeText(this,
                            R.string.onb_required_calendar, Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                    final Uri uri = Uri.fromParts(
                            "package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
                break;
            }
            // Requests 101 and 102 advance regardless of their grant results.
            case 101:
            case 102: {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                updateNextLabel();
                break;
            }
        }
    }

    public final void updateNextLabel() {
        final int index = pager.getCurrentItem();

        // On the last page the button reads finish, otherwise continue; with four pages that is
        // index 3.
        if (index == pagerAdapter.pageTypes.length - 1) {
            nextButton.setText(R.string.onb_finish);
        } else {
            nextButton.setText(R.string.onb_continue);
        }
    }
}
