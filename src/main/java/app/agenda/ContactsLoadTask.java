/*
 * Reads one kind of row from the contacts provider on a worker thread and hands it to the shared
 * ContactsLoader. The contacts kind sorts the rows and posts them to the main thread through a
 * DataLoadTask. The three detail kinds store their rows in the matching ViewStateStore under the
 * loader's lock and, once the loader reports state 3, attach all three stores to the contacts
 * again. A cursor the provider fails to return gives an empty list, which is still published and
 * marked loaded.
 */
package app.agenda;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collections;

import calendar.CalendarInfo2;

/**
 * Reads the contacts provider for ContactsLoader, on its own thread. Kind 1 reads the contacts
 * and publishes them on the main thread (DataLoadTask kind 0). Kinds 0, 3 and 2 read the emails,
 * phone numbers and postal addresses and attach them to the loaded contacts.
 */
public final class ContactsLoadTask implements Runnable {
    public final ContactsLoader loader;
    public final Context context;
    /**
     * Selects the query: 1 contacts, 0 emails, 3 phone numbers, and any other value postal
     * addresses.
     */
    public final int kind;

    public ContactsLoadTask(ContactsLoader loader, Context context, int kind) {
        this.loader = loader;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        ContentResolver cr = context.getContentResolver();
        switch (kind) {
            case 1: {
                ArrayList contacts = new ArrayList();
                // Columns are read by position in ContactsLoader.projection: 0 is the id, 1 the
                // name and 2 the third constructor argument.
                Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI, ContactsLoader.projection, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        String name = c.getString(1);
                        // Contacts without a name are dropped, so the list can be shorter than the
                        // cursor.
                        if (name != null)
                            contacts.add(new CalendarInfo2(c.getLong(0), name, c.getString(2)));
                    }
                    c.close();
                }
                // Uses CalendarInfo2's natural ordering, so the elements must be mutually
                // comparable.
                Collections.sort(contacts);
                // The list is built off the main thread and only handed over through the main
                // looper, so the loader sees it on the UI thread.
                new Handler(Looper.getMainLooper()).post(new DataLoadTask(loader, contacts, context, 0));
                break;
            }
            case 0: {
                ArrayList rows = new ArrayList();
                Cursor c = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        new String[] { ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.ADDRESS }, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        EmailRecord r = new EmailRecord();
                        r.contactId = c.getLong(0);
                        r.email = c.getString(1);
                        rows.add(r);
                    }
                    c.close();
                }
                publish(loader.emailStore, rows);
                break;
            }
            case 3: {
                ArrayList rows = new ArrayList();
                // Phone rows reuse AddressRecord, with the number kept in its address field.
                Cursor c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        AddressRecord r = new AddressRecord();
                        r.contactId = c.getLong(0);
                        r.address = c.getString(1);
                        rows.add(r);
                    }
                    c.close();
                }
                publish(loader.phoneStore, rows);
                break;
            }
            // Reached for kind 2 and for any value not matched above.
            default: {
                ArrayList rows = new ArrayList();
                Cursor c = cr.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                        new String[] { ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID, ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS }, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        PostalEntry r = new PostalEntry();
                        r.contactId = c.getLong(0);
                        r.address = c.getString(1);
                        rows.add(r);
                    }
                    c.close();
                }
                publish(loader.postalStore, rows);
                break;
            }
        }
    }

    /** Stores the rows and, once the contacts are loaded, attaches them again. */
    private void publish(ViewStateStore store, ArrayList rows) {
        // Locking on the loader keeps one publish from interleaving with another, so a store is
        // never seen loaded with stale items while the attach pass runs.
        synchronized (loader) {
            store.items = rows;
            store.loaded = true;
            // Every arrival after state 3 attaches all three stores again, not only the one just
            // filled.
            if (loader.state == 3) {
                loader.attachEmails(loader.emailStore.items);
                loader.attachPhoneNumbers(loader.phoneStore.items);
                loader.attachPostalAddresses(loader.postalStore.items);
            }
        }
    }
}
