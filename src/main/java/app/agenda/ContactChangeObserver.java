/*
 * Watches one contacts table and reloads the matching part of ContactsLoader when that table
 * changes.
 */
package app.agenda;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

public final class ContactChangeObserver extends ContentObserver {
    public final int kind;
    public final ContactsLoader owner;
    public final Context context;

    public ContactChangeObserver(ContactsLoader loader, Context context, int i) {
        // No Handler is given, so onChange runs on the thread that delivers the notification; the
        // work is handed on to new threads.
        super(null);
        kind = i;
        owner = loader;
        this.context = context;
    }

    @Override
    public final void onChange(boolean selfChange) {
        // kind follows DataLoadTask's registration: 0 contacts, 1 emails, 2 phones, 3 postal. A
        // contacts change restarts the whole load; the others start a ContactsLoadTask of kind 0,
        // 3 or 2 respectively.
        switch (kind) {
            case 0: {
                super.onChange(selfChange);
                Log.i("g", "Contacts have changed");
                owner.startLoading(context);
                break;
            }
            case 1: {
                super.onChange(selfChange);
                Log.i("g", "Emails have changed");
                new Thread(new ContactsLoadTask(owner, context, 0)).start();
                break;
            }
            case 2: {
                super.onChange(selfChange);
                Log.i("g", "Emails have changed");
                new Thread(new ContactsLoadTask(owner, context, 3)).start();
                break;
            }
            default: {
                super.onChange(selfChange);
                Log.i("g", "Addresses have changed");
                new Thread(new ContactsLoadTask(owner, context, 2)).start();
                break;
            }
        }
    }
}
