package app.agenda;

/**
 * One phone number of a contact (stored in address), matched by contactId.
 */
public final class AddressRecord {

    public long contactId;
    public String address;

}
