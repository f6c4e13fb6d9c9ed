package com.ixvoria.zenday.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.view.View;

import app.agenda.ContactsLoader;
import app.bubble.EditNoteFragmentTest;
import app.bubble.MainScreen;
import calendar.TaskItem;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.zenday.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Title completion in a task's edit bubble, typed and picked as a person does: words of each
 * action type, then the contacts of the picked type; each pick sets the action and the title.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiCompleteEditTextTest {

    /** Types at the cursor, as a keyboard does, and lets the filter publish its results. */
    static void type(MultiCompleteEditText title, String text) {
        for (char c : text.toCharArray()) {
            title.getText().insert(title.getSelectionEnd(), String.valueOf(c));
        }
        MainScreen.idle();
    }

    /** Picks the first suggestion of the shown list. */
    static void pickFirst(MultiCompleteEditText title) {
        assertTrue(title.isPopupShowing());
        title.setListSelection(0);
        title.performCompletion();
        MainScreen.idle();
    }

    @Test
    public void typedWordsNarrowTheSuggestionsAndPicksSetTheActionAndTitle() throws Exception {
        ZenDayActivity activity = MainScreen.start();
        ContentResolver resolver = activity.getContentResolver();
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, "Zoé Martin");
        long zoe = ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact));
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.CONTACT_ID, zoe);
        phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put(ContactsContract.Data.DATA1, "555-0199");
        resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
        // The contacts the editors complete from, loaded afresh from this provider
        ContactsLoader loader = ContactsLoader.instance;
        loader.state = 1;
        loader.observing = false;
        loader.entries = new ArrayList();
        loader.loadEntries(activity);
        for (int i = 0; i < 100 && (loader.state != 3 || loader.entries.isEmpty()); i++) {
            Thread.sleep(20);
            MainScreen.idle();
        }
        MainScreen.showWindow(activity);
        long id = MainScreen.insertTask("");
        MultiCompleteEditText title = (MultiCompleteEditText) EditNoteFragmentTest.openTitle(activity, MainScreen.task(id));
        title.requestFocus();

        // A word no list has: nothing to suggest, and no list
        type(title, "xqzw");
        assertEquals(0, title.adapter.getCount());
        title.setText("");
        type(title, "Cal");
        assertEquals("[Call, Video call]", title.adapter.items.toString());
        pickFirst(title);
        assertEquals("Call ", title.getText().toString());
        // A phone call now completes with the contacts' numbers
        type(title, "Zo");
        assertEquals("[Zoé Martin]", title.adapter.items.toString());
        pickFirst(title);
        assertEquals("Call Zoé Martin ", title.getText().toString());
        activity.findViewById(R.id.but2).performClick();

        TaskItem saved = MainScreen.task(id);
        assertEquals("Call Zoé Martin", saved.title.trim());
        assertEquals(2, saved.action.type);
        assertEquals("Zoé Martin", saved.action.name);
        assertEquals("555-0199", saved.action.phone);
    }
}
