/*
 * Supplies up to two fragments to a state-saving pager adapter: the left one at position 0 and the
 * right one at position 1. The count is how many of the two slots are set. Replacing either slot
 * calls notifyDataSetChanged. getItemPosition returns POSITION_NONE for any fragment no longer
 * held, so the pager drops it and asks for the new one.
 */
package com.ixvoria.zime;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

class ZimePagerAdapter extends FragmentStatePagerAdapter {

    private Fragment mLeftFragment;
    private Fragment mRightFragment;
    private final FragmentManager mFragmentManager;

    ZimePagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        if (position==0) return mLeftFragment;
        if (position==1) return mRightFragment;
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mLeftFragment != null) count++;
        if (mRightFragment != null) count++;
        return count;
    }

    @Override
    public int getItemPosition(Object object) {
        // Force refresh of objects
        if ((object == mLeftFragment) || (object == mRightFragment)) return super.getItemPosition(object);
        else return POSITION_NONE;
    }

    public Fragment getLeftFragment() {
        return mLeftFragment;
    }

    public Fragment getRightFragment() {
        return mRightFragment;
    }

    void replaceLeftFragment(Fragment fragment, boolean clear) {
        if (clear) {
            // When clear is true, the old left fragment is removed with fade animations. This
            // happens only if it differs from the new fragment and the FragmentManager still finds
            // it by id. A commit that throws IllegalStateException is printed, and the slot is
            // still replaced.
            if ((mLeftFragment != null) && (!mLeftFragment.equals(fragment))) {
                if (mFragmentManager.findFragmentById(mLeftFragment.getId()) != null) {
                    FragmentTransaction ft = mFragmentManager.beginTransaction();
                    ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
                    try {
                        ft.remove(mLeftFragment).commit();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        mLeftFragment = fragment;
        notifyDataSetChanged();
    }

    void replaceRightFragment(Fragment mRightFragment) {
        this.mRightFragment = mRightFragment;
        notifyDataSetChanged();
    }
}
