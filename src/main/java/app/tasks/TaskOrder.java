/*
 * Reorders a task through an update on the provider's order URI.
 */
package app.tasks;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;

public abstract class TaskOrder {

    public static final Uri contentUri = Uri.parse("content://com.ixvoria.tasks/order");

    /**
     * Updates contentUri/itemId, or contentUri/itemId/refId when refId is given, and returns the
     * count reported by the provider.
     */
    public static final int updateOrder(ContentResolver cr, long itemId, Long refId) {
        Uri.Builder builder = contentUri.buildUpon();
        ContentUris.appendId(builder, itemId);
        if (refId != null) {
            ContentUris.appendId(builder, refId.longValue());
        }

        return cr.update(builder.build(), null, null, null);
    }
}
