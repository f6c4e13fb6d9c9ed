/*
 * Opens the event's location in a map app through a geo intent, or shows a toast when no app can
 * handle it.
 */
package app.bubble;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.ui.BaseActivity;
import calendar.CalendarEvent;

public final class MapLocationClickListener implements View.OnClickListener {

	public final BaseActivity activity;

	public final CalendarEvent event;

	public final EditMoreEventFragment fragment;

	public MapLocationClickListener(EditMoreEventFragment editMoreEventFragment, CalendarEvent calendarEvent, BaseActivity baseActivity) {
		this.fragment = editMoreEventFragment;
		this.event = calendarEvent;
		this.activity = baseActivity;
	}

	@Override
	public final void onClick(View v) {
		EditMoreEventFragment editMoreEventFragment = this.fragment;
		// The fields are saved first, so location2 holds whatever is currently typed.
		editMoreEventFragment.saveFields();
		String location2 = event.location2;
		String locationWithoutCommas = location2.replaceAll(",", "");
		if(locationWithoutCommas != null && locationWithoutCommas.length() > 0) {
			// Commas are removed and the rest is URI-encoded into a geo query with 0,0
			// coordinates, so the map app searches by the text.
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(locationWithoutCommas)));
			try {
				editMoreEventFragment.startActivity(mapIntent);
			}catch(ActivityNotFoundException activityNotFoundException1) {
				Toast.makeText(this.activity, R.string.toastNoMapFound, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
