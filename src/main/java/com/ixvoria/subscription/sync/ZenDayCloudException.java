/*
 * A SyncException that carries a numeric server error code and message. newSyncException builds
 * one from a Google JSON error response whose message names the server's CloudException class, or
 * from a UserRecoverableAuthException; any other cause becomes a generic SyncException. Callers
 * branch on getCode, for example to treat NOT_FOUND as an absent subscription.
 */
package com.ixvoria.subscription.sync;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.ixvoria.logger.Log;
import com.ixvoria.tasks.adapter.common.SyncException;

import org.json.JSONException;
import org.json.JSONObject;

public class ZenDayCloudException extends SyncException {
    static final String TAG = Log.tag("Exception");

    
    /**
     * These values are compared with the "code" field parsed from the server's error response.
     */
    public static final int NOT_LOGGED_IN = 2;
    public static final int USER_NOT_FOUND = 1;
    public static final int NOT_SUPER_ADMIN = 3;
    public static final int NOT_ADMIN = 4;
    public static final int ALREADY_EXISTS = 5;
    public static final int INVALID_STATE = 8;
    public static final int NOT_FOUND = 6;
    public static final int CONTAINER_NOT_FOUND = 7;
    /**
     * App missing permission, raised from a {@link UserRecoverableAuthException}; see {@link ZenDayCloudException#getMessage()}
     */
    public static final int NEED_PERMISSION = 1001;

    private static final long serialVersionUID = 1L;
    
    int mCode;
    String mMsg;
    
    /**
     * Returns the server's message, or the auth exception's message, not the message of the
     * wrapped cause.
     */
    @Override
    public String getMessage() {
        return mMsg;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Private, so instances come only from newSyncException.
     */
    private ZenDayCloudException(Exception cause, int code, String msg) {
        super(cause);
        this.mCode = code;
        this.mMsg = msg;
    }

    /**
     * The error body's "message" field is itself a JSON string. For example,
     * {"message":"{\"class\":\"com.ixvoria.zenday.cloud.CloudException\",\"code\":6,\"msg\":\"x\"}"}
     * gives code 6, NOT_FOUND. Another class or malformed JSON falls back to a generic
     * SyncException.
     */
    public static SyncException newSyncException(Exception cause) {
        if ( cause instanceof GoogleJsonResponseException ) {
            GoogleJsonResponseException jre = (GoogleJsonResponseException) cause;
            String content = jre.getContent();
            try {
                JSONObject js = new JSONObject(content);
                JSONObject jsmessaage = new JSONObject( js.getString("message") );
                if ( jsmessaage.getString("class").equals("com.ixvoria.zenday.cloud.CloudException") ) {
                    int code = jsmessaage.getInt( "code" );
                    String msg = jsmessaage.getString( "msg" );
                    return new ZenDayCloudException( cause, code, msg );   
                }
            } catch (JSONException e) {
                // Malformed content is logged in full and then handled like a non-server error. A
                // message naming another class also falls through without logging.
                Log.e(TAG, content, e);
            }

            
        } else if ( cause instanceof UserRecoverableAuthException ) {
            UserRecoverableAuthException jre = (UserRecoverableAuthException) cause;
            // Any recoverable auth failure is mapped to NEED_PERMISSION and keeps the exception's
            // text.
            return new ZenDayCloudException( cause, NEED_PERMISSION, jre.getMessage() );
        }
        // Every cause not turned into a ZenDayCloudException above ends here as a generic
        // SyncException.
        return SyncException.newSyncException(cause);
    }

    
}
