package app.agenda;

import java.util.ArrayList;

/**
 * The data rows of one kind (emails, phones or postal addresses) last read from the contacts
 * provider by ContactsLoadTask, before ContactsLoader attaches them to the contacts.
 */
public final class ViewStateStore {
    public final int kind;
    public boolean loaded;
    public ArrayList items;

    public ViewStateStore(int kind, boolean loaded) {
        this.kind = kind;
        this.loaded = loaded;
    }
}
