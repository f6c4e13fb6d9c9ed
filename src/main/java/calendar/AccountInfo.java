package calendar;

public abstract class AccountInfo {

    /**
     *  The id.
     */
    public long rowId;

    /**
     * The name of the account.
     */
    public final String accountName;


	/**
     * The type of the account.
     */
    public final String accountType;

	/**
	 * The title, also used as display name when none is given.
	 */
	public String displayTitle;

	/**
	 * The display name.
	 */
	public String displayName;

	/**
	 * The access level this account has.
	 */
	public final int accessLevel;

	/**
	 * When displayname1 is null, displayName falls back to the title. A null accessLevel throws
	 * NullPointerException on unboxing.
	 */
	public AccountInfo(long rowId, String accountname, String accounttype, String displayName, String displayname1, Integer accessLevel) {

		this.rowId = rowId;
        this.accountName = accountname;
		this.accountType = accounttype;
		this.displayTitle = displayName;
		if (displayname1 != null) {
			this.displayName = displayname1;
		} else {
			this.displayName = displayName;
		}
		this.accessLevel = accessLevel;
	}

	/**
	 * Multi-line text starting with the title.
	 */
	public String toString() {
		return displayTitle + "\n" +
				"  mId : " + rowId + "\n" +
                "  mAccountName : " + accountName + "\n" +
				"  mAccountType : " + accountType + "\n" +
				"  mDisplayName : " + displayName + "\n" +
				"  mAccessLevel : " + accessLevel;
	}
}
