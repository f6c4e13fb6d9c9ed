/*
 * Builds the schedule screen: for each task list it adds a header, an add button and a
 * RecyclerView with its own EventAdapter and an ItemTouchHelper driven by ItemDragCallback. The
 * adapters map links each adapter to its touch helper, so TouchAction can start drags and
 * onTasksChanged can post a ReloadTask per adapter. The core is registered as listener and content
 * observer in onCreateView and unregistered in onDestroyView, which also clears the map.
 * dragHelper holds the bubble opened by a card click; back press dismisses it and
 * onDismissRequested clears it.
 */
package app.schedule;

import app.bubble.Bubble;
import app.bubble.BubbleCallback;
import app.pool.FragmentRegistry;
import app.tasks.Tasks;

import calendar.CalendarEvent2;
import calendar.TaskChangeListener;
import calendar.TaskList;
import calendar.TaskRequestManager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class ScheduleFragment extends app.fragment.BaseFragment implements TaskChangeListener, BubbleCallback {
	/**
	 * ClickAction dismisses any existing bubble before creating another, so at most one is kept
	 * here.
	 */
	public Bubble dragHelper;
	public RelativeLayout layout;

	/**
	 * Keys are the adapters created in onViewCreated; the map is cleared when the view is
	 * destroyed.
	 */
	public final HashMap<EventAdapter, TouchHelperHolder> adapters = new HashMap<EventAdapter, TouchHelperHolder>();

	@Override
	public final View onCreateView(LayoutInflater li, ViewGroup container) {
		// Inflates the layout and listens for task changes
		View eventView = li.inflate(2131492941, container, false);

		final Context context = requireContext();

		final TaskRequestManager core = FragmentRegistry.getInstance(context).getCore();
		core.addListener(this);

		// The core is unregistered before it is registered on Tasks.contentUri; false means
		// changes to descendant URIs do not notify it.
		context.getContentResolver().unregisterContentObserver(core);
		context.getContentResolver().registerContentObserver(Tasks.contentUri, false, core);

		// ClickAction walks up the card's parents to this layout to place the bubble.
		layout = eventView.findViewById(2131296390);

		return eventView;
	}

	@Override
	public final void onDestroyView() {
		final Context context = requireContext();
		final TaskRequestManager core = FragmentRegistry.getInstance(context).getCore();
		core.removeListener(this);
		adapters.clear();
		context.getContentResolver().unregisterContentObserver(core);
		super.onDestroyView();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		final Context context = requireContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		ViewGroup eventLayout = view.findViewById(2131296935);

		// Each list gets one adapter, with its rowId passed as the adapter's dayStart.
		final ArrayList list = TaskList.loadTaskLists(context);
		for (Object taskListO : list) { TaskList taskList = (TaskList) taskListO;
			View itemView = inflater.inflate(2131493070, eventLayout, false);

			// Add header
			TextView header = itemView.findViewById(2131296938);
			header.setText(taskList.displayName);

			// Added before its RecyclerView, so each list sits under its header.
			eventLayout.addView(itemView);

			// Add plus sign button
			View v = itemView.findViewById(2131296554);
			// Every list's add button gets the same kind 3 action with null extras, so the new
			// task does not depend on which list was tapped.
			v.setOnClickListener(new ClickAction(this, null, null, 3));

			RecyclerView sub = new RecyclerView(context, null);
			sub.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
			sub.setNestedScrollingEnabled(false);

			// This fragment is both owner and ownerTouch.
			EventAdapter eventAdapter = new EventAdapter(context, taskList.rowId, this, this);
			sub.setAdapter(eventAdapter);

			eventLayout.addView(sub);

			ItemDragCallback swipeHelperCallback = new ItemDragCallback(eventAdapter);
			ItemTouchHelper touchHelper = new ItemTouchHelper(swipeHelperCallback);

			// Attach the touch helper to the new list
			touchHelper.attachToRecyclerView(sub);

			TouchHelperHolder holder = new TouchHelperHolder(touchHelper);
			// Stored after attaching, so TouchAction finds a helper that is ready to start drags.
			adapters.put(eventAdapter, holder);
		}
	}

	@Override
	public final boolean onBackPressed() {
		// Consumes the back press only while dragHelper is set.
		if (dragHelper != null) { dragHelper.dismiss(); return true; }
		else return false;
	}

	@Override
    public final void onConversationAdded(CalendarEvent2 conversation) {
    }

    @Override
    public final void onConversationChanged(CalendarEvent2 originalEvent, CalendarEvent2 newEvent) {
		// Forward the change to the activity if it listens for it
		final FragmentActivity activity = getActivity();
		BubbleCallback listener = null;
		if (activity instanceof BubbleCallback) listener = (BubbleCallback) activity;
		if (listener != null) listener.onConversationChanged(originalEvent, newEvent);
    }

	@Override
	public final void onDismissRequested() { dragHelper = null; }
    @Override
    public final void onTasksChanged() {
		// Each reload is posted to the main looper rather than run inline, so it runs on the main
		// thread whatever thread calls this.
		for (EventAdapter adapter : adapters.keySet()) {
			new Handler(Looper.getMainLooper()).post(new ReloadTask(adapter, 0));
		}
    }

	@Override
	public final void onRefreshRequested() {
		// Same forwarding rule as onConversationChanged.
		final FragmentActivity activity = getActivity();
		BubbleCallback listener = null;
		if (activity instanceof BubbleCallback) listener = (BubbleCallback) activity;
		if (listener != null) listener.onRefreshRequested();
	}
}
