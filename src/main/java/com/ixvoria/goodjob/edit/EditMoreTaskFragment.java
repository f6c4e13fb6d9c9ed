/*
 * Edits the detailed fields of one task, held as the working event mNewEventAfterChanges, and,
 * when present, keeps an unchanged original beside it. Both are restored from the activity's state
 * keeper when the view is created. onViewCreated calls refreshView, which runs initFields to fill
 * every section from the task and then initListeners to wire the date, time, cancel and validate
 * buttons. Most widget callbacks write straight into the working event's TaskEvent and then call
 * editFieldUpdated to notify the activity; switches that change the layout rebuild everything
 * through refreshView. Sub-tasks are read on a background thread, drawn on the UI thread and saved
 * row by row as they are edited, while leaving the screen goes through exitSave or exitCancel.
 */
package com.ixvoria.goodjob.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.ActionInfo;
import com.ixvoria.goodjob.calendar.ContactInfo;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.EventRecurrence;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskListInfo;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.display.helpers.BundleHelper;
import com.ixvoria.goodjob.prefs.Prefs;
import com.ixvoria.goodjob.prefs.Prefs.EditMoreInfo;
import com.ixvoria.lib.tasksprovider.ui.utils.StringUtils;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;
import com.ixvoria.zime.cards.ZimeFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * One listener object serves the duration, action, contact, based-on, frequency and schedule
 * spinners, so onItemSelected tells them apart by comparing the parent against each spinner field;
 * the CompletionListener side receives events from the title field.
 */
public class EditMoreTaskFragment extends ZimeFragment implements
		AdapterView.OnItemSelectedListener, CompletionListener {

	/**
	 * Bundle key for the swipe flag. exitSave and exitCancel remove it from the state keeper's
	 * bundle before leaving, so a later restore in onCreateView falls back to false.
	 */
	public static final String BUNDLE_PARAM_SWIPEONQUIT = "SwipeOnQuit";

	/**
	 * Working copy that every field writes into. initFields dereferences it without a null check,
	 * so it must be set, by the restore in onCreateView or beforehand, before the view is built.
	 */
	private EventInfo mNewEventAfterChanges;

	// Durees
	private Vector<Long> mDurations;
	/**
	 * Built over mDurations with a final true argument; initRepeatSchedule builds a second one
	 * with false for schedule offsets.
	 */
	private DurationAdapter mDurationAdapter;
	/**
	 * Kept as a field because onItemSelected recognises the duration spinner by identity.
	 */
	private Spinner mDurationSpinner;
	/**
	 * Adapter position of the duration last accepted. onItemSelected compares against it, so the
	 * selection reported while the spinner is being set up does not count as a user edit.
	 */
	private int mDurationInitPos; // savoir si ca a change

	// Contacts
	private ContactAdapter mContactAdapter;
	/**
	 * Rebuilt on every initFieldContact pass; onItemSelected compares against this instance to
	 * route contact selections.
	 */
	private Spinner mContactSpinner;
	/**
	 * Position of the contact the task had when the spinner was built; a selection at the same
	 * position recomputes the contact but does not notify the activity.
	 */
	private int mContactInitPos; // savoir si ca a change

	// Actions
	private ActionAdapter mActionAdapter;
	/**
	 * Kept as a field so completion_AddAction and onClickCancelAction can move the selection, and
	 * so onItemSelected can recognise action selections.
	 */
	private Spinner mActionSpinner;
	/**
	 * Last accepted action position, used like mDurationInitPos to filter out the setup selection.
	 */
	private int mActionInitPos;

	// Rappel
	private int mDaysBeforeWarningInitPos; // savoir si ca a change

	// ReadOnly
	private EventInfo mNewEventBeforeChanges;

	/**
	 * Root view inflated in onCreateView; every findViewById in this fragment goes through it.
	 */
	private View mView;

	/**
	 * Created only by initFrequencies when the task repeats. updateRepeatFields also looks it up
	 * again before selecting a position.
	 */
	private Spinner mFrequencySpinner;
	/**
	 * Created by initRepeatBasedOn; position 0 means repetition based on completion and position 1
	 * means based on the deadline.
	 */
	private Spinner mBasedOnSpinner;
	/**
	 * Created by initRepeatSchedule; position 0 is the as-soon-as-possible entry and the others
	 * hold offsets in milliseconds.
	 */
	private Spinner mScheduleSpinner;

	// Sub-task fields
	private Vector<TaskEvent> mSubTasks;
	/**
	 * Container holding one inflated row per sub-task; refreshSubTasksDisplay empties it before
	 * redrawing and createNewSubTask appends to it.
	 */
	private LinearLayout mSubTaskList;
	/**
	 * Text field where a new sub-task title is typed; both the Done key and the add button read it
	 * and then clear it.
	 */
	private EditText mAddTaskTitle;
	/**
	 * Title captured when a sub-task row gains focus, so that row's cancel button can restore it.
	 * It is reset to an empty string on focus loss and shared by all rows.
	 */
	private String mTemporarySubTaskTitle;
	/**
	 * Last toast shown. showToast and the sub-task handlers cancel it before showing a new one, so
	 * quick successive messages replace each other instead of queueing.
	 */
	private Toast mToast;

	/**
	 * Task list spinner position currently accepted. It is updated before requestChangeTaskList
	 * runs, so when the conflict dialog's cancel button resets the spinner the listener sees the
	 * old position as a new change.
	 */
	private int mTaskListInitPos;

	/**
	 * Passed to the activity by exitSave and exitCancel and then reset to false, so it applies to
	 * only one exit.
	 */
	private boolean mSwipeOnQuit;

	/**
	 * Packs the fragment name, the original and working events and the swipe flag; onCreateView
	 * reads the same keys back from the state keeper under getFragmentName.
	 */
	@Override
	public Bundle getBundle(Context context) {
		Bundle b = new Bundle();
		b.putString("Fragment", getFragmentName());
		BundleHelper.addToBundle(context, b, "OriginalEvent",
				mNewEventBeforeChanges);
		BundleHelper.addToBundle(context, b, "NewEvent",
				mNewEventAfterChanges);
		b.putBoolean(BUNDLE_PARAM_SWIPEONQUIT, mSwipeOnQuit);
		return b;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ZimeActivity activity = (ZimeActivity) getActivity();
		if(activity != null) {
			// Looked up by fragment name; when nothing is stored the event fields are left as they
			// are.
			Bundle mBundle = activity.getStateKeeper().getBundle(getFragmentName());
			if(mBundle != null) {
				mNewEventBeforeChanges = (EventInfo) BundleHelper.getFromBundle(activity, mBundle, "OriginalEvent");
				mNewEventAfterChanges = (EventInfo) BundleHelper.getFromBundle(activity, mBundle, "NewEvent");
				// The working copy read back from the bundle is saved before any field is shown
				// from it.
				mNewEventAfterChanges.save(getActivity(), false);
				// Defaults to false when the key is absent, which is the case after an exit
				// removed it.
				mSwipeOnQuit = mBundle.getBoolean(BUNDLE_PARAM_SWIPEONQUIT, false);
			}
		}
		mView = inflater.inflate(R.layout.edit_more_task, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
    /* On consomme l'evenement */
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Fields and listeners are built only after the view exists, because every init step looks
		// up widgets through mView.
		refreshView();
	}

	/**
	 * Runs on creation and again whenever the repeat or fixed switch changes. Because of that,
	 * each init method detaches a checkbox listener before calling setChecked, so re-filling a
	 * view does not fire handlers meant for the user's clicks.
	 */
	private void refreshView() {
		initFields();
		initListeners();
	}

	/**
	 * Help dialog for one info button. "hide" stores the preference as false and hides the tapped
	 * button, so initInfoButton keeps it hidden on later visits; close only dismisses the dialog.
	 */
	private void displayAlertDialog(final EditMoreInfo info, final View v,
			int title, int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton("hide", new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Prefs.setEditMoreInfoVisible(getActivity(), info, false);
				v.setVisibility(View.GONE);
			}
		});
		builder.setNegativeButton(R.string.close, null);
		// The message goes into a padded TextView used as the dialog view rather than through
		// setMessage, which gives text size 18 and 20 pixels of padding on each side.
		TextView tv = new TextView(getActivity());
		tv.setText(getResources().getString(message));
		tv.setPadding(20, 20, 20, 20);
		tv.setGravity(Gravity.FILL_HORIZONTAL);
		tv.setTextSize(18);

		builder.setView(tv);

		builder.setTitle(title);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Order matters near the end: initFieldRepeat runs after initFieldBegin and initFieldDead
	 * because updateRepeatFields may tick the begin or deadline checkbox, and the listeners those
	 * two installed are what compute the default date.
	 */
	private void initFields() {
		// Read before the activity check, so the working event must exist even when the fragment
		// is detached.
		TaskEvent taskEvent = (TaskEvent) mNewEventAfterChanges.getTaskEvent();
		FragmentActivity activity = getActivity();
		if (activity == null)
			return;

		initFieldTitle();
		initFieldDescription(taskEvent);
		initFieldAction(taskEvent);
		initFieldContact(taskEvent, activity);
		initFieldDelayBeforeWarning(taskEvent);
		initFieldTaskList(taskEvent, activity);
		initFieldFixed(taskEvent);
		initFieldStart(taskEvent, activity);
		initFieldDuration();
		initFieldBegin(taskEvent, activity);
		initFieldDead(taskEvent);
		initFieldRepeat(taskEvent);
		initFieldSubtask(taskEvent, activity);

		// Each help button is shown or hidden from its stored preference and opens its own title
		// and text through displayAlertDialog.
		initInfoButton(activity, EditMoreInfo.INFO_ACTION, R.id.infoAction,
				R.string.info_title_action, R.string.info_action);
		initInfoButton(activity, EditMoreInfo.INFO_BEGIN, R.id.infoBegin,
				R.string.info_title_begin, R.string.info_begin);
		initInfoButton(activity, EditMoreInfo.INFO_DEAD, R.id.infoDead,
				R.string.info_title_dead, R.string.info_dead);
		initInfoButton(activity, EditMoreInfo.INFO_FIXED, R.id.infoFixed,
				R.string.info_title_fixed, R.string.info_fixed);
		initInfoButton(activity, EditMoreInfo.INFO_REPEAT, R.id.infoRepeat,
				R.string.editmoretask_info_title_repeat,
				R.string.editmoretask_info_repeat);
		initInfoButton(activity, EditMoreInfo.INFO_FREQUENCY,
				R.id.more_task_info_frequency,
				R.string.editmoretask_info_title_frequency,
				R.string.editmoretask_info_frequency);
		initInfoButton(activity, EditMoreInfo.INFO_BASED_ON,
				R.id.more_task_info_based_on,
				R.string.editmoretask_info_title_based_on,
				R.string.editmoretask_info_based_on);
		initInfoButton(activity, EditMoreInfo.INFO_SCHEDULE,
				R.id.more_task_info_schedule,
				R.string.editmoretask_info_title_schedule,
				R.string.editmoretask_info_schedule);
		initInfoButton(activity, EditMoreInfo.INFO_TASKLIST,
				R.id.infoTaskList, R.string.info_title_tasklist,
				R.string.info_tasklist);

	}

	/**
	 * Shown only when the task allows sub-tasks. Typing Done or tapping add creates a sub-task,
	 * clears the field, scrolls to the bottom and refocuses, so several sub-tasks can be entered
	 * in a row; existing children are loaded by readSubTasks.
	 */
	private void initFieldSubtask(final TaskEvent task, Context ctx) {
		LinearLayout subtaskLayout = (LinearLayout) mView.findViewById(R.id.subTasksListLayout);
		mSubTaskList = (LinearLayout) subtaskLayout.findViewById(R.id.subtaskItemList);

		if(task.allowSubTasks(ctx)) {
			subtaskLayout.setVisibility(View.VISIBLE);
			mAddTaskTitle = (EditText) mView.findViewById(R.id.editTextSubTask);

			final ImageButton addTaskCancel = (ImageButton) mView.findViewById(R.id.cancelItemButton);
			final ImageButton addTaskAdd = (ImageButton) mView.findViewById(R.id.addItemButton);

			mAddTaskTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The add and cancel buttons are visible only while the entry field has focus;
					// they also start hidden further below.
					if(hasFocus == true) {
						addTaskCancel.setVisibility(View.VISIBLE);
						addTaskAdd.setVisibility(View.VISIBLE);
					}
					else {
						addTaskCancel.setVisibility(View.GONE);
						addTaskAdd.setVisibility(View.GONE);
					}
				}

			});

			mAddTaskTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
															public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
																// Only the Done action is consumed; returning false
																// for other actions leaves their default handling in
																// place.
																if (actionId == EditorInfo.IME_ACTION_DONE) {
																	createNewSubTask(mAddTaskTitle);
																	mAddTaskTitle.setText("");
																	final ScrollView mScroll = (ScrollView) mView.findViewById(R.id.more_task_scrollview);
																	mScroll.fullScroll(ScrollView.FOCUS_DOWN);
																	// Refocusing keeps the keyboard on the entry field
																	// after the scroll, ready for the next title.
																	mAddTaskTitle.requestFocus();
																	return true;
																} else {
																	return false;
																}
															}
														}
			);

			addTaskAdd.setVisibility(View.GONE);
			addTaskAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					createNewSubTask(mAddTaskTitle);
					mAddTaskTitle.setText("");
					final ScrollView mScroll = (ScrollView) mView.findViewById(R.id.more_task_scrollview);
					mScroll.fullScroll(ScrollView.FOCUS_DOWN);
					mAddTaskTitle.requestFocus();
				}
			});

			addTaskCancel.setVisibility(View.GONE);
			addTaskCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mAddTaskTitle.setText("");
					// Clearing focus through hideKeyboard also hides the add and cancel buttons
					// through the focus listener above.
					hideKeyboard(mAddTaskTitle);
				}
			});

			mSubTaskList.setVisibility(View.VISIBLE);

			// Loads children off the UI thread. mSubTasks stays null until the thread finishes,
			// and getTaskListChangeConflicts treats null as having no sub-tasks.
			readSubTasks(task);
		}
		else {
			subtaskLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Hidden for fixed tasks. Otherwise the checkbox mirrors whether the deadline is non-zero; its
	 * listener is detached while the initial state is set.
	 */
	private void initFieldDead(final TaskEvent taskEvent) {
		LinearLayout deadLineLayout = (LinearLayout) mView.findViewById(R.id.deadLineLayout);
		if (taskEvent.isFixed() == true) {
			deadLineLayout.setVisibility(View.GONE);
		} else {
			deadLineLayout.setVisibility(View.VISIBLE);
			CheckBox deadLineCheckBox = (CheckBox) deadLineLayout.findViewById(R.id.deadLineCheckBox);
			final LinearLayout mContentLayout = (LinearLayout) deadLineLayout.findViewById(R.id.deadLineDetails);

			deadLineCheckBox.setOnCheckedChangeListener(null);
			if (taskEvent.getDeadlineTime() == 0) {
				deadLineCheckBox.setChecked(false);
				mContentLayout.setVisibility(View.GONE);
			} else {
				deadLineCheckBox.setChecked(true);
				refreshDeadLine();
				mContentLayout.setVisibility(View.VISIBLE);
			}
			deadLineCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton cb, boolean checked) {
					// Computed before any change, so the rules below look at whether the task
					// repeated when the box was clicked.
					boolean isRepeating = taskEvent.isRepeating(getActivity());
					if (checked) {
						// A default is computed only when no deadline exists; re-checking with a
						// deadline already set just shows it.
						if (taskEvent.getDeadlineTime() == 0) {
							TimeCursor now = (TimeCursor) Pool.getObject(TimeCursor.class);
							now.setNow();

							// The default deadline is never before the begin line: the cursor
							// jumps forward to the begin line when that is later than now.
							long lowerBound = taskEvent.getBeginLineTime();
							if (lowerBound > now.getTimeInMillis())
								now.copyFrom(lowerBound);
							long nextDeadline = now.getTimeInMillis();

							// Moves to Friday at the work stop hour of that week and adds a week
							// if that is already past. With a stop hour of 18: Wednesday 10:00
							// gives Friday 18:00 of that week, while Friday 19:00 gives the
							// following Friday 18:00.
							now.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
							now.set(Calendar.HOUR_OF_DAY, now.getWorkHourStop());
							now.set(Calendar.MINUTE, 0);
							now.set(Calendar.SECOND, 0);
							now.set(Calendar.MILLISECOND, 0);
							if (now.getTimeInMillis() < nextDeadline)
								now.add(Calendar.DAY_OF_YEAR, 7);
							taskEvent.updateDeadline(now);
							// The pooled cursor goes back to the pool after updateDeadline used
							// it, so it must not be touched afterwards.
							Pool.recycleObject(now);

							if (isRepeating && !taskEvent.isRepeatBasedOnDeadline() && (taskEvent.getBeginLineTime() == 0)) {
								//This repeating task is based on completion, so it needs a start date too
								CheckBox beginLineCheckBox = (CheckBox) mView.findViewById(R.id.beginLineCheckBox);
								// Ticking the begin checkbox fires the listener set in
								// initFieldBegin, which computes the default start date.
								beginLineCheckBox.setChecked(true);
								showToast(R.string.editmoretask_startdate_added);
							}
						}
						refreshDeadLine();
						mContentLayout.setVisibility(View.VISIBLE);
					} else {
						// Unticking removes the deadline. For a repeating task based on
						// completion, updateRepeatFields then re-syncs the repeat rows; with no
						// deadline left it does not force a start date.
						taskEvent.removeDeadline();
						mContentLayout.setVisibility(View.GONE);
						if (isRepeating && !taskEvent.isRepeatBasedOnDeadline()) {
							//Without deadline the repetition is based on completion
							showToast(R.string.editmoretask_repetition_now_based_on_completion);
							updateRepeatFields();
						}
					}
					// Reached on both tick and untick, so any checkbox change notifies the
					// activity.
					editFieldUpdated();
				}
			});
		}

	}

	/**
	 * Mirrors initFieldDead for the begin line: hidden for fixed tasks, checkbox ticked when the
	 * begin line is non-zero, and the listener detached during setup.
	 */
	private void initFieldBegin(final TaskEvent taskEvent, final Context ctx) {
		LinearLayout beginLineLayout = (LinearLayout) mView
				.findViewById(R.id.beginLineLayout);
		if (taskEvent.isFixed() == true) {
			beginLineLayout.setVisibility(View.GONE);
		} else {
			beginLineLayout.setVisibility(View.VISIBLE);
			CheckBox beginLineCheckBox = (CheckBox) beginLineLayout
					.findViewById(R.id.beginLineCheckBox);
			final LinearLayout mContentLayout = (LinearLayout) beginLineLayout
					.findViewById(R.id.beginLineDetails);

			beginLineCheckBox.setOnCheckedChangeListener(null);
			if (taskEvent.getBeginLineTime() == 0) {
				beginLineCheckBox.setChecked(false);
				mContentLayout.setVisibility(View.GONE);
			} else {
				beginLineCheckBox.setChecked(true);
				refreshBeginLine();
				mContentLayout.setVisibility(View.VISIBLE);
			}
			beginLineCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton cb,
								boolean checked) {
							boolean isRepeating = taskEvent.isRepeating(ctx);
							if (checked) {
								// A default begin line is computed only when none exists yet.
								if (taskEvent.getBeginLineTime() == 0) {
									TimeCursor now = (TimeCursor) Pool.getObject(TimeCursor.class);
									now.setNow();
									long nextBeginline = now.getTimeInMillis();

									// Non-repeating tasks default to Monday at the work start
									// hour, a week later if that has passed; repeating tasks use
									// today at the work start hour, even if that is earlier than
									// now. With start hour 9 on Wednesday 14:00: Monday 09:00 has
									// passed, so next Monday 09:00 is used, or Wednesday 09:00
									// when repeating.
									if(!isRepeating) now.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
									now.set(Calendar.HOUR_OF_DAY, now.getWorkHourStart());
									now.set(Calendar.MINUTE, 0);
									now.set(Calendar.SECOND, 0);
									now.set(Calendar.MILLISECOND, 0);
									if (!isRepeating && now.getTimeInMillis() < nextBeginline) {
										now.add(Calendar.DAY_OF_YEAR, 7);
									}

									// A default that would fall after an existing deadline is
									// moved to the day before the deadline at the work start hour;
									// a deadline on Thursday 17:00 with a default of next Monday
									// 09:00 gives Wednesday 09:00.
									long deadline = taskEvent.getDeadlineTime();
									if ((deadline != 0)
											&& (now.getTimeInMillis() > deadline)) {
										now.copyFrom(deadline);
										now.set(Calendar.HOUR_OF_DAY,
												now.getWorkHourStart());
										now.set(Calendar.MINUTE, 0);
										now.set(Calendar.SECOND, 0);
										now.set(Calendar.MILLISECOND, 0);
										now.add(Calendar.DAY_OF_YEAR, -1);
									}
									taskEvent.updateBeginLine(ctx,
											now.getTimeInMillis());
									Pool.recycleObject(now);
								}
								refreshBeginLine();
								mContentLayout.setVisibility(View.VISIBLE);
							} else {
								// Passing 0 clears the begin line, matching the zero test used to
								// tick the checkbox.
								taskEvent.updateBeginLine(ctx, 0);
								mContentLayout.setVisibility(View.GONE);
								if (isRepeating
										&& (taskEvent.getDeadlineTime() != 0)
										&& !taskEvent
												.isRepeatBasedOnDeadline()) {
									//Have to be based on deadline since there is no start date
									taskEvent.setRepeatBasedOnDeadline(true);
									showToast(R.string.editmoretask_repetition_now_based_on_deadline);
									// Rebuilds the repeat section so the based-on spinner shows
									// the deadline choice just stored.
									initFieldRepeat(taskEvent);
								}
							}
							editFieldUpdated();
						}
					});
		}

	}

	/**
	 * The adapter is rebuilt over freshly filled mDurations on each refresh, and the selection
	 * comes from the task's event duration.
	 */
	private void initFieldDuration() {
		mDurationSpinner = (Spinner) mView.findViewById(R.id.durationSpinner);
		initDurations();
		mDurationAdapter = new DurationAdapter(getActivity(), getActivity(),
				R.layout.simple_spinner_item_zenday, mDurations, true);
		mDurationSpinner.setAdapter(mDurationAdapter);
		updateDurationSpinner();
		// The listener is attached after the selection is set, but a spinner can still report its
		// initial selection; mDurationInitPos keeps that report from counting as an edit, although
		// start and stop are recomputed.
		mDurationSpinner.setOnItemSelectedListener(this);
	}

	/**
	 * Only fixed tasks show the start row, filled from the fixed start time.
	 */
	private void initFieldStart(TaskEvent taskEvent, Context ctx) {
		LinearLayout startLayout = (LinearLayout) mView
				.findViewById(R.id.layoutStart);
		if (taskEvent.isFixed() == true) {
			startLayout.setVisibility(View.VISIBLE);
			final long time = taskEvent.getFixedTimeStart();
			refreshStartDateDisplay(time);
			refreshStartTimeDisplay(time, ctx);
		} else {
			startLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The repeat switch is always visible. Turning it on calls setAsRepeating and turning it off
	 * clears the repeat info; either way refreshView rebuilds the whole form, because repetition
	 * affects the deadline and begin rules.
	 */
	private void initFieldRepeat(final TaskEvent taskEvent) {

		RelativeLayout mRepeatLayout = (RelativeLayout) mView
				.findViewById(R.id.more_task_repeat_layout);
		TableLayout mRepeatOptionLayout = (TableLayout) mView
				.findViewById(R.id.more_task_repeat_options_layout);

		boolean isRepeating = taskEvent.isRepeating(getActivity());

		mRepeatLayout.setVisibility(View.VISIBLE);

		Switch repeatCheckBox = (Switch) mView
				.findViewById(R.id.repeatCheckBox);
		repeatCheckBox.setOnCheckedChangeListener(null);
		repeatCheckBox.setChecked(isRepeating);
		repeatCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton cb,
							boolean checked) {
						if (checked) {
							taskEvent.setAsRepeating(getActivity());
						} else {
							taskEvent.setRepeatInfo(null);
						}
						refreshView();
					}
				});
		if (isRepeating) {
			mRepeatOptionLayout.setVisibility(View.VISIBLE);
			// The three option spinners are created before updateRepeatFields selects positions in
			// them, because it dereferences the based-on and schedule spinners.
			initFrequencies();
			initRepeatBasedOn();
			initRepeatSchedule();
			updateRepeatFields();
		} else {
			mRepeatOptionLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Switching writes the fixed flag. When a task becomes unfixed, updatePriorityAndSave saves it
	 * and repositions it. The title and description are then copied back before refreshView,
	 * because fixing swaps the start row for the begin, deadline and warning sections.
	 */
	private void initFieldFixed(final TaskEvent taskEvent) {
		Switch fixedSwitch = (Switch) mView.findViewById(R.id.fixedCheckBox);
		fixedSwitch.setOnCheckedChangeListener(null);
		fixedSwitch.setChecked(taskEvent.isFixed());
		fixedSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton cb,
							boolean checked) {
						taskEvent.setFixed(checked);
						if (checked == false)
							updatePriorityAndSave(taskEvent);
						updateEventFromFields();
						refreshView();
						editFieldUpdated();
					}
				});
	}

	/**
	 * The task lists come from getTaskLists(true, false, true). The current list is found by id;
	 * if none matches, the spinner stays on position 0 and so does mTaskListInitPos.
	 */
	private void initFieldTaskList(TaskEvent taskEvent, final Context ctx) {
		final Spinner mTaskListSpinner = (Spinner) mView
				.findViewById(R.id.taskListSpinner);
		ArrayList<String> taskListList = new ArrayList<String>();
		final Vector<TaskListInfo> arrayTaskLists = SharedInstances.get(
				getActivity()).getTaskRequestManager()
				.getTaskLists(true, false, true);

		int taskListPos = -1;
		if (arrayTaskLists != null) {
			for (int inc = 0; inc < arrayTaskLists.size(); inc++) {
				// The last matching index wins, and the scan runs over every list while also
				// collecting display names.
				if (taskEvent.getTaskListId().longValue() == arrayTaskLists
						.get(inc).getId())
					taskListPos = inc;
				taskListList.add(StringUtils
						.nonNull(arrayTaskLists.get(inc).getDisplayName())
						.toString());
			}
		}
		ArrayAdapter<String> taskListAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.simple_spinner_item_zenday,
				taskListList);
		taskListAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_zenday);
		mTaskListSpinner.setAdapter(taskListAdapter);
		mTaskListInitPos = 0;
		if (taskListPos >= 0) {
			mTaskListInitPos = taskListPos;
			mTaskListSpinner.setSelection(taskListPos);
		}

		mTaskListSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						// Only a position different from the accepted one triggers a move, so the
						// setup selection and repeated reports of the same item are ignored.
						if (position != mTaskListInitPos) {
							int oldPos = mTaskListInitPos;
							mTaskListInitPos = position;
							TaskListInfo taskListInfo = arrayTaskLists
									.get(position);
							requestChangeTaskList(ctx, mTaskListSpinner,
									taskListInfo, oldPos);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});

	}

	/**
	 * Hidden for fixed tasks. The spinner offers 1 to 7 days, so position equals days minus one; a
	 * task with 3 days before warning selects position 2.
	 */
	private void initFieldDelayBeforeWarning(final TaskEvent taskEvent) {
		LinearLayout warningContentLayout = (LinearLayout) mView
				.findViewById(R.id.delay_before_warning);
		if (taskEvent.isFixed() == true) {
			warningContentLayout.setVisibility(View.GONE);
		} else {
			warningContentLayout.setVisibility(View.VISIBLE);
			ArrayList<Integer> delays = new ArrayList<Integer>();
			for (int delay = 1; delay < 8; delay++) {
				delays.add(delay);
			}
			ArrayAdapter<Integer> taskListAdapter = new ArrayAdapter<Integer>(
					getActivity(), R.layout.simple_spinner_item_zenday, delays);
			taskListAdapter
					.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_zenday);
			Spinner delaySpinner = (Spinner) mView.findViewById(R.id.delayWarning);
			delaySpinner.setAdapter(taskListAdapter);
			mDaysBeforeWarningInitPos = taskEvent.getDaysBeforeWarning() - 1;
			delaySpinner.setSelection(mDaysBeforeWarningInitPos);
			delaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View selectedItemView, int position, long id) {
					// The selected value is written on every report, including the first one, but
					// only a position change notifies the activity.
					int daysBefore = (Integer) parentView.getSelectedItem();
					taskEvent.setDaysBeforeWarning(daysBefore);
					if (position != mDaysBeforeWarningInitPos) {
						mDaysBeforeWarningInitPos = position;
						editFieldUpdated();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				}
			});
		}
	}

	/**
	 * Builds the contact spinner over the shared contact list. The spinner is disabled when that
	 * list is empty, and the cancel button is shown only when contacts exist and the task has one.
	 */
	private void initFieldContact(TaskEvent taskEvent, Context context) {
		ContactInfo mContactInfoSelected = taskEvent.getTaskContact();
		Vector<ContactInfo> mContacts = SharedInstances.get(context)
				.getContactInfoManager().getContacts();
		boolean emptyContacts = mContacts.size() == 0;

		mContactSpinner = (Spinner) mView.findViewById(R.id.contactSpinner);
		// The listener is detached while the adapter and initial selection are set, and attached
		// again afterwards.
		mContactSpinner.setOnItemSelectedListener(null);
		mContactAdapter = new ContactAdapter(getActivity(), getActivity(),
				R.layout.completion_item, mContacts);
		mContactSpinner.setAdapter(mContactAdapter);
		mContactInitPos = mContactAdapter.getPosition(mContactInfoSelected);
		mContactSpinner.setSelection(mContactInitPos);
		mContactSpinner.setOnItemSelectedListener(this);

		mContactSpinner.setEnabled(!emptyContacts);

		boolean mMustShowCancelContact = mContactInfoSelected != null;

		final ImageButton cancelContact = (ImageButton) mView.findViewById(R.id.imageButtonCancelContact);
		if ((emptyContacts == false) && (mMustShowCancelContact == true))
			cancelContact.setVisibility(View.VISIBLE);
		else
			cancelContact.setVisibility(View.GONE);

		cancelContact.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCancelContact();
				cancelContact.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * An action whose type is 0 counts as no action, so its cancel button is hidden; otherwise the
	 * button lets the user clear it.
	 */
	private void initFieldAction(TaskEvent taskEvent) {

		ActionInfo mActionInfoSelected = taskEvent.getAction();

		mActionSpinner = (Spinner) mView.findViewById(R.id.actionSpinner);
		mActionAdapter = new ActionAdapter(getActivity(), getActivity(),
				R.layout.completion_item);
		mActionSpinner.setAdapter(mActionAdapter);
		mActionInitPos = mActionAdapter.getPosition(mActionInfoSelected);
		mActionSpinner.setSelection(mActionInitPos);
		mActionSpinner.setOnItemSelectedListener(this);

		final boolean mMustShowCancelAction = mActionInfoSelected != null
				&& mActionInfoSelected.getActionType() != 0;
		final ImageButton cancelAction = (ImageButton) mView
				.findViewById(R.id.imageButtonCancelAction);

		if (mMustShowCancelAction == true)
			cancelAction.setVisibility(View.VISIBLE);
		else
			cancelAction.setVisibility(View.GONE);
		cancelAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCancelAction();
				cancelAction.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * HTML descriptions are rendered through Html.fromHtml for display. The field is enabled only
	 * for text descriptions, so HTML content cannot be edited here.
	 */
	private void initFieldDescription(TaskEvent taskEvent) {
		final EditText mDescription = (EditText) mView.findViewById(R.id.description);
		if (taskEvent.isDescriptionHMTLMimeType())
			mDescription.setText(Html.fromHtml(mNewEventAfterChanges
					.getDescription()));
		else
			mDescription.setText(mNewEventAfterChanges.getDescription());

		mDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The description is written back only when the field loses focus and the text
				// differs from the stored one; an unchanged text causes no notification.
				if (!hasFocus) {
					final String oldDescription = mNewEventAfterChanges
							.getDescription();
					final String newDesc = mDescription.getText().toString();
					final boolean same = oldDescription.equals(newDesc);
					if (same == false) {
						mNewEventAfterChanges.setDescription(newDesc);
						editFieldUpdated();
					}
				}
			}
		});
		// Enabling depends on the text mime type, not the HTML check above, so a description of
		// another type is shown as raw text but stays disabled.
		mDescription.setEnabled(taskEvent.isDescriptionTextMimeType());
	}

	/**
	 * Shows the stored title. Later edits reach the event through completion_OnTextChanged and
	 * updateEventFromFields.
	 */
	private void initFieldTitle() {
		CustomTextView tv = (CustomTextView) mView.findViewById(R.id.editTextMain);
		tv.setText(mNewEventAfterChanges.getTitle());
		tv.setHint(R.string.EditText_Hint_TaskTitle);
	}

	/**
	 * Visibility follows the stored per-info preference. The click opens the help dialog, whose
	 * hide button turns that preference off.
	 */
	private void initInfoButton(final Context context,
			final EditMoreInfo moreInfo, int viewId, final int infoActionTitleRessId,
			final int infoActionTextRessId) {
		final Button bt = (Button) mView.findViewById(viewId);
		if (Prefs.getEditMoreInfoVisible(context, moreInfo)) {
			bt.setVisibility(View.VISIBLE);
		} else {
			bt.setVisibility(View.GONE);
		}
		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				displayAlertDialog(moreInfo, v, infoActionTitleRessId,
						infoActionTextRessId);
			}
		});

	}

	// Hide keyboard
	private void hideKeyboard(View layout) {
		// Clearing focus first lets the focus listeners hide the edit buttons of sub-task rows and
		// of the entry field. The window is then switched to always-hidden input and the keyboard
		// is dismissed through the input method manager using the view's window token.
		layout.clearFocus();
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);

	}

	/* SubTasks Methods */

	private void createNewSubTask(EditText editText) {
		// An empty title or a detached fragment makes this a no-op.
		String newTitle = editText.getText().toString();
		FragmentActivity activity = getActivity();
		if ((newTitle == null) || (newTitle.length() <= 0) || (activity == null)) {
			return;
		}
		final TaskEvent taskEvent = mNewEventAfterChanges.getTaskEvent();
		final Long taskListId = taskEvent.getTaskListId();
		// The new sub-task takes the typed title, an empty description and the parent's task list
		// id, with 30 minutes expressed in milliseconds among its arguments.
		TaskEvent newSubTask = new TaskEvent(
				activity, 0L, 0L, 0L,
				newTitle, "", taskListId, 0L,
				false, 30L * TimeCursor.MILLISECONDS_PER_MINUTE,
				0L);
		// The parent link is set before the save so the stored sub-task is a child of this task.
		// The new row is then appended directly, without re-reading the list.
		newSubTask.setParentTaskId(taskEvent.getTaskId());
		newSubTask.save(getActivity(), true);

		addSubTaskToList(newSubTask);
	}

	/**
	 * Reads the parent's children on a new named thread. mSubTasks is assigned from that thread,
	 * and the drawing is handed to the UI thread by refreshSubTasksDisplay. The activity is
	 * captured before the thread starts.
	 */
	private void readSubTasks(final TaskEvent parentTask) {
		final FragmentActivity activity = getActivity();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				TaskRequestManager trm = SharedInstances.get(activity)
						.getTaskRequestManager();
				mSubTasks = trm.readChildren(activity,
						parentTask.getTaskId());
				refreshSubTasksDisplay(mSubTasks);
			}
		});
		thread.setName("EditMoreTaskFragment.readSubTasks");
		thread.start(); // Lance la methode 'run' de l'objet
	}

	/**
	 * An empty or null title is ignored. Otherwise the title is written through writeNewTitle; on
	 * failure the in-memory title is set back so the task matches storage, while the row keeps the
	 * typed text.
	 */
	private void updateTaskTitle(TaskEvent task, String newTitle) {

		if ((newTitle != null) && (newTitle.length() > 0)) {
			String oldTitle = task.getTitle();
			task.setTitle(newTitle);
			boolean succeed = SharedInstances
					.get(getActivity())
					.getTaskRequestManager()
					.writeNewTitle(getActivity(),task);
			if (succeed) {
				if (mToast != null) {
					mToast.cancel();
					mToast = null;
				}
				mToast = Toast.makeText(getActivity(), R.string.sub_task_updated,
						Toast.LENGTH_SHORT);
				mToast.show();
			} else {
				// The write failed: the task keeps its stored title.
				task.setTitle(oldTitle);
				mToast = Toast.makeText(getActivity(), "Sub-task not updated", Toast.LENGTH_SHORT);
				mToast.show();
			}
		}
	}

	/**
	 * Builds one editable row and must run on the UI thread. It is called from createNewSubTask,
	 * from a click, and from refreshSubTasksDisplay, through runOnUiThread.
	 */
	private void addSubTaskToList(final TaskEvent subTask) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View subTaskView = inflater.inflate(
				R.layout.edit_subtask_edit_item, null);
		final EditText taskTitle = (EditText) subTaskView
				.findViewById(R.id.titleTask);
		taskTitle.setText(subTask.getTitle());

		final View deleteItem = subTaskView.findViewById(R.id.deleteItem);
		deleteItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the sub-task, then re-reads every child, which redraws the whole list
				// without this row.
				subTask.delete(getActivity(), true);
				readSubTasks(mNewEventAfterChanges.getTaskEvent());
				hideKeyboard(subTaskView);
			}
		});

		final View doneCheckBox = subTaskView.findViewById(R.id.doneCheck);
		doneCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (subTask != null) {
					if (mToast != null) {
						mToast.cancel();
						mToast = null;
					}
					// Clicking toggles between done and to-do. Done sets status 1 with the current
					// time as the done date, undone sets status 0, and the sub-task is saved after
					// the toast is shown.
					if (!subTask.isDone()) {
						// The strike-through mark follows the done status; the other paint flags
						// are kept.
						taskTitle.setPaintFlags(taskTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						subTask.setDoneStatus(1);
						subTask.setDoneDate(Calendar.getInstance()
								.getTimeInMillis());
						mToast = Toast.makeText(
								getActivity(),
								getString(R.string.task_done) + subTask.getTitle(),
								Toast.LENGTH_SHORT);
					} else {
						taskTitle.setPaintFlags(taskTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
						subTask.setDoneStatus(0);
						mToast = Toast.makeText(
								getActivity(),
								getString(R.string.to_do) + subTask.getTitle(),
								Toast.LENGTH_SHORT);
					}
					mToast.show();
					subTask.save(getActivity(), false);
				}
			}
		});

		// Focus swaps the done checkbox for the delete, cancel and validate buttons. Gaining focus
		// records the current title so cancel can restore it.
		taskTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mTemporarySubTaskTitle = taskTitle.getText().toString();
					subTaskView.findViewById(R.id.doneCheck).setVisibility(View.INVISIBLE);
					subTaskView.findViewById(R.id.deleteItem).setVisibility(View.VISIBLE);
					subTaskView.findViewById(R.id.cancelTitleButton).setVisibility(View.VISIBLE);
					subTaskView.findViewById(R.id.validateTitleButton).setVisibility(View.VISIBLE);
				}
				else {
					mTemporarySubTaskTitle = "";
					subTaskView.findViewById(R.id.cancelTitleButton).setVisibility(View.GONE);
					subTaskView.findViewById(R.id.validateTitleButton).setVisibility(View.GONE);
					subTaskView.findViewById(R.id.deleteItem).setVisibility(View.GONE);
					subTaskView.findViewById(R.id.doneCheck).setVisibility(View.VISIBLE);
				}
			}

		});

		taskTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			          public boolean onEditorAction(android.widget.TextView v, int actionId,
						 KeyEvent event) {
				          if (actionId == EditorInfo.IME_ACTION_DONE) {
					          updateTaskTitle(subTask, taskTitle.getText().toString());
					          hideKeyboard(taskTitle);
					          return true;
				          } else {
					          return false;
				          }
			          }
		          }
		);

		subTaskView.findViewById(R.id.cancelTitleButton).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The title is restored before hideKeyboard, because clearing focus runs the focus
				// listener, which empties mTemporarySubTaskTitle; an empty saved title leaves the
				// text as typed.
				if((mTemporarySubTaskTitle != null) && (!mTemporarySubTaskTitle.isEmpty())) {
					taskTitle.setText(mTemporarySubTaskTitle);
				}

				hideKeyboard(taskTitle);
			}

		});

		subTaskView.findViewById(R.id.validateTitleButton).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same path as the Done key: write the title, then drop focus.
				updateTaskTitle(subTask, taskTitle.getText().toString());
				hideKeyboard(taskTitle);

			}

		});

		// Rows for completed sub-tasks start ticked and struck through.
		if(subTask.isDone()) {
			((CheckBox) subTaskView.findViewById(R.id.doneCheck)).setChecked(true);
			taskTitle.setPaintFlags(taskTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}

		// The edit buttons start hidden and appear only while the title has focus.
		subTaskView.findViewById(R.id.cancelTitleButton).setVisibility(View.GONE);
		deleteItem.setVisibility(View.GONE);
		subTaskView.findViewById(R.id.validateTitleButton).setVisibility(View.GONE);

		mSubTaskList.addView(subTaskView);
	}

	/**
	 * Called from the reading thread. The work is posted to the UI thread, and the activity is
	 * checked again there because the fragment may detach between posting and running; the list is
	 * emptied and rebuilt row by row.
	 */
	private void refreshSubTasksDisplay(final Vector<TaskEvent> subTasks) {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				mSubTaskList.removeAllViews();
				for (int inc = 0; inc < subTasks.size(); inc++) {
					TaskEvent subTask = subTasks.get(inc);
					addSubTaskToList(subTask);

				}
			}
		});
	}

	/*********************************************/

	private void updateEventFromFields() {
		// Copies the title text into the working event. The description is copied only for text
		// mime type, so rendered HTML is not written back over the stored markup.
		TaskEvent me2 = (TaskEvent) mNewEventAfterChanges.getTaskEvent();
		CustomTextView tv = (CustomTextView) mView
				.findViewById(R.id.editTextMain);
		mNewEventAfterChanges.setTitle(tv.getText().toString());

		if (me2.isDescriptionTextMimeType()) {
			EditText mDescription = (EditText) mView
					.findViewById(R.id.description);
			mNewEventAfterChanges
					.setDescription(mDescription.getText().toString());
		}
	}

	/**
	 * Skipped when detached. It wires title completion, the six date and time buttons (each
	 * null-checked), cancel, validate and the scroll view's focus handling.
	 */
	private void initListeners() {
		final Context context = getActivity();
		if (context == null)
			return;
		CustomTextView editTextMain = (CustomTextView) mView
				.findViewById(R.id.editTextMain);
		editTextMain.setCompletionListener(this);
		CompletionAdapter.addCompletionAdapter(context, editTextMain);

		Button mButtonStartDate = (Button) mView
				.findViewById(R.id.buttonStartDate);
		if (mButtonStartDate != null) {
			mButtonStartDate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickStartDate();
				}
			});
		}

		Button mButtonStartTime = (Button) mView
				.findViewById(R.id.buttonStartTime);
		if (mButtonStartTime != null) {
			mButtonStartTime.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickStartTime();
				}
			});
		}

		Button mButtonBeginLineDate = (Button) mView
				.findViewById(R.id.beginLineDate);
		if (mButtonBeginLineDate != null) {
			mButtonBeginLineDate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickBeginLineDate();
				}
			});
		}

		Button mButtonBeginLineTime = (Button) mView
				.findViewById(R.id.beginLineTime);
		if (mButtonBeginLineTime != null) {
			mButtonBeginLineTime.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickBeginLineTime();
				}
			});
		}

		Button mButtonDeadLineDate = (Button) mView
				.findViewById(R.id.deadLineDate);
		if (mButtonDeadLineDate != null) {
			mButtonDeadLineDate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickDeadLineDate();
				}
			});
		}

		Button mButtonDeadLineTime = (Button) mView
				.findViewById(R.id.deadLineTime);
		if (mButtonDeadLineTime != null) {
			mButtonDeadLineTime.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickDeadLineTime();
				}
			});
		}

		((Button) mView.findViewById(R.id.buttonCancel))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v1) {
						// A null original means this editor holds a task that is still new, so
						// cancelling deletes the working copy before leaving.
						if (mNewEventBeforeChanges == null) {
							mNewEventAfterChanges.delete(context, false);
						}
						exitCancel();
					}
				});
		((Button) mView.findViewById(R.id.buttonValidate))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						exitSave();
					}
				});

		final TextView title = (TextView) mView.findViewById(R.id.editTextMain);
		final TextView description = (TextView) mView.findViewById(R.id.description);
		final ScrollView mScroll = (ScrollView) mView.findViewById(R.id.more_task_scrollview);
		// Touching the scroll area clears focus from the title and description, which makes the
		// description's focus listener store its text. Returning false lets the scroll itself
		// proceed.
		mScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (title.hasFocus()) {
					title.clearFocus();
				}
				if(description.hasFocus()) {
					description.clearFocus();
				}
				return false;
			}
		});
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Shared by every branch below; each one edits this TaskEvent in place.
		TaskEvent me2 = mNewEventAfterChanges.getTaskEvent();

		if (parent == mDurationSpinner) {
			// nouvelle duree, MAJ date fin
			long duration = (Long) parent.getItemAtPosition(position);
			// Fixed tasks measure from the fixed start, other tasks from the start time. With
			// start 10:00 and position 2 (45 minutes), stop becomes 10:45.
			long start;
			if (me2.isFixed()) {
				start = me2.getFixedTimeStart();
			} else {
				start = me2.getStartTime();
			}
			long stop = start + duration;

			FragmentActivity activity = getActivity();
			if (activity != null) {
				me2.updateStartAndStop(activity, start, stop);
			}

			if (position != mDurationInitPos) {
				mDurationInitPos = position;
				editFieldUpdated();
			}

		} else if (parent == mActionSpinner) {
			ActionInfo ai = (ActionInfo) parent.getItemAtPosition(position);
			ImageButton cancelAction = (ImageButton) mView
					.findViewById(R.id.imageButtonCancelAction);
			// Type 0 marks the no-action entry: the action is cleared and the cancel button
			// hidden.
			if (ai.getActionType() == 0) {
				cancelAction.setVisibility(View.GONE);
				me2.setTaskAction(null);
			} else {
				cancelAction.setVisibility(View.VISIBLE);

				me2.setTaskAction(ai);
				// An action's default duration is applied only when the task has no duration yet.
				if (me2.getTaskDuration() == 0) {
					me2.setTaskDuration(ai.getDefaultDuration());
				}
			}

			if (position != mActionInitPos) {
				mActionInitPos = position;
				editFieldUpdated();
			}

		} else if (parent == mContactSpinner) {
			ContactInfo ci = (ContactInfo) parent.getItemAtPosition(position);
			ImageButton cancelContact = (ImageButton) mView
					.findViewById(R.id.imageButtonCancelContact);
			// The fake entry stands for no contact, so the contact is cleared instead of stored.
			if (ci.isFake()) {
				cancelContact.setVisibility(View.GONE);
				me2.setTaskContact(null);
			} else {
				cancelContact.setVisibility(View.VISIBLE);
				me2.setTaskContact(ci);
			}

			if (position != mContactInitPos) {
				editFieldUpdated();
			}

		} else if (parent == mBasedOnSpinner) {
			// Position 1 is the deadline option, as ordered in initRepeatBasedOn. The update runs
			// only on a real change, because updateRepeatFields sets this spinner's selection and
			// would otherwise report it again.
			boolean isBasedOnDead = position == 1 ? true : false;
			if (me2.isRepeatBasedOnDeadline() != isBasedOnDead) {
				me2.setRepeatBasedOnDeadline(isBasedOnDead);
				updateRepeatFields();
			}
		} else if (parent == mFrequencySpinner) {
			// Frequency
			Resources resources = getResources();
			// What is your repeating frequency?
			int mFrequencyResId = 0;

			// The index follows the label order of initFrequencies, and updateRepeatFields maps
			// rules back to the same indexes. The recurrence is computed from a calendar set to
			// the task's start time; any index outside 0 to 4 leaves a null rule.
			int position2 = mFrequencySpinner.getSelectedItemPosition();

			mFrequencyResId = position2;

			// Time
			GregorianCalendar mGregCal = new GregorianCalendar();
			mGregCal.setTimeInMillis(me2.getStartTime());


			EventRecurrence mRec = null;
			switch (mFrequencyResId) {
			case 0:
				mRec = EventRecurrence.computeEventRecurrence(resources,
						EventRecurrence.StandarRecurrences.STD_DAILY,
						mGregCal);
				break;
			case 1:
				mRec = EventRecurrence.computeEventRecurrence(resources,
						EventRecurrence.StandarRecurrences.STD_WEEKLY,
						mGregCal);
				break;
			case 2:
				mRec = EventRecurrence.computeEventRecurrence(resources,
						EventRecurrence.StandarRecurrences.STD_MONTHLY,
						mGregCal);
				break;
			case 3:
				mRec = EventRecurrence.computeEventRecurrence(resources,
						EventRecurrence.StandarRecurrences.STD_MONTHDAY,
						mGregCal);
				break;
			case 4:
				mRec = EventRecurrence.computeEventRecurrence(resources,
						EventRecurrence.StandarRecurrences.STD_YEARLY,
						mGregCal);
				break;
			}

			String mRule = mRec != null ? mRec.toString() : null;
			me2.setRepeatingRule(mRule);

		} else if (parent == mScheduleSpinner) {
			// Position 0 is the as-soon-as-possible entry and clears the schedule; other positions
			// store the offset in milliseconds held by the adapter.
			boolean isAsap = position == 0 ? true : false;
			if (isAsap == true)
				me2.setRepeatSchedule(null);
			else {
				long schedule = (Long) parent.getItemAtPosition(position);
				me2.setRepeatSchedule(schedule);
			}
			// Re-syncing also re-applies the rule that deadline-based repetition needs a deadline.
			updateRepeatFields();
		} else {
			// Reached only for a spinner that none of the fields above refer to.
			Debug.assertMessage("unknown Spinner");
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Clears the contact and moves the spinner to position 0; that selection also reaches
	 * onItemSelected.
	 */
	private void onClickCancelContact() {
		TaskEvent me2 = mNewEventAfterChanges.getTaskEvent();
		me2.setTaskContact(null);
		mContactSpinner.setSelection(0);
	}

	private void onClickCancelAction() {
		TaskEvent me2 = mNewEventAfterChanges.getTaskEvent();
		me2.setTaskAction(null);
		mActionSpinner.setSelection(0);
	}

	/**
	 * Copies the last field values into the event, drops the stored swipe flag, and tells the
	 * activity whether this is a new task (no original) and whether to swipe on quit.
	 */
	private void exitSave() {
		updateEventFromFields();

		ZimeActivity activity = (ZimeActivity) getActivity();
		Bundle b = activity.getStateKeeper().getBundle(getFragmentName());
		if(b != null) b.remove(BUNDLE_PARAM_SWIPEONQUIT);

		activity.saveFromEditMore(this, mNewEventBeforeChanges == null, mSwipeOnQuit);

		mSwipeOnQuit = false;
	}

	/**
	 * Same sequence as exitSave, but hands off to cancelFromEditMore, which receives only the
	 * swipe flag.
	 */
	private void exitCancel() {
		updateEventFromFields();

		ZimeActivity activity = (ZimeActivity) getActivity();
		Bundle b = activity.getStateKeeper().getBundle(getFragmentName());
		if(b != null) b.remove(BUNDLE_PARAM_SWIPEONQUIT);

		activity.cancelFromEditMore(this, mSwipeOnQuit);

		mSwipeOnQuit = false;
	}

	/**
	 * Back is handled as a cancel; returning true marks the key as consumed.
	 */
	@Override
	public boolean onBackPressed() {
		exitCancel();
		return true;
	}

	/**
	 * Moves the task by deleting it and saving it again in the new list. HTML descriptions become
	 * plain text first. Children and the stored order are read under the old id; the task is saved
	 * with id 0 to get a new id; the order is written under that id; and each child is saved as a
	 * new task.
	 */
	private void changeTaskList(Context context, TaskListInfo newTaskList) {
		final long newTaskListId = newTaskList.getId();
		final TaskEvent taskEvent = mNewEventAfterChanges.getTaskEvent();
		// Nothing happens when the target list id is the current one.
		if(newTaskListId == taskEvent.getTaskListIdValue()) return;

		//Change html to text if needed
		if(taskEvent.isDescriptionHMTLMimeType()) {
			String newDesc = Html.fromHtml(taskEvent.getDescription()).toString();
			taskEvent.setDescription(newDesc);
			taskEvent.setDescMimeType("text/plain");
			EditText mDescription = (EditText) mView.findViewById(R.id.description);
			mDescription.setText(newDesc);
		}

		TaskRequestManager trm = SharedInstances.get(context).getTaskRequestManager();
		final long taskId = taskEvent.getTaskId();
		Vector<TaskEvent> children = trm.readChildren(context, taskId);
		Long taskOrder = trm.readTaskOrder(context, taskId);

		// The children and order were read before this delete, because both are looked up by the
		// old task id.
		taskEvent.delete(context, false);
		taskEvent.setTaskId(0);
		taskEvent.setTaskListId(newTaskListId);
		taskEvent.save(context, false);//Must be saved once to get new taskId

		final long newTaskId = taskEvent.getTaskId();
		trm.writeTaskOrder(context, newTaskId, taskOrder);//Try to keep task position
		final boolean newTaskListAllowsSubTasks = newTaskList.allowSubTasks();
		for(int i = 0; i < children.size(); i++) {
			TaskEvent child = children.get(i);
			child.setTaskId(0);
			child.setTaskListId(newTaskListId);
			// Children keep their parent only if the new list allows sub-tasks; otherwise they
			// become top-level tasks in that list.
			if(newTaskListAllowsSubTasks) {
				child.setParentTaskId(newTaskId);
			} else {
				child.setParentTaskId(null);
			}
			child.save(context, false);
		}

		// The toast names the target list and says whether sub-tasks moved too.
		if(children.size() > 0) Toast.makeText(context,getString(R.string.task_and_subtasks_moved_to) + newTaskList.getDisplayName(), Toast.LENGTH_SHORT).show();
		else Toast.makeText(context, getString(R.string.task_moved_to) + newTaskList.getDisplayName(), Toast.LENGTH_SHORT).show();
	}

	// Events liés au composant Completion

	@Override
	public void completion_BackPressed(CustomTextView view) {
	}

	@Override
	public void completion_Validation_Pressed(CustomTextView view) {
	}

	/**
	 * A completed action replaces the duration with the action's default even when one was set,
	 * unlike the spinner path, and the spinner is moved to match.
	 */
	@Override
	public void completion_AddAction(CustomTextView view, ActionInfo action) {
		TaskEvent me2 = mNewEventAfterChanges.getTaskEvent();
		me2.setTaskAction(action);
		me2.setTaskDuration(action.getDefaultDuration());
		mActionSpinner.setSelection(mActionAdapter.getPosition(action));
	}

	@Override
	public void completion_AddContact(CustomTextView view, ContactInfo contact) {
		// Sets the contact, moves the spinner to it and notifies the activity.
		TaskEvent me2 = mNewEventAfterChanges.getTaskEvent();
		me2.setTaskContact(contact);
		mContactSpinner.setSelection(mContactAdapter.getPosition(contact));
		editFieldUpdated();
	}

	@Override
	public void completion_OnTextChanged(CustomTextView view) {
		// Every title edit copies the fields into the event and notifies the activity.
		updateEventFromFields();
		editFieldUpdated();
	}

	// Others methods

	private void updatePriorityAndSave(TaskEvent task) {
		// Finds the task placed before this task's start time, saves the task, then moves it after
		// that task; null is passed when there is none.
		FragmentActivity activity = getActivity();
		if (activity == null)
			return;
		TaskRequestManager trm = SharedInstances.get(activity)
				.getTaskRequestManager();
		if (trm != null) {
			TaskEvent taskBefore = trm.getTaskBeforeDate(
					task.getStartTime(), false);
			trm.saveTask(activity, task, false);
			trm.moveTaskAfterOther(activity,task,
					taskBefore != null ? Long.valueOf(taskBefore.getTaskId()) : null);
		}
	}

	// Durees
	private void initDurations() {

		// The vector is reused and cleared, so repeated refreshes do not pile up entries. It holds
		// eight durations from 15 to 120 minutes in 15-minute steps, in milliseconds.
		if (mDurations == null)
			mDurations = new Vector<Long>();
		else
			mDurations.clear();

		mDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 15L);
		mDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 30L);
		mDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 45L);
		mDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 60L);
		mDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 75L);
		mDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 90L);
		mDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 105L);
		mDurations.add(TimeCursor.MILLISECONDS_PER_MINUTE * 120L);

		// Keeps the list ascending, whatever order the values were added in.
		Collections.sort(mDurations);
	}

	/**
	 * The five labels must stay in this order, because onItemSelected and updateRepeatFields both
	 * use positions 0 to 4 as recurrence kinds.
	 */
	private void initFrequencies() {

		mFrequencySpinner = (Spinner) mView
				.findViewById(R.id.more_task_frequency_spinner);

		mFrequencySpinner.setEnabled(true);

		// Time
		ArrayList<String> frequenciesList = new ArrayList<String>();
		frequenciesList.add(getResources().getString(
				R.string.editmoretask_in_one_day));
		frequenciesList.add(getResources().getString(
				R.string.editmoretask_in_one_week));
		frequenciesList.add(getResources().getString(
				R.string.editmoretask_in_one_month_monthlyday));
		frequenciesList.add(getResources().getString(
				R.string.editmoretask_in_one_month_monthlyweekday));
		frequenciesList.add(getResources().getString(
				R.string.editmoretask_in_one_year));

		MultiLineAdapter adapter = new MultiLineAdapter(getActivity(),
				R.layout.simple_spinner_item_zenday, frequenciesList);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_zenday);
		// The listener is set before the adapter, so the spinner's first reported selection goes
		// through onItemSelected.
		mFrequencySpinner.setOnItemSelectedListener(this);
		mFrequencySpinner.setAdapter(adapter);

	}

	/**
	 * Two entries whose order defines the based-on positions: 0 for completion, 1 for deadline.
	 */
	private void initRepeatBasedOn() {
		ArrayList<String> basedOnOptions = new ArrayList<String>(2);
		basedOnOptions.add(getResources().getString(R.string.editmoretask_based_on_completion));
		basedOnOptions.add(getResources().getString(R.string.editmoretask_based_on_deadline));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.simple_spinner_item_zenday, basedOnOptions);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_zenday);
		mBasedOnSpinner = (Spinner) mView.findViewById(R.id.more_task_based_on_spinner);
		mBasedOnSpinner.setEnabled(true);
		mBasedOnSpinner.setOnItemSelectedListener(this);
		mBasedOnSpinner.setAdapter(adapter);
	}

	/**
	 * Offsets of 1, 2, 3, 4, 5, 7, 14 and 21 days in milliseconds follow the ASAP entry at
	 * position 0, whose label comes from setDurationNoneText.
	 */
	private void initRepeatSchedule() {
		Vector<Long> schedules = new Vector<Long>();
		schedules.add(-2L); //Means as soon as possible
		schedules.add(1L * TimeCursor.MILLISECONDS_PER_DAY);
		schedules.add(2L * TimeCursor.MILLISECONDS_PER_DAY);
		schedules.add(3L * TimeCursor.MILLISECONDS_PER_DAY);
		schedules.add(4L * TimeCursor.MILLISECONDS_PER_DAY);
		schedules.add(5L * TimeCursor.MILLISECONDS_PER_DAY);
		schedules.add(7L * TimeCursor.MILLISECONDS_PER_DAY);
		schedules.add(14L * TimeCursor.MILLISECONDS_PER_DAY);
		schedules.add(21L * TimeCursor.MILLISECONDS_PER_DAY);

		DurationAdapter adapter = new DurationAdapter(getActivity(), getActivity(),
				R.layout.simple_spinner_item_zenday, schedules, false);
		adapter.setDurationNoneText(getResources().getString(R.string.editmoretask_schedule_asap));
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_zenday);
		mScheduleSpinner = (Spinner) mView.findViewById(R.id.more_task_schedule_spinner);
		mScheduleSpinner.setEnabled(true);
		mScheduleSpinner.setOnItemSelectedListener(this);
		mScheduleSpinner.setAdapter(adapter);
	}

	/**
	 * Syncs the repeat spinners from the task and enforces dependencies. A rule is matched against
	 * daily, weekly, monthly by day, monthly by weekday and yearly in that order, and the first
	 * match selects its position. Fixed tasks hide the based-on and schedule rows.
	 */
	private void updateRepeatFields() {

		Resources resources = getResources();
		TaskEvent taskEvent = mNewEventAfterChanges.getTaskEvent();

		TableRow basedOnRow = (TableRow) mView.findViewById(R.id.more_task_based_on);
		TableRow scheduleRow = (TableRow) mView.findViewById(R.id.more_task_schedule);

		mFrequencySpinner = (Spinner) mView
				.findViewById(R.id.more_task_frequency_spinner);

		String repeatFreq = taskEvent.getRepeatingRule();
		long startDate = taskEvent.getStartTime();
		if((repeatFreq != null) && (!repeatFreq.isEmpty())) {
			if(EventRecurrence.isDaily(repeatFreq, resources)) {
				mFrequencySpinner.setSelection(0);
			}
			else if(EventRecurrence.isWeekly(repeatFreq, resources, startDate)) {
				mFrequencySpinner.setSelection(1);
			}
			else if(EventRecurrence.isMonthlyDay(repeatFreq, resources, startDate)) {
				mFrequencySpinner.setSelection(2);
			}
			else if(EventRecurrence.isMonthlyWeekDay(repeatFreq, resources, startDate)) {
				mFrequencySpinner.setSelection(3);
			}
			else if(EventRecurrence.isYearly(repeatFreq, resources, startDate)) {
				mFrequencySpinner.setSelection(4);
			}
		}

		if(taskEvent.isFixed()) {
			basedOnRow.setVisibility(View.GONE);
			scheduleRow.setVisibility(View.GONE);
		}
		else {
			basedOnRow.setVisibility(View.VISIBLE);
			if(taskEvent.isRepeatBasedOnDeadline()) {
				mBasedOnSpinner.setSelection(1);
				scheduleRow.setVisibility(View.VISIBLE);
				if(taskEvent.isRepeatScheduleAsap()) {
					mScheduleSpinner.setSelection(0);
				}
				else {
					// The schedule position is looked up by its millisecond value in the schedule
					// adapter.
					int position = ((DurationAdapter) mScheduleSpinner.getAdapter()).getPosition(taskEvent.getRepeatSchedule());
					mScheduleSpinner.setSelection(position);
				}
				//Task must have a deadline
				CheckBox deadLineCheckBox = (CheckBox) mView.findViewById(R.id.deadLineCheckBox);
				// Ticking the deadline box runs its listener, which computes a default deadline
				// and reveals the deadline details.
				if(!deadLineCheckBox.isChecked()) {
					deadLineCheckBox.setChecked(true);
					showToast(R.string.editmoretask_deadline_added);
				}
			}
			else {
				mBasedOnSpinner.setSelection(0);
				scheduleRow.setVisibility(View.GONE);
				//Task must have a start date
				if(taskEvent.getDeadlineTime() > 0) {
					CheckBox beginLineCheckBox = (CheckBox) mView.findViewById(R.id.beginLineCheckBox);
					if(!beginLineCheckBox.isChecked()) {
						beginLineCheckBox.setChecked(true);
						showToast(R.string.editmoretask_startdate_added);
					}
				}
			}
		}

	}

	/**
	 * Replaces any visible toast with the given string.
	 */
	private void showToast(int stringId) {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
		mToast = Toast.makeText(getActivity(), stringId,
				Toast.LENGTH_SHORT);
		mToast.show();
	}

	private void updateDurationSpinner() {
		// The selection is the adapter position of the task's event duration and becomes the
		// baseline that onItemSelected compares against.
		long duration = mNewEventAfterChanges.getTaskEvent().getEventDuration();
		mDurationAdapter.notifyDataSetChanged();
		mDurationInitPos = mDurationAdapter.getPosition(Long.valueOf(duration));
		mDurationSpinner.setSelection(mDurationInitPos);
	}

	// DATE : Events & Actions
	private void refreshStartDateDisplay(long time) {
		// Writes the fixed start date onto the start-date button in edit format.
		final LinearLayout startLayout = (LinearLayout) mView
				.findViewById(R.id.layoutStart);
		final Button mButtonStartDate = (Button) startLayout
				.findViewById(R.id.buttonStartDate);
		mButtonStartDate.setText(TimeCursor.displayDateForEdition(time));
	}

	/**
	 * Writes the start time onto its button using the context's formatting.
	 */
	private void refreshStartTimeDisplay(long time, Context ctx) {
		final LinearLayout startLayout = (LinearLayout) mView
				.findViewById(R.id.layoutStart);
		final Button mButtonStartTime = (Button) startLayout
				.findViewById(R.id.buttonStartTime);
		mButtonStartTime.setText(TimeCursor.getAdaptativeTime(time, ctx));
	}

	/**
	 * The date picker opens on the fixed start. The current span, stop minus start, is kept: a
	 * 9:00 to 10:30 task keeps 90 minutes after its new start. The new times are written as both
	 * start and stop and the fixed time.
	 */
	private void onClickStartDate() {
		final ZimeActivity activity = (ZimeActivity) getActivity();
		if (activity == null) {
			return;
		}

		EditCalendarDatePickerDialog dp = new EditCalendarDatePickerDialog();
		final TaskEvent taskEvent = (TaskEvent) mNewEventAfterChanges
				.getTaskEvent();

		dp.initialize(new EditCalendarDatePickerDialog.OnDatePickedListener() {
			@Override
			public void onDatePicked(EditCalendarDatePickerDialog dialog,
					TimeCursor timeCursor) {
				final long duration = taskEvent.getStopTime()
						- taskEvent.getStartTime();
				final long start = timeCursor.getTimeInMillis();
				final long stop = start + duration;

				taskEvent.updateStartAndStop(activity, start, stop);
				taskEvent.setFixedTime(start, stop);
				refreshStartDateDisplay(start);
			}
		}, taskEvent.getFixedTimeStart(), TimeZone.getDefault());

		dp.show(getFragmentManager(), EditCalendarDatePickerDialog.FRAGMENT_TAG);
	}

	private void onClickStartTime() {
		final ZimeActivity activity = (ZimeActivity) getActivity();
		if (activity == null) {
			return;
		}

		final TaskEvent taskEvent = mNewEventAfterChanges.getTaskEvent();

		// Scoped block so the pooled cursor is returned before the dialog is built; only the hour
		// and minute of the event's start are kept.
		int h, m;
		{
			TimeCursor tc = (TimeCursor) Pool.getObject(TimeCursor.class);
			tc.setTimeInMillis(mNewEventAfterChanges.getStartTime());
			h = tc.get(Calendar.HOUR_OF_DAY);
			m = tc.get(Calendar.MINUTE);
			Pool.recycleObject(tc);
		}

		boolean is24h = DateFormat.is24HourFormat(activity);

		EditRadialTimePickerDialog tp = new EditRadialTimePickerDialog();

		tp.initialize(new EditRadialTimePickerDialog.OnTimePickedListener() {
			@Override
			public void onTimePicked(EditRadialTimePickerDialog dialog,
					int hourOfDay, int minute) {
				// Keeps the fixed start's date, replaces hour and minute, and sets stop to start
				// plus the task duration; a pick of 14:30 with 45 minutes gives a stop of 15:15.
				final long duration = taskEvent.getTaskDuration();
				final long timeStart = taskEvent.getFixedTimeStart();

				TimeCursor tc = (TimeCursor) Pool.getObject(TimeCursor.class);
				tc.copyFrom(timeStart);
				tc.set(Calendar.HOUR_OF_DAY, hourOfDay);
				tc.set(Calendar.MINUTE, minute);
				long start = tc.getTimeInMillis();
				Pool.recycleObject(tc);
				long stop = start + duration;

				taskEvent.updateStartAndStop(activity, start, stop);
				refreshStartTimeDisplay(start, activity);
			}
		}, h, m, is24h);

		tp.show(getFragmentManager(), EditRadialTimePickerDialog.FRAGMENT_TAG);
	}

	/**
	 * Opens a date picker on the begin line and stores the picked instant as the new begin line.
	 */
	private void onClickBeginLineDate() {
		final ZimeActivity activity = (ZimeActivity) getActivity();
		if (activity == null) {
			return;
		}

		EditCalendarDatePickerDialog dp = new EditCalendarDatePickerDialog();
		final TaskEvent taskEvent = mNewEventAfterChanges.getTaskEvent();

		dp.initialize(new EditCalendarDatePickerDialog.OnDatePickedListener() {
			@Override
			public void onDatePicked(EditCalendarDatePickerDialog dialog,
					TimeCursor timeCursor) {
				final long start = timeCursor.getTimeInMillis();
				taskEvent.updateBeginLine(activity, start);
				refreshBeginLine();
			}
		}, taskEvent.getBeginLineTime(), TimeZone.getDefault());

		dp.show(getFragmentManager(), EditCalendarDatePickerDialog.FRAGMENT_TAG);
	}

	/**
	 * Keeps the begin line's date and replaces only hour and minute; the picker opens on the
	 * stored hour and minute.
	 */
	private void onClickBeginLineTime() {
		final ZimeActivity activity = (ZimeActivity) getActivity();
		if (activity == null) {
			return;
		}

		final TaskEvent taskEvent = mNewEventAfterChanges.getTaskEvent();

		int h = taskEvent.getBeginLineHour();
		int m = taskEvent.getBeginLineMinute();
		boolean is24h = DateFormat.is24HourFormat(activity);

		EditRadialTimePickerDialog tp = new EditRadialTimePickerDialog();
		tp.initialize(new EditRadialTimePickerDialog.OnTimePickedListener() {
			@Override
			public void onTimePicked(EditRadialTimePickerDialog dialog,
					int hourOfDay, int minute) {
				long date = taskEvent.getBeginLineTime();
				TimeCursor tc = (TimeCursor) Pool.getObject(TimeCursor.class);
				tc.copyFrom(date);
				tc.set(Calendar.HOUR_OF_DAY, hourOfDay);
				tc.set(Calendar.MINUTE, minute);
				long dt = tc.getTimeInMillis();
				taskEvent.updateBeginLine(activity, dt);
				Pool.recycleObject(tc);
				refreshBeginLine();
			}
		}, h, m, is24h);

		tp.show(getFragmentManager(), EditRadialTimePickerDialog.FRAGMENT_TAG);
	}

	/**
	 * Shows the begin line's date and time on its two buttons; skipped when detached.
	 */
	private void refreshBeginLine() {
		long beginTime = mNewEventAfterChanges.getTaskEvent().getBeginLineTime();
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		final Button button1 = (Button) mView.findViewById(R.id.beginLineDate);
		button1.setText(TimeCursor.displayDateForEdition(beginTime));

		final Button button2 = (Button) mView.findViewById(R.id.beginLineTime);
		button2.setText(TimeCursor.getAdaptativeTime(beginTime, activity));
	}

	/**
	 * Opens a date picker on the deadline and stores the picked instant as the new deadline.
	 */
	private void onClickDeadLineDate() {
		final ZimeActivity activity = (ZimeActivity) getActivity();
		if (activity == null) {
			return;
		}

		EditCalendarDatePickerDialog dp = new EditCalendarDatePickerDialog();
		final TaskEvent taskEvent = mNewEventAfterChanges.getTaskEvent();

		dp.initialize(new EditCalendarDatePickerDialog.OnDatePickedListener() {
			@Override
			public void onDatePicked(EditCalendarDatePickerDialog dialog,
					TimeCursor timeCursor) {
				final long lvDeadline = timeCursor.getTimeInMillis();
				taskEvent.updateDeadline(lvDeadline);
				refreshDeadLine();
			}
		}, taskEvent.getDeadlineTime(), TimeZone.getDefault());

		dp.show(getFragmentManager(), EditCalendarDatePickerDialog.FRAGMENT_TAG);
	}

	/**
	 * Keeps the deadline's date and replaces only hour and minute. The cursor itself is passed to
	 * updateDeadline before it is recycled.
	 */
	private void onClickDeadLineTime() {
		final ZimeActivity activity = (ZimeActivity) getActivity();
		if (activity == null) {
			return;
		}

		final TaskEvent taskEvent = mNewEventAfterChanges.getTaskEvent();

		int h = taskEvent.getDeadlineHour();
		int m = taskEvent.getDeadlineMinute();
		boolean is24h = DateFormat.is24HourFormat(activity);

		EditRadialTimePickerDialog tp = new EditRadialTimePickerDialog();
		tp.initialize(new EditRadialTimePickerDialog.OnTimePickedListener() {
			@Override
			public void onTimePicked(EditRadialTimePickerDialog dialog,
					int hourOfDay, int minute) {
				long date = taskEvent.getDeadlineTime();
				TimeCursor tc = (TimeCursor) Pool.getObject(TimeCursor.class);
				tc.copyFrom(date);
				tc.set(Calendar.HOUR_OF_DAY, hourOfDay);
				tc.set(Calendar.MINUTE, minute);
				taskEvent.updateDeadline(tc);
				Pool.recycleObject(tc);
				refreshDeadLine();
			}
		}, h, m, is24h);

		tp.show(getFragmentManager(), EditRadialTimePickerDialog.FRAGMENT_TAG);
	}

	/**
	 * Shows the deadline's date and time on its two buttons; skipped when detached.
	 */
	private void refreshDeadLine() {
		long time = mNewEventAfterChanges.getTaskEvent().getDeadlineTime();
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		final Button button1 = (Button) mView.findViewById(R.id.deadLineDate);
		button1.setText(TimeCursor.displayDateForEdition(time));

		final Button button2 = (Button) mView.findViewById(R.id.deadLineTime);
		button2.setText(TimeCursor.getAdaptativeTime(time, activity));
	}

	/**
	 * Single notification point: the activity receives the working event after each accepted edit,
	 * and nothing is sent while detached.
	 */
	private void editFieldUpdated() {
		ZimeActivity activity = (ZimeActivity) getActivity();
		if (activity != null) {
			activity.editFieldUpdated(mNewEventAfterChanges);
		}
	}

	/* Called when another list has been selected */
	private void requestChangeTaskList(final Context context,
									   final Spinner spinner, final TaskListInfo newTaskList, final int previousPos) {

		// Returns early when the task already reports this exact list object. Without conflicts
		// the move happens at once. Otherwise a non-cancelable dialog either moves the task or
		// puts the spinner back on previousPos.
		EventInfo afterChange = mNewEventAfterChanges;
		TaskEvent taskEvent = afterChange.getTaskEvent();
		if(taskEvent.getTaskListInfo(context) == newTaskList) return;

		String message = getTaskListChangeConflicts(context, newTaskList);

		if(message == null) {
			changeTaskList(context, newTaskList);
			editFieldUpdated();
		}
		else {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setCancelable(false);
			dialogBuilder.setTitle(R.string.editmoretask_conflict_title);
			dialogBuilder.setMessage(message);
			dialogBuilder.setPositiveButton(R.string.editmoretask_conflict_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							changeTaskList(context, newTaskList);
							editFieldUpdated();
						}
					});
			dialogBuilder.setNegativeButton(R.string.editmoretask_conflict_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					spinner.setSelection(previousPos);
				}
			});
			AlertDialog alert = dialogBuilder.create();
			alert.show();
		}

	}

	/* If null no problem is detected */
	private String getTaskListChangeConflicts(final Context context, TaskListInfo newTaskList) {
		// Collects one line per problem: losing sub-tasks when moving from a list that allows them
		// to one that does not, and converting a non-empty HTML description. Returns null when
		// there are none, or else the conflict body followed by those lines.
		EventInfo afterChange = mNewEventAfterChanges;
		TaskEvent taskEvent = afterChange.getTaskEvent();
		TaskListInfo previousList = taskEvent.getTaskListInfo(context);
		boolean moveFromSubTasksList = previousList.allowSubTasks();

		String message = "";

		if(moveFromSubTasksList && !newTaskList.allowSubTasks()) {
			//Check for sub-tasks
			if((mSubTasks != null) && (mSubTasks.size() > 0)) {
				message = context.getString(R.string.editmoretask_conflict_subtasks) + "\n";
			}
		}

		if(taskEvent.isDescriptionHMTLMimeType()) {
			String description = taskEvent.getDescription();
			if((description != null) && (!description.isEmpty())) {
				message += context.getString(R.string.editmoretask_conflict_xhtml) + "\n";
			}
		}

		if(!message.isEmpty()) return context.getString(R.string.editmoretask_conflict_body) + message;

		return null;
	}

	/**
	 * Returns the working copy with its edits, not the original.
	 */
	public EventInfo getEventInfo() {
		return mNewEventAfterChanges;
	}

	/**
	 * Key under which the state keeper stores this fragment's bundle; getBundle also writes it
	 * under "Fragment".
	 */
	@Override
	public String getFragmentName() {
		return "EditMoreTask";
	}

}
