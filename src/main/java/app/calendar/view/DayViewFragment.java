/*
 * Hosts a day view drawn by a SmartGLView whose CalendarController is wired up in onCreateView,
 * and routes edits between that view, its bubbles and a detail editor fragment. onResume attaches
 * the controller as a listener on the task and calendar managers and registers their content
 * observers; onPause undoes both and clears the bitmap and object pools. onResume also turns a
 * launching intent into an EditRequest that the controller opens on a later frame, and schedules a
 * rollover runnable for just after the next midnight. Edits go out through runTransition into an
 * editor fragment and come back through closeDetail or the BubbleCallback methods, which reset
 * state and forward to the activity when it implements BubbleCallback.
 */
package app.calendar.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.ixvoria.ZenDayActivity;

import fr.arnaudguyon.smartgl.opengl.SmartGLView;

import app.ui.BackgroundTask;
import app.bubble.BaseEditFragment;
import app.bubble.Bubble;
import app.bubble.BubbleCallback;
import app.bubble.EditNoteFragment;
import app.bubble.EditRequest;
import app.bubble.EditTimeSpanFragment;
import app.ui.click.ClickDispatcher;
import app.permission.PermissionUtil;
import app.pool.BitmapPool;
import app.pool.FragmentRegistry;
import app.pool.ObjectPool;
import app.schedule.EventTask;
import app.tasks.Tasks;
import app.ui.BaseActivity;
import calendar.CalendarEvent;
import calendar.CalendarEvent2;
import calendar.CalendarRequestManager;
import calendar.TaskItem;
import calendar.TaskRequestManager;

import app.fragment.BaseFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Takes BubbleCallback events from edit bubbles, updates its own state and the controller, then
 * hands each event on to the hosting activity.
 */
public class DayViewFragment extends BaseFragment implements BubbleCallback {
    public static final int NONE = 0;
    /**
     * Set while an edit is in progress. It is cleared when a conversation is added, a bubble is
     * dismissed, or back closes the pending bubble.
     */
    public boolean busy;
    public BaseEditFragment detailFragment;
    public Handler mainHandler;
    /**
     * The open bubble, if any. Back dismisses it before anything else.
     */
    public Bubble pendingAction;
    /**
     * Uses -1 for "none". A value set before the view exists is passed to the controller in
     * onViewCreated and then reset.
     */
    public long pendingEventId = -1;
    /**
     * Created in onCreateView, so every lifecycle method after that point expects it to be set.
     */
    public CalendarController renderController;
    public SmartGLView glView;
    public TextView titleView;
    public boolean ignoreNextRelease;	// the next release of a touch leaves the editor open

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The container is ignored and the layout is inflated without a parent.
        View v = inflater.inflate(2131492945, (ViewGroup) null);
        if (v != null) {
            this.titleView = (TextView) v.findViewById(2131297029);
            Context act = getHostContext();
            boolean landscape = act.getResources().getBoolean(2131034117);
            SceneRenderer renderer = new SceneRenderer();
            renderer.maxTextureSize = 512;
            renderer.viewMode = 1;
            this.glView = (SmartGLView) v.findViewById(2131296759);
            // The renderer and the controller are linked in both directions: the view gets both,
            // and the renderer also keeps the controller.
            this.renderController = new CalendarController(this, getHostContext(), this.glView, landscape, this);
            this.glView.setRenderer(renderer);
            this.glView.setController(this.renderController);
            renderer.controller = this.renderController;
        }
        return v;
    }

    @Override
    public final void onPause() {
        super.onPause();
        CalendarController controller = this.renderController;
        // Marked not resumed first, before the listeners and observers are detached.
        controller.resumed = false;
        Context context = controller.glView.getContext();
        FragmentRegistry.getInstance(context).getCore().removeListener(controller);
        TaskRequestManager core = FragmentRegistry.getInstance(context).getCore();
        context.getContentResolver().unregisterContentObserver(core);
        CalendarRequestManager helper = FragmentRegistry.getInstance(context).getHelper();
        synchronized (helper.listeners) {
            helper.listeners.remove(controller);
        }
        CalendarRequestManager helper2 = FragmentRegistry.getInstance(context).getHelper();
        // Calendar observer registration in onResume only happens with calendar permissions, so
        // unregistering is gated the same way.
        if (PermissionUtil.hasPermissions(context, PermissionUtil.CALENDAR_PERMISSIONS)) {
            context.getContentResolver().unregisterContentObserver(helper2);
        }
        // Both pools are static and are emptied on every pause.
        BitmapPool.clearAll();
        ObjectPool.clearPool();
    }

    @Override
    public final void onResume() {
        super.onResume();
        CalendarController controller = this.renderController;
        // The controller's host is set again on each resume, and a CSS reload is requested.
        controller.host = this;
        controller.reloadCss = true;
        Context context = controller.glView.getContext();
        FragmentRegistry.getInstance(context).getCore().addListener(controller);
        TaskRequestManager core = FragmentRegistry.getInstance(context).getCore();
        // Unregistering before registering keeps repeated resumes from registering the same
        // observer twice. The contains check below does the same for the listener list.
        context.getContentResolver().unregisterContentObserver(core);
        context.getContentResolver().registerContentObserver(Tasks.contentUri, false, core);
        CalendarRequestManager helper = FragmentRegistry.getInstance(context).getHelper();
        synchronized (helper.listeners) {
            if (!helper.listeners.contains(controller)) {
                helper.listeners.add(controller);
            }
        }
        CalendarRequestManager helper2 = FragmentRegistry.getInstance(context).getHelper();
        String[] permissions = PermissionUtil.CALENDAR_PERMISSIONS;
        if (PermissionUtil.hasPermissions(context, permissions)) {
            if (PermissionUtil.hasPermissions(context, permissions)) {
                context.getContentResolver().unregisterContentObserver(helper2);
            }
            // The calendar observer watches only the Calendars table URI and is skipped entirely
            // without calendar permissions.
            context.getContentResolver().registerContentObserver(CalendarContract.Calendars.CONTENT_URI, false, helper2);
        }
        controller.initialized = true;
        controller.needsMarkerRefresh = true;
        controller.settleFrames = 15;
        controller.resumed = true;
        this.renderController.settleFrames = 15;
        Intent intent = ((BaseActivity) getActivity()).getIntent();
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        EditRequest request = null;
        if (action != null && extras != null) {
            // Both the standard VIEW and EDIT intent actions are treated as a full event edit.
            if (action.equals("android.intent.action.VIEW")) {
                action = "FULLEDIT_EVENT";
            } else if (action.equals("android.intent.action.EDIT")) {
                action = "FULLEDIT_EVENT";
            }
            // Only these six actions produce an edit request. Any other action, or a missing
            // action or extras, leaves request null.
            if (action.equals("EDITBUBBLE_TASK") || action.equals("EDITBUBBLE_EVENT") || action.equals("FULLEDIT_EVENT") || action.equals("FULLEDIT_TASK") || action.equals("CREATEEDIT_TASK") || action.equals("CREATEEDIT_EVENT")) {
                Uri data = intent.getData();
                long taskId = 0;
                long beginTime = 0;
                long endTime = 0;
                Bundle extras2 = extras;
                if (data != null) {
                    try {
                        // A path such as events/42/EventTime/1000/2000 gives taskId 42, beginTime
                        // 1000 and endTime 2000. The loop stops one short of the last segment so
                        // that i+1 always exists, and EventTime needs two more segments.
                        List<String> segmentPath = data.getPathSegments();
                        int segmentCount = segmentPath.size();
                        int i = 0;
                        while (i < segmentCount - 1) {
                            if (segmentPath.get(i).equalsIgnoreCase("events")) {
                                taskId = Long.parseLong(segmentPath.get(i + 1));
                            } else if (segmentPath.get(i).equalsIgnoreCase("EventTime") && i < segmentCount - 2) {
                                beginTime = Long.parseLong(segmentPath.get(i + 1));
                                endTime = Long.parseLong(segmentPath.get(i + 2));
                            }
                            i++;
                        }
                    } catch (NumberFormatException e) {
                        // keep the values parsed so far
                    }
                }
                // Values from the URI take priority. The extras fill in only a missing id, and the
                // begin and end extras are read whenever either time is still 0.
                if (taskId == 0) {
                    taskId = extras2.getLong("key_event_id", 0L);
                }
                if (beginTime == 0 || endTime == 0) {
                    beginTime = intent.getLongExtra("beginTime", beginTime);
                    endTime = intent.getLongExtra("endTime", endTime);
                }
                // Create actions force the id to -1. This passes the non-zero check below, so only
                // the two times decide whether a request is made.
                if (action.equals("CREATEEDIT_TASK") || action.equals("CREATEEDIT_EVENT")) {
                    taskId = -1;
                }
                // Any field still 0 drops the request silently.
                if (taskId != 0 && beginTime != 0 && endTime != 0) {
                    request = new EditRequest(taskId, beginTime, endTime, action);
                }
            }
        }
        if (request != null) {
            CalendarController controller2 = this.renderController;
            // The next frame opens it, once the renderer has its config.
            controller2.pendingAction = request;
        }
        ((BaseActivity) getActivity()).getIntent().setAction(null);
        // Target is 00:00:02 tomorrow. At 23:59:00 the delay is 62,000 ms, and at 10:00:00 it is
        // 50,402,000 ms.
        GregorianCalendar cal = new GregorianCalendar();
        long currentTime = cal.getTimeInMillis();
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 2);
        long delay = cal.getTimeInMillis() - currentTime;
        // The rollover stays posted while paused or stopped, so a return after midnight shows the
        // new day. A resume replaces the one posted before, and onDestroy drops it.
        this.mainHandler.removeCallbacksAndMessages(this);
        if (delay > 0) {
            // Posted with this fragment as its token, so removeCallbacksAndMessages(this) here and
            // in onDestroy removes only this fragment's messages.
            this.mainHandler.postAtTime(new ActivityResumeRunnable(this, 1), this, SystemClock.uptimeMillis() + delay);
        }
        // The slot count runs in the background on each resume, and a second runnable follows on
        // the main thread after 100 ms.
        new CountSlotsTask(this).runner.execute(new Void[]{null});
        new Handler().postDelayed(new ActivityResumeRunnable(this, 0), 100L);
    }

    @Override
    public final void onDestroy() {
        // Drops the pending midnight rollover so it cannot run after the fragment is destroyed.
        this.mainHandler.removeCallbacksAndMessages(this);
        super.onDestroy();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The clicked view is routed through a ClickDispatcher with case 4 and this fragment.
        view.findViewById(2131296797).setOnClickListener(new ClickDispatcher(4, this));
        if (this.pendingEventId != -1) {
            this.renderController.pendingEventId = this.pendingEventId;
            this.pendingEventId = -1;
        }
    }

    @Override
    public final boolean onBackPressed() {
        // Back is handled in order: first the open bubble, then the active date, and otherwise it
        // goes to the caller. It returns true whenever this fragment handled it.
        if (hasPendingAction()) {
            Bubble bubble = this.pendingAction;
            if (bubble != null) {
                bubble.dismiss();
                this.busy = false;
                this.pendingAction = null;
            }
            return true;
        }
        if (this.renderController == null) {
            return false;
        }
        CalendarController controller2 = this.renderController;
        if (controller2.activeDate == null) {
            return false;
        }
        controller2.activeDate = null;
        // The change to the controller runs on the GL thread through queueEvent.
        this.glView.queueEvent(new ControllerRunnable(controller2, 1));
        return true;
    }

    public final void transitionTo(CalendarEvent2 item) {
        Context context = getHostContext();
        // The first argument is a fresh TaskItem or CalendarEvent built from the item's task or
        // recurrence data, and it is passed as the old item next to the item itself.
        runTransition(item.isTask() ? new TaskItem(context, item.asTask()) : new CalendarEvent(context, item.recurrence()), item);
    }

    public final void runTransition(CalendarEvent2 oldItem, CalendarEvent2 newItem) {
        Context context = getHostContext();
        BaseEditFragment editFragment = null;
        // A CalendarEvent has its attendees, reminders and debriefing status loaded before its
        // time-span editor is built. A TaskItem gets a note editor, and any other type gets no
        // editor.
        if (newItem instanceof CalendarEvent) {
            EditTimeSpanFragment timeSpanFragment = new EditTimeSpanFragment();
            CalendarEvent event = (CalendarEvent) newItem;
            event.loadAttendees(context);
            event.loadReminders(context);
            FragmentRegistry.getInstance(context).getHelper();
            CalendarRequestManager.loadDebriefingStatus(context, event);
            editFragment = timeSpanFragment;
        } else if (newItem instanceof TaskItem) {
            editFragment = new EditNoteFragment();
        }
        if (editFragment != null) {
            // The old and new items are stored under the editor's tag so the editor can find them.
            ZimeFragmentState.INSTANCE.saveEvents(editFragment.getFragmentTag(), oldItem, newItem);
        }
        BaseActivity hostActivity = ((BaseActivity) getActivity());
        ZenDayHostFragment hostFragment = hostActivity instanceof ZenDayHostFragment ? (ZenDayHostFragment) hostActivity : null;
        // Nothing is shown unless the host activity is a ZenDayHostFragment. In that case the
        // controller is updated on the GL thread and the editor is recorded and shown on the UI
        // thread.
        if (hostFragment != null) {
            if (this.renderController != null) {
                this.glView.queueEvent(new ControllerUpdate(this.renderController, newItem, 1));
            }
            this.detailFragment = editFragment;
            ZenDayActivity activity = (ZenDayActivity) hostFragment;
            activity.runOnUiThread(new EventTask(activity, oldItem, newItem, this, editFragment));
        }
        android.support.v4.media.session.a_2.A0(getHostContext());
    }

    public final void closeDetail(boolean animate) {
        // With no editor open, only the controller reset and the EditMode clear below run.
        if (this.detailFragment != null) {
            FragmentManager sfm = ((BaseActivity) getActivity()).getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction ft = sfm.beginTransaction();
            if (animate) {
                ft.setCustomAnimations(R.anim.detail_in, R.anim.detail_out, R.anim.detail_in, R.anim.detail_out);
            }
            ft.remove(this.detailFragment);
            ft.commit();
            // The removal is committed and the back stack popped, then the editor container is
            // emptied and the reference cleared, so isEditorOpen turns false.
            sfm.popBackStack();
            ViewGroup container = (ViewGroup) ((BaseActivity) getActivity()).findViewById(2131296545);
            if (container != null) {
                container.removeAllViews();
            }
            this.detailFragment = null;
        }
        CalendarController controller = this.renderController;
        if (controller != null) {
            // The controller is told on the GL thread, as in onBackPressed, but with case 0.
            this.glView.queueEvent(new ControllerRunnable(controller, 0));
        }
        Bundle interfaceArgs = ZimeFragmentState.INSTANCE.fragmentArgs.getBundle("3DView");
        if (interfaceArgs != null) {
            // Clearing EditMode in the 3DView arguments keeps a later restore from reopening the
            // editor.
            interfaceArgs.putString("EditMode", null);
        }
    }

    @Override // app.bubble.BubbleCallback
    public final void onConversationChanged(CalendarEvent2 oldItem, CalendarEvent2 newItem) {
        BaseActivity activity = ((BaseActivity) getActivity());
        // The event is only forwarded, and only if the activity implements BubbleCallback.
        BubbleCallback cb = activity instanceof BubbleCallback ? (BubbleCallback) activity : null;
        if (cb != null) {
            cb.onConversationChanged(oldItem, newItem);
        }
    }

    @Override // app.bubble.BubbleCallback
    public final void onConversationAdded(CalendarEvent2 item) {
        BaseActivity activity = ((BaseActivity) getActivity());
        BubbleCallback cb = activity instanceof BubbleCallback ? (BubbleCallback) activity : null;
        if (cb != null) {
            cb.onConversationAdded(item);
        }
        // The new item is queued for redraw, and then the busy flag is cleared.
        this.renderController.queueRefresh(item);
        this.busy = false;
    }

    public final boolean isEditorOpen() {
        return this.detailFragment != null;
    }

    public final boolean hasPendingAction() {
        return this.pendingAction != null;
    }

    @Override // app.bubble.BubbleCallback
    public final void onDismissRequested() {
        this.busy = false;
        this.pendingAction = null;
        ZimeFragmentState manager2 = ZimeFragmentState.INSTANCE;
        // newEvent is read before clearEvent runs, so the refresh uses the event held before
        // clearing.
        CalendarEvent2 newEvent = manager2.newEvent;
        Bundle interfaceArgs = manager2.fragmentArgs.getBundle("3DView");
        if (interfaceArgs != null) {
            interfaceArgs.putString("EditMode", null);
        }
        CalendarController controller = this.renderController;
        if (controller != null) {
            controller.queueRefresh(newEvent);
        }
        manager2.clearEvent("3DView", false);
        BaseActivity activity = ((BaseActivity) getActivity());
        BubbleCallback cb = activity instanceof BubbleCallback ? (BubbleCallback) activity : null;
        if (cb != null) {
            cb.onDismissRequested();
        }
    }

    public final void postViewUpdate(CalendarEvent2 event) {
        // Updates are dropped while no editor is open. Otherwise they are posted to the main
        // looper rather than run on the calling thread.
        if (this.detailFragment != null) {
            this.mainHandler.post(new ViewUpdateRunnable(this, event, 0));
        }
    }

    @Override // app.bubble.BubbleCallback
    public final void onRefreshRequested() {
        CalendarController controller = this.renderController;
        if (controller != null) {
            // Sets the same 15-frame settle count that onResume sets.
            controller.settleFrames = 15;
        }
    }
}
