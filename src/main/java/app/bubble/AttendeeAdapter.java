/*
 * Adapter for attendee suggestions. The constructor starts a new thread that runs a BackgroundTask
 * given this adapter, code 4 and the passed list. getFilter hands out a fresh SuggestionFilter
 * bound to this adapter. getView fills one suggestion row from the AttendeeItem at that position.
 */
package app.bubble;

import android.content.Context;
import android.net.Uri;
import android.text.util.Rfc822Token;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.BackgroundTask;
import app.completion.SuggestionFilter;

import java.util.ArrayList;
import java.util.List;

public final class AttendeeAdapter extends ArrayAdapter<AttendeeItem> {
    public final ArrayList<AttendeeItem> items = new ArrayList<>();
    public final ArrayList<AttendeeItem> selectedItems = new ArrayList<>();
    public final LayoutInflater inflater;

    public AttendeeAdapter(Context context, List localAttendeeList) {
        super(context, 0);
        // The task receives this adapter and the caller's list and runs off the UI thread, so the
        // constructor returns without waiting for it.
        new Thread(new BackgroundTask(this, 4, localAttendeeList)).start();
        this.inflater = LayoutInflater.from(context);
    }

    @Override // android.widget.ArrayAdapter, android.widget.BaseAdapter, android.widget.Filterable
    public final Filter getFilter() {
        // Each call builds a new filter instance and does not reuse one.
        return new SuggestionFilter(this, 1);
    }

    @Override // android.widget.ArrayAdapter, android.widget.BaseAdapter
    public final View getView(int position, View appealView, ViewGroup parent) {
        // A recycled row keeps its inflated layout, and only its contents are rebound below.
        if (appealView == null) {
            appealView = this.inflater.inflate(R.layout.item_attendee_suggestion, parent, false);
        }
        AttendeeItem item = getItem(position);
        // A null item leaves the row as inflated or recycled, so a reused row keeps the previous
        // contents.
        if (item != null) {
            Rfc822Token address = item.address;
            ImageView thumbView = (ImageView) appealView.findViewById(R.id.avatar);
            TextView nameView = (TextView) appealView.findViewById(R.id.name);
            TextView emailView = (TextView) appealView.findViewById(R.id.email);
            String photoUri = item.photoUri;
            // Items without a photo URI show the default contact picture.
            if (photoUri == null) {
                thumbView.setImageResource(R.drawable.ic_contact_picture_180_holo_light);
            } else {
                thumbView.setImageURI(Uri.parse(photoUri));
            }
            nameView.setText(address.getName());
            String email = address.getAddress();
            // A token with no address part shows an empty email line.
            if (email == null) {
                email = "";
            }
            emailView.setText(email);
        }
        return appealView;
    }
}
