package app.schedule;

import app.agenda.DoneMarker;
import app.agenda.SlotsAndDays;
import app.bubble.Bubble;
import app.bubble.EventEditorFragment;
import app.completion.SuggestionAdapter;
import app.picker.PickerClickListener;
import app.picker.PickerEntry;
import app.picker.PickerFragment;

import calendar.TaskItem;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import app.ui.BaseActivity;

import com.ixvoria.ZenDayActivity;

/**
 * Click handler whose three fields are cast by kind: 0 is an event card, 1 a suggestion
 * confirmation, 3 the schedule's add button, anything else an entry removal.
 */
public final class ClickAction implements View.OnClickListener {
	public final Object first, second, third;
	public final int kind;

	public ClickAction(Object l, Object ti, Object t, int kind) { this.first = l; this.second = ti; this.third = t; this.kind = kind; }

	/**
	 * The activity argument is not stored.
	 */
	public ClickAction(SuggestionAdapter adapter, BaseActivity activity, PickerEntry suggestion, TaskItem item) { this.kind = 1;
		this.first = adapter; this.second = item; this.third = suggestion;
	}

	@Override
	public final void onClick(View v) {
		AlertDialog.Builder dialog;
		switch(this.kind)
		{
			case 0:
			{
				EventAdapter adapter = (EventAdapter) this.first;
				TaskItem ti =  (TaskItem) this.second;
				EventViewHolder holder = (EventViewHolder) this.third;
				ScheduleFragment fragment = adapter.owner;
				holder.getAdapterPosition();

				// Only one bubble is shown at a time, so an open one is dismissed first.
				if (fragment.dragHelper != null) { fragment.dragHelper.dismiss(); fragment.dragHelper = null; }

				// Integer division happens before widening, e.g. a height of 203 gives 50.
				float wideTop = v.getHeight() / 4; // a quarter of the card height
				int top4 = (int) (v.getTop() + wideTop);
				RelativeLayout layout = fragment.layout; View vA = v;
				// Adds ancestor tops until layout is reached, giving a position in layout
				// coordinates.
				while(vA.getParent() instanceof View) { vA = (View) vA.getParent(); top4 += vA.getTop(); if (vA == layout) break; }

				float bottom4 = v.getBottom();
				RelativeLayout parentLayout = fragment.layout; View vB = v;
				while(vB.getParent() instanceof View) { vB = (View) vB.getParent(); bottom4 += vB.getTop(); if (vB == parentLayout) break; }
				fragment.dragHelper = new Bubble(fragment.requireContext(), ti, fragment);
				// The bubble covers the card inset by a quarter at each end. Card top 100 and
				// height 200 give 150 to 250.
				fragment.dragHelper.show2(fragment.layout, top4, bottom4-wideTop, true);
			}
			break;
			case 1:
				SuggestionAdapter adapter1 = (SuggestionAdapter) this.first;
				PickerEntry suggestion =  (PickerEntry) this.third;
				TaskItem entry = (TaskItem) this.second;

				Context context = ((PickerFragment) adapter1.owner).requireContext();

				dialog = new AlertDialog.Builder(context);
				dialog.setTitle(2131886427);
				dialog.setMessage(2131886426);
				// Confirming hands the pick to the picker's row handler.
				final PickerClickListener confirm = new PickerClickListener(adapter1, entry, context, suggestion, 1);
				dialog.setPositiveButton(2131886425, (d, which) -> confirm.onClick(null));
				dialog.setNegativeButton(2131886141, null);
				dialog.show();
				break;
			case 3:
				// Add button of a schedule list: the main screen opens the task editor for a new
				// task of one hour from now.
				ScheduleFragment schedule = (ScheduleFragment) this.first;
				Context ctx = schedule.requireContext();
				Intent intent = ZenDayActivity.createIntent(ctx);
				intent.setType("plain/text");
				intent.setAction("CREATEEDIT_TASK");
				intent.putExtra("key_event_id", -1L);
				long now = System.currentTimeMillis();
				intent.putExtra("beginTime", now);
				intent.putExtra("endTime", now + 3600000L);
				ctx.startActivity(intent);
				break;
			default:
				EventEditorFragment editor = (EventEditorFragment) this.first;
				DoneMarker removed = (DoneMarker) this.second;
				View entryView = (View) this.third;
				SlotsAndDays group = editor.model.asTask().subtasks;
				// The checklist is reloaded into the editor after the removal, then the entry view
				// loses focus and the keyboard.
				group.items.remove(removed);
				editor.loadEntries(group);
				editor.hideKeyboard(entryView);
		}
	}
}
