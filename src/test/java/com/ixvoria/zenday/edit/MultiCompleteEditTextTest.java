package com.ixvoria.zenday.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.bubble.MainScreen;
import app.calendar.view.DayViewFragment;
import app.completion.ResourceItem;
import app.completion.SuggestionAdapter;
import app.completion.SuggestionFilter;
import calendar.TaskItem;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.zenday.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Title completion in a task's edit bubble: words of each action type; a pick sets the action. */
@RunWith(RobolectricTestRunner.class)
public class MultiCompleteEditTextTest {

    static int suggest(SuggestionAdapter adapter, String typed) {
        SuggestionFilter filter = (SuggestionFilter) adapter.getFilter();
        filter.publishResults(typed, filter.performFiltering(typed));
        return adapter.getCount();
    }

    @Test
    public void suggestsActionWordsAndAPickSetsTheAction() throws Exception {
        ZenDayActivity activity = MainScreen.start();
        long id = MainScreen.insertTask("");
        ((DayViewFragment) activity.findCalendarFragment()).transitionTo(MainScreen.task(id));
        MainScreen.idle();
        MultiCompleteEditText title = activity.findViewById(R.id.title_field);

        // A word no list has: nothing to suggest
        assertEquals(0, suggest(title.adapter, "zq"));
        assertTrue(suggest(title.adapter, "cal") > 0);
        ResourceItem call = (ResourceItem) title.adapter.getItem(0);
        assertEquals("Call", call.text);
        // A pick reports the row first; setText refilters (a real pick blocks that), so it comes after
        title.getOnItemClickListener().onItemClick(null, null, 0, 0);
        title.setText(call.text);
        activity.findViewById(R.id.but2).performClick();
        TaskItem saved = MainScreen.task(id);
        assertEquals("Call", saved.title.trim());
        assertEquals(2, saved.action.type);
    }
}
