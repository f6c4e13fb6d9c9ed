/*
 * Checks two things: the cached contact list that ContactsLoader builds from the contacts
 * provider, and the intents ContactAction starts. The cache test fills stub providers with rows
 * and resets the shared loader. It then polls until the loaded entries appear and adds one more
 * row to see the cache follow the provider. The action test feeds JSON actions to one event and
 * reads back each started intent.
 */
package app.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.ixvoria.stubs.StubProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import calendar.CalendarEvent;
import calendar.CalendarInfo2;

/**
 * The contacts cache the editors complete from, and the actions an item's contact carries.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsLoaderTest {
    /**
     * Assigned inside the cache test before addContact and addData are called; both helpers depend
     * on it.
     */
    ContentResolver cr;

    /**
     * Returns the new contact's id, parsed from the URI that insert returns.
     */
    long addContact(String name) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        return ContentUris.parseId(cr.insert(ContactsContract.Contacts.CONTENT_URI, v));
    }

    /**
     * Inserts one data row. Its mimetype decides which of the entry's lists the value ends up in.
     */
    void addData(long contact, String mimetype, String value) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.CONTACT_ID, contact);
        v.put(ContactsContract.Data.MIMETYPE, mimetype);
        v.put(ContactsContract.Data.DATA1, value);
        cr.insert(ContactsContract.Data.CONTENT_URI, v);
    }

    /**
     * Polls up to 100 times at 50 ms each, about five seconds, and idles the main looper every
     * round so work posted to it runs. The final assertTrue fails the test if the condition never
     * held.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A linear search by name, returning null when no entry matches. The list is raw, so each
     * element is cast.
     */
    static CalendarInfo2 find(List entries, String name) {
        for (Object o : entries)
            if (((CalendarInfo2) o).name.equals(name))
                return (CalendarInfo2) o;
        return null;
    }

    @Test
    public void contactsCacheFollowsTheProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The stub providers are installed before the resolver is fetched so that every insert
        // below goes to them.
        StubProviders.install(app);
        cr = app.getContentResolver();
        long ann = addContact("Ann");
        addData(ann, CommonDataKinds.Email.CONTENT_ITEM_TYPE, "ann@example.org");
        addData(ann, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "555-0100");
        addData(ann, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, "1 Main St");
        addData(ann, CommonDataKinds.Im.CONTENT_ITEM_TYPE, "ann.chat");
        long bob = addContact("Bob");

        // The loader is a shared instance, so its state, observer flag and entries are reset by
        // hand; otherwise state from an earlier run would carry over.
        ContactsLoader loader = ContactsLoader.instance;
        loader.state = 1;
        loader.observing = false;
        loader.entries = new ArrayList();
        loader.loadEntries(app);
        // Waits for one value in each of the three lists as well as for state 3, not only for the
        // entry to exist.
        await(() -> loader.state == 3 && find(loader.entries, "Ann") != null
                && find(loader.entries, "Ann").history.size() == 1 && find(loader.entries, "Ann").pending.size() == 1
                && find(loader.entries, "Ann").entries.size() == 1);
        CalendarInfo2 a = find(loader.entries, "Ann");
        // Each data kind lands in its own list: email in entries, phone in pending, postal address
        // in history.
        assertEquals("ann@example.org", a.entries.get(0));
        assertEquals("555-0100", a.pending.get(0));
        assertEquals("1 Main St", a.history.get(0));
        // A contact with no email row still gets an entry, with an empty list.
        assertEquals(0, find(loader.entries, "Bob").entries.size());

        // A new email row reaches the cache through the provider's change notification.
        addData(bob, CommonDataKinds.Email.CONTENT_ITEM_TYPE, "bob@example.org");
        await(() -> find(loader.entries, "Bob").entries.size() == 1);
    }

    @Test
    public void contactActionsLaunchTheirIntents() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarEvent event = new CalendarEvent(app, 2, 0L, 3600000L, "Call Ann", "", 1L, 0L, 0L);
        // Each row holds the action JSON, the intent action expected, and the expected data URI.
        // The spaces of the meeting address come out as %20 in the geo query.
        String[][] cases = {
                { "{\"type\":\"TYPE_PHONE_CALL\",\"phone\":\"555-0100\"}", Intent.ACTION_DIAL, "tel:555-0100" },
                { "{\"type\":\"TYPE_EMAIL\",\"email\":\"ann@example.org\"}", Intent.ACTION_SENDTO, "mailto:ann@example.org" },
                { "{\"type\":\"TYPE_TEXT\",\"phone\":\"555-0100\"}", Intent.ACTION_SENDTO, "smsto:555-0100" },
                { "{\"type\":\"TYPE_CHAT\",\"url\":\"https://chat.example.org/ann\"}", Intent.ACTION_VIEW, "https://chat.example.org/ann" },
                { "{\"type\":\"TYPE_MEET\",\"address\":\"1 Main St\"}", Intent.ACTION_VIEW, "geo:0,0?q=1%20Main%20St" } };
        for (String[] c : cases) {
            event.style = ContactAction.fromJsonString(c[0]);
            ContactAction.launchAction(activity, event);
            // getNextStartedActivity removes the intent it returns, so each round checks only the
            // intent that round's launch started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(c[1], started.getAction());
            assertEquals(c[2], started.getData().toString());
        }
        // An action type this version does not know reads as no action and launches nothing.
        event.style = ContactAction.fromJsonString("{\"type\":\"TYPE_FAX\",\"phone\":\"555-0199\"}");
        // Pins the fallback value: an unknown type parses to type 1.
        assertEquals(1, event.style.type);
        ContactAction.launchAction(activity, event);
        // A null next intent shows that launchAction started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
