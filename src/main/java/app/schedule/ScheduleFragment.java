package app.schedule;

import app.bubble.Bubble;
import app.bubble.BubbleCallback;
import app.calendar.ui.RecurrenceRule;
import app.pool.FragmentRegistry;
import app.tasks.Tasks;

import calendar.CalendarEvent2;
import calendar.TaskChangeListener;
import calendar.TaskList;
import calendar.TaskRequestManager;

import app.parcel.p_2;
import app.parcel.q_2;
import app.parcel.s_2;
import app.parcel.t_2;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.m_2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows a header, an add button and a RecyclerView for each task list, each with its own adapter
 * and touch helper.
 */
public class ScheduleFragment extends app.lib.BaseFragment implements TaskChangeListener, BubbleCallback {
	public Bubble dragHelper;
	public RelativeLayout layout;

	/**
	 * Maps each list's adapter to its touch helper. It is read when a drag starts and when tasks
	 * change.
	 */
	public final HashMap<EventAdapter, TouchHelperHolder> adapters = new HashMap<EventAdapter, TouchHelperHolder>();

	@Override
	public final View B(LayoutInflater li, ViewGroup container) {
		// Inflates the layout and listens for task changes
		View eventView = li.inflate(2131492941, container, false);

		final Context context = n();

		final TaskRequestManager core = FragmentRegistry.getInstance(context).getCore();
		core.addListener(this);

		// Unregistering first keeps the observer from being registered twice when the view is
		// recreated.
		context.getContentResolver().unregisterContentObserver(core);
		context.getContentResolver().registerContentObserver(Tasks.contentUri, false, core);

		layout = eventView.findViewById(2131296390);

		return eventView;
	}

	@Override
	public final void C() {
		final Context context = n();
		final TaskRequestManager core = FragmentRegistry.getInstance(context).getCore();
		core.removeListener(this);
		context.getContentResolver().unregisterContentObserver(core);
		E_3 = true;
	}

	@Override
	public final void L(View view, Bundle savedInstanceState) {
		final Context context = n();
		LayoutInflater inflater = LayoutInflater.from(context);

		ViewGroup eventLayout = view.findViewById(2131296935);

		final ArrayList list = TaskList.loadTaskLists(context);
		for (Object taskListO : list) { TaskList taskList = (TaskList) taskListO;
			View itemView = inflater.inflate(2131493070, eventLayout, false);

			// Add header
			TextView header = itemView.findViewById(2131296938);
			header.setText(taskList.name);

			eventLayout.addView(itemView);

			// Add plus sign button
			View v = itemView.findViewById(2131296554);
			v.setOnClickListener(new RecurrenceRule(1, this));

			RecyclerView sub = new RecyclerView(context, null);
			sub.setLayoutManager(new LinearLayoutManager(LinearLayoutManager.VERTICAL));
			// Nested scrolling is off, so each list does not dispatch nested scrolls to its
			// parent.
			sub.setNestedScrollingEnabled(false);

			// The task list id is passed as dayStart, so each adapter holds only that list's
			// tasks.
			EventAdapter eventAdapter = new EventAdapter(context, taskList.id, this, this);
			sub.setAdapter(eventAdapter);

			eventLayout.addView(sub);

			ItemDragCallback swipeHelperCallback = new ItemDragCallback(eventAdapter);
			t_2 touchHelper = new t_2(swipeHelperCallback);

			// Attach the touch helper to the new list
			RecyclerView attached = touchHelper.r;
			// A new helper starts with r null, so only the attach steps run. The detach branch is
			// for a helper already bound to another view.
			if (attached != sub) {
				p_2 itemTouchListener = touchHelper.z;
				if (attached != null) {
					attached.X(touchHelper);
					RecyclerView previous = touchHelper.r;
					previous.p.remove(itemTouchListener);
					if (previous.q == itemTouchListener) {
						previous.q = null;
					}
					ArrayList attachListeners = touchHelper.r.B;
					if (attachListeners != null) {
						attachListeners.remove(touchHelper);
					}
					ArrayList animations = touchHelper.p;
					for (int i = animations.size() - 1; i >= 0; i--) {
						q_2 animation = (q_2) animations.get(0);
						animation.g.cancel();
						touchHelper.m.e(animation.e);
					}
					animations.clear();
					touchHelper.w = null;
					VelocityTracker tracker = touchHelper.t;
					if (tracker != null) {
						tracker.recycle();
						touchHelper.t = null;
					}
					s_2 gestureListener = touchHelper.y;
					if (gestureListener != null) {
						gestureListener.a = false;
						touchHelper.y = null;
					}
					if (touchHelper.x != null) {
						touchHelper.x = null;
					}
				}
				// Sizes and touch slop come from the new view's resources and configuration.
				touchHelper.r = sub;
				Resources resources = sub.getResources();
				touchHelper.f = resources.getDimension(2131165344);
				touchHelper.g = resources.getDimension(2131165343);
				touchHelper.q = ViewConfiguration.get(touchHelper.r.getContext()).getScaledTouchSlop();
				touchHelper.r.g(touchHelper);
				touchHelper.r.p.add(itemTouchListener);
				RecyclerView current = touchHelper.r;
				if (current.B == null) {
					current.B = new ArrayList<>();
				}
				// The attach-listener list is created on demand before the helper is added.
				current.B.add(touchHelper);
				touchHelper.y = new s_2(touchHelper);
				touchHelper.x = new s1.g(touchHelper.r.getContext(), touchHelper.y);
			}

			TouchHelperHolder holder = new TouchHelperHolder(touchHelper);
			adapters.put(eventAdapter, holder);
		}
	}

	@Override
	public final boolean dismissDrag() {
		// Returns whether a bubble was open. The field is cleared by onDismissRequested, not here.
		if (dragHelper != null) { dragHelper.dismiss(); return true; }
		else return false;
	}

	@Override
    public final void onConversationAdded(CalendarEvent2 conversation) {
    }

    @Override
    public final void onConversationChanged(CalendarEvent2 originalEvent, CalendarEvent2 newEvent) {
		// Forward the change to the activity if it listens for it
		final m_2 activity = l();
		BubbleCallback listener = null;
		// The change is dropped when the activity does not implement BubbleCallback.
		if (activity instanceof BubbleCallback) listener = (BubbleCallback) activity;
		if (listener != null) listener.onConversationChanged(originalEvent, newEvent);
    }

	@Override
	public final void onDismissRequested() { dragHelper = null; }
    @Override
    public final void onTasksChanged() {
		for (EventAdapter adapter : adapters.keySet()) {
			// Each reload is posted to the main looper, whatever thread reports the change.
			new Handler(Looper.getMainLooper()).post(new ReloadTask(adapter, 0));
		}
    }

	@Override
	public final void onRefreshRequested() {
		final m_2 activity = l();
		BubbleCallback listener = null;
		if (activity instanceof BubbleCallback) listener = (BubbleCallback) activity;
		if (listener != null) listener.onRefreshRequested();
	}
}
