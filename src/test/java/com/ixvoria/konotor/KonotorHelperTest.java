/*
 * Checks that constructing a KonotorHelper fills the Konotor chat's user details. Of three
 * accounts in the AccountManager, the com.google one is used for the name, and the premium and
 * googletasks_plugin flags both come out as the string "false".
 */
package com.ixvoria.konotor;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.tordemex.konotor.Konotor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KonotorHelperTest {

    @Test
    public void feedbackChatGetsTheGoogleAccountAndTheUnpaidPremiumFlag() {
        Context context = RuntimeEnvironment.getApplication();
        AccountManager accounts = AccountManager.get(context);
        // The com.google account is added between two others, so picking it depends on its type
        // rather than its position.
        accounts.addAccountExplicitly(new Account("work@example.org", "com.example.exchange"), null, null);
        accounts.addAccountExplicitly(new Account("fay@example.org", "com.google"), null, null);
        accounts.addAccountExplicitly(new Account("zed@example.org", "com.example.other"), null, null);

        // Created only for its effect on the Konotor instance read below.
        new KonotorHelper(context);

        Map<String, String> details = Konotor.getInstance(context).getUserDetails();
        assertEquals("fay@example.org", details.get("name"));
        assertEquals("false", details.get("premium"));
        assertEquals("false", details.get("googletasks_plugin"));
    }
}
