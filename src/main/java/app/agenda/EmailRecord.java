/*
 * One email address, tied by contactId to a contact for ContactsLoader.attachEmails.
 */
package app.agenda;

public final class EmailRecord {

    public long contactId;
    public String email;

}
