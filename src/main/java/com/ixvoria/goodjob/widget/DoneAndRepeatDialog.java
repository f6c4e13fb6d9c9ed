/*
 * Lets the user mark a task done and schedule a copy of it. onCreate loads the task named by the
 * TASK_ID extra and builds a radio group of restart dates. Each option, when checked, stores a
 * start line and a deadline from computeDeadline in the shared fields. Save, or Edit once "let me
 * choose" is checked, runs parallelCloneTask on a worker thread. That thread saves the copy and
 * its cloned child tasks, marks the original done, and posts the finish back to the main thread.
 */
package com.ixvoria.goodjob.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;

import java.util.Calendar;
import java.util.Vector;

public class DoneAndRepeatDialog extends Activity {

	private TaskEvent mTaskEvent;
	/**
	 * Start time of the copy in milliseconds, written by whichever option is checked; 0 under "let
	 * me choose" for tasks that are not fixed.
	 */
	private long mStartLine;
	/**
	 * Deadline of the copy in milliseconds; 0 means the copy is saved with its deadline removed.
	 */
	private long mDeadline;
	/**
	 * Set when the first clone begins, so repeated taps on Save or Edit return at once instead of
	 * creating more copies.
	 */
	private boolean mCloneStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity closes without showing anything when there is no extras bundle or the task
		// cannot be read.
		if (getIntent() != null && getIntent().getExtras() != null) {
			Long taskId = getIntent().getExtras().getLong("TASK_ID");
			if (taskId == null) {
				finish();
				return;
			}
			mTaskEvent = SharedInstances.get(getApplicationContext())
					.getTaskRequestManager()
					.readTask(getApplicationContext(), taskId);

			if (mTaskEvent == null) {
				finish();
				return;
			}
		} else {
			finish();
			return;
		}

		this.setContentView(R.layout.done_and_repeat);

		Button cancel = (Button) findViewById(R.id.buttonCancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cancel(DoneAndRepeatDialog.this, mTaskEvent);
			}
		});

		final Button edit = (Button) findViewById(R.id.buttonEdit);
		// Edit stays hidden until "let me choose" is checked; both buttons clone, but Edit then
		// opens the full editor on the copy.
		edit.setVisibility(View.GONE);
		edit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				parallelCloneTask(DoneAndRepeatDialog.this, mTaskEvent, true);
			}
		});
		final Button save = (Button) findViewById(R.id.buttonSave);
		save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				parallelCloneTask(DoneAndRepeatDialog.this, mTaskEvent, false);
			}
		});

		RadioGroup group = (RadioGroup) findViewById(R.id.radioGroupStart);

		// Static setup of TimeCursor runs before the first cursor is taken from the pool.
		TimeCursor.initStatics(getApplicationContext());

		// Cursors come from a shared pool and are handed back with Pool.recycleObject once their
		// value is read; the listeners capture final longs, so recycling a cursor does not change
		// an option's time.
		TimeCursor time = (TimeCursor) Pool.getObject(TimeCursor.class);
		time.setNow();
		long currentTime = time.getTimeInMillis();

		// A start counts as future only when its day id is later than today's, so a start later
		// today is handled like a past one; floating tasks also need a nonzero begin line.
		boolean hasFixedStartInFuture = mTaskEvent.isFixed()
				&& mTaskEvent.getStartDayId() > time.getDayId();

		boolean hasFloatingStartInFuture = mTaskEvent.isFloating()
				&& (mTaskEvent.getBeginLineTime() != 0l)
				&& (mTaskEvent.getBeginLineDayId() > time.getDayId());

		boolean isFutureStart = hasFixedStartInFuture
				|| hasFloatingStartInFuture;

		// futureStart is the fixed start, else the floating begin line, else 0; it is read only
		// when isFutureStart is true.
		long futureStart = (hasFixedStartInFuture) ? mTaskEvent.getStartTime()
				: (hasFloatingStartInFuture) ? mTaskEvent.getBeginLineTime()
						: 0l;

		RadioButton rb;
		int defaultId;

		// First option, whose id becomes the default: with no future start it is tomorrow at the
		// work-hour start (on a Tuesday, Wednesday); with a future start it is the day after that
		// start.
		if (!isFutureStart) {
			TimeCursor tomorrowBegin = (TimeCursor) Pool.getObject(TimeCursor.class);
			tomorrowBegin.copyFrom(time);
			tomorrowBegin.addDays(1);
			tomorrowBegin.setHour(tomorrowBegin.getWorkHourStart(), 0, 0, 0);
			final long futureStartTime = tomorrowBegin.getTimeInMillis();

			rb = new RadioButton(this);
			rb.setText(R.string.repeat_tomorrow);
			group.addView(rb);
			// Day-scale options pass isToday=true, so a task without a begin line has its deadline
			// moved by one day.
			rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						mStartLine = futureStartTime;
						mDeadline = computeDeadline(mTaskEvent, mStartLine, true,
								false);
						updateDeadlineText();
					}
				}
			});
			Pool.recycleObject(tomorrowBegin);
			defaultId = rb.getId();
		} else {
			TimeCursor deadTomorrowBegin = (TimeCursor) Pool.getObject(TimeCursor.class);
			deadTomorrowBegin.copyFrom(futureStart);
			deadTomorrowBegin.addDays(1);
			deadTomorrowBegin.setHour(deadTomorrowBegin.getWorkHourStart(), 0, 0, 0);
			final long deadTomorrowTime = deadTomorrowBegin.getTimeInMillis();

			rb = new RadioButton(this);
			rb.setText(getString(R.string.on_) + deadTomorrowBegin.getFullDate());
			group.addView(rb);
			rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						mStartLine = deadTomorrowTime;
						mDeadline = computeDeadline(mTaskEvent, mStartLine, true,
								false);
						updateDeadlineText();
					}
				}
			});
			Pool.recycleObject(deadTomorrowBegin);
			defaultId = rb.getId();
		}
		
		// Second option, next Monday. Setting DAY_OF_WEEK moves within the cursor's current week
		// and keeps the time of day, so on a Monday the result equals now and 7 days are added. In
		// the future-start branch the cursor first jumps a week past the start, then moves to that
		// week's Monday.
		if (!isFutureStart) {
			TimeCursor nextMondayBegin = (TimeCursor) Pool.getObject(TimeCursor.class);
			nextMondayBegin.copyFrom(time);
			nextMondayBegin.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			if (nextMondayBegin.getTimeInMillis() <= currentTime) {
				nextMondayBegin.addDays(7);
			}
			nextMondayBegin.setHour(nextMondayBegin.getWorkHourStart(), 0, 0, 0);
			final long nextMondayTime = nextMondayBegin.getTimeInMillis();

			rb = new RadioButton(this);
			rb.setText(R.string.next_monday);
			group.addView(rb);
			// Week-scale options pass isThisWeek=true, which moves a deadline without a begin line
			// by 7 days.
			rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						mStartLine = nextMondayTime;
						mDeadline = computeDeadline(mTaskEvent, mStartLine, false,
								true);
						updateDeadlineText();
					}
				}
			});
			Pool.recycleObject(nextMondayBegin);
		} else {
			TimeCursor deadNextMondayBegin = (TimeCursor) Pool.getObject(TimeCursor.class);
			deadNextMondayBegin.copyFrom(futureStart);
			deadNextMondayBegin.addDays(7);
			deadNextMondayBegin.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			deadNextMondayBegin.setHour(deadNextMondayBegin.getWorkHourStart(), 0, 0, 0);
			final long deadNextMondayTime = deadNextMondayBegin.getTimeInMillis();

			rb = new RadioButton(this);
			rb.setText(getString(R.string.on_) + deadNextMondayBegin.getFullDate());
			group.addView(rb);
			rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						mStartLine = deadNextMondayTime;
						mDeadline = computeDeadline(mTaskEvent, mStartLine, false,
								true);
						updateDeadlineText();
					}
				}
			});

			Pool.recycleObject(deadNextMondayBegin); 
		}
		
		
		// Third option, the same weekday next week; it is skipped on Mondays, when the Monday
		// option already gives that day. Setting today's weekday leaves the time equal to now, so
		// the <= test always adds 7 days.
		if (!isFutureStart) {
			int currentDay = time
					.get(Calendar.DAY_OF_WEEK);
			if (currentDay != Calendar.MONDAY) {
				TimeCursor nextxxxBegin = (TimeCursor) Pool.getObject(TimeCursor.class);
				nextxxxBegin.copyFrom(time);
				nextxxxBegin.set(Calendar.DAY_OF_WEEK, currentDay);
				if (nextxxxBegin.getTimeInMillis() <= currentTime) {
					nextxxxBegin.addDays(7);
				}
				nextxxxBegin.setHour(nextxxxBegin.getWorkHourStart(), 0, 0, 0);
				final long nextxxxTime = nextxxxBegin.getTimeInMillis();

				rb = new RadioButton(this);
				rb.setText(getString(R.string.next_)
						+ TimeCursor
								.getDayOfWeekName(currentDay));
				group.addView(rb);
				rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mStartLine = nextxxxTime;
							mDeadline = computeDeadline(mTaskEvent, mStartLine, false,
									true);
							updateDeadlineText();
						}
					}
				});
				Pool.recycleObject(nextxxxBegin);
			}
		} else {
			// With a future start, the option is the same weekday one week after that start; it is
			// skipped when the start falls on a Monday.
			TimeCursor deadNextxxxBegin = (TimeCursor) Pool.getObject(TimeCursor.class);
			deadNextxxxBegin.copyFrom(futureStart);
			int currentDay = deadNextxxxBegin
					.get(Calendar.DAY_OF_WEEK);
			if (currentDay != Calendar.MONDAY) {
				deadNextxxxBegin.addDays(7);
				deadNextxxxBegin.set(Calendar.DAY_OF_WEEK, currentDay);
				deadNextxxxBegin.setHour(deadNextxxxBegin.getWorkHourStart(), 0, 0, 0);
				final long deadNextxxxTime = deadNextxxxBegin.getTimeInMillis();

				rb = new RadioButton(this);
				rb.setText(getString(R.string.on_) + deadNextxxxBegin.getFullDate());
				group.addView(rb);
				rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mStartLine = deadNextxxxTime;
							mDeadline = computeDeadline(mTaskEvent, mStartLine, false,
									true);
							updateDeadlineText();
						}
					}
				});
			}
			Pool.recycleObject(deadNextxxxBegin); 
		}
		
		
		

		// Here deadline holds the task's begin line. Monthly options pass both flags false, so a
		// deadline without a begin line moves by one month. This option is one month after the
		// begin line and is offered only if that is still later than now.
		long deadline = mTaskEvent.getBeginLineTime();
		if (deadline != 0) {
			TimeCursor nextMonth = (TimeCursor) Pool.getObject(TimeCursor.class);
			nextMonth.copyFrom(deadline);
			nextMonth.add(Calendar.MONTH, 1);
			if (nextMonth.getTimeInMillis() > currentTime) {
				nextMonth.setHour(nextMonth.getWorkHourStart(), 0, 0, 0);
				final long nextMonthTime = nextMonth.getTimeInMillis();

				rb = new RadioButton(this);
				rb.setText(getString(R.string.on_)
						+ nextMonth.getFullDate());
				group.addView(rb);
				rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mStartLine = nextMonthTime;
							mDeadline = computeDeadline(mTaskEvent, mStartLine, false,
									false);
							updateDeadlineText();
						}
					}
				});
			}
			Pool.recycleObject(nextMonth);
		}

		// One month from today; it is added only when there is no begin line or the begin line is
		// not today, because in that case the option above already gives the same day.
		if (deadline == 0
				|| mTaskEvent.getBeginLineDayId() != time.getDayId()) {
			TimeCursor nextnextMonth = (TimeCursor) Pool.getObject(TimeCursor.class);
			nextnextMonth.copyFrom(time);
			nextnextMonth.add(Calendar.MONTH, 1);
			nextnextMonth.setHour(nextnextMonth.getWorkHourStart(), 0, 0, 0);
			final long nextnextMonthTime = nextnextMonth.getTimeInMillis();

			rb = new RadioButton(this);
			rb.setText(getString(R.string.on_)
					+ nextnextMonth.getFullDate());
			group.addView(rb);
			rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						mStartLine = nextnextMonthTime;
						mDeadline = computeDeadline(mTaskEvent, mStartLine, false,
								false);
						updateDeadlineText();
					}
				}
			});
			Pool.recycleObject(nextnextMonth);
		}

		// Choosing freely swaps the save button for the edit button
		rb = new RadioButton(this);
		rb.setText(R.string.let_me_choose);
		group.addView(rb);
		rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Fixed tasks keep the start line of the option checked before, because
					// cloning a fixed task always sets its fixed time from mStartLine.
					if (!mTaskEvent.isFixed()) {
						mStartLine = 0;
					}
					mDeadline = 0;
					updateDeadlineText();
					save.setVisibility(View.GONE);
					edit.setVisibility(View.VISIBLE);
				} else {
					edit.setVisibility(View.GONE);
					save.setVisibility(View.VISIBLE);
				}
			}
		});

		// Checking the first option fires its listener, so the fields and the deadline text are
		// set before either button can be pressed.
		group.check(defaultId);
	}

	/**
	 * Returns 0 for fixed tasks and for tasks with no deadline. Without a begin line, the old
	 * deadline moves by one day, seven days or one month, with isToday tested first. Otherwise the
	 * old begin-to-deadline span is kept from the new start: begin 1 June 9:00, deadline 3 June
	 * 9:00 and new start 10 June 9:00 give 12 June 9:00.
	 */
	private long computeDeadline(TaskEvent task, long startline,
			boolean isToday, boolean isThisWeek) {
		long deadline = task.getDeadlineTime();
		if (deadline == 0 || task.isFixed()) {
			return 0;
		}
		long taskStart = task.getBeginLineTime();
		if (taskStart == 0) {
			TimeCursor cursor = (TimeCursor) Pool.getObject(TimeCursor.class);
			cursor.setTimeInMillis(deadline);
			if (isToday) {
				cursor.addDays(1);
			} else if (isThisWeek) {
				cursor.addDays(7);
			} else {
				cursor.add(Calendar.MONTH, 1);
			}
			deadline = cursor.getTimeInMillis();
			Pool.recycleObject(cursor);
			return deadline;
		}
		deadline = deadline - taskStart + startline;
		return deadline;
	}

	/**
	 * Reads mDeadline: 0 shows the no-deadline text, any other value shows its date after the
	 * new-deadline label.
	 */
	private void updateDeadlineText() {
		TextView deadlineValue = (TextView) findViewById(R.id.textViewDeadlineValue);
		if (mDeadline == 0) {
			deadlineValue.setText(R.string.no_deadline);
		} else {
			TimeCursor cursor = (TimeCursor) Pool.getObject(TimeCursor.class);
			cursor.copyFrom(mDeadline);
			deadlineValue.setText(getString(R.string.new_deadline_)
					+ cursor.getFullDate());
			Pool.recycleObject(cursor);
		}
	}

	/**
	 * The Handler is created here, on the calling thread, so the final post runs back on that
	 * thread once the worker's storage calls are done.
	 */
	private void parallelCloneTask(final Context context,
			final TaskEvent oldTask, final boolean isEditAfter) {

		if (mCloneStarted)
			return;
		mCloneStarted = true;

		final Handler handler = new Handler();

		Thread t = new Thread(new Runnable() {
			public void run() {
				SharedInstances shared = SharedInstances.get(context);
				TaskRequestManager taskRequestManager = null;
				if (shared != null)
					taskRequestManager = shared.getTaskRequestManager();

				long oldId = oldTask.getTaskId();
				long taskListId = oldTask.getTaskListId();

				if (taskRequestManager != null) {
					// The old task's contact is read before the copy is built from it.
					oldTask.readContact(context);

					Vector<TaskEvent> children = taskRequestManager.readChildren(context, oldId);

					TaskEvent newTask = new TaskEvent(context, oldTask);
					// The copy starts with id 0 and a cleared done status and date; its id is read
					// back after the save below.
					newTask.setTaskId(0);
					newTask.setDoneStatus(0);
					newTask.setDoneDate(0);

					// A fixed copy starts at mStartLine and keeps the old length: old 10:00 to
					// 11:30 with a new start of 9:00 gives 9:00 to 10:30.
					if (newTask.isFixed()) {
						long oldStartAt = oldTask.getFixedTimeStart();
						long oldStopAt = oldTask.getFixedTimeStop();
						newTask.setFixedTime(mStartLine, mStartLine
								+ (oldStopAt - oldStartAt));
					} else {
						// A copy that is not fixed takes the new begin line, then either loses its
						// deadline or takes mDeadline.
						newTask.updateBeginLine(context, mStartLine);
						if (mDeadline == 0) {
							newTask.removeDeadline();
						} else {
							TimeCursor cursor = (TimeCursor) Pool.getObject(TimeCursor.class);
							cursor.copyFrom(mDeadline);
							newTask.updateDeadline(cursor);
							Pool.recycleObject(cursor);
						}
					}
					newTask.save(context, false);
					// newId is read after the save, so the children below can point to the new
					// parent.
					long newId = newTask.getTaskId();

					oldTask.setAsDone();
					oldTask.save(context, false);

					// Each child of the old task is saved again with id 0, under the new parent,
					// in the old task's list, and set not done.
					for (int i = 0; i < children.size(); i++) {
						TaskEvent childTask = children.get(i);
						childTask.setTaskId(0);
						childTask.setTaskListId(taskListId);
						childTask.setParentTaskId(newId);
						childTask.setDoneStatus(0);
						childTask.save(context, false);
					}

					// edit is called from this worker thread, before the activity finishes.
					if (isEditAfter)
						edit(newTask);

				}

				// On the main thread: if the TOAST extra is true, which is the default, a toast is
				// shown; otherwise the old title is set as the result. The activity finishes in
				// both cases, including when no task manager was found.
				handler.post(new Runnable() {
					public void run() {
						boolean toast = getIntent().getBooleanExtra("TOAST",
								true);
						if (toast)
							Toast.makeText(context, R.string.task_saved,
									Toast.LENGTH_SHORT).show();
						else {
							Intent i = new Intent();
							i.putExtra("taskName", oldTask.getTitle());
							setResult(Activity.RESULT_OK, i);
						}
						finish();
					}
				});
			}
		});
		t.setName("DoneAndRepeatDialog.parallelCloneTask");
		t.start();

	}

	/**
	 * Opens ZimeActivity in full-edit mode for the new task's unique id, with its start and stop
	 * times and FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private void edit(TaskEvent event) {
		Intent addIntent = new Intent(this, ZimeActivity.class);
		addIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		addIntent.setType("plain/text");
		addIntent.setAction("FULLEDIT_TASK");
		addIntent.putExtra("key_event_id", event.getUniqueId());
		addIntent.putExtra("beginTime", event.getStartTime());
		addIntent.putExtra("endTime", event.getStopTime());
		addIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(addIntent);
	}

	/**
	 * Closes without saving, so the task is left as it was.
	 */
	private void cancel(Context context, TaskEvent task) {
		finish();
	}

}
