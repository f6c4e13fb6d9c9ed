/*
 * Hosts a pager of one or two pages whose fragments are supplied through ZimePagerAdapter, and
 * forwards page selection and scroll state to ZimeActivity. start must be called before any
 * replace or get method, because it creates the adapter they delegate to. In two-page mode on the
 * first page, each gesture is locked to horizontal or vertical once it moves past a small
 * tolerance. Only horizontal gestures then turn pages, while vertical ones go to the page content.
 * On the second page, a browser card keeps horizontal drags for itself.
 */
package com.ixvoria.zime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.zime.cards.CardBrowserFragment;

public class ZimePager extends ViewPager {

    private enum SwipeDirection {
        UNDEFINED,
        HORIZONTAL,
        VERTICAL
    }

    private SwipeDirection mSwipeDirection;
    private float mPreviousX;
    private float mPreviousY;
    private boolean mTwoPages;
    private ZimePagerAdapter mZimePagerAdapter;

    public ZimePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeDirection = ZimePager.SwipeDirection.UNDEFINED;
    }

    public ZimePager(Context context) {
        super(context);
        mSwipeDirection = ZimePager.SwipeDirection.UNDEFINED;
    }

    public void start(final ZimeActivity activity, boolean twoPages) {
        mTwoPages = twoPages;
        mZimePagerAdapter = new ZimePagerAdapter(activity.getSupportFragmentManager());
        setAdapter(mZimePagerAdapter);

        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                activity.onSwipePageChanged(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is the idle scroll state. The activity therefore hears true while the
                // pager is dragging or settling, and false once it comes to rest.
                boolean isScrolling = (state != 0);
                activity.onSwiping(isScrolling);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a single page, the gesture is marked vertical and touch handling is left to the
        // superclass.
        if (!mTwoPages) {
            mSwipeDirection = SwipeDirection.VERTICAL;
            return super.onTouchEvent(event);
        }

        // Direction locking applies only to page 0. On other pages the superclass handles touches
        // unchanged.
        if (getCurrentItem() != 0) {
            mSwipeDirection = SwipeDirection.UNDEFINED;
            return super.onTouchEvent(event);
        }

        int eventAction = event.getActionMasked();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                mPreviousX = event.getX();
                mPreviousY = event.getY();
                mSwipeDirection = SwipeDirection.UNDEFINED;
                break;

            case MotionEvent.ACTION_MOVE:
                // The direction is decided once per gesture from the distance to the DOWN point. A
                // move of 15 px across and 4 px down exceeds the 10 px tolerance and locks
                // HORIZONTAL. A move of 6 px and 3 px stays UNDEFINED, and the event is not
                // consumed.
                if (mSwipeDirection == SwipeDirection.UNDEFINED) {
                    float moveX = Math.abs(event.getX()-mPreviousX);
                    float moveY = Math.abs(event.getY()-mPreviousY);
                    float tolerence = 10;
                    if ((moveX < tolerence) && (moveY < tolerence)) return false;
                    if (moveX > moveY) {
                        mSwipeDirection = SwipeDirection.HORIZONTAL;
                    } else {
                        mSwipeDirection = SwipeDirection.VERTICAL;
                    }
                }
                // Vertical moves are left to the page content
                if (mSwipeDirection == SwipeDirection.VERTICAL) {
                    return false;
                }
                break;

            // UP, CANCEL and any other action end the gesture, so the next one starts undecided.
            default:
                mSwipeDirection = SwipeDirection.UNDEFINED;
                break;
        }

        // An IllegalArgumentException from the superclass is printed, and the event is reported as
        // not handled instead of the exception propagating.
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mTwoPages) {
            mSwipeDirection = SwipeDirection.VERTICAL;
            return super.onInterceptTouchEvent(event);
        }

        int eventAction = event.getActionMasked();
        switch (eventAction) {
            // The gesture start is recorded here as well, because a DOWN taken by a child view
            // never reaches onTouchEvent. The MOVE checks there measure from this point.
            case MotionEvent.ACTION_DOWN:
                mPreviousX = event.getX();
                mPreviousY = event.getY();
                mSwipeDirection = SwipeDirection.UNDEFINED;
                break;

            default:
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    void replaceLeftFragment(Fragment fragment, boolean clear) {
        mZimePagerAdapter.replaceLeftFragment(fragment, clear);
    }

    void replaceRightFragment(Fragment fragment) {
        // The right page exists only in two-page mode, which the debug assertion checks.
        Debug.assertTrue(mTwoPages);
        mZimePagerAdapter.replaceRightFragment(fragment);
    }

    public Fragment getRightFragment() {
        Debug.assertTrue(mTwoPages);
        return mZimePagerAdapter.getRightFragment();
    }

    public Fragment getLeftFragment() {
        return mZimePagerAdapter.getLeftFragment();
    }

    /**
     * When the browser card is shown on the right page, it handles horizontal scrolling itself
     */
    @Override
    protected boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
        // Returning true tells the pager that the content can scroll, so the pager does not start
        // a page drag of its own.
        if (mTwoPages && (getCurrentItem() != 0)) {
            Fragment rightFragment = mZimePagerAdapter.getRightFragment();
            if (rightFragment instanceof CardBrowserFragment) {
                return true;
            }
        }
        return super.canScroll(view, checkV, dx, x, y);
    }
}
