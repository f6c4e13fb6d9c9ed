/*
 * Immutable pairing of a parsed name/address token with a photo URI that may be null.
 */
package app.bubble;

import android.text.util.Rfc822Token;

public final class AttendeeItem {
    public final Rfc822Token address;
    public final String photoUri;

    public AttendeeItem(Rfc822Token address2, String photoUri2) {
        this.address = address2;
        this.photoUri = photoUri2;
    }
}
