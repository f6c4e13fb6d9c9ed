/*
 * Reloads an EventAdapter: kind 0 reloads its events and notifies the whole list changed; any
 * other kind posts a kind 0 task to the main looper.
 */
package app.schedule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ReloadTask implements Runnable {
	public final int kind;
	public final EventAdapter owner;

	public ReloadTask(EventAdapter adapter, int i) { this.kind = i; this.owner = adapter; }

	@Override
	public final void run() {
		switch(kind)
		{
			case 0:
				Context context = owner.context;
				owner.events = EventAdapter.loadEvents(owner.dayStart, context);
				owner.notifyDataSetChanged();
				break;
			default:
				// Reload on the main thread
				new Handler(Looper.getMainLooper()).post(new ReloadTask(owner, 0));
		}
    }
}
