/*
 * Carries out one of two deferred actions, chosen by kind. Kind 0 takes a CalendarController and a
 * task id, looks up that task's instance start time and animates the timeline so that time lands
 * at the point checked by the shadow solver. Any other kind takes a date picker view holder and a
 * time in milliseconds. It formats the date, leaving out the year when it falls in the current
 * year, and sets it as the holder's error text.
 */
package app.calendar.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.google.android.material.datepicker.A_2;
import com.google.android.material.datepicker.x_2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import app.pool.FragmentRegistry;
import app.pool.ObjectPool;
import app.tasks.TaskInstances;
import app.util.AppUtils;
import calendar.DayColumnRenderer;
import calendar.TimeCursor;

public final class UpdateRunnable implements Runnable {
    /**
     * Picks the branch in run: 0 for the task jump, anything else for the date label.
     */
    public final int kind;
    /**
     * Cast to CalendarController for kind 0 and to the date picker holder otherwise; a mismatch
     * throws ClassCastException.
     */
    public final Object target;
    /**
     * A task id for kind 0, and epoch milliseconds for the date label.
     */
    public final long time;

    public UpdateRunnable(Object object, long j, int i) {
        this.kind = i;
        this.target = object;
        this.time = j;
    }

    @Override
    public final void run() {
        int i2 = this.kind;
        long j2 = this.time;
        Object obj = this.target;
        switch (i2) {
            case 0: {
                CalendarController homeFgMethod = (CalendarController) obj;
                Fragment fragment = homeFgMethod.host;
                if (fragment != null) {
                    Context activity = fragment.getActivity();
                    FragmentRegistry.getInstance(homeFgMethod.glView.getContext()).getCore().getClass();
                    // A value of 0 means no start was found, and the timeline is then left where
                    // it is.
                    long nextPositionTime = 0;
                    String[] projection = {"_id", "tiDateStart"};
                    ContentResolver resolver = activity.getContentResolver();
                    // Queries task instances for this task id with calendar ordering. Only the
                    // first row's start is used.
                    Cursor cursor = resolver.query(TaskInstances.withCalendarOrdering(TaskInstances.contentUri), projection, "instanceTaskId = ?", new String[]{Long.toString(j2)}, null);
                    if (cursor != null) {
                        boolean hasNext = cursor.moveToNext();
                        if (hasNext) {
                            ContentValues values = new ContentValues();
                            // Copying through ContentValues turns a null column into a null Long,
                            // which is treated as no start.
                            DatabaseUtils.cursorLongToContentValues(cursor, "tiDateStart", values);
                            Long start = values.getAsLong("tiDateStart");
                            if (start != null) {
                                nextPositionTime = start;
                            } else {
                                nextPositionTime = 0;
                            }
                        }
                        cursor.close();
                    }
                    Vector<DayColumnRenderer> columns = homeFgMethod.entries;
                    // The jump needs a host, a shadow solver and a found start time; without all
                    // three nothing moves.
                    if (homeFgMethod.host != null && homeFgMethod.shadowSolver != null && nextPositionTime != 0) {
                        float y = AppUtils.designHeight * 0.5f;
                        TimeCursor time = (TimeCursor) ObjectPool.obtain(TimeCursor.class);
                        // Looks for the time shown at x 0 and half the design height. When no
                        // column is hit there, interpolateShadowTime estimates it instead.
                        boolean found = homeFgMethod.shadowSolver.findHitTime(homeFgMethod.sceneRenderer(), columns, 0.0f, y, time, null);
                        if (!found) {
                            found = homeFgMethod.shadowSolver.interpolateShadowTime(homeFgMethod.sceneRenderer(), columns, y, time, null);
                        }
                        if (found) {
                            // The controller's current date is shifted by the offset between it
                            // and the probed time. For example, with the current date at 10:00, a
                            // probed time of 12:00 and a task at 15:00, dateStart is 13:00, so the
                            // probe point then shows 15:00.
                            long dateStart = nextPositionTime - (time.getTimeInMillis() - homeFgMethod.currentDate.getTimeInMillis());
                            long earliestDate = homeFgMethod.getEarliestDate().getTimeInMillis();
                            homeFgMethod.animateTime(earliestDate, dateStart);
                        }
                        // The pooled cursor goes back to the pool whether or not a time was found.
                        ObjectPool.recycle(time);
                    }
                }
                return;
            }
            default: {
                com.google.android.material.datepicker.w_2 viewHolder = (com.google.android.material.datepicker.w_2) obj;
                Calendar today = A_2.f();
                Calendar selectedDay = A_2.g(null);
                selectedDay.setTimeInMillis(j2);
                String selection;
                // Dates in the current year are shown without the year.
                if (today.get(Calendar.YEAR) == selectedDay.get(Calendar.YEAR)) {
                    Locale locale = Locale.getDefault();
                    // On API 24 and later, the MMMd pattern from A_2.c formats the date. Older
                    // versions edit the pattern from A_2.e by hand.
                    if (Build.VERSION.SDK_INT >= 24) {
                        selection = A_2.c("MMMd", locale).format(new Date(j2));
                    } else {
                        // drop the year field from the date pattern
                        SimpleDateFormat format = (SimpleDateFormat) A_2.e(2, locale);
                        String pattern = format.toPattern();
                        // A result below the pattern length means a y or Y was found. Otherwise
                        // the pattern is used unchanged.
                        int yearStart = A_2.b(1, 0, pattern, "yY");
                        if (yearStart < pattern.length()) {
                            int nextField = A_2.b(1, yearStart, pattern, "EMd");
                            // The cut starts one past the index A_2.b returns when searching back
                            // from the year, and ends at nextField. A comma joins the searched
                            // characters only when another field follows the year. The cut text
                            // becomes a single space, and the ends are trimmed.
                            pattern = pattern.replace(pattern.substring(A_2.b(-1, yearStart, pattern, nextField < pattern.length() ? "EMd," : "EMd") + 1,
                                    nextField), " ").trim();
                        }
                        format.applyPattern(pattern);
                        selection = format.format(new Date(j2));
                    }
                } else {
                    // Dates in any other year are formatted by TimeCursor.formatDate instead.
                    selection = TimeCursor.formatDate(j2);
                }
                // Spaces become non-breaking spaces so the date cannot wrap in the middle.
                // viewHolder.e is the format string the date fills.
                viewHolder.a.setError(String.format(viewHolder.e, selection.replace(' ', '\u00a0')));
                x_2 listener = viewHolder.k;
                viewHolder.j.getError();
                listener.getClass();
                viewHolder.i.a();
                return;
            }
        }
    }
}
