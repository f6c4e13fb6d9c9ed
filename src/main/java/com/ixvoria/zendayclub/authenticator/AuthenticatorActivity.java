/*
 * Runs the screen that creates or re-verifies a subscription account. onCreate settles the server
 * URL, taking the URL stored with an existing account first, then saved state or intent extras,
 * then the build default. onResume runs one background check of Google Play services and the
 * number of existing accounts of the subscription type. That result leads to an error dialog, a
 * refusal of a second account, a re-check of the existing account, or a way to pick a name.
 * firstAccountCheck syncs with the server in the background and registers the account with
 * AccountManager. A recoverable auth error launches its resolution intent, and on success the
 * check runs again.
 */
package com.ixvoria.zendayclub.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixvoria.lib.subscriptionprovider.R;
import com.ixvoria.lib.tasksprovider.ui.test.Test;
import com.ixvoria.lib.tasksprovider.ui.thread.BgTask;
import com.ixvoria.lib.tasksprovider.ui.utils.BuildUtils;
import com.ixvoria.lib.tasksprovider.ui.utils.BundleUtils;
import com.ixvoria.logger.Log;
import com.ixvoria.subscription.provider.GooglePlayUtils;
import com.ixvoria.subscription.service.SubscriptionService;
import com.ixvoria.subscription.sync.SyncService;
import com.ixvoria.subscription.sync.ZenDayCloudRemoteService;
import com.ixvoria.tasks.adapter.common.SyncException;
import com.ixvoria.tasks.adapter.common.utils.AccountUtils;
import com.ixvoria.zendaycloud.CloudConstants;

public class AuthenticatorActivity extends Activity {

    /**
     * One key serves three places: the input intent extra, the saved instance state and the result
     * intent.
     */
    public final static String EXTRA_ACCOUNT_NAME = "account_name";
    public static final String EXTRA_SERVER_URL = "server_url";
    /**
     * Request codes that tell the picker result apart from the auth-resolution result in
     * onActivityResult.
     */
    static final int PICK_ACCOUNT_REQUEST_CODE = 1;
    static final int AUTH_EXCEPTION_REQUEST_CODE = 2;
    public static final String SERVER_URL_KEY = "server_url";
    /**
     * Key for both the intent extra and the saved state; when the value is true, onResume skips
     * the initial check.
     */
    public static final String INITIAL_CHECK_DONE = "_initial-check-done";
    static String TAG = Log.tag("AuthenticatorActy");
    ProgressBar mProgressBar;
    TextView mProgressText;
    /**
     * Set just before the auth-resolution activity starts; it is cleared if that activity does not
     * return RESULT_OK.
     */
    String authExceptionAccountName;
    // current account name
    String mAccountName;
    private String mServerUrl;
    /**
     * Set true as soon as the check starts, so a second onResume before it completes does not
     * start another check.
     */
    boolean mInitialCheckDone;
    // True once the initial check has delivered its result to this instance.
    boolean mInitialCheckFinished;
    private AccountManager mAccountManager;
    /**
     * Null means a new account is being created; otherwise it names the existing account being
     * checked.
     */
    String mExtraAccountName;
    SubscriptionService mSubscriptionService;

    /**
     * Created lazily with the application context and reused for the life of this activity
     * instance.
     */
    SubscriptionService getSubscriptionService() {
        if (mSubscriptionService == null) {
            mSubscriptionService = new SubscriptionService(getApplicationContext());
        }
        return mSubscriptionService;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountManager = AccountManager.get(this);
        mExtraAccountName = getIntent().getStringExtra(EXTRA_ACCOUNT_NAME);
        // Restored state takes part in the lookup, with the intent extra given as the fallback
        // value.
        mAccountName = BundleUtils.getString(savedInstanceState, EXTRA_ACCOUNT_NAME, mExtraAccountName);

        // from account
        if (mExtraAccountName != null) {
            // For an existing account, the server URL tied to that account is looked up first.
            mServerUrl = ZenDayCloudRemoteService.getServerUrl(this, getSubscriptionService().getAccount(mExtraAccountName));
        }

        // only override if not found
        if (mServerUrl == null) {

            // Looked up under SERVER_URL_KEY in the saved state and the intent extras.
            mServerUrl = BundleUtils.getString(savedInstanceState, getIntent().getExtras(), SERVER_URL_KEY);

            if (mServerUrl == null) {
                // Last resort; see CloudConstants.getDefaultServerUrl for how the build and any
                // setting choose it.
                mServerUrl = getDefaultServer();
            }
        }

        Log.i(TAG, "ServerUrl: " + mServerUrl);
        // Defaults to false when neither bundle holds the key.
        mInitialCheckDone = BundleUtils.getBoolean(savedInstanceState, getIntent().getExtras(), INITIAL_CHECK_DONE, false);
        // Starts equal to the restored flag, so a check finished earlier stays marked finished in
        // the next saved state.
        mInitialCheckFinished = mInitialCheckDone;
        setContentView(R.layout.subscription_activity_authenticator);
        mProgressBar = (ProgressBar) findViewById(R.id.subscription_progress);
        mProgressText = (TextView) findViewById(R.id.subscription_progress_msg);

        // Progress widgets stay hidden until firstAccountCheck shows them.
        mProgressBar.setVisibility(View.GONE);
        mProgressText.setVisibility(View.GONE);

    }

    private boolean isCreatingNewAccount() {
        return mExtraAccountName == null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs at most once per instance; the flag is raised before the task starts.
        if (!mInitialCheckDone) {
            mInitialCheckDone = true;
            new BgTask() {
                boolean valid = false;
                // Results are written on the background thread and read in onPostExecute; -1 means
                // no count was taken.
                int accountCount = -1;
                int googlePlayResult = 0;

                @Override
                protected void doInBackground() {
                    Test.asyncTaskSleep();
                    googlePlayResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(AuthenticatorActivity.this);
                    valid = GooglePlayUtils.validOrDebugEmulator(googlePlayResult);
                    if (valid) {
                        // A null array from AccountManager is counted as zero accounts.
                        Account[] accounts = mAccountManager.getAccountsByType(getSubscriptionService().getAccountType());
                        if (accounts != null) {
                            accountCount = accounts.length;
                        } else {
                            accountCount = 0;
                        }
                    }
                }

                @Override
                protected void onPostExecute() {
                    // From here on, onSaveInstanceState stores true, so a recreated activity does
                    // not repeat the check.
                    mInitialCheckFinished = true;
                    if (!valid) {
                        Resources resources = getResources();
                        Dialog dialog;
                        try {

                            dialog = GooglePlayServicesUtil.getErrorDialog(googlePlayResult, AuthenticatorActivity.this,
                                    0);


                            // A null dialog is thrown as an exception so it falls through to the
                            // plain fallback alert.
                            if (dialog == null) {
                                throw new Exception("GooglePlayServiceError");
                            }
                            dialog.show();
                        } catch (Throwable e) {
                            Log.e(TAG, "gms", e);
                            AlertDialog.Builder builder = new AlertDialog.Builder(AuthenticatorActivity.this);
                            builder.setMessage(resources
                                    .getString(R.string.club_error_google_play_not_available));
                            builder.setTitle(resources
                                    .getString(R.string.app_name));
                            builder.setCancelable(true);
                            builder.setPositiveButton(resources
                                    .getString(android.R.string.ok), null);
                            dialog = builder.create();
                            dialog.show();
                        }
                        // Whichever dialog was shown, dismissing it finishes the activity.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                        Log.e(TAG, "Google Play not installed");
                    } else {

                        // The count stays -1 only if it was never taken.
                        if (accountCount < 0) {
                            finish();
                        } else if (accountCount > 0 && isCreatingNewAccount()) {
                            Toast.makeText(getApplicationContext(), getString(R.string.club_error_one_account_only), Toast.LENGTH_LONG)
                                    .show();
                            finish();
                        } else if (!isCreatingNewAccount()) {
                            // edit existing account
                            firstAccountCheck();
                        } else {
                            // create account
                            if (mAccountName != null) {
                                // A name restored from saved state is only logged; no picker or
                                // check is started for it.
                                Log.v(TAG, "Validating " + mAccountName);
                            } else {
                                // On a debug emulator, a text dialog prefilled with a sample name
                                // stands in for the picker; OK passes the text to
                                // onAccountSelected and Cancel finishes.
                                if (BuildUtils.isDebugEmulator()) {

                                    AlertDialog.Builder alert = new AlertDialog.Builder(AuthenticatorActivity.this);
                                    final EditText input = new EditText(AuthenticatorActivity.this);
                                    input.setText("test account");
                                    input.setSingleLine();

                                    alert.setView(input);

                                    alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            String value = input.getText().toString();
                                            onAccountSelected(value);
                                        }
                                    });

                                    alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.cancel();
                                            finish();
                                        }
                                    });

                                    alert.show();
                                } else {
                                    // account picker
                                    Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
                                            false, null, null, null, null);
                                    // The picker offers only "com.google" accounts; its result
                                    // comes back to onActivityResult under
                                    // PICK_ACCOUNT_REQUEST_CODE.
                                    startActivityForResult(intent, PICK_ACCOUNT_REQUEST_CODE);
                                }
                            }

                        }
                    }

                }
            }.execute();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_ACCOUNT_NAME, mAccountName);
        // Saves the finished flag rather than the started flag, so a check that was still running
        // when the activity was destroyed runs again after recreation.
        outState.putBoolean(INITIAL_CHECK_DONE, mInitialCheckFinished);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns the account name to the caller with RESULT_OK and closes.
     */
    private void onDone() {
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_ACCOUNT_NAME, mAccountName);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The "created" toast shows only on the create path; both paths end in onDone.
     */
    private void onAccountSetupFinished() {
        if (isCreatingNewAccount()) {
            Toast.makeText(this, getString(R.string.club_info_account_created, mAccountName), Toast.LENGTH_LONG).show();
        }
        onDone();
    }

    private void handleAuthException(String accountName, UserRecoverableAuthException e) {
        // Remembered so onActivityResult knows a check is waiting on this resolution.
        authExceptionAccountName = accountName;
        startActivityForResult(e.getIntent(), AUTH_EXCEPTION_REQUEST_CODE);

    }

    public static String getDefaultServer() {
        return CloudConstants.getDefaultServerUrl();
    }

    /**
     * Fields carry the outcome from doInBackground to onPostExecute: mOk on success, or a
     * recoverable auth exception to resolve.
     */
    class FirstAccountCheckBgTask extends BgTask {
        UserRecoverableAuthException mUserRecoverableAuthException;
        boolean mOk = false;
        String mUserId;

        public FirstAccountCheckBgTask() {
            super("first account check");
        }

        @Override
        protected void doInBackground() {
            try {
                ZenDayCloudRemoteService remoteService = ZenDayCloudRemoteService.create(getApplicationContext(), mServerUrl, mAccountName);
                SyncService syncService = new SyncService(getApplicationContext(), remoteService, getSubscriptionService());

                // Sync runs before registration, so a SyncException skips addAccountExplicitly and
                // the account is not added.
                syncService.syncAccount();
                Account account = getSubscriptionService().getAccount(mAccountName);

                Bundle userData = new Bundle();
                // The URL goes into the account's user data only when it is non-null.
                if (mServerUrl != null) {
                    userData.putString(EXTRA_SERVER_URL, mServerUrl);
                }
                Log.i(TAG, "Server: " + mServerUrl);
                mAccountManager.addAccountExplicitly(account, null, userData);

                Authenticator.initAccountParam(account);
                mOk = true;
            } catch (SyncException e) {
                e.printStackTrace();
                // Only a UserRecoverableAuthException cause is kept; any other SyncException
                // leaves mOk false and leads to the generic failure dialog.
                if (e.getCause() instanceof UserRecoverableAuthException) {

                    mUserRecoverableAuthException = (UserRecoverableAuthException) e.getCause();
                }
            }

        }

        @Override
        protected void onPostExecute() {
            // Progress is hidden before any of the three outcomes is handled.
            mProgressText.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);

            if (mOk) {
                onAccountSetupFinished();
            } else {
                if (mUserRecoverableAuthException != null) {
                    handleAuthException(mAccountName, mUserRecoverableAuthException);
                } else {
                    // Generic failure: the dialog's button closes the activity.
                    AlertDialog.Builder bld = new AlertDialog.Builder(AuthenticatorActivity.this);
                    bld.setMessage(R.string.subscription_connection_failed);
                    bld.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    bld.create().show();
                }
            }
        }
    }

    private void firstAccountCheck() {
        mProgressText.setText(R.string.club_connecting);
        // The URL is appended to the progress text unless it is the release server, so a dev or
        // local URL is shown while connecting.
        if (!CloudConstants.DEFAULT_RELEASE_SERVER_URL.equals(mServerUrl)) {
            mProgressText.setText(getString(R.string.club_connecting) + " " + mServerUrl);
        }
        mProgressBar.setIndeterminate(true);
        mProgressText.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        // Each call starts a new task, which lets the auth-retry path run the check again.
        new FirstAccountCheckBgTask().execute();
    }

    private void onAccountSelected(String accountName) {
        mAccountName = accountName;

        final Account account = getSubscriptionService().getAccount(mAccountName);
        // If AccountManager already holds this account, its name is returned as RESULT_OK without
        // contacting the server; otherwise the server check runs.
        if (AccountUtils.accountExists(getBaseContext(), account)) {
            Toast.makeText(this, getString(R.string.club_error_account_already_exists, mAccountName), Toast.LENGTH_LONG).show();
            final Intent intent = new Intent();
            intent.putExtra(EXTRA_ACCOUNT_NAME, mAccountName);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            firstAccountCheck();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_ACCOUNT_REQUEST_CODE) {
            // Receiving a result from the AccountPicker
            if (resultCode == RESULT_OK) {
                // The picker reports the chosen name under AccountManager.KEY_ACCOUNT_NAME.
                onAccountSelected(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
            } else {
                // Cancelling the picker closes the activity.
                finish();
            }
        } else if (requestCode == AUTH_EXCEPTION_REQUEST_CODE) {
            if (RESULT_OK != resultCode) {
                authExceptionAccountName = null;
            } else {
                // The check reruns only if a resolution was actually pending.
                if (authExceptionAccountName != null) {
                    firstAccountCheck();
                }
            }
        }
    }
}
