/*
 * Builds requests that open the authenticator activity for a result and then recognise the reply
 * when it comes back. A Request pairs a request code with an Intent: start() launches it from an
 * Activity or Fragment, and matches() checks the returned request code and, on a match, stores the
 * result code and data in a Result. isResultOk and getSelectedName read that stored Result, so
 * they may only be called after matches returned true, since result stays null until then.
 */
package com.ixvoria.subscription.service.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.ixvoria.subscription.service.SubscriptionService;
import com.ixvoria.zendayclub.authenticator.AuthenticatorActivity;

public class SubscriptionServiceUiHelper {
    int newAuthenticationRequestCode = 0;
    Context mContext;
    SubscriptionService mSubscriptionService;

    public Context getContext() {
        return mContext;
    }

    public SubscriptionServiceUiHelper(Context context,
            SubscriptionService subscriptionService) {
        super();
        // Only the application context is kept, and every authenticator Intent built later is
        // created from it.
        this.mContext = context.getApplicationContext();
        this.mSubscriptionService = subscriptionService;
    }

    public AuthentificationRequest newAuthentificationRequest(int code) {
        return new AuthentificationRequest(code);
    }

    /**
     * Create a {@link Request} to get the login for this {@link SubscriptionService}.
     * 
     * @param code 
     *            When starting, 
     *            this code will be the one to match the {@link Request}
     * @param currentAccountName 
     *            Account name passed to the authenticator
     */
    public AuthentificationRequest newCheckAuthentificationRequest(
            int code, String currentAccountName) {
        AuthentificationRequest request = new AuthentificationRequest(code);
        // The extra uses the same "account_name" key that getSelectedName reads back from the
        // reply data.
        request.intent.putExtra(
                "account_name",
                currentAccountName);
        return request;
    }

    /**
     * A null request never matches, so callers can pass a request they may not have created.
     */
    static public boolean matches(Request request,
            int requestCode, int resultCode, Intent data) {
        return (request != null)
                && request.matches(requestCode, resultCode, data);
    }

    public class Request {
        int code;
        Intent intent;
        Result result;

        Request(int code, Intent intent) {
            super();
            this.code = code;
            this.intent = intent;
        }

        public boolean isResultOk() {
            return result.isOk();
        }

        public Intent getIntent() {
            return intent;
        }

        public void start(Activity intermediary) {
            intermediary.startActivityForResult(intent, code);
        }

        public void start(Fragment intermediary) {
            intermediary.startActivityForResult(intent, code);
        }

        /**
         * Only the request code is compared: a cancelled reply with the same code still matches
         * and is stored, so callers check isResultOk separately.
         */
        public boolean matches(int requestCode, int resultCode, Intent data) {
            boolean matches = code == requestCode;
            if (matches) {
                result = new Result(resultCode, data);
            }
            return matches;
        }

        public class Result {
            int code;
            Intent data;

            Result(int code, Intent data) {
                super();
                this.code = code;
                this.data = data;
            }

            /**
             * Any code other than Activity.RESULT_OK, including RESULT_CANCELED, counts as not OK.
             */
            public boolean isOk() {
                return code == Activity.RESULT_OK;
            }
        }
    }

    public class AuthentificationRequest extends Request {
        AuthentificationRequest(int code) {
            super(code, new Intent(getContext(), AuthenticatorActivity.class));
        }

        /**
         * Reads the account chosen in the authenticator from the reply data, which must be
         * non-null, so it needs a prior successful matches call.
         */
        public String getSelectedName() {
            return result.data
                    .getStringExtra("account_name");
        }
    }

}
