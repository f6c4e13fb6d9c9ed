package app.schedule;

import app.agenda.Entry;
import app.agenda.EntryGroup;
import app.bubble.Bubble;
import app.bubble.EventEditorFragment;
import app.completion.SuggestionAdapter;
import app.suggestion.ConfirmListener;
import app.suggestion.Suggestion;
import app.suggestion.SuggestionFragment;

import calendar.TaskItem;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import app.ui.m_2;

/**
 * Click handler whose three fields are cast by kind: 0 is an event card, 1 a suggestion
 * confirmation, anything else an entry removal.
 */
public final class ClickAction implements View.OnClickListener {
	public final Object first, second, third;
	public final int kind;

	public ClickAction(Object l, Object ti, Object t, int kind) { this.first = l; this.second = ti; this.third = t; this.kind = kind; }

	/**
	 * The activity argument is not stored.
	 */
	public ClickAction(SuggestionAdapter adapter, m_2 activity, Suggestion suggestion, TaskItem item) { this.kind = 1;
		this.first = adapter; this.second = item; this.third = suggestion;
	}

	@Override
	public final void onClick(View v) {
		J.i_2 dialog;
		switch(this.kind)
		{
			case 0:
			{
				EventAdapter adapter = (EventAdapter) this.first;
				TaskItem ti =  (TaskItem) this.second;
				EventViewHolder holder = (EventViewHolder) this.third;
				ScheduleFragment fragment = adapter.owner;
				holder.c();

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
				fragment.dragHelper = new Bubble(fragment.n(), ti, fragment);
				// The bubble covers the card inset by a quarter at each end. Card top 100 and
				// height 200 give 150 to 250.
				fragment.dragHelper.show(fragment.layout, top4, bottom4-wideTop, true);
			}
			break;
			case 1:
				SuggestionAdapter adapter1 = (SuggestionAdapter) this.first;
				Suggestion suggestion =  (Suggestion) this.third;
				TaskItem entry = (TaskItem) this.second;

				Context context = ((SuggestionFragment) adapter1.owner).n();

				dialog = new J.i_2(context);
				dialog.f(2131886427);
				dialog.b(2131886426);
				dialog.e(2131886425, new ConfirmListener(adapter1, entry, context, suggestion));
				dialog.d(2131886141, null);
				dialog.g();
				break;
			default:
				EventEditorFragment editor = (EventEditorFragment) this.first;
				Entry removed = (Entry) this.second;
				View entryView = (View) this.third;
				EntryGroup group = editor.holder.get().group;
				// The group is reapplied to the editor after the removal, then the entry view is
				// refreshed.
				group.entries.remove(removed);
				editor.applyGroup(group);
				editor.refresh(entryView);
		}
	}
}
