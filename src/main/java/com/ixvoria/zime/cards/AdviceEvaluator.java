/*
 * Picks one advice to show, based on where today falls in the user's working week, the week's busy
 * calendar events and tasks, and stored history. requestFindBestAdvice runs findAdvices on a
 * background thread. findAdvices fills the instance fields through the compute methods, then calls
 * every public eval_ method named by AdviceCondition, in enum order, through reflection. Each eval
 * method reads those fields and returns an AdviceResult or null. chooseBestAdvice keeps the
 * highest-priority results and picks one at random, and the listener receives it through a Handler
 * on the thread that made the request. When updatePreferences is set, some eval methods also store
 * week or day data in Prefs for later comparisons.
 */
package com.ixvoria.zime.cards;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ixvoria.goodjob.Debug;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.Attendee;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.CalendarRequestManager;
import com.ixvoria.goodjob.calendar.EventForDay;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.debriefing.DebriefingCalculator;
import com.ixvoria.goodjob.prefs.Prefs;
import com.ixvoria.goodjob.tasksprovider.Config;
import com.ixvoria.goodjob.tasksprovider.WorkHours;
import com.ixvoria.zime.R;
import com.ixvoria.zime.cards.AdviceArticle.AdviceSubject;
import com.ixvoria.zime.cards.graphs.PieChartData;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * in charge of chosing the most pertinent advice at the right moment
 * 
 * we store information: amount of meetings per week: to detect increased activity.
 * we store information: tasks in queue per week and per day: to detect procrastinated tasks.
 */
public class AdviceEvaluator {
	
	/**
	 * Number of days after which a late task counts as very late. The delay from the task's
	 * deadline, or its fixed start, to today's midnight must be strictly greater than this, so a
	 * delay of exactly 15 days does not qualify.
	 */
	private static final long VERY_LATE_TASK_DAYS = 15;
	/**
	 * Threshold in minutes for eval_M_blockTimeForLongMeeting, which returns null below it. A
	 * meeting must last at least 121 minutes, so a meeting of exactly two hours gets no advice.
	 */
	private static final long VERY_LONG_MEETING_DURATION_MIN = 121;
	
	// input data
	private Context mContext;
	/**
	 * Read by eval_M_NbMeetingsIncreased, eval_F_tasksFromMonday and eval_X_tasksfromyesterday,
	 * which write to Prefs only when this flag is true.
	 */
	private boolean mUpdatePreferences; // do we store information for further comparisons

	// temporary data, recomputed at each evaluation
	private boolean mIsFirstWorkingDay; // the first working day of the week
	private boolean mIsWeekEndDay; // after the last working day, or at the end of its work hours
	private boolean mIsNotWorkingDay; // not 1st, not last, not working day
	private boolean mIsOtherWorkingDay; // not 1st, not last, but working day
	
	/**
	 * Set only for days that isWorkingDay accepts while computeFirstLastWorkingDay walks the week.
	 * The end-of-week test compares it against today.
	 */
	private int mLastWorkingDay; // Calendar.DAY_OF_WEEK value
	private int mFirstWorkingDay; // Calendar.DAY_OF_WEEK value

	/**
	 * True when every task done this week has a non-zero debrief status, including the case where
	 * no task was done this week.
	 */
	private boolean mAreAllTasksDebriefed;
	private boolean mAreAllEventsDebriefed;
	/**
	 * Combined in findAdvices after both compute passes; the end-of-week eval methods test it.
	 */
	private boolean mIsAllDebriefed;
	private PieChartData mPieChartData;
	/**
	 * Holds one entry per busy event with a non-empty location, duplicates included. The
	 * differentplaces evaluations count distinct values themselves.
	 */
	private Vector<String> mLocationsThisWeek;
	private Vector<String> mLocationsToday;

	/**
	 * Rebuilt on each evaluation. The eval_F_debrief methods read its two weekly scores and their
	 * debriefed flags.
	 */
	private DebriefingCalculator mDebriefingCalculator;
	/**
	 * WEEK_OF_YEAR of today and of the day seven days earlier. They are used only as Prefs
	 * conditions, so a year boundary, such as week 1 following week 52, needs no special handling
	 * here.
	 */
	private int mWeekNumber;
	private int mPreviousWeekNumber;

	// meetings
	private int mNbMeetingsThisWeek = 0;
	/**
	 * Counts busy events that are recurrent; eval_M_OnlyRecurringEvents compares it with
	 * mNbMeetingsThisWeek.
	 */
	private int mNbRecurringMeetingsThisWeek = 0;
	/**
	 * Sum of the durations, in milliseconds, of all busy events this week, all-day events
	 * included.
	 */
	private long mMeetingDurationsThisWeek = 0L;

	// tasks
	private int mNbTasksNotDoneThisWeek = 0;
	private int mNbTasksDoneThisWeek = 0;
	private int mNbTasksDebriefedThisWeek = 0;
	/**
	 * Counts tasks in the week that are not done and report fixed or floating lateness;
	 * mNbTasksLateToday is the subset that starts today.
	 */
	private int mNbTasksLateThisWeek = 0;
	private int mNbTasksLateToday = 0;
	private boolean mTasksWithDeadlineThisWeek = false;
	/**
	 * Set when an undone floating task starts at or after the end of the week and its begin-line
	 * time is zero or falls before that end.
	 */
	private boolean mFloatingShiftedNextWeek = false;
	/**
	 * The last task found that starts today, is late, and has a delay beyond VERY_LATE_TASK_DAYS;
	 * null when there is none.
	 */
	private TaskEvent mVeryLateTask = null;

	/**
	 * All three lists are final and cleared at the start of computeWeekTasks. mTasksStillHere
	 * holds every undone task, whether or not it falls in this week.
	 */
	private final Vector<TaskEvent> mTasksToday = new Vector<TaskEvent>();
	private final Vector<TaskEvent> mTasksThisWeek = new Vector<TaskEvent>();
	private final Vector<TaskEvent> mTasksStillHere = new Vector<TaskEvent>();
	/**
	 * The longest busy event this week that is not all-day. Ties keep the first one, because only
	 * a strictly longer duration replaces it.
	 */
	private CalendarEvent mLongestMeetingThisWeek;
	/**
	 * The first busy event this week that the user organises and that has at least five attendees.
	 */
	private CalendarEvent mMeetingOrganiserThisWeek;

	/**
	 * The last busy all-day event in the list that EventForDay.create accepts for today's day id.
	 */
	private CalendarEvent mAllDayBusyToday;

	/**
	 * The first busy event in list order that starts between now and the end of today and lies
	 * outside every work-hours slot of its weekday.
	 */
	private CalendarEvent mFutureEventOutOfWorkHoursToday;
	
	/** helpers: each name is the name of the public method evaluating the advice */
	enum AdviceCondition {
		// order dictates evaluation order later
		eval_M_Default(AdviceSubject.PLAN),
		/**
		 * Each constant name must match a public no-argument method of this class exactly, because
		 * findAdvices looks it up with getMethod. A name with no matching method throws inside the
		 * loop, and the catch then ends the loop with only the advices gathered so far. Evaluation
		 * order also fixes the order of the Prefs writes.
		 */
		eval_M_NbMeetingsIncreased(AdviceSubject.PREPARE_MEETINGS),
		eval_M_meetingVsFreeTime(AdviceSubject.OVERBOOKED),
		eval_M_NoMeetings(AdviceSubject.PROCRASTINATION),
		eval_M_OnlyRecurringEvents(AdviceSubject.HOLIDAYS),
		eval_M_differentplaces(AdviceSubject.TRAVEL),
		eval_M_blockTimeForLongMeeting(AdviceSubject.PREPARE_MEETINGS),
		eval_M_meetingOrganizer(AdviceSubject.PREPARE_MEETINGS),
		eval_M_NoTasks(AdviceSubject.TODOS),
		eval_M_severalLateTasks(AdviceSubject.PROCRASTINATION),
		eval_M_tasksWithDeadline(AdviceSubject.DEADLINE),
		eval_M_floatingNextWeek(AdviceSubject.PLAN),
		eval_M_FreeHoursCritical(AdviceSubject.OVERBOOKED),
		eval_M_FreeHoursLow(AdviceSubject.OVERBOOKED),
		eval_M_FreeHoursHigh(AdviceSubject.FREETIME),

		/**
		 * End-of-week evaluations. Most of them need mIsAllDebriefed, and eval_F_NotAllDebriefed
		 * covers the opposite case with HIGH priority.
		 */
		eval_F_Default(AdviceSubject.DEBRIEFING),
		eval_F_NotAllDebriefed(AdviceSubject.NONE),
		eval_F_tasksFromMonday(AdviceSubject.PROCRASTINATION),
		eval_F_meetingOrganizer(AdviceSubject.GIVE_FEEDBACK),
		eval_F_doneTasksvsNotDone(AdviceSubject.PROCRASTINATION),
		// progression
		eval_F_debriefDecreaseMed(AdviceSubject.MOTIVATION),
		eval_F_debriefDecreaseLow(AdviceSubject.MOTIVATION),
		eval_F_debriefIncreaseHigh(AdviceSubject.GO_FURTHER),
		eval_F_debriefIncreaseMed(AdviceSubject.GO_FURTHER),
		eval_F_debriefIncreaseLow(AdviceSubject.GO_FURTHER),
		eval_F_noTasks(AdviceSubject.TODOS),

		/**
		 * Evaluations for the other days. They need mIsOtherWorkingDay, except
		 * eval_X_notWorkingDay; eval_X_tasksfromyesterday also stores today's tasks on any day.
		 */
		eval_X_notWorkingDay(AdviceSubject.NONE),
		eval_X_taskLate(AdviceSubject.LATE),
		eval_X_meetingOutOfWorkHours(AdviceSubject.PLAN),
		eval_X_tasksfromyesterday(AdviceSubject.PROCRASTINATION),
		eval_X_alldaybusy(AdviceSubject.TODOS),
		eval_X_verylatetask(AdviceSubject.PROCRASTINATION),
		eval_X_differentplaces(AdviceSubject.TRAVEL);
		
		/**
		 * Copied into each AdviceResult that is returned, in findAdvices, so the eval methods
		 * never set the subject themselves.
		 */
		private final AdviceSubject mSubject;
		public AdviceSubject getSubject() {
			return mSubject;
		}
		private AdviceCondition(AdviceSubject subject) {
			mSubject = subject;
		}
	}

	/**
	 * Gives the values LOW 0, MEDIUM 1 and HIGH 2.
	 */
	enum AdvicePriority {
		LOW(0),
		MEDIUM(1),
		HIGH(2);
		
		private final int mPriority;
		private AdvicePriority(int priority) {
			mPriority = priority;
		}
		public int getPriority() {
			return mPriority;
		}
	}

	/**
	 * Used only by the public constructor, which chains to it before setting up the TimeCursor
	 * statics.
	 */
	private AdviceEvaluator() {
		// private
	}
	/** constructor and entry point */
	public AdviceEvaluator(Context context) {
		this();
		// Sets up TimeCursor's static state before any pooled TimeCursor is used by the compute
		// methods.
		TimeCursor.initStatics(context);
	}
	/**
	 * Returns at once and does the work on a new thread. The Handler is created here, so the
	 * listener runs on the thread that calls this method, and that thread needs a Looper. With a
	 * null context the thread does nothing and the listener is never called. The listener gets
	 * null when no advice applies.
	 */
	public void requestFindBestAdvice(final Context context, 
			final AdviceEvaluatorListener listener, final boolean updatePreferences) {
		final Handler handler = new Handler();
		Thread t = new Thread(new Runnable() {
		    public void run() {
		    	if (context != null) {
			    	final Vector<AdviceResult> advices = findAdvices(context, updatePreferences);
			    	final AdviceResult result = chooseBestAdvice(advices);
			    	// findAdvices never returns null, so a null result here only means
			    	// chooseBestAdvice found no advice, and the log then shows "none".
			    	String betterAdvice = advices != null && result != null ? result.getSubTitle() : "none";
			    	Log.i("zenday", "Advice Chosen " +  betterAdvice);
		    		handler.post(new Runnable() {
					      public void run() {
					    	  if (listener != null) {
					    		  listener.onBestAdviceFound(context, result);
					    	  }
				    	  }
				    });
		    	}
		    }
		});
		t.start();
	}
	
	/** returns all advices applicable in the current context */ 
	private Vector<AdviceResult> findAdvices(Context context, boolean updatePreferences) {
		// The context must be stored first, because computeFirstLastWorkingDay and the week-limit
		// helpers pass mContext to isWorkingDay.
		mContext = context;
		mUpdatePreferences = updatePreferences;
		
		// compute all context data in order to solve all advices
		computeFirstLastWorkingDay();

		// The compute steps fill every field that the eval methods read. The day-type flags must
		// exist before any eval method runs, and mIsAllDebriefed can only be combined after both
		// the meeting and the task passes.
		computeWeekNumbers();

		computeWeekMeetings(context);

		computeWeekTasks(context);

		mIsAllDebriefed = mAreAllTasksDebriefed && mAreAllEventsDebriefed;
		
		// The pie chart data and the debriefing calculator must be rebuilt before the loop,
		// because several eval methods use them without a null check.
		computePieChartData(context);
		
		mDebriefingCalculator = new DebriefingCalculator();
		mDebriefingCalculator.compute(context);
		
		// generate all possible advices for current context
		Vector<AdviceResult> advices = new Vector<AdviceResult>();
		AdviceResult advice;
		try {
			for (AdviceCondition condition : AdviceCondition.values()) {
				String adviceName = condition.name();
				// Looks up the public no-argument method with the same name as the constant and
				// calls it on this instance; a null result means the condition does not apply.
				Method method = getClass().getMethod(adviceName);
				advice = (AdviceResult)method.invoke(this);
				if (advice != null) {
					advice.setSubject(condition.getSubject());
					advices.add(advice);
				}
			}
		} catch (Exception e) {
			// Any lookup, invocation or runtime failure inside an eval method stops the loop. The
			// advices gathered before it are still returned.
			e.printStackTrace();
		}

		return advices;
	}
	
	/** picks randomly one of the advices having the highest priority */
	private AdviceResult chooseBestAdvice(Vector<AdviceResult> adviceResults) {
		// Walks the list once, keeping only advices whose priority equals the highest seen so far.
		// For priorities LOW, HIGH, MEDIUM, HIGH, the first HIGH clears the list, the MEDIUM is
		// skipped, and two HIGH advices remain.
		Log.i("zenday", adviceResults.size() + " advices");
		int priority = -1;
		Vector<AdviceResult> bestList = new Vector<AdviceResult>();
		for (AdviceResult advice : adviceResults) {
			int currentPriority = advice.getPriority();
			Log.i("zenday", "Advice " + currentPriority + ":" + advice.getSubTitle());
			if (currentPriority < priority) continue;
			if (currentPriority > priority) {
				priority = currentPriority;
				bestList.clear(); // better advice group found, throw previous advices away
			}
			bestList.add(advice);
		}
		int size = bestList.size();
		if (size > 0) {
			// Math.random returns a value in [0, 1), so with 3 candidates the index is 0, 1 or 2.
			// The clamp below keeps the index inside the list even if rounding reached size.
			int randomId = (int) (Math.random()*size);
			if (randomId >= size) { // safety against rounding
				randomId = size-1;
			}
			return bestList.get(randomId);
		}
		return null;
	}
	
	
	/*****************************************
	 * ADVICE CONDITIONS: first working day of the week
	*******************************************/
	public AdviceResult eval_M_NoMeetings() {
		// First-working-day evaluations begin here; each returns null on any other day.
		if (!mIsFirstWorkingDay) return null;
		// Counts all busy events in the week, past and future, all-day events included.
		if (mNbMeetingsThisWeek > 0) return null;
		AdviceResult advice = new AdviceResult(AdvicePriority.LOW);
		String notificationTitle = mContext.getString(R.string.advice_m_notification_title);
		String notificationSubtitle = mContext.getString(R.string.advice_m_nomeetings_notification);
		String adviceSubtitle = mContext.getString(R.string.advice_m_nomeetings_advice);
		advice.setNotificationTexts(notificationTitle, notificationSubtitle);
		advice.setAdvice(adviceSubtitle);
		return advice;
	}

	public AdviceResult eval_M_NoTasks() {
		if (!mIsFirstWorkingDay) return null;
		// Done and undone tasks are both counted, so any task overlapping the week suppresses this
		// advice.
		if ((mNbTasksNotDoneThisWeek + mNbTasksDoneThisWeek) > 0) return null;
		AdviceResult advice = new AdviceResult(AdvicePriority.MEDIUM);
		String message = mContext.getString(R.string.advice_m_notification_title);
		String messageSub = mContext.getString(R.string.advice_m_notasks_notification);
		String advcText = mContext.getString(R.string.advice_m_notasks_advice);
		advice.setNotificationTexts(message, messageSub);
		advice.setAdvice(advcText);
		return advice;
	}

	public AdviceResult eval_M_OnlyRecurringEvents() {
		if (!mIsFirstWorkingDay) return null;
		if (mNbRecurringMeetingsThisWeek == 0) return null;
		// Fires only when there is at least one busy event this week and every one of them is
		// recurrent.
		if (mNbRecurringMeetingsThisWeek != mNbMeetingsThisWeek) return null;
		AdviceResult advice = new AdviceResult(AdvicePriority.LOW);
		String message = mContext.getString(R.string.advice_m_notification_title);
		String messageSub = mContext.getString(R.string.advice_m_onlyrecurringevents_notification);
		String advcText = mContext.getString(R.string.advice_m_onlyrecurringevents_advice);
		advice.setNotificationTexts(message, messageSub);
		advice.setAdvice(advcText);
		return advice;
	}

	public AdviceResult eval_M_severalLateTasks() {
		if (!mIsFirstWorkingDay) return null;
		// Needs four or more late tasks in the week; three is not enough.
		if (mNbTasksLateThisWeek <= 3) return null;
		AdviceResult advice = new AdviceResult(AdvicePriority.MEDIUM);
		String message = mContext.getString(R.string.advice_m_notification_title);
		String messageSub = mContext.getString(R.string.advice_m_latetasks_notification);
		String advcText = mContext.getString(R.string.advice_m_latetasks_advice);
		advice.setNotificationTexts(message, messageSub);
		advice.setAdvice(advcText);
		return advice;
	}
 
	public AdviceResult eval_M_blockTimeForLongMeeting() {
		if (!mIsFirstWorkingDay) return null;
		// With no meeting the duration is taken as zero, which returns below before getTitle is
		// reached on a null event.
		long duration = mLongestMeetingThisWeek == null ? 0L : mLongestMeetingThisWeek.getEventDuration();
		if (duration < VERY_LONG_MEETING_DURATION_MIN * TimeCursor.MILLISECONDS_PER_MINUTE) return null;
		String eventTitle = mLongestMeetingThisWeek.getTitle();
		
		AdviceResult advice = new AdviceResult(AdvicePriority.MEDIUM);
		String message = mContext.getString(R.string.advice_m_notification_title);
		String messageSub = mContext.getString(R.string.advice_m_blocktimeforlongmeeting_notification);
		// The advice text is a format string whose single argument is the meeting title.
		String advcText = String.format(mContext.getString(R.string.advice_m_blocktimeforlongmeeting_advice), eventTitle);
		advice.setNotificationTexts(message, messageSub);
		advice.setAdvice(advcText);
		return advice;
	}

	public AdviceResult eval_M_tasksWithDeadline() {
		if (!mIsFirstWorkingDay) return null;
		if (!mTasksWithDeadlineThisWeek) return null;
		AdviceResult advice = new AdviceResult(AdvicePriority.MEDIUM);
		String message = mContext.getString(R.string.advice_m_notification_title);
		String messageSub = mContext.getString(R.string.advice_m_taskswithdeadline_notification);
		String advcText = mContext.getString(R.string.advice_m_taskswithdeadline_advice);
		advice.setNotificationTexts(message, messageSub);
		advice.setAdvice(advcText);
		return advice;
	}

	public AdviceResult eval_M_floatingNextWeek() {
		if (!mIsFirstWorkingDay) return null;
		// The flag comes from computeWeekTasks and means an undone floating task sits beyond this
		// week's end.
		if (!mFloatingShiftedNextWeek) return null;
		AdviceResult advice = new AdviceResult(AdvicePriority.HIGH);
		String message = mContext.getString(R.string.advice_m_notification_title);
		String messageSub = mContext.getString(R.string.advice_m_floatingnextweek_notification);
		String advcText = mContext.getString(R.string.advice_m_floatingnextweek_advice);
		advice.setNotificationTexts(message, messageSub);
		advice.setAdvice(advcText);
		return advice;
	}

	public AdviceResult eval_M_NbMeetingsIncreased() {
		if (!mIsFirstWorkingDay) return null;
		// we store information for the current week
		// we read information from last week
		Long previousMeetings = Prefs.readConditionalLongPref(mContext, "Adv_MeetingsInWeek", mPreviousWeekNumber);
		Log.i("zenday", "Read ADVICE_MEETINGS_IN_WEEK " + previousMeetings + " for week " + mPreviousWeekNumber);
		if (mUpdatePreferences) {
			Log.i("zenday", "Write ADVICE_MEETINGS_IN_WEEK " + mNbMeetingsThisWeek + " for week " + mWeekNumber);
			Prefs.writeConditionalLongPref(mContext, "Adv_MeetingsInWeek", mWeekNumber, mNbMeetingsThisWeek);
		}
		if (previousMeetings == null) return null;
		// at least 4 meetings during the week
		if (mNbMeetingsThisWeek < 4) return null;
		// compare current week with past week, if we have more than 50% increase
		if (mNbMeetingsThisWeek < 1.5F * previousMeetings) return null;
		// advice
		AdviceResult advice = new AdviceResult(AdvicePriority.HIGH);
		String message = mContext.getString(R.string.advice_m_notification_title);
		String messageSub = mContext.getString(R.string.advice_m_nbmeetingsincrease_notification);
		String advcText = mContext.getString(R.string.advice_m_nbmeetingsincrease_advice);
		advice.setNotificationTexts(message, messageSub);
		advice.setAdvice(advcText);
		return advice;
	}
	
	public AdviceResult eval_M_FreeHoursCritical() {
		if (!mIsFirstWorkingDay) return null;
		int freeHours = mPieChartData.getAvailableHours();
		// The three free-hour advices split the integer hours into bands: 1 or fewer is critical,
		// 2 to 5 is low, and 10 or more is high. From 6 to 9 none of them applies.
		if (freeHours > 1) return null;
		AdviceResult advice = new AdviceResult(AdvicePriority.HIGH);
		String message = mContext.getString(R.string.advice_m_notification_title);
		String messageSub = mContext.getString(R.string.advice_m_freehourscritical_notification);
		String advcText = mContext.getString(R.string.advice_m_freehourscritical_advice);
		advice.setNotificationTexts(message, messageSub);
		advice.setAdvice(advcText);
		return advice;
	}
	
	public AdviceResult eval_M_FreeHoursLow() {
		if (!mIsFirstWorkingDay) return null;
		int freeHours = mPieChartData.getAvailableHours();
		if (freeHours <= 1) return null;
		if (freeHours > 5) return null;
		AdviceResult advice = new AdviceResult(AdvicePriority.HIGH);
		String message = mContext.getString(R.string.advice_m_notification_title);
		String messageSub = mContext.getString(R.string.advice_m_freehourslow_notification);
		String advcText = mContext.getString(R.string.advice_m_freehourslow_advice);
		advice.setNotificationTexts(message, messageSub);
		advice.setAdvice(advcText);
		return advice;
	}
	
	public AdviceResult eval_M_FreeHoursHigh() {
		if (!mIsFirstWorkingDay) return null;
		int freeHours = mPieChartData.getAvailableHours();
		if (freeHours < 10) return null;
		AdviceResult advice = new AdviceResult(AdvicePriority.MEDIUM);
		String message = mContext.getString(R.string.advice_m_notification_title);
		String messageSub = mContext.getString(R.string.advice_m_freehourshigh_notification);
		String advcText = mContext.getString(R.string.advice_m_freehourshigh_advice);
		advice.setNotificationTexts(message, messageSub);
		advice.setAdvice(advcText);
		return advice;
	}
	
	public AdviceResult eval_M_differentplaces() {
		if (!mIsFirstWorkingDay) return null;
		// with less than 4 locations, we cannot do anything
		if (mLocationsThisWeek.size() < 4) return null;
		// count different places
		int countListSize = mLocationsThisWeek.size();
		// Counts distinct locations, ignoring case, by subtracting one for each entry that appears
		// again later in the list. For Paris, paris, Lyon and Nice the count starts at 4, the
		// first entry matches the second, and 3 remains, which passes the check below.
		for (int i = 0; i < mLocationsThisWeek.size()-1; i++) {
			String item = mLocationsThisWeek.get(i);
			for (int j = i+1; j < mLocationsThisWeek.size(); j++) {
				if (item.equalsIgnoreCase(mLocationsThisWeek.get(j))) {
					countListSize--;
					// Stop at the first later match, so an entry is subtracted at most once even
					// if it repeats several times.
					break; // !
				}
			}
		}
		// at least 3 different locations during the week
		if (countListSize < 3) return null;
		// advice
		AdviceResult advice = new AdviceResult(AdvicePriority.MEDIUM);
		String message = mContext.getString(R.string.advice_m_notification_title);
		String messageSub = mContext.getString(R.string.advice_m_differentplaces_notification);
		String advcText = mContext.getString(R.string.advice_m_differentplaces_advice);
		advice.setNotificationTexts(message, messageSub);
		advice.setAdvice(advcText);
		return advice;
	}

	public AdviceResult eval_M_meetingOrganizer() {
		if (!mIsFirstWorkingDay) return null;
		if (mMeetingOrganiserThisWeek == null) return null;
		// reformat date so that we can display it to user
		long startTime = mMeetingOrganiserThisWeek.getStartTime();
		// The pooled cursor formats the event start as a weekday name and a time of day. It goes
		// back to the pool once both strings are built.
		TimeCursor timeCursor = (TimeCursor) Pool.getObject(TimeCursor.class);
		timeCursor.copyFrom(startTime);
		String eventDay = timeCursor.getDayOfWeek();
		String eventHour = timeCursor.getAdaptativeTime(mContext);
		Pool.recycleObject(timeCursor);
		// advice
		AdviceResult advice = new AdviceResult(AdvicePriority.HIGH);
		String message = mContext.getString(R.string.advice_m_notification_title);
		String messageSub = mContext.getString(R.string.advice_m_meetingorganizer_notification);
		String advcText = mContext.getString(R.string.advice_m_meetingorganizer_advice);
		// The notification and advice strings are formatted with the day first and the hour
		// second.
		advice.setNotificationTexts(message, String.format(messageSub, eventDay, eventHour));
		advice.setAdvice(String.format(advcText, eventDay, eventHour));
		return advice;
	}

	public AdviceResult eval_M_meetingVsFreeTime() {
		// at least 5 meetings during the week 
		if (!mIsFirstWorkingDay) return null;
		// Needs at least five busy events in the week.
		if (mNbMeetingsThisWeek < 5) return null;
		float remainingTimeH = mPieChartData.getRemainingTimeHours();
		// Meeting hours must reach 65% of the remaining time from the pie chart. With 20 remaining
		// hours the threshold is 13, so 14 hours of meetings gives advice. The sum includes
		// all-day events.
		float durationH = (float)mMeetingDurationsThisWeek/TimeCursor.MILLISECONDS_PER_HOUR;
		if (durationH < remainingTimeH * 0.65f) return null;
		AdviceResult advice = new AdviceResult(AdvicePriority.MEDIUM);
		String message = mContext.getString(R.string.advice_m_notification_title);
		String messageSub = mContext.getString(R.string.advice_m_meetingvsfreetime_notification);
		String advcText = mContext.getString(R.string.advice_m_meetingvsfreetime_advice);
		advice.setNotificationTexts(message, messageSub);
		advice.setAdvice(advcText);
		return advice;
	}
	
	public AdviceResult eval_M_Default() {
		// Always applies on the first working day, with LOW priority, so it is chosen only when no
		// other first-day advice applies.
		if (!mIsFirstWorkingDay) return null;
		AdviceResult advice = new AdviceResult(AdvicePriority.LOW);
		String msg = mContext.getString(R.string.advice_m_notification_title);
		String msgSub = mContext.getString(R.string.advice_m_default_notification);
		String advcText = mContext.getString(R.string.advice_m_default_advice);
		advice.setNotificationTexts(msg, msgSub);
		advice.setAdvice(advcText);
		return advice;
	}
	
	
	/*****************************************
	 * ADVICE CONDITIONS: end of the week
	*******************************************/
	public AdviceResult eval_F_meetingOrganizer() {
		// End-of-week evaluations, which apply on the days after the last working day or from one
		// hour before work ends on that day.
		if (!mIsWeekEndDay) return null;
		if (!mIsAllDebriefed) return null;
		if (mMeetingOrganiserThisWeek == null) return null;
		// reformat date so that we can display it to user
		long startTime = mMeetingOrganiserThisWeek.getStartTime();
		TimeCursor timeCursor = (TimeCursor) Pool.getObject(TimeCursor.class);
		timeCursor.copyFrom(startTime);
		String eventDay = timeCursor.getDayOfWeek();
		String eventHour = timeCursor.getAdaptativeTime(mContext);
		Pool.recycleObject(timeCursor);
		// advice
		AdviceResult advice = new AdviceResult(AdvicePriority.MEDIUM);
		String msg = mContext.getString(R.string.advice_f_notification_title);
		String msgSub = mContext.getString(R.string.advice_f_meetingorganizer_notification);
		String advcText = mContext.getString(R.string.advice_f_meetingorganizer_advice);
		advice.setNotificationTexts(msg, String.format(msgSub, eventDay, eventHour));
		advice.setAdvice(String.format(advcText, eventDay, eventHour));
		return advice;
	}

	public AdviceResult eval_F_tasksFromMonday() {
		// on 1st day, only store the tasks of the week
		if (mIsFirstWorkingDay && mUpdatePreferences) {
			saveWeekTasks();
			return null;
		}
		if (!mIsWeekEndDay) return null;
		if (!mIsAllDebriefed) return null;
		String[] taskIdsMonday = readWeekTasks();
		// Needs at least three ids saved on the first day of this week.
		if (taskIdsMonday == null || taskIdsMonday.length < 3) return null;
		int countListSize = mTasksStillHere.size();
		int countKeptTasks = 0;
		// Counts how many of all undone tasks were already in the first-day list.
		for (TaskEvent task : mTasksStillHere) {
			String taskId = String.valueOf(task.getTaskId());
			for (String taskIdMonday : taskIdsMonday) {
				if (taskId.equals(taskIdMonday)) { 
					countKeptTasks++;
					break;
				}
			}
		}
		// at least 65% of the remaining tasks were already there on first day
		if (countListSize == 0 || (float)countKeptTasks/countListSize < 0.65f) return null;
		// advice
		AdviceResult advice = new AdviceResult(AdvicePriority.MEDIUM);
		String msg = mContext.getString(R.string.advice_f_notification_title);
		String msgSub = mContext.getString(R.string.advice_f_tasksfrommonday_notification);
		String advcText = mContext.getString(R.string.advice_f_tasksfrommonday_advice);
		advice.setNotificationTexts(msg, msgSub);
		advice.setAdvice(advcText);
		return advice;
	}
	
	public AdviceResult eval_F_noTasks() {
		if (!mIsWeekEndDay) return null;
		if (!mIsAllDebriefed) return null;
		// Applies only when no undone task remains at all, whatever its date.
		if (mTasksStillHere.size() > 0) return null;
		// advice
		AdviceResult advice = new AdviceResult(AdvicePriority.MEDIUM);
		String msg = mContext.getString(R.string.advice_f_notification_title);
		String msgSub = mContext.getString(R.string.advice_f_notasks_notification);
		String advcText = mContext.getString(R.string.advice_f_notasks_advice);
		advice.setNotificationTexts(msg, msgSub);
		advice.setAdvice(advcText);
		return advice;
	}
	
	public AdviceResult eval_F_doneTasksvsNotDone() {
		if (!mIsWeekEndDay) return null;
		if (!mIsAllDebriefed) return null;
		// Applies when nothing was done this week while at least two undone tasks remain and the
		// first-day list holds at least two ids.
		if (mNbTasksDoneThisWeek != 0) return null;
		if (mTasksStillHere.size() < 2) return null;
		String[] taskIdsMonday = readWeekTasks();
		if (taskIdsMonday == null || taskIdsMonday.length < 2) return null;
		// advice
		AdviceResult advice = new AdviceResult(AdvicePriority.MEDIUM);
		String msg = mContext.getString(R.string.advice_f_notification_title);
		String msgSub = mContext.getString(R.string.advice_f_donetasksvsnotdone_notification);
		String advcText = mContext.getString(R.string.advice_f_donetasksvsnotdone_advice);
		advice.setNotificationTexts(msg, msgSub);
		advice.setAdvice(advcText);
		return advice;
	}

	public AdviceResult eval_F_NotAllDebriefed() {
		if (!mIsWeekEndDay) return null;
		// Applies at the end of the week only while some past event or done task is still not
		// debriefed. It carries no advice text, only notification texts.
		if (mIsAllDebriefed) return null;
		AdviceResult advice = new AdviceResult(AdvicePriority.HIGH);
		String msg = mContext.getString(R.string.advice_f_notification_title);
		String msgSub = mContext.getString(R.string.advice_f_notalldebriefed_notification);
		advice.setNotificationTexts(msg, msgSub);
		advice.setAdvice(null);
		return advice;
	}
	
	public AdviceResult eval_F_debriefDecreaseMed() {
		if (!mIsWeekEndDay) return null;
		// we have data for this week and previous week
		if (!mDebriefingCalculator.isCurrentWeekDebriefed()) return null;
		if (!mDebriefingCalculator.isPreviousWeekDebriefed()) return null;
		int score1 = mDebriefingCalculator.getPreviousWeekScore();
		int score2 = mDebriefingCalculator.getCurrentWeekScore();
		if ((score2 >= score1) || (score2 > 65) || (score2 < 35)) return null;
		// advice
		AdviceResult advice = new AdviceResult(AdvicePriority.MEDIUM);
		String msg = mContext.getString(R.string.advice_f_notification_title);
		String msgSub = mContext.getString(R.string.advice_f_debriefdecreasemed_notification);
		String advcText = mContext.getString(R.string.advice_f_debriefdecreasemed_advice);
		advice.setNotificationTexts(msg, msgSub);
		advice.setAdvice(advcText);
		return advice;
	}

	public AdviceResult eval_F_debriefDecreaseLow() {
		if (!mIsWeekEndDay) return null;
		// we have data for this week and previous week
		if (!mDebriefingCalculator.isCurrentWeekDebriefed()) return null;
		if (!mDebriefingCalculator.isPreviousWeekDebriefed()) return null;
		int score1 = mDebriefingCalculator.getPreviousWeekScore();
		int score2 = mDebriefingCalculator.getCurrentWeekScore();
		// A falling score that ends below 35, such as 40 falling to 30, fires this method with
		// HIGH priority.
		if ((score2 >= score1) || (score2 >= 35)) return null;
		// advice
		AdviceResult advice = new AdviceResult(AdvicePriority.HIGH);
		String msg = mContext.getString(R.string.advice_f_notification_title);
		String msgSub = mContext.getString(R.string.advice_f_debriefdecreaselow_notification);
		String advcText = mContext.getString(R.string.advice_f_debriefdecreaselow_advice);
		advice.setNotificationTexts(msg, msgSub);
		advice.setAdvice(advcText);
		return advice;
	}

	public AdviceResult eval_F_debriefIncreaseHigh() {
		if (!mIsWeekEndDay) return null;
		// we have data for this week and previous week
		if (!mDebriefingCalculator.isCurrentWeekDebriefed()) return null;
		if (!mDebriefingCalculator.isPreviousWeekDebriefed()) return null;
		int score1 = mDebriefingCalculator.getPreviousWeekScore();
		int score2 = mDebriefingCalculator.getCurrentWeekScore();
		// A rise to above 65, such as 60 rising to 80, fires this method.
		if ((score2 <= score1) || (score2 <= 65)) return null;
		// advice
		AdviceResult advice = new AdviceResult(AdvicePriority.HIGH);
		String msg = mContext.getString(R.string.advice_f_notification_title);
		String msgSub = mContext.getString(R.string.advice_f_debriefincreasehigh_notification);
		String advcText = mContext.getString(R.string.advice_f_debriefincreasehigh_advice);
		advice.setNotificationTexts(msg, msgSub);
		advice.setAdvice(advcText);
		return advice;
	}

	public AdviceResult eval_F_debriefIncreaseMed() {
		if (!mIsWeekEndDay) return null;
		// we have data for this week and previous week
		if (!mDebriefingCalculator.isCurrentWeekDebriefed()) return null;
		if (!mDebriefingCalculator.isPreviousWeekDebriefed()) return null;
		int score1 = mDebriefingCalculator.getPreviousWeekScore();
		int score2 = mDebriefingCalculator.getCurrentWeekScore();
		// A rise that ends between 35 and 65 inclusive, such as 30 rising to 50, fires this
		// method.
		if ((score2 <= score1) || (score2 > 65) || (score2 < 35)) return null;
		// advice
		AdviceResult advice = new AdviceResult(AdvicePriority.MEDIUM);
		String msg = mContext.getString(R.string.advice_f_notification_title);
		String msgSub = mContext.getString(R.string.advice_f_debriefincreasemed_notification);
		String advcText = mContext.getString(R.string.advice_f_debriefincreasemed_advice);
		advice.setNotificationTexts(msg, msgSub);
		advice.setAdvice(advcText);
		return advice;
	}

	public AdviceResult eval_F_debriefIncreaseLow() {
		if (!mIsWeekEndDay) return null;
		// we have data for this week and previous week
		if (!mDebriefingCalculator.isCurrentWeekDebriefed()) return null;
		if (!mDebriefingCalculator.isPreviousWeekDebriefed()) return null;
		int score1 = mDebriefingCalculator.getPreviousWeekScore();
		int score2 = mDebriefingCalculator.getCurrentWeekScore();
		// A rise that still ends below 35, such as 20 rising to 30, fires this method.
		if ((score2 <= score1) || (score2 >= 35)) return null;
		// advice
		AdviceResult advice = new AdviceResult(AdvicePriority.HIGH);
		String msg = mContext.getString(R.string.advice_f_notification_title);
		String msgSub = mContext.getString(R.string.advice_f_debriefincreaselow_notification);
		String advcText = mContext.getString(R.string.advice_f_debriefincreaselow_advice);
		advice.setNotificationTexts(msg, msgSub);
		advice.setAdvice(advcText);
		return advice;
	}

	public AdviceResult eval_F_Default() {
		if (!mIsWeekEndDay) return null;
		// Applies at the end of every fully debriefed week, with LOW priority.
		if (!mIsAllDebriefed) return null;
		AdviceResult advice = new AdviceResult(AdvicePriority.LOW);
		String msg = mContext.getString(R.string.advice_f_notification_title);
		String msgSub = mContext.getString(R.string.advice_f_default_notification);
		String advcText = mContext.getString(R.string.advice_f_default_advice);
		advice.setNotificationTexts(msg, msgSub);
		advice.setAdvice(advcText);
		return advice;
	}
	
	/*****************************************
	 * ADVICE CONDITIONS: other days of the week
	*******************************************/
	public AdviceResult eval_X_notWorkingDay() {
		// Applies on days that are neither the first working day, nor the end of the week, nor a
		// working day. There are no notification texts, only the advice.
		if (!mIsNotWorkingDay) return null;
		AdviceResult advice = new AdviceResult(AdvicePriority.LOW);
		String text = mContext.getString(R.string.advice_x_notworkingday_advice);
		advice.setNotificationTexts(null, null);
		advice.setAdvice(text);
		return advice;
	}

	public AdviceResult eval_X_taskLate() {
		if (!mIsOtherWorkingDay) return null;
		// mNbTasksLateToday counts undone late tasks whose start falls within today.
		if (mNbTasksLateToday == 0) return null;
		AdviceResult advice = new AdviceResult(AdvicePriority.LOW);
		String msg = mContext.getString(R.string.advice_x_notification_title);
		String msgSub = mContext.getString(R.string.advice_x_tasklatetoday_notification);
		String advcText = mContext.getString(R.string.advice_x_tasklatetoday_advice);
		advice.setNotificationTexts(msg, msgSub);
		advice.setAdvice(advcText);
		return advice;
	}

	public AdviceResult eval_X_alldaybusy() {
		if (!mIsOtherWorkingDay) return null;
		if (mAllDayBusyToday == null) return null;
		String eventTitle = mAllDayBusyToday.getTitle();
		AdviceResult advice = new AdviceResult(AdvicePriority.MEDIUM);
		String msg = mContext.getString(R.string.advice_x_notification_title);
		String msgSub = mContext.getString(R.string.advice_x_alldaybusy_notification);
		String advcText = String.format(mContext.getString(R.string.advice_x_alldaybusy_advice), eventTitle);
		advice.setNotificationTexts(msg, msgSub);
		advice.setAdvice(advcText);
		return advice;
	}

	public AdviceResult eval_X_verylatetask() {
		if (!mIsOtherWorkingDay) return null;
		if (mVeryLateTask == null) return null;
		String eventTitle = mVeryLateTask.getTitle();
		// getNbDaysLate returns the deadline day minus the start day, which is negative for a late
		// task, so it is negated here to show a positive count.
		int nbDaysLate = - getNbDaysLate(mVeryLateTask);
		AdviceResult advice = new AdviceResult(AdvicePriority.LOW);
		String msg = mContext.getString(R.string.advice_x_notification_title);
		String msgSub = mContext.getString(R.string.advice_x_verylatetask_notification);
		String advcText = String.format(mContext.getString(R.string.advice_x_verylatetask_advice), eventTitle, nbDaysLate);
		advice.setNotificationTexts(msg, msgSub);
		advice.setAdvice(advcText);
		return advice;
	}
	
	public AdviceResult eval_X_tasksfromyesterday() {
		// read yesterday data, store today data
		String prevDayId = keyForDayId(-1);
		String previousDayTasks = Prefs.readConditionalPref(mContext, "Adv_TasksForDay", prevDayId);
		// The write happens on any day type when storage is enabled, so the previous day's list
		// exists whatever kind of day that was.
		if (mUpdatePreferences) {
			String todayId = keyForDayId(0);
			// Stores today's undone task ids as one comma-separated string. With no tasks an empty
			// string is stored; it splits into one empty item that matches no id.
			String todayTasks = "";
			for (TaskEvent task : mTasksToday) {
				String taskId = String.valueOf(task.getTaskId());
				if (todayTasks.length() == 0) {
					todayTasks = taskId;
				} else {
					todayTasks += "," + taskId;
				}
			}
			Prefs.writeConditionalPref(mContext, "Adv_TasksForDay", todayId, todayTasks);
		}
		if (!mIsOtherWorkingDay) return null;
		// Needs at least three undone tasks today and at least three of them listed yesterday.
		if (mTasksToday.size() < 3) return null;
		if (previousDayTasks == null) return null;
		// count number of kept tasks with yesterday list
		String[] taskIdsYesterday = previousDayTasks.split(",");
		int countKeptTasks = 0;
		for (String taskIdYesterday : taskIdsYesterday) {
			for (TaskEvent task : mTasksToday) {
				String taskIdToday = String.valueOf(task.getTaskId());
				if (taskIdToday.equals(taskIdYesterday)) {
					countKeptTasks++;
					break;
				}
			}
		}
		// at least 3 tasks in common
		if (countKeptTasks < 3) return null;
		AdviceResult advice = new AdviceResult(AdvicePriority.MEDIUM);
		String msg = mContext.getString(R.string.advice_x_notification_title);
		String msgSub = mContext.getString(R.string.advice_x_tasksprocrastinated_notification);
		String advcText = mContext.getString(R.string.advice_x_tasksprocrastinated_advice);
		advice.setNotificationTexts(msg, msgSub);
		advice.setAdvice(advcText);
		return advice;
	}
	
	public AdviceResult eval_X_differentplaces() {
		if (!mIsOtherWorkingDay) return null;
		// Counts distinct locations of today's busy events in the same way as
		// eval_M_differentplaces, and needs at least two.
		if (mLocationsToday.size() < 2) return null;
		int countListSize = mLocationsToday.size();
		for (int i = 0; i < mLocationsToday.size()-1; i++) {
			String item = mLocationsToday.get(i);
			for (int j = i+1; j < mLocationsToday.size(); j++) {
				if (item.equalsIgnoreCase(mLocationsToday.get(j))) {
					countListSize--;
					break;
				}
			}
		}
		if (countListSize < 2) return null;
		// advice
		AdviceResult advice = new AdviceResult(AdvicePriority.HIGH);
		String msg = mContext.getString(R.string.advice_x_notification_title);
		String msgSub = mContext.getString(R.string.advice_x_differentplaces_notification);
		String advcText = mContext.getString(R.string.advice_x_differentplaces_advice);
		advice.setNotificationTexts(msg, msgSub);
		advice.setAdvice(advcText);
		return advice;
	}
	
	public AdviceResult eval_X_meetingOutOfWorkHours() {
		if (!mIsOtherWorkingDay) return null;
		if (mFutureEventOutOfWorkHoursToday == null) return null;
		// reformat date so that we can display it to user
		String eventHour = TimeCursor.getAdaptativeTime(mFutureEventOutOfWorkHoursToday.getStartTime(), mContext);
		// advice
		AdviceResult advice = new AdviceResult(AdvicePriority.HIGH);
		String msg = mContext.getString(R.string.advice_x_notification_title);
		String advcText = mContext.getString(R.string.advice_x_meetingoutofworkhours_advice);
		String msgSub = mContext.getString(R.string.advice_x_meetingoutofworkhours_notification);
		advice.setNotificationTexts(msg, String.format(msgSub, eventHour));
		advice.setAdvice(String.format(advcText, eventHour));
		return advice;
	}

	
	
	
	/**
	 * Resets every meeting-derived field and then fills them in one pass over the week's events.
	 * Debriefing is tracked only for past busy events that are not all-day; every other counter
	 * covers busy events only.
	 */
	private void computeWeekMeetings(Context context) {
		mNbMeetingsThisWeek = 0;
		mNbRecurringMeetingsThisWeek = 0;
		mMeetingDurationsThisWeek = 0L;
		mLongestMeetingThisWeek = null;
		mAllDayBusyToday = null;
		mLocationsThisWeek = new Vector<String>();
		mLocationsToday = new Vector<String>();
		mMeetingOrganiserThisWeek = null; // !
		mFutureEventOutOfWorkHoursToday = null;

		// get current time references
		GregorianCalendar calendar = new GregorianCalendar();
		// Both this value and nowTime below read the current time; newTime is used only to find
		// future events of today.
		long newTime = calendar.getTimeInMillis();
		TimeCursor today = (TimeCursor)Pool.getObject(TimeCursor.class);
		today.setNow();
		long nowTime = today.getTimeInMillis();
		today.setHour(0, 0, 0, 0);
		long nowDayBeginningTime = today.getTimeInMillis();
		today.addDays(1);
		long nowDayEndTime = today.getTimeInMillis();
		Pool.recycleObject(today);
		
		// compute week limits
		long startTime = getStartOfWeek_0h();
		long stopTime = getEndOfWeek_24h();

		SharedInstances shInstances = SharedInstances.get(context);
		CalendarRequestManager calRqstManager = shInstances.getCalendarRequestManager();
		long[] selectedCalendarIds = Config.getBusyCalendarIds(context);
		Vector<CalendarEvent> calendarEvents;
		// Without a request manager the list is empty, so the loop below never reaches
		// calRqstManager.loadDebriefing.
		if (calRqstManager != null) {
			calendarEvents = calRqstManager.readIntervalEvents(context, startTime, stopTime);
		} else {
			calendarEvents = new Vector<CalendarEvent>();
		}
		
		// loop on all busy events...
		int nbPastEvents = 0, nbPastEventsDebriefed = 0;
		for (CalendarEvent event : calendarEvents) {
			long eventStartTime = event.getStartTime();
			// An event counts as past once the current time reaches its stop time. Its debrief
			// status is loaded on demand and counts as debriefed when it is non-zero.
			if (nowTime >= event.getStopTime()) {
				if (!event.isAllDay() && event.areEventAndCalendarBusy(selectedCalendarIds)) {
					nbPastEvents++;
					// check debriefing
					calRqstManager.loadDebriefing(mContext, event);
					if (event.getDebriefStatus() != 0) {
						nbPastEventsDebriefed++;
					}
				}
			}
			if (event.areEventAndCalendarBusy(selectedCalendarIds)) { 
				// meetings and tasks
				mNbMeetingsThisWeek++;
				if (event.isRecurrent()) {
					mNbRecurringMeetingsThisWeek++;
				}
				String location = event.getEventLocation();
				if (location != null && !location.isEmpty()) {
					mLocationsThisWeek.add(location);
					// The inclusive bounds accept an event that starts exactly at the next
					// midnight as being today.
					if (eventStartTime < nowDayBeginningTime || eventStartTime > nowDayEndTime) {
						// not today
					} else {
						mLocationsToday.add(location);
					}
				}
				long duration = event.getEventDuration();
				mMeetingDurationsThisWeek += duration;

				if (event.isAllDay()) {
					// is the all day event on today
					EventForDay allDayEvent = EventForDay.create(event, TimeCursor.getTodayDayId());
					if (allDayEvent != null) {
						mAllDayBusyToday = event;
					}
				} else {
					// All-day events are kept out of the longest-meeting comparison.
					if (mLongestMeetingThisWeek == null || event.getEventDuration() > mLongestMeetingThisWeek.getEventDuration()) {
						mLongestMeetingThisWeek = event;
					}
				}

				// future event of today starting out of work hours
				if (mFutureEventOutOfWorkHoursToday == null && (newTime <= eventStartTime) && (eventStartTime < nowDayEndTime)
						&& isOutOfWorkHours(event)) { 
					mFutureEventOutOfWorkHoursToday = event;
				}
				
				// Attendees are loaded only until the first organised event with five or more
				// attendees is found, which saves loading them for later events.
				if (mMeetingOrganiserThisWeek == null && event.isOrganizer()) {
					event.loadAttendees(context);
					Vector<Attendee> attendees = event.getAttendees();
					if (attendees != null) {
						if (attendees.size() >= 5) mMeetingOrganiserThisWeek = event;
					}
				}
			}
		}
		// True when there is no past event, since zero equals zero.
		mAreAllEventsDebriefed = nbPastEvents == nbPastEventsDebriefed;
	}
	
	private void computeWeekTasks(Context context) {
		// access all tasks, then filter on the week
		SharedInstances shInstances = SharedInstances.get(context);
		TaskRequestManager taskRqstManager = shInstances.getTaskRequestManager();
		// Without a task manager this returns before any reset, so the task counters, lists and
		// mAreAllTasksDebriefed keep whatever they held before.
		if (taskRqstManager == null) {
			return;
		}
		// Reads every task over the whole time range and filters on the week in the loop.
		Vector<TaskEvent> tasks = taskRqstManager.readIntervalTask(context, Long.MIN_VALUE, Long.MAX_VALUE);

		// get today limits
		TimeCursor today = (TimeCursor)Pool.getObject(TimeCursor.class);
		today.setNow();
		today.setHour(0, 0, 0, 0);
		long nowDayBeginningTime = today.getTimeInMillis();
		today.addDays(1);
		long nowDayEndTime = today.getTimeInMillis();
		Pool.recycleObject(today);
		
		// count data
		mNbTasksNotDoneThisWeek = 0;
		mNbTasksDoneThisWeek = 0;
		mNbTasksDebriefedThisWeek = 0;
		mNbTasksLateThisWeek = 0;
		mNbTasksLateToday = 0;
		mVeryLateTask = null;
		mTasksWithDeadlineThisWeek = false;
		mFloatingShiftedNextWeek = false;
		
		// loop on all tasks and check week time validity
		long startTime = getStartOfWeek_0h();
		long stopTime = getEndOfWeek_24h();
		// empty list
		mTasksToday.clear();
		mTasksThisWeek.clear();
		mTasksStillHere.clear();
		for (TaskEvent task : tasks) {
			boolean taskDone = task.isDone();
			if (!taskDone) {
				mTasksStillHere.add(task);
			}
			// A done task is placed at its debriefing date and lasts its task duration; an undone
			// task uses its own start and stop times.
			long taskStartTime = taskDone ? task.getDebriefingDate() : task.getStartTime();
			long taskStopTime = taskDone ? (taskStartTime + task.getTaskDuration()) : task.getStopTime();
			// task within the week
			if ((taskStartTime < stopTime) && (taskStopTime > startTime)) {
				if (task.isDone()) {
					mNbTasksDoneThisWeek++;
					if (task.getDebriefStatus() != 0)
						mNbTasksDebriefedThisWeek++;
				} else {
					mNbTasksNotDoneThisWeek++;
					mTasksThisWeek.add(task);
					// check today
					if ((taskStartTime >= nowDayBeginningTime) && (taskStartTime <= nowDayEndTime)) {
						mTasksToday.add(task);
					}
					// check if late
					if (task.isFixedLate() || task.isFloatingLate()) {
						mNbTasksLateThisWeek++;
						if ((taskStartTime >= nowDayBeginningTime) && (taskStartTime <= nowDayEndTime)) {
							mNbTasksLateToday++;
							// The delay runs from the floating deadline, or the fixed start, to
							// today's midnight. For example, a deadline 16 days before today
							// exceeds 15 days and sets mVeryLateTask.
							long delay = nowDayBeginningTime - (task.isFloating() ? task.getDeadlineTime() : task.getFixedTimeStart());
							if (delay > VERY_LATE_TASK_DAYS * TimeCursor.MILLISECONDS_PER_DAY) {
								mVeryLateTask = task;
							}
						}
					} else {
						// Only floating tasks that are not late can set the deadline flag, and
						// only when the deadline falls inside the week bounds, inclusive.
						if (task.isFloating()) {
							long deadline = task.getDeadlineTime();
							if (deadline >= startTime && deadline <= stopTime) {
								mTasksWithDeadlineThisWeek = true;
							}
						}
					}
				}
			} else if (!task.isDone() && taskStartTime >= stopTime) {
				// floating task placed after this week
				if (task.isFloating()) {
					long readLineTime = task.getBeginLineTime();
					if (readLineTime == 0 || readLineTime < stopTime) {
						mFloatingShiftedNextWeek = true;
					}
				}
			}
		}
		mAreAllTasksDebriefed = mNbTasksDoneThisWeek == mNbTasksDebriefedThisWeek;
	}
	
	/**
	 * Returns midnight of the first working day of the current week. The cursor moves to the
	 * locale's first day of week, goes back seven days if that lands after today, then steps
	 * forward through at most seven days until isWorkingDay accepts one.
	 */
	private long getStartOfWeek_0h() {
		// compute weektime limits: the beginning of the first working day
		TimeCursor now = (TimeCursor)Pool.getObject(TimeCursor.class);
		now.setNow();
		now.setHour(0, 0, 0, 0);
		long startTime = now.getTimeInMillis(); 
		int firstDayOfWeek = now.getFirstDayOfWeek();
		now.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
		// For example, with Sunday as the first day and Wednesday as today, the cursor moves to
		// Sunday of this week, which is not after today, so no shift is made. If Sunday is not a
		// working day it then steps forward to Monday.
		if (startTime < now.getTimeInMillis()) {
			// the first day of week is still ahead
			// set to beginning of current week
			now.addDays(-7);
		}
		// find first working day of week
		int finalLoops = 7;
		while (!now.isWorkingDay(mContext) && finalLoops > 0) {
			finalLoops--;
			now.addDays(1);
		}
		startTime = now.getTimeInMillis();
		Pool.recycleObject(now);
		// Checks that the forward search found a working day before the seven steps ran out.
		Debug.assertTrue(finalLoops > 0);
		return startTime;
	}

	/**
	 * Returns the end of the current week's last working day. The cursor starts on the day before
	 * the first day of the week and moves forward seven days if that day is already past. It then
	 * steps back through at most seven days to a working day.
	 */
	private long getEndOfWeek_24h() {
		// compute weektime limits: the end of the last working day
		TimeCursor now = (TimeCursor)Pool.getObject(TimeCursor.class);
		now.setNow();
		now.setHour(0, 0, 0, 0);
		long nowTime = now.getTimeInMillis(); 
		int firstDayOfWeek = now.getFirstDayOfWeek();
		now.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
		now.addDays(-1);
		long stopTime = now.getTimeInMillis();
		if (stopTime < nowTime) {
			// the last day of week has elapsed
			// set to end of current week
			now.addDays(7);
			stopTime = now.getTimeInMillis();
		}
		// find last working day of week
		int finalLoops = 7;
		while (!now.isWorkingDay(mContext) && finalLoops > 0) {
			finalLoops--;
			now.addDays(-1);
		}
		stopTime = now.getTimeInMillis();
		long stopDayTime = now.getHourWorkHourStopMs(mContext);
		// The week normally ends at the next midnight after that day's start. If the work-hours
		// stop for that day is a full day or more, the stop itself is used instead.
		stopTime += (stopDayTime < TimeCursor.MILLISECONDS_PER_DAY) ? TimeCursor.MILLISECONDS_PER_DAY : stopDayTime;
		Pool.recycleObject(now);
		Debug.assertTrue(finalLoops > 0);
		return stopTime;
	}

	/**
	 * Sets the four exclusive day-type flags that gate every eval method. It walks the seven days
	 * from the first day of the week, recording the first and the last working day and whether
	 * today is a working day.
	 */
	private void computeFirstLastWorkingDay() {
		// get current weekday
		TimeCursor today = (TimeCursor)Pool.getObject(TimeCursor.class);
		today.setNow();
		int todayOfWeek = today.get(Calendar.DAY_OF_WEEK);
		// Moves the cursor back to the first day of the current week. For example, with Monday as
		// the first day and Wednesday today, it moves two days back.
		today.addDays(today.getFirstDayOfWeek() - todayOfWeek);
		mFirstWorkingDay = -1;
		// is today a working day
		boolean isOtherWorkingDay = false;
		for (int i = 0; i < 7; i++) {
			int dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
			if (today.isWorkingDay(mContext)) {
				if (dayOfWeek == todayOfWeek) {
					isOtherWorkingDay = true;
				}
				if (mFirstWorkingDay == -1) {
					mFirstWorkingDay = dayOfWeek;
				}
				mLastWorkingDay = dayOfWeek;
			} else {
				if (dayOfWeek == todayOfWeek) {
					isOtherWorkingDay = false;
				}
			}
			today.addDays(1);
		}
		mIsFirstWorkingDay = (todayOfWeek == mFirstWorkingDay);
		// Today counts as week-end when its position, as given by dayOfWeekTo06, comes after the
		// last working day's position.
		mIsWeekEndDay = (today.dayOfWeekTo06(todayOfWeek) > today.dayOfWeekTo06(mLastWorkingDay));
		if (todayOfWeek == mLastWorkingDay) {
			// last working day, within the last hour of work or after
			today.setNow();
			long nowTimeMs = (long)(today.getPercentOfDay() * TimeCursor.MILLISECONDS_PER_DAY);
			// On the last working day, week-end starts one hour before the work-hours stop. With
			// work ending at 18:00 it starts at 17:00, so at 17:30 the flag becomes true.
			long stopTimeMs = today.getHourWorkHourStopMs(mContext) - (60*TimeCursor.MILLISECONDS_PER_MINUTE);
			boolean isLastDayAfter = nowTimeMs >= stopTimeMs;
			if (isLastDayAfter) {
				mIsWeekEndDay = true;
			}
		}
		// Both remaining flags exclude the first working day and the week-end, so when either of
		// those is true, both of these are false.
		mIsOtherWorkingDay = isOtherWorkingDay && !mIsFirstWorkingDay && !mIsWeekEndDay;
		mIsNotWorkingDay = !isOtherWorkingDay && !mIsFirstWorkingDay && !mIsWeekEndDay;
		Pool.recycleObject(today);
	}
	
	/**
	 * Returns the deadline day id, or the fixed-start day id, minus the task's start day id. For a
	 * deadline on day id 100 and a start on day id 118 it returns -18.
	 */
	private int getNbDaysLate(TaskEvent task) {
		long time = task.isFloating() ? task.getDeadlineTime() : task.getFixedTimeStart();
		TimeCursor timeCursor = (TimeCursor)Pool.getObject(TimeCursor.class);
		timeCursor.copyFrom(time);
		int deadlineId = timeCursor.getDayId();
		Pool.recycleObject(timeCursor);
		return deadlineId - task.getStartDayId();
	}
	
	private void computeWeekNumbers() {
		TimeCursor today = (TimeCursor)Pool.getObject(TimeCursor.class);
		today.setNow();
		mWeekNumber = today.get(Calendar.WEEK_OF_YEAR);
		today.addDays(-7);
		mPreviousWeekNumber = today.get(Calendar.WEEK_OF_YEAR);
		Pool.recycleObject(today);
	}

	/**
	 * Builds a Prefs condition key by joining year, MONTH and DAY_OF_MONTH as digits with no
	 * separator. Calendar.MONTH counts from zero.
	 */
	private String keyForDayId(int dayOffset) {
		TimeCursor timeCursor = (TimeCursor)Pool.getObject(TimeCursor.class);
		timeCursor.copyFromDayId(dayOffset);
		String keyText = "" + timeCursor.get(Calendar.YEAR) + 
				timeCursor.get(Calendar.MONTH) + 
				timeCursor.get(Calendar.DAY_OF_MONTH);
		Pool.recycleObject(timeCursor);
		return keyText;
	}

	/**
	 * Builds a Prefs condition key from year and WEEK_OF_YEAR, so the save and the read in the
	 * same week use the same key.
	 */
	private String keyForWeek(int dayOffset) {
		TimeCursor timeCursor = (TimeCursor)Pool.getObject(TimeCursor.class);
		timeCursor.copyFromDayId(dayOffset);
		String keyText = "" + timeCursor.get(Calendar.YEAR) + 
				timeCursor.get(Calendar.WEEK_OF_YEAR);
		Pool.recycleObject(timeCursor);
		return keyText;
	}

	/**
	 * Returns true unless the event's start, in milliseconds within its day, falls inside one of
	 * the work-hours slots of its weekday, with both slot bounds inclusive. With a 9:00 to 18:00
	 * slot, a 19:00 start is out of hours. A weekday with no slots always gives true.
	 */
	private boolean isOutOfWorkHours(EventInfo eventInfo) {
		TimeCursor startTime = (TimeCursor)Pool.getObject(TimeCursor.class);
		startTime.copyFrom(eventInfo.getStartTime());
		int weekDay = startTime.get(Calendar.DAY_OF_WEEK);
		long startMs = startTime.getMsWithinDay();
		boolean isOutOfHours = true;
		Pool.recycleObject(startTime);
		// select slots of the week day
		WorkHours workH = SharedInstances.get(mContext).getWorkHours();
		// search the corresponding slot
		for (WorkHours.Slot slot : workH.getSlotsForDay(weekDay)) {
			if (startMs >= slot.getBegin() &&
					startMs <= slot.getEnd()) {
				isOutOfHours = false;
				break;
			}
		}
		return isOutOfHours;
	}
	
	private void computePieChartData(Context context) {
		// this week time limits
		TimeCursor timeCursor = (TimeCursor)Pool.getObject(TimeCursor.class);
		timeCursor.setNow();
		long nowTime = timeCursor.getTimeInMillis();
		// Uses Monday to Monday whatever the locale's first day of week. If Monday's midnight is
		// not before now, as when the week starts on Sunday and today is Sunday, the week is taken
		// seven days earlier.
		timeCursor.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		timeCursor.setHour(0, 0, 0, 0);
		long start = timeCursor.getTimeInMillis();
		if (start >= nowTime) {
			timeCursor.addDays(-7);
			start = timeCursor.getTimeInMillis();
		}
		timeCursor.addDays(7);
		long stop = timeCursor.getTimeInMillis();

		// get pie chart
		Pool.recycleObject(timeCursor);
		// The pie chart covers the week from start to stop, with now as the split point. Several
		// first-day evaluations read its free and remaining hours.
		mPieChartData = PieChartData.generateData(context, PieChartData.PieDisplayType.BUSY_PERCENT, start, nowTime, stop);
	}

	/**
	 * Stores the ids of this week's undone tasks as one comma-separated string, keyed by the
	 * current year and week. eval_F_tasksFromMonday reads it back later in the same week.
	 */
	private void saveWeekTasks() {
		String keyText = keyForWeek(0);
		String taskIds = "";
		for (TaskEvent task : mTasksThisWeek) {
			String taskId = String.valueOf(task.getTaskId());
			if (taskIds.isEmpty()) {
				taskIds = taskId;
			} else {
				taskIds += "," + taskId;
			}
		}
		Prefs.writeConditionalPref(mContext, "Adv_TasksForWeek", keyText, taskIds);
	}

	private String[] readWeekTasks() {
		String keyText = keyForWeek(0);
		String taskIds = Prefs.readConditionalPref(mContext, "Adv_TasksForWeek", keyText);
		// A missing or empty stored value gives null, so callers need only a null check before
		// reading the length.
		return taskIds == null || taskIds.isEmpty() ? null : taskIds.split(",");
	}

}
