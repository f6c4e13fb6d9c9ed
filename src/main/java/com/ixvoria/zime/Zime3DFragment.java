/*
 * Hosts the 3D calendar view and moves it between browsing, quick edit and full 3D editing of
 * events and tasks. onCreateView wires a SmartGLView to a ZimeRenderer and a ZimeView, which calls
 * back into this fragment to open a quick edit or a 3D edit. The edit state is kept in four
 * fields: mQuickEdit, mEdit3DFragment, mEventForUndo and mEditedEventInfo. It is also copied into
 * the activity's StateKeeper bundle, and onResume replays that bundle shortly afterwards to
 * rebuild an interrupted edit. onResume also re-arms a midnight refresh and starts a background
 * count of free task slots.
 */
package com.ixvoria.zime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ixvoria.display.management.DisplayHelper;
import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.display.helpers.BundleHelper;
import com.ixvoria.goodjob.display.viewlevel.ViewLevelManager;
import com.ixvoria.goodjob.edit.Edit3D_BaseFragment;
import com.ixvoria.goodjob.edit.Edit3D_Event;
import com.ixvoria.goodjob.edit.Edit3D_Task;
import com.ixvoria.goodjob.edit.IntentParameters;
import com.ixvoria.goodjob.edit.Popup;
import com.ixvoria.goodjob.edit.QuickEdit;
import com.ixvoria.goodjob.edit.QuickEditListener;
import com.ixvoria.goodjob.prefs.Prefs;
import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.goodjob.undo.UndoTask;
import com.ixvoria.lib.tasksprovider.ui.thread.BgTask;
import com.ixvoria.tutos.TutoActivity;
import com.ixvoria.zime.actionbar.ActionBarDropDownMenu;
import com.ixvoria.zime.actionbar.ZenDayActionBar;
import com.ixvoria.zime.actionbar.ZenDayDrawerLayout;
import com.ixvoria.zime.cards.ZimeFragment;

import fr.arnaudguyon.smartgl.opengl.SmartGLView;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The ZimeView and SmartGLView exist only after onCreateView, so calls made earlier, such as
 * setTaskIdToFocus, are deferred until onViewCreated.
 */
public class Zime3DFragment extends ZimeFragment implements QuickEditListener {

    /**
     * Request code matched in onActivityResult to show an undo bar for a completed task.
     */
    public static final int DONE_AND_REPEAT = 1;

    /**
     * Keys used in the StateKeeper bundle built by getBundle and read by
     * restoreStateFromStateKeeper.
     */
    public final static String FRAGMENT_PARAM_TIMECURSOR = "TimeCursor";
    final static String FRAGMENT_PARAM_ZOOM = "Zoom";
    final static String FRAGMENT_PARAM_EDITMODE = "EditMode";
    /**
     * Edit-mode value that marks a quick edit; restoring it rebuilds nothing.
     */
    final static String FRAGMENT_PARAM_EDIT_QUICKEDIT = "EditQuickEdit";


    private ZimeView mZimeView;
    private ZenDayActionBar mActionBar;
    private QuickEdit mQuickEdit;
    private Edit3D_BaseFragment mEdit3DFragment;
    /**
     * Untouched copy taken before editing, used for undo; null means the edited item is new.
     */
    private EventInfo mEventForUndo;
    /**
     * The item being changed; it must never be the same object as mEventForUndo (asserted in both
     * setters).
     */
    private EventInfo mEditedEventInfo;
    /**
     * Set when a quick edit is opened so the touch release that opened it does not close it again
     * in onUnTouchFrom3DView.
     */
    private boolean mQuickEditJustActivated;

    /**
     * Task id waiting for the view to exist; -1 means none.
     */
    private long mTaskIdToFocus = -1 ;
    private SmartGLView smartGLView;

    /**
     * Handler bound to the thread that creates the fragment; it fires mMidnightRunnable once per
     * scheduling by setMidnightAlarm.
     */
    private final Handler mMidnightHandler = new Handler();
    private final Runnable mMidnightRunnable = new Runnable() {
        @Override
        public void run() {
            onMidnight();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent; the fragment manager attaches the returned root
        // to the container itself.
        View rootView =  inflater.inflate(R.layout.layout3d, null);
        if(rootView != null) {
            ZimeActivity activity = (ZimeActivity) getActivity();
            final boolean hiResDeviceMode = activity.isHiResDeviceMode();

            // The renderer needs the activity at construction and the ZimeView afterwards; the
            // view in turn needs the SmartGLView, so the three are linked in this order.
            ZimeRenderer renderer = new ZimeRenderer(activity);
            smartGLView = (SmartGLView) rootView.findViewById(R.id.openGLLayout);
            mZimeView = new ZimeView(this, activity, smartGLView, hiResDeviceMode);
            smartGLView.setRenderer(renderer);
            smartGLView.setController(mZimeView);
            renderer.setView(mZimeView);
        }

        return rootView;
    }

    /**
     * Runs after onCreateView, so getView() and mZimeView are available to the helpers called
     * here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addTutoButton();

        RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);

        buildActionBar(view);

        Popup.init(this, rootLayout);

        // Consumes a focus request made by setTaskIdToFocus before the view existed, then resets
        // the sentinel.
        if (mTaskIdToFocus != -1) {
            mZimeView.requestCenterOnTask(mTaskIdToFocus);
            mTaskIdToFocus = -1;
        }
    }

    /**
     * Builds the "add" dropdown, whose choices create a new item at the screen centre, and the 3D
     * action bar with Today and calendar-picker actions. It then attaches the bar to the
     * action_bar_zone layout.
     */
    public void buildActionBar(final View view) {
        // Create the simple menu Add Card
        final ActionBarDropDownMenu addMenu;

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu item's tag holds its string resource id; an unknown id falls back to
                // TASK.
                int id = (Integer) v.getTag();
                EventInfo.EventType type = EventInfo.EventType.TASK;
                switch (id) {
                    case R.string.all_day:
                        type = EventInfo.EventType.ALLDAY;
                        break;
                    case R.string.empty_slot_event:
                        type = EventInfo.EventType.EVENT;
                        break;
                    case R.string.empty_slot_task:
                        type = EventInfo.EventType.TASK;
                        break;
                    default:
                        break;
                }

                // New items are created at the centre of the screen, e.g. 1080x1920 gives x=540,
                // y=960.
                final int y = DisplayHelper.sScreenHeight / 2;
                final int x = DisplayHelper.sScreenWidth / 2;

                final EventInfo.EventType et = type;
                // Creation is handed to the GL view's event queue, so ZimeView.createNewEvent runs
                // with the view's queued work and not directly in the click.
                smartGLView.queueEvent(
                        new Runnable() {
                            @Override
                            public void run() {
                                mZimeView.createNewEvent(x, y, et);
                            }
                        }
                );


            }
        };

        Integer[] menuData = new Integer[] { R.string.all_day,
                R.string.empty_slot_event, R.string.empty_slot_task };

        addMenu = new ActionBarDropDownMenu(getActivity(), menuData, view, itemClickListener);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any open quick edit and the drawer are closed first, so the dropdown is not
                // shown over them.
                exitFromQuickEdit();
                getActionBar().closeDrawer();

                View anchorView = view.findViewById(android.R.id.custom);
                addMenu.show(anchorView);
            }
        };

        mActionBar = ZenDayActionBar.get3DActionBar((ZimeActivity) getActivity(), view,
                new ZenDayActionBar.ActionBarListener() {

                    @Override
                    public void onClickOnToday() {
                        if (mZimeView != null) {
                            // Passing false starts the automatic move back to the current time.
                            mZimeView.startAutoMove(false);
                        }
                    }

                    @Override
                    public void onCalendarButtonPressed() {
                        openCalendar();
                    }
                }
        );

        LinearLayout actionLayout = (LinearLayout) view.findViewById(R.id.action_bar_zone);
        if (actionLayout != null) {
            actionLayout.addView(mActionBar.getLayout());
        }


        // Set the listener
        view.findViewById(R.id.plusImageView).setOnClickListener(clickListener);
    }


    /**
     * Opens a date picker preset to today; GregorianCalendar months are 0-based, matching what
     * DatePickerDialog expects.
     */
    private void openCalendar() {
        GregorianCalendar now = new GregorianCalendar();
        int year = now.get(GregorianCalendar.YEAR);
        int month = now.get(GregorianCalendar.MONTH);
        int day = now.get(GregorianCalendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener l = new DatePickerDialog.OnDateSetListener() {

            // onDateSet method
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
                                  int selectedDay) {
                // The cursor is borrowed from the Pool and returned right after the move request.
                TimeCursor timeCursor = (TimeCursor) Pool
                        .getObject(TimeCursor.class);
                // The picked date is moved back one day before the auto move, e.g. picking the
                // 10th targets the 9th, at the hour the view starts at (as it starts on today):
                // a pooled cursor keeps another time of day, which could leave the day off screen.
                timeCursor.set(selectedYear, selectedMonth, selectedDay);
                timeCursor.add(GregorianCalendar.DAY_OF_MONTH, -1);
                timeCursor.setHour(((ZimeActivity) getActivity()).isHiResDeviceMode() ? 4 : 13, 0, 0, 0);
                if(mZimeView != null)
                {
                    mZimeView.requestStartAutoMove(smartGLView, timeCursor);
                }

                Pool.recycleObject(timeCursor);
            }
        };

        // date picker dialog
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), l, year, month, day);
        dpd.show();

    }


    @Override
    public ZenDayActionBar getActionBar() {
        return mActionBar;
    }


    /**
     * The view looked up here is the tutorial button: it is hidden with no listener once the
     * tutorials are seen, otherwise it launches TutoActivity with the "from3d" action.
     */
    private void addTutoButton() {
        boolean seen = Prefs.tutorialsSeen(getActivity());
        View deleteButton = getView().findViewById(R.id.tutoButton);
        if (seen) {
            // Hide the tutorial button once the tutorials have been seen
            deleteButton.setVisibility(View.GONE);
            deleteButton.setOnClickListener(null);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TutoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction("from3d");

                    startActivity(intent);
                }
            });
        }
    }


    /**
     * Rebuilds an interrupted 3D edit from the StateKeeper bundle written by activateEdit3D or
     * getBundle. onResume calls it 100 ms later, so it bails out if the fragment, activity or view
     * is gone.
     */
    private void restoreStateFromStateKeeper() {

        if (!isAdded()) {
            return;
        }

        ZimeActivity activity = (ZimeActivity) getActivity();
        if (activity == null || mZimeView == null) {
            return;
        }
        final StateKeeper stateKeeper = activity.getStateKeeper();
        String fragmentName = getFragmentName();
        Bundle bundle = stateKeeper.getBundle(fragmentName);
        if (bundle == null) {
            return;
        }

        // Restore Edit Mode
        {
            final String fragmentEditMode = bundle.getString(FRAGMENT_PARAM_EDITMODE);
            if (fragmentEditMode != null) {
                // Both events are restored before the mode is checked; for a quick edit the
                // original is the null written by getBundle.
                EventInfo originalEvent = BundleHelper.getFromBundle(activity, bundle, "OriginalEvent");
                EventInfo newEvent = BundleHelper.getFromBundle(activity, bundle, "NewEvent");
                setEventForUndo(originalEvent);
                setEditedEvent(newEvent);
                // The stored mode is the edit fragment's own getFragmentName, so each known name
                // maps back to the matching fragment class.
                if (fragmentEditMode.equals("Edit3DEvent")) {
                    activateEdit3D(new Edit3D_Event(), originalEvent, newEvent);
                } else if (fragmentEditMode.equals("Edit3DTask")) {
                    activateEdit3D(new Edit3D_Task(), originalEvent, newEvent);
                } else if (fragmentEditMode.equals(FRAGMENT_PARAM_EDIT_QUICKEDIT)) {
                    // Nothing to restore for the QuickEdit
                } else {
                    Debug.assertTrue(false);    // Unknown fragment Edit state
                }
            }
        }
    }


    /**
     * Clears only the edit-mode key, so a later restoreStateFromStateKeeper reading this bundle
     * sees no edit mode and restores nothing.
     */
    private void resetStateKeeperEditMode() {
        // Reset "Edit mode" in StateKeeper
        ZimeActivity activity = (ZimeActivity) getActivity();
        if (activity != null) {
            final StateKeeper stateKeeper = activity.getStateKeeper();
            final Bundle bundle = stateKeeper.getBundle(getFragmentName());
            if (bundle == null) {
                return;
            }
            bundle.putString(FRAGMENT_PARAM_EDITMODE, null);
        }
    }


    /**
     * Snapshot of the view for the activity: time cursor in ms, zoom, and the current edit.
     * Without a view it falls back to now and the default zoom.
     */
    @Override
    public Bundle getBundle(Context context) {
        Bundle bundle = new Bundle();

        bundle.putString("Fragment", getFragmentName());

        long timeCursorInMilliseconds;
        float currentZoom;
        if (mZimeView != null) {
            timeCursorInMilliseconds = mZimeView.getTimeCursor()
                    .getTimeInMillis();
            currentZoom = mZimeView.getCurrentZoom();
        } else {
            TimeCursor now = (TimeCursor) Pool.getObject(TimeCursor.class);
            now.setNow();
            timeCursorInMilliseconds = now.getTimeInMillis();
            Pool.recycleObject(now);
            currentZoom = ViewLevelManager.getDefaultZoom(false);
        }
        bundle.putLong(FRAGMENT_PARAM_TIMECURSOR, timeCursorInMilliseconds);
        bundle.putFloat(FRAGMENT_PARAM_ZOOM, currentZoom);
        // Written as null first so a bundle with no active edit restores nothing.
        bundle.putString(FRAGMENT_PARAM_EDITMODE, null);

        // A full 3D edit wins over a quick edit when both fields are set.
        if (mEdit3DFragment != null) {
            bundle.putString(FRAGMENT_PARAM_EDITMODE, mEdit3DFragment.getFragmentName());
            BundleHelper.addToBundle(context, bundle, "OriginalEvent", getEventForUndo());
            BundleHelper.addToBundle(context, bundle, "NewEvent", mEditedEventInfo);

        } else if (isQuickEdit()) {
            bundle.putString(FRAGMENT_PARAM_EDITMODE, FRAGMENT_PARAM_EDIT_QUICKEDIT);
            BundleHelper.addToBundle(context, bundle, "OriginalEvent", (EventInfo) null);
            BundleHelper.addToBundle(context, bundle, "NewEvent", mEditedEventInfo);
        }

        return bundle;
    }


    public final ZimeView getZimeView() {
        return mZimeView;
    }

    public final ZimeActivity getZimeActivity() {
        return (ZimeActivity) getActivity();
    }

    /**
     * Every change of quick edit goes through here so the just-activated flag follows it: true on
     * open, false on close.
     */
    private void setQuickEdit(QuickEdit quickEdit) {
        mQuickEditJustActivated = (quickEdit != null);
        mQuickEdit = quickEdit;
    }

    public boolean isQuickEdit() {
        return (mQuickEdit != null);
    }

    boolean isEdit3D() {
        return (mEdit3DFragment != null);
    }

    public Edit3D_BaseFragment getEdit3DFragment() {
        return mEdit3DFragment;
    }


    /**
     * May be called from off the UI thread; the subtitle update is posted to the UI thread.
     */
    public void refreshEdit3D(final EventInfo eventInfo) {
        if ((mEdit3DFragment != null)
                && (eventInfo != null)) {
            final ZimeActivity activity = (ZimeActivity) getActivity();

            // UI Refresh
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the runnable because exitFromEdit3D may have
                        // cleared the fragment before it runs.
                        if (mEdit3DFragment != null) {
                            mEdit3DFragment.refreshSubTitle(eventInfo);
                        }
                    }
                });
            }
        }
    }


    public void setEditedEvent(EventInfo editedEventInfo) {
        // The edited item and the undo copy must be distinct objects, otherwise editing would also
        // change the copy used for undo.
        Debug.assertTrue((editedEventInfo == null) || (editedEventInfo != mEventForUndo));
        mEditedEventInfo = editedEventInfo;
    }

    public EventInfo getEditedEvent() {
        return mEditedEventInfo;
    }

    public void setEventForUndo(EventInfo eventForUndo) {
        Debug.assertTrue((eventForUndo == null) || (eventForUndo != mEditedEventInfo));
        mEventForUndo = eventForUndo;
    }

    public EventInfo getEventForUndo() {
        return mEventForUndo;
    }

    /**
     * While a quick edit or a popup is up, the 3D view is told to ignore its own controls.
     */
    boolean shouldIgnore3DControls() {
        return isQuickEdit()
                ||  Popup.isVisible();
    }

    void onTouchFrom3DView() {
    }


    /**
     * Callable from any thread; the work is posted to the UI thread and needs both activity and
     * root view. An open quick edit is dismissed first, so only one exists at a time.
     */
    void requestQuickEdit(final EventInfo eventInfo, final float yScreen,
                          final boolean enableDeleteButton) {
        final ZimeActivity activity = getZimeActivity();
        final View view = getView();
        if ((activity != null)
                && (view != null)) {
            final Zime3DFragment listener = this;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mQuickEdit != null) {
                        mQuickEdit.dismiss();
                        setQuickEdit(null);
                    }
                    // If the edited task is the currently deployed one, its task line is folded
                    // back before the quick edit opens.
                    if (eventInfo.isTask()) {
                        // Force to reploy the task
                        reployTaskLine(eventInfo.getTaskEvent());
                    }

                    activity.vibrate();
                    RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
                    // setQuickEdit marks it as just activated before it is shown; yScreen is
                    // passed as both vertical positions.
                    setQuickEdit(new QuickEdit(activity, eventInfo, listener));
                    mQuickEdit.show(rootLayout, yScreen, yScreen, false);

                }
            });
        }
    }


    /**
     * Removes the edit fragment, empties its placeholder, and notifies the view and StateKeeper.
     * The last two steps run even when no edit fragment was active.
     */
    void exitFromEdit3D(boolean withAnim) {
        if (mEdit3DFragment != null) {

            FragmentTransaction ft = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            // Fade animations are optional; pass false to remove the fragment without them.
            if(withAnim) {
                ft
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
                                R.anim.fade_in, R.anim.fade_out);
            }
            ft.remove(mEdit3DFragment);
            ft.commit();
            ViewGroup editLayout = (ViewGroup) getActivity()
                    .findViewById(R.id.editFragmentPlaceHolder);
            if (editLayout != null) {
                editLayout.removeAllViews();
            }
            mEdit3DFragment = null;
        }

        if (mZimeView != null) {
            mZimeView.onDeactivateEdit3D(smartGLView);
        }
        resetStateKeeperEditMode();

    }


    /**
     * Only the task matching the view's deployable task triggers a reploy; null or any other task
     * is ignored.
     */
    private void reployTaskLine(TaskEvent taskEvent) {
        if ((taskEvent != null)
                && taskEvent.equals(mZimeView
                .getDeployableTask())) {
            mZimeView.getTaskLine().reployCurrent();
        }
    }


    public void exitFromQuickEdit() {
        if (mQuickEdit != null) {
            mQuickEdit.dismiss();
            setQuickEdit(null);
        }
    }


    /**
     * Stores the item to edit on the UI thread, then routes it through longPressToEdit3D. A null
     * item is dropped before posting.
     */
    void requestEdit3D(final EventInfo eventInfo) {
        ZimeActivity activity = (ZimeActivity) getActivity();
        if ((activity != null)
                && (eventInfo != null)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (eventInfo != null) {
                        mEditedEventInfo = eventInfo;
                    }
                    longPressToEdit3D();
                }

            });
        }
    }


    /**
     * Tasks and non-recurring events open the editor at once. Recurring calendar events first show
     * a confirmation popup, whose validation reaches activateEdit3D through onPopupClick and
     * validateEditRecurrent. isTask is tested first, so getCalendarEvent is read only for
     * non-tasks.
     */
    private void longPressToEdit3D() {
        if (mEditedEventInfo == null) {
            return;
        }
        if (mEditedEventInfo.isTask()
                || !mEditedEventInfo.getCalendarEvent().isRecurrent()) {
            activateEdit3D();
        } else {
            popupStartEditRecurrent(mEditedEventInfo.getCalendarEvent());
        }
    }


    /**
     * Makes a clone of the edited item to serve as the undo copy and passes the original as the
     * item being edited. For calendar events, attendees, reminders and debriefing are loaded
     * before the clone is made.
     */
    private void activateEdit3D() {

        CalendarEvent calendarEvent = mEditedEventInfo.getCalendarEvent();

        FragmentActivity activity = getActivity();
        if ((calendarEvent != null) && (activity != null)) {
            calendarEvent.loadAttendees(activity);
            calendarEvent.loadReminders(activity);
            calendarEvent.loadDebriefing(activity);
        }

        if (mEditedEventInfo.isTask()) {
            TaskEvent taskClone = new TaskEvent(activity, mEditedEventInfo.getTaskEvent());
            activateEdit3D(new Edit3D_Task(), taskClone, mEditedEventInfo);

        } else {
            CalendarEvent eventClone = new CalendarEvent(activity, mEditedEventInfo.getCalendarEvent());
            activateEdit3D(new Edit3D_Event(), eventClone, mEditedEventInfo);
        }
    }


    /**
     * Reached from the recurring-edit popup: the quick edit is closed before the full editor
     * opens.
     */
    private void validateEditRecurrent() {
        exitFromQuickEdit();
        activateEdit3D();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DONE_AND_REPEAT:
                // Shows an undo bar reading the task-done text followed by the returned task name;
                // a cancelled result, no data or no name does nothing.
                if (resultCode == Activity.RESULT_OK
                        && data != null) {
                    String title = data.getStringExtra("taskName");
                    if(title != null)
                    {
                        Context context = getActivity();
                        SharedInstances sharedInstances = SharedInstances.get(context);
                        String taskDone = context.getString(R.string.task_done);
                        UndoTask undoable = new UndoTask(getActivity(), null, (taskDone + title), sharedInstances);
                        ((ZimeActivity) getActivity()).displayShareUndo(undoable);
                    }

                }
                break;
        }
    }


    /**
     * Called when the 3D view is released: closes a quick edit, except on the release that opened
     * it. The flag is read before being reset, so only that first release is skipped.
     */
    void onUnTouchFrom3DView() {
        if (Popup.isVisible()) {
            return;
        }

        final boolean isQuickEdit = isQuickEdit() && !mQuickEditJustActivated;
        mQuickEditJustActivated = false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isQuickEdit) {
                    exitFromQuickEdit();
                }
            }
        });


    }


    /**
     * Receives the button chosen in a Popup; the recurrent-edit values come from
     * popupStartEditRecurrent.
     */
    public void onPopupClick(Popup.Validation validation) {
        switch (validation) {
            case DEMO_UPDATE:
                // Any failure to start the viewer is ignored; the activity finishes either way.
                Intent mPrivateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://download.example/app"));
                try {
                    startActivity(mPrivateIntent);
                } catch (Exception e) {
                }
                getActivity().finish();
                break;

            case DEMO_EXPIRED:
                getActivity().finish();
                break;

            case CANCEL_EDIT_RECURRENT:
                exitFromQuickEdit();
                break;

            case VALIDATE_EDIT_RECURRENT:
                validateEditRecurrent();
                break;

            default:
                Debug.assertMessage("Activity.onPopupClick, unknown choice");
        }

    }

    /**
     * Forwards both versions of the item to the activity's extended edit screen when the activity
     * is attached.
     */
    void clickOnMore(EventInfo oldEvent, EventInfo newEvent) {
        ZimeActivity activity = (ZimeActivity) getActivity();
        if (activity != null) {
            activity.startEditMoreActivity(oldEvent, newEvent);
        }
    }


    /**
     * Installs editFragment for oldEvent (undo copy) and newEvent (edited item). The edit is saved
     * into the StateKeeper before the fragment swap, so an interrupted edit can be rebuilt by
     * restoreStateFromStateKeeper. Nothing happens without an attached activity.
     */
    void activateEdit3D(Edit3D_BaseFragment editFragment,
                        EventInfo oldEvent,
                        EventInfo newEvent) {
        ZimeActivity activity = (ZimeActivity)getActivity();
        if (activity != null) {
            activity.setLeftFragment(this);
            // The undo copy is set first; its assertion compares it with the current edited item,
            // which in the activateEdit3D() path is already newEvent.
            setEventForUndo(oldEvent);
            setEditedEvent(newEvent);

            if (mZimeView != null) {mZimeView.onActivateEdit3D(smartGLView, newEvent);}

            // Save current edit
            final StateKeeper stateKeeper =  activity.getStateKeeper();
            Bundle bundle = stateKeeper.getBundle(getFragmentName());
            BundleHelper.addToBundle(activity, bundle, "OriginalEvent", oldEvent);
            BundleHelper.addToBundle(activity, bundle, "NewEvent", newEvent);
            bundle.putString(FRAGMENT_PARAM_EDITMODE, editFragment.getFragmentName());
            stateKeeper.setBundle(getFragmentName(), bundle);

            // Switch to edit fragment
            Edit3D_BaseFragment edit3DFragment = editFragment;
            // Set before the transaction so isEdit3D and getBundle report the edit at once.
            mEdit3DFragment = edit3DFragment;

            FragmentTransaction ft = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            ft
                    .setCustomAnimations(R.anim.menu_slide_down,
                            R.anim.menu_slide_up);
            // replace drops any edit fragment already in the placeholder.
            ft.replace(R.id.editFragmentPlaceHolder, mEdit3DFragment);
            ft.commit();

            activity.activateEditCardFragment(newEvent);
        }
    }


    /**
     * Builds the popup entrance: a 375 ms fade with a 250 ms scale from 0 to full size about the
     * screen centre. The scale finishes 125 ms before the fade.
     */
    public AnimationSet getPopupAnimationAppear() {
        // alpha
        AlphaAnimation mainFadeIn = new AlphaAnimation(0.f, 1.f);
        mainFadeIn.setDuration(375);

        ScaleAnimation mainFadeIn2 = new ScaleAnimation(0f, 1f, 0f, 1f,
                DisplayHelper.sScreenWidth / 2,
                DisplayHelper.sScreenHeight / 2);
        mainFadeIn2.setDuration(250);

        // false lets each child animation keep its own interpolator.
        AnimationSet result = new AnimationSet(false);
        result.addAnimation(mainFadeIn);
        result.addAnimation(mainFadeIn2);
        return result;
    }


    /**
     * Picks the confirmation text by recurrence kind: standard recurrences, then custom events,
     * then everything else as custom all-day. The left and right buttons return CANCEL_ or
     * VALIDATE_EDIT_RECURRENT to onPopupClick.
     */
    private void popupStartEditRecurrent(CalendarEvent event) {
        String eventName = event.getTitle();
        int popupTitle;
        int popupBody;
        if (event.isStandardRecurrence(getActivity())) {
            popupTitle = R.string.pop_EditRecurrent_Title;
            popupBody = R.string.pop_EditRecurrent_Body;
        } else if (event.isEvent()) {
            popupTitle = R.string.pop_EditRecurrentCustomEvent_Title;
            popupBody = R.string.pop_EditRecurrentCustomEvent_Body;
        } else {
            popupTitle = R.string.pop_EditRecurrentCustomAllDay_Title;
            popupBody = R.string.pop_EditRecurrentCustomAllDay_Body;
        }
        Popup.addPopup(popupTitle, eventName,
                popupBody, R.string.pop_EditRecurrent_Left,
                Popup.Validation.CANCEL_EDIT_RECURRENT, R.string.pop_EditRecurrent_Right,
                Popup.Validation.VALIDATE_EDIT_RECURRENT);
    }


    @Override
    public String getFragmentName() {
        // Also used as the StateKeeper key for this fragment's bundle.
        return "3DView";
    }

    /**
     * Back is consumed by the first layer open, in this order: drawer, popup, quick edit, empty
     * slot, deployed task line, 3D edit. false is returned only when none applies.
     */
    @Override
    public boolean onBackPressed()  {
        ZenDayDrawerLayout drawerLayout = mActionBar.getDrawer();
        if(drawerLayout != null && drawerLayout.isOpened()){
            drawerLayout.close();
            return true;
        }

        // Check the Popup
        if (Popup.isVisible()) {
            Popup.removeTopPopup(false);
            return true;
        }

        // Check the QuickEdit
        if (isQuickEdit()) {
            exitFromQuickEdit();
            return true;
        }

        if(mZimeView != null) {
            if (mZimeView.removeEmptySlotIfDisplayed(smartGLView)) {
                return true;
            }

            // Check if we are currently displaying tasks
            if(mZimeView.reployTaskLineifDeployed()) {
                return true;
            }
        }

        // Leaving a 3D edit either cancels or saves it. A new item left empty is cancelled with a
        // type-specific toast; anything else is saved.
        if (mEdit3DFragment != null) {
            ZimeActivity activity = (ZimeActivity) getActivity();
            if (activity != null) {
                if (isNewEmptyEditedEvent()) {
                    if ((mEditedEventInfo != null) && (activity != null)) {
                        if (mEditedEventInfo.isAllDay()) {
                            Toast.makeText(activity, R.string.allday_not_saved, Toast.LENGTH_SHORT)
                                    .show();
                        } else if (mEditedEventInfo.isEvent()) {
                            Toast.makeText(activity, R.string.event_not_saved, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(activity, R.string.task_not_saved, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    activity.cancelFromEdit3D(mEventForUndo, mEditedEventInfo);
                } else {
                    // The last argument is true only for a new task, that is one with no undo
                    // copy.
                    activity.saveFromEdit3D(mEventForUndo, mEditedEventInfo, (mEventForUndo == null)
                            && mEditedEventInfo.isTask());
                }
                return true;
            }
        }
        return false;
    }





    /**
     * Relies on mZimeView created in onCreateView.
     */
    @Override
    public void onPause() {
        super.onPause();
        mZimeView.onPause();

    }

    @Override
    public void onDestroy() {
        // Stops a pending midnight refresh so it cannot run after the fragment is destroyed.
        mMidnightHandler.removeCallbacks(mMidnightRunnable);
        super.onDestroy();
    }

    /**
     * Resumes the view, applies any launch intent once, re-arms the midnight refresh, checks free
     * task slots in the background, and restores a saved edit after a 100 ms delay.
     */
    @Override
    public void onResume() {
        super.onResume();

        mZimeView.onResume(this);
        mZimeView.refreshRequest();

        if(Debug.isLoggableDebug(Debug.LogType.ACTIVITY)) {
            Debug.log(Debug.LogType.ACTIVITY, "onResume  @" + this);
        }


        {
            // Parameters come from the activity's launch intent; clearing its action afterwards
            // stops the same request from being replayed on the next resume.
            IntentParameters intentParameters = IntentParameters
                    .createParameters(getActivity().getIntent());

            if (intentParameters != null
                    && mZimeView != null) {
                mZimeView.requestEditIntent(intentParameters);
            }
            // Make sure the action is used only once
            getActivity().getIntent().setAction(null);
        }

        // Set alarm to run at midnight
        setMidnightAlarm();

        // Counts slots off the UI thread; any exception leaves the count null, and then no dialog
        // is shown.
        new BgTask("AsyncTask_Zime3DFragment.CountAvailableSlots") {
            Long slotsAvailable = null;

            @Override
            protected void doInBackground() {
                try {
                    Activity activity =  Zime3DFragment.this.getActivity();
                    if(activity!= null)
                    {
                        slotsAvailable = TasksContract.Settings.countAvailableSlots(activity.getContentResolver());
                    }
                } catch (Exception e) {
                }

            }

            @Override
            protected void onPostExecute() {
                try {
                    Context context = Zime3DFragment.this.getActivity();
                    if (slotsAvailable != null) {
                        if(Debug.isLoggableDebug(Debug.LogType.CALENDAR))
                            Debug.log(Debug.LogType.CALENDAR, slotsAvailable + " slots available for Tasks");
                        // Below 52 a warning is shown: 0 gives the no-slot dialog, e.g. 10 gives
                        // the almost-no-slot one.
                        if (slotsAvailable < 52) {
                            alertPopupNoSlotsAvailble(
                                    context, slotsAvailable);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }.execute();


        // Restore Edit mode in a async call
        // so we are sure that the calling activity has started
        // since we call the 3Dview fragment for Edit mode fragment
        final Handler handler = new Handler();
        // The restore is delayed so the activity, which hosts the edit fragment, has started when
        // it runs.
        final int IN_MS = 100;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreStateFromStateKeeper();
            }
        }, IN_MS);
    }


    /**
     * Schedules onMidnight for 2 seconds past the next midnight. At 22:30:00.500 the target is
     * 00:00:02.500 the next day, a delay of 5,402,000 ms. Milliseconds are left unchanged, so they
     * cancel out.
     */
    private void setMidnightAlarm() {

        GregorianCalendar now = new GregorianCalendar();
        long nowInMs = now.getTimeInMillis();
        now.add(Calendar.DAY_OF_MONTH, 1);
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 2);

        long durationInMilliseconds = now.getTimeInMillis() - nowInMs;

        // Any earlier schedule is removed so repeated resumes keep a single pending run.
        mMidnightHandler.removeCallbacks(mMidnightRunnable);
        if (durationInMilliseconds > 0) {

            mMidnightHandler.postDelayed(mMidnightRunnable, durationInMilliseconds);
        }
    }

    /**
     * Runs once per schedule; the next one is set by the following onResume.
     */
    private void onMidnight() {
        if(Debug.isLoggableDebug(Debug.LogType.ACTIVITY)) {
            Debug.log(Debug.LogType.ACTIVITY, "Midnight!");
        }

        ZimeActivity activity = getZimeActivity();
        if (activity != null) {
            activity.initStaticHelpers();
            // Static helpers are refreshed for the new day; the 3D fragment is re-activated only
            // while the activity is in the foreground.
            if (!activity.isPaused()) {
                activity.activateZime3DFragment(false);
            }
        }

    }


    /**
     * The dialog has a single button that just closes it.
     */
    private void alertPopupNoSlotsAvailble(Context context, long slotsAvailable) {
        final Context fContext = context;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                fContext);
        if (slotsAvailable == 0) {
            alertDialog.setTitle(R.string.err_no_slot_title);
            alertDialog.setMessage(R.string.err_no_slot_body);
        } else {
            alertDialog.setTitle(R.string.err_almost_no_slot_title);
            alertDialog.setMessage(R.string.err_almost_no_slot_body);
        }
        alertDialog.setPositiveButton(R.string.err_no_slot_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });

        AlertDialog alertDialogGo = alertDialog.create();
        alertDialogGo.show();
    }


    /**
     * True only for a new item: no undo copy, an edited item present, and checkFastIsEmpty
     * reporting it empty.
     */
    private boolean isNewEmptyEditedEvent() {
        if (mEventForUndo != null) {
            return false;
        }

        if (mEditedEventInfo == null) {
            return false;
        }

        return mEditedEventInfo.checkFastIsEmpty();
    }

    /**
     * Before the view exists the id is stored for onViewCreated; afterwards the view is centred at
     * once, and -1 is ignored.
     */
    public void setTaskIdToFocus(long id) {
        if(mZimeView==null)
        {
            mTaskIdToFocus = id;
        }
        else
        {
            if(id != -1)
            {
                mZimeView.requestCenterOnTask(id);
            }
            mTaskIdToFocus = -1;
        }
    }
    /**
     * QuickEdit callback once shown: switches the activity to the view card and tells the 3D view
     * which item is being edited.
     */
    @Override
    public void onQuickEditDisplayed(EventInfo eventInfo) {
        ZimeActivity activity = getZimeActivity();
        if(activity != null)
        {
            activity.activateViewCardFragment(eventInfo);
        }
        mZimeView.onStartQuickEdit(eventInfo);
        // Cleared here as well, so the just-activated guard lasts only until the quick edit is
        // actually displayed.
        mQuickEditJustActivated = false;

    }

    /**
     * QuickEdit callback on close: clears the edit state and returns the activity to the
     * card-manage fragment.
     */
    @Override
    public void onQuickEditDismissed() {
        setQuickEdit(null);
        // Read before setEditedEvent(null) below, so the view is told which item the quick edit
        // just left.
        EventInfo lastEdited = getEditedEvent();
        resetStateKeeperEditMode();

        // Reset "Edit mode" in StateKeeper
        resetStateKeeperEditMode();
        if(mZimeView != null ) {
            mZimeView.onStopQuickEdit(lastEdited);
        }

        setEditedEvent(null);
        ZimeActivity activity = (ZimeActivity) getActivity();
        if(activity != null)
        {
            activity.activateCardManageFragment();
        }
    }
}
