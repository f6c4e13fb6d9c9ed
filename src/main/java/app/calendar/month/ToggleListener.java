package app.calendar.month;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bubble.EventEditorFragment;
import app.pool.FragmentRegistry;
import app.pool.ObjectPool;
import app.tasks.EventIndex;
import app.tasks.TimeSlot;
import calendar.TaskItem;
import calendar.TimeCursor;
import com.ixvoria.zime.R;
import com.ixvoria.zime.month.MonthView;
import com.ixvoria.zime.month.MonthViewActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Handles two switches, chosen by kind. Kind 0 sets the month activity's view mode to 1 when
 * checked and 2 when not. It re-lays the month around the day that was in the middle and shows one
 * of two labels. Other kinds edit a TaskItem inside an EventEditorFragment. Checking gives a task
 * without a due date a default on a Friday at an evening hour and shows the end date row.
 * Unchecking clears the due fields and hides that row. The editor is refreshed in either case.
 */
public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final Object owner;
    public final Object details;
    public final View target;
    public final int kind;

    public ToggleListener(Object owner, Object details, View target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.details = details;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (kind) {
            case 0: {
                MonthViewActivity activity = (MonthViewActivity) owner;
                TextView oddLabel = (TextView) details;
                TextView evenLabel = (TextView) target;

                activity.viewMode = isChecked ? 1 : 2;

                MonthView monthView = (MonthView) activity.findViewById(R.id.calendar);
                // Read before layoutMonth, so the re-layout centers on the same day.
                int selectedDayId = monthView.getMiddleDayId();
                activity.layoutMonth(selectedDayId, true);

                // Exactly one of the two labels is visible; INVISIBLE keeps its space in the
                // layout.
                oddLabel.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
                evenLabel.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            } break;

            default: {
                EventEditorFragment editor = (EventEditorFragment) owner;
                TaskItem item = (TaskItem) details;
                LinearLayout endDateRow = (LinearLayout) target;

                if (isChecked) {
                    // Only a task with no due date gets a default; an existing due date is kept.
                    if (item.dateDue == 0L) {
                        TimeCursor cursor = ObjectPool.obtain(TimeCursor.class);
                        cursor.setToNow();
                        long currentTime = cursor.getTimeInMillis();

						long minStart = item.dateBegin;
						// When the task begins in the future, the base moves from now to
						// dateBegin; currentTime becomes the later of the two.
						if (minStart > currentTime) {
							cursor.setTimeInMillis(minStart);
							currentTime = minStart;
						}

						// Setting DAY_OF_WEEK moves within the cursor's current week as Calendar
						// defines it. A Wednesday becomes that week's Friday, while a Saturday in
						// a week starting on Sunday goes back to the Friday before it.
						cursor.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);

						EventIndex index = (EventIndex) FragmentRegistry.peekInstance().menuCache;

						// default due hour, or the end of the last slot of that day
						int eveningHour = 19;
						if (index != null && index.hasDay(cursor.weekDay)) {
							ArrayList slots = index.slotsFor(cursor.weekDay);
							Integer lastSlotEnd;
							if (slots != null && !slots.isEmpty()) {
								TimeSlot last = (TimeSlot) slots.get(slots.size() - 1);
								lastSlotEnd = last.end;
							}
							else lastSlotEnd = null;

							if (lastSlotEnd != null) {
								// The end is divided by msPerHour and truncated. If msPerHour is
								// 3600000, an end of 73800000 gives hour 20 and the minutes are
								// dropped.
								eveningHour = (int) (lastSlotEnd.intValue() / TimeCursor.msPerHour);
							}
						}

						// Minutes, seconds and milliseconds are zeroed, so the due time lands on
						// the hour.
						cursor.set(Calendar.HOUR_OF_DAY, eveningHour); 
						cursor.set(Calendar.MINUTE, 0); 
						cursor.set(Calendar.SECOND, 0); 
						cursor.set(Calendar.MILLISECOND, 0); 
						// A Friday already past moves one week ahead.
						if (cursor.getTimeInMillis() < currentTime) {
							// One week is enough because the Friday chosen lies in the same week
							// as the base time.
							cursor.add(Calendar.DAY_OF_YEAR, 7);
						}

                        item.setDueDate(cursor);
                        // The cursor is returned to the pool only after setDueDate has read it.
                        ObjectPool.recycle(cursor);
                    }

                    // Runs whether or not a new due date was computed.
                    editor.updateEndDateButtons();

                    endDateRow.setVisibility(View.VISIBLE);
                } else {
					item.dateDue = 0L;
					item.dueDay = 0;
					item.dueHour = 0;
					// lateOffset is recomputed after the three due fields are zeroed, so it sees
					// the cleared state.
					item.lateOffset = item.computeLateOffset();
                    // GONE removes the row from layout, unlike INVISIBLE, which keeps its space.
                    endDateRow.setVisibility(View.GONE);
                }
                editor.refreshView();
            } break;
        }
    }

}
