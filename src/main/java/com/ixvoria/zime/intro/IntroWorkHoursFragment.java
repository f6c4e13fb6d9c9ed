/*
 * Fills the intro's work-hours page with the user's actual settings. A background thread replaces
 * the placeholders /defaultCalendar, /workHours and /lunchTime in the layout's notice text with
 * the default calendar name, a phrase built from the configured working days and hours, and the
 * length of the lunch break. The notice and button zone stay hidden behind a progress bar until
 * onReadFinished posts the finished HTML text to the UI thread. The worker and onReadFinished both
 * check getActivity, so nothing is filled in once the fragment has lost its activity.
 */
package com.ixvoria.zime.intro;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.CalendarInfo;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.prefs.Prefs;
import com.ixvoria.goodjob.tasksprovider.Config;
import com.ixvoria.goodjob.tasksprovider.WorkHours;
import com.ixvoria.zime.R;

import java.util.Calendar;
import java.util.Vector;
import java.util.regex.Matcher;

public class IntroWorkHoursFragment extends Fragment {

    private View  mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.intro_workhours, container, false);

        // Called on each view creation, so the calendar and settings are read again whenever the
        // view is rebuilt.
        readDefaultCalendar();

        return mView;
    }

    private void readDefaultCalendar() {
        // Hide all until the information is loaded
        final TextView textView = (TextView)mView.findViewById(R.id.noticeTextView);
        textView.setVisibility(View.GONE);

        final LinearLayout buttonZone = (LinearLayout)mView.findViewById(R.id.buttonZone);
        buttonZone.setVisibility(View.GONE);

        // Read the default calendar in a thread and fill the notice text
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // getActivity is read on the worker; if the fragment has already been detached it
                // is null, and the text and buttons stay hidden.
                Context context = getActivity();

                if (context != null) {
                    SharedInstances si = SharedInstances.get(context);
                    Vector<CalendarInfo> calendars = si.getCalendarRequestManager().getCalendars(
                            context, false, false, false); // All calendar are
                                                           // retrieved to be
                                                           // sure to get the
                                                           // default one even
                                                           // if the current
                                                           // calendar list is
                                                           // different from the
                                                           // displayed calendar

                    String defaultCalendar = null;
                    // Null when no default calendar is stored, in which case the placeholder is
                    // replaced by an empty string.
                    Long calId = Prefs.getDefaultCalendar(context);

                    if (calId != null) {
                        for (int cal = 0; cal < calendars.size(); cal++) {
                            CalendarInfo calendarInfo = calendars.get(cal);

                            if (calendarInfo.getId() == calId) {
                                defaultCalendar = calendarInfo.getDisplayName();
                                break;
                            }
                        }
                    }

                    // Update the text
                    String currentText = (String)textView.getText();

                    if (defaultCalendar != null) {
                        // quoteReplacement keeps a dollar sign or backslash in the calendar name
                        // from being read as a group reference by replaceFirst.
                        currentText = currentText.replaceFirst("/defaultCalendar",
                                Matcher.quoteReplacement(defaultCalendar));
                    } else {
                        currentText = currentText.replaceFirst("/defaultCalendar", "");
                    }
                    
                    // Each placeholder is replaced only at its first occurrence.
                    currentText = currentText.replaceFirst("/workHours", handleWorkHours());
                    currentText = currentText.replaceFirst("/lunchTime", handleLunchTime(context));
                    // The view changes are left to onReadFinished, which moves them onto the UI
                    // thread.
                    onReadFinished(textView, currentText, buttonZone);
                }
            }
        });
        thread.setName("IntroWorkHoursFragment.readDefaultCalendar");
        thread.start();
    }

    /**
     * Formats the lunch break length in milliseconds: 12:00 to 13:30 gives 5,400,000 ms, hence
     * hours 1 and minutes 30, producing the hours-and-minutes string with /MINUTE set to 30.
     */
    private String handleLunchTime(Context context) {
        String string;
        int start = TimeCursor.getLunchHourStart(context);
        int stop = TimeCursor.getLunchHourStop(context);
        int duration = stop - start;
        String res;

        if (duration > 0) {
            int hours = (int)(duration / TimeCursor.MILLISECONDS_PER_HOUR);
            int minutes = (int)((duration / TimeCursor.MILLISECONDS_PER_MINUTE) - (hours * 60));

            // Whole hours: exactly one uses its own string, while e.g. 2 fills /HOUR with 2 in the
            // n-hours string.
            if ((hours > 0) && (minutes == 0)) {
                if (hours == 1) {
                    string = context.getString(R.string.intro_workhours_break_1hour);
                } else {
                    res = context.getString(R.string.intro_workhours_break_nhours);
                    string = res.replaceFirst("/HOUR", "" + hours);
                }
            } else if (hours == 0) {
                // Under an hour, e.g. 45 minutes, only the minutes are shown.
                res = context.getString(R.string.intro_workhours_break_nminutes);
                string = res.replaceFirst("/MINUTE", "" + minutes);
            } else {
                res = context.getString(R.string.intro_workhours_break_hoursminutes);
                res = res.replaceFirst("/HOUR", "" + hours);

                // Minutes are zero-padded in the mixed form, so 1 h 5 min fills /MINUTE with 05.
                if (minutes < 10) {
                    string = res.replaceFirst("/MINUTE", "0" + minutes);
                } else {
                    string = res.replaceFirst("/MINUTE", "" + minutes);    
                }
            }
        } else {
            // A zero or negative span yields an empty string, so no break phrase appears.
            string = "";
        }
        
        return string;
    }

    /**
     * Working days are flagged Monday first; firstDay and lastDay track the first and last working
     * index, and isInterrupted records any gap between them. Returns an empty string when no day
     * is a work day.
     */
    private String handleWorkHours() {
        String res = "";

            WorkHours workHours = Config.getWorkHours(getActivity());
            int[] days = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                    Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };
            int[] stringDays = { R.string.monday, R.string.tuesday, R.string.wednesday,
                    R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday };
            int[] workingDay = new int[7];
            int firstDay = -1;
            int lastDay = -1;
            boolean isInterrupted = false;
            
            for (int i = 0; i < days.length; i++) {
                if (workHours.isWorkDay(days[i])) {
                    workingDay[i] = 1;
                    
                    
                    if (firstDay == -1) {
                        firstDay = i;
                    }
                    // A working day that does not directly follow the previous one, e.g. Wednesday
                    // after Monday, marks a gap.
                    if ((lastDay != -1) && (lastDay != (i - 1))) {
                        isInterrupted = true;
                    }
                    lastDay = i;
                } else {
                    // A day off between two working days counts as a break, as with Thursday
                    // between Wednesday and Friday; longer gaps are caught when the next working
                    // day is reached. Then the days are listed one by one instead of as a range.
                    if (((i - 1) >= 0) && (workHours.isWorkDay(days[i - 1]))) {
                        if (((i + 1) <= 6) && (workHours.isWorkDay(days[i + 1]))) {
                            if (!workHours.isWorkDay(days[i])) {
                                isInterrupted = true;
                            }
                        }
                        
                    }
                }
            }

            if (firstDay == -1) {
                return res;
            }

            Resources resources = getResources();
            // One working day gives just its name and contiguous days give a from-to range such as
            // Monday to Friday; a gap lists each day, e.g. Monday, Wednesday, Friday. Since Monday
            // is first and Sunday last, Sunday plus Monday counts as a gap and lists Monday,
            // Sunday.
            if (lastDay == firstDay) {
                res += resources.getString(stringDays[firstDay]);
            } else {
                if (isInterrupted == false) {
                    res += resources.getString(R.string.card_view_from);
                    res += " ";
                    res += resources.getString(stringDays[firstDay]);
                    res += " ";
                    res += resources.getString(R.string.card_view_to);
                    res += " ";
                    res += resources.getString(stringDays[lastDay]);
                } else {
                    for (int j = 0; j < workingDay.length; j++) {
                        if (workingDay[j] == 1) {
                            // A comma goes before every listed day except firstDay, which is
                            // always listed first.
                            if (j > firstDay) {
                                res += ", ";
                            }
                            res += resources.getString(stringDays[j]);
                        }
                    }
                }
            }

            // Only the first working day's begin and end are read, so the phrase shows one time
            // range for all days.
            int start = workHours.getDayBegin(days[firstDay]);
            int end = workHours.getDayEnd(days[firstDay]);

            res += ", ";
            res += resources.getString(R.string.card_view_from);
            res += " ";
            res += getTime(getActivity(), start);
            res += " ";
            
            res += resources.getString(R.string.card_view_to);
            res += " ";
            res += getTime(getActivity(), end);

        return res;
    }

    /**
     * Splits a time of day in milliseconds into hour and minute for TimeCursor.getAdaptativeTime:
     * 34,200,000 ms gives 9 and 30. Hours above 24 are brought back by a day, so 25:15 becomes
     * 1:15, while exactly 24 stays 24.
     */
    public static String getTime(Context context, long time) {
        int hour = (int)(time / TimeCursor.MILLISECONDS_PER_HOUR);
        int minute = (int)((time / TimeCursor.MILLISECONDS_PER_MINUTE) - (hour * 60));

        if (hour > 24) {
            hour -= 24;
        }

        return TimeCursor.getAdaptativeTime(hour, minute, context);
    }

    private void onReadFinished(final TextView textView, final String currentText,
            final LinearLayout buttonZone) {
        // Called from the worker; a null activity means the fragment has lost it, and the update
        // is dropped.
        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Show texts and buttons
                    textView.setText(Html.fromHtml(currentText));
                    textView.setVisibility(View.VISIBLE);

                    ((ProgressBar)mView.findViewById(R.id.progressBar)).setVisibility(View.GONE);
                    buttonZone.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
