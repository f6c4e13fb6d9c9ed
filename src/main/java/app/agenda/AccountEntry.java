/*
 * Pairs one Android account with calendar info for AccountComparator to rank.
 */
package app.agenda;

import android.accounts.Account;

import calendar.CalendarInfo;

public final class AccountEntry {

    public Account account;
    public CalendarInfo info;

}
