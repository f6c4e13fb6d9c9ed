/*
 * Holds one postal address row read for a contact, keyed by its id.
 */
package app.agenda;

public final class PostalEntry {
    public long contactId;
    public String address;
}
