// Stand-in for Play services' GoogleAuthException: an auth failure (the credential's getToken declares it).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
