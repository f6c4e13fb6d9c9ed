/*
 * Keeps a single in-memory list of contacts, plus their emails, phone numbers and postal
 * addresses, loaded on background threads. loadEntries starts the contact query and three detail
 * queries at once and returns the current list right away. Once contacts arrive, the attach
 * methods join the detail lists held in the three stores to each contact by id. state moves from 1
 * (unloaded) to 2 (loading) to 3 (loaded, set by DataLoadTask).
 */
package app.agenda;

import android.content.Context;

import app.permission.PermissionUtil;
import calendar.CalendarInfo2;

import java.util.ArrayList;
import java.util.List;

public final class ContactsLoader {
    public static final ContactsLoader instance = new ContactsLoader();
    /**
     * Contact columns: id, display name, thumbnail URI and visible-group flag.
     */
    public static final String[] projection = {"_id", "display_name", "photo_thumb_uri", "in_visible_group"};
    /**
     * Detail lists filled by the loading tasks; each starts empty, so a join made before its load
     * finishes attaches nothing.
     */
    public final ViewStateStore emailStore;
    public final ViewStateStore phoneStore;
    public final ViewStateStore postalStore;

    public List entries;
    public int state;
    /**
     * Set once the four content observers are registered, so reloads never register duplicates.
     */
    public boolean observing;

    public ContactsLoader() {
        emailStore = new ViewStateStore(1, false);
        emailStore.items = new ArrayList();
        phoneStore = new ViewStateStore(3, false);
        phoneStore.items = new ArrayList();
        postalStore = new ViewStateStore(0, false);
        postalStore.items = new ArrayList();
        entries = new ArrayList();
        state = 1;
        observing = false;
    }

    /**
     * Only the first call made with contacts permission starts work; later calls, and calls
     * without permission, just return the list, which stays empty until the background load
     * replaces it.
     */
    public final List loadEntries(Context context) {
        if (state == 1 && PermissionUtil.hasPermissions(context, PermissionUtil.CONTACTS_PERMISSIONS)) {
            startLoading(context);
            new Thread(new ContactsLoadTask(this, context, 0)).start();
            new Thread(new ContactsLoadTask(this, context, 3)).start();
            new Thread(new ContactsLoadTask(this, context, 2)).start();
        }
        return entries;
    }

    /**
     * Gives every contact a fresh list of the postal addresses whose contactId equals its id;
     * contacts without matches get an empty list. Each contact scans the whole input, so 200
     * contacts and 500 addresses take 100000 checks.
     */
    public final void attachPostalAddresses(ArrayList input) {
        List dest = entries;
        for (CalendarInfo2 contact : (List<CalendarInfo2>) dest) {
            long contactId = contact.id;
            ArrayList matched = new ArrayList();
            int size = input.size();
            int idx = 0;
            // The loop ends only when idx reaches size; continue skips records that do not match.
            do {
                if (idx < size) {
                    Object nextObj = input.get(idx);
                    idx = idx + 1;
                    PostalEntry candidate = (PostalEntry) nextObj;
                    if (candidate.contactId == contactId)
                        matched.add(candidate.address);
                    else
                        continue;
                } else {
                    contact.history = matched;
                    break;
                }
            } while (true);
        }
    }

    /**
     * Same matching as attachPostalAddresses, using EmailRecord and storing the result in
     * contact.entries.
     */
    public final void attachEmails(ArrayList input) {
        List dest = entries;
        for (CalendarInfo2 contact : (List<CalendarInfo2>) dest) {
            long contactId = contact.id;
            ArrayList matched = new ArrayList();
            int size = input.size();
            int idx = 0;
            do {
                if (idx < size) {
                    Object nextObj = input.get(idx);
                    idx = idx + 1;
                    EmailRecord record = (EmailRecord) nextObj;
                    if (record.contactId == contactId)
                        matched.add(record.email);
                    else
                        continue;
                } else {
                    contact.entries = matched;
                    break;
                }
            } while (true);
        }
    }

    /**
     * Same matching as attachPostalAddresses, using AddressRecord and storing the result in
     * contact.pending.
     */
    public final void attachPhoneNumbers(ArrayList input) {
        List dest = entries;
        for (CalendarInfo2 contact : (List<CalendarInfo2>) dest) {
            long contactId = contact.id;
            ArrayList matched = new ArrayList();
            int size = input.size();
            int idx = 0;
            do {
                if (idx < size) {
                    Object nextObj = input.get(idx);
                    idx = idx + 1;
                    AddressRecord record = (AddressRecord) nextObj;
                    if (record.contactId == contactId)
                        matched.add(record.address);
                    else
                        continue;
                } else {
                    contact.pending = matched;
                    break;
                }
            } while (true);
        }
    }

    /**
     * Sets state to loading before starting the contact query, so later loadEntries calls skip
     * starting it again.
     */
    public final void startLoading(Context context) {
        state = 2;
        new Thread(new ContactsLoadTask(this, context, 1)).start();
    }
}
