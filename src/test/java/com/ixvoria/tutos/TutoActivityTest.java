/*
 * Robolectric test of TutoActivity opened from the menus. It steps the ViewPager with the next
 * button and checks the page count, the first page's text, and when the tutorial is marked seen in
 * preferences. It also checks that next hides on the last page and cannot move past it. Finally it
 * taps the zenday button and expects ZimeActivity to start and the tutorial to finish.
 */
package com.ixvoria.tutos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixvoria.goodjob.prefs.Prefs;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three-page tutorial: next through the pages marks it seen (the key the current splash reads); skip opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class TutoActivityTest {

    @Test
    public void nextThroughThePagesThenSkip() {
        Application app = RuntimeEnvironment.getApplication();
        TutoActivity tuto = Robolectric.buildActivity(TutoActivity.class,
                new Intent(app, TutoActivity.class).setAction(TutoActivity.ACTION_FROMMENUS)).setup().get();
        ViewPager pager = tuto.findViewById(R.id.viewPager);
        View next = tuto.findViewById(R.id.nextButton);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(app.getString(R.string.tuto_page_1), ((TextView) pager.findViewById(R.id.tutoText)).getText().toString());

        next.performClick();
        // After one tap the pager is on index 1, not the last page, so nothing is marked seen yet.
        assertFalse(Prefs.tutorialsSeen(app));
        next.performClick();
        // The second tap reaches index 2, the last of three pages; next hides and the seen flag is
        // set.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        assertTrue(Prefs.tutorialsSeen(app));
        // Prefs.tutorialsSeen and the raw tutorials_seen key in the default shared preferences
        // agree.
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("tutorials_seen", false));
        // Next on the last page stays there.
        next.performClick();
        // A click on the hidden button leaves the pager at index 2.
        assertEquals(2, pager.getCurrentItem());

        tuto.findViewById(R.id.zendayButton).performClick();
        assertEquals(ZimeActivity.class.getName(), shadowOf(tuto).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tuto.isFinishing());
    }
}
