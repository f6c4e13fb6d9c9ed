/*
 * Holds the values of one action (an intent, a title, an optional subtitle, extras, flags and an
 * auto-cancel flag) with a back link to an ActionGroup.
 */
package app.jobs;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ActionItem {

    public boolean autoCancel;

    public int flags;

    @NonNull
    public PendingIntent    contentIntent;

    @NonNull
    public CharSequence     title;

    public CharSequence     subtitle;

    @NonNull
    public Bundle   extras;

    @Nullable
    public ActionGroup parent;

    public void setParent(@NonNull final ActionGroup parent) {
        // The link is made both ways: the group's item is pointed here, and the recursive call
        // then returns at once because parent already matches.
        if(this.parent != parent) {
            this.parent = parent;

            if(parent.item != this) {
                parent.item = this;
                setParent(parent);
            }
        }
    }

}
