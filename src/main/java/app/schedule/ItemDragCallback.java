package app.schedule;

import M.F_2;
import M.Q_2;

import android.view.View;

import app.parcel.g0_2;
import app.parcel.r_2;

import calendar.TaskItem;

import java.util.WeakHashMap;

/**
 * Item drag helper callback class.
 * Restores the item when it is released and moves the dragged task.
 */
public final class ItemDragCallback extends r_2 {

	public final EventAdapter adapter;

	/**
	 * Sets a to -1 and keeps the adapter whose pending drag this callback completes.
	 */
	public ItemDragCallback(EventAdapter tasksListAdapter) {
		a = -1;
		this.adapter = tasksListAdapter;
	}

	/**
	 * clearView: возвращает элемент в исходное состояние после перетаскивания и переносит задачу.
	 */
	@Override
	public final void e(g0_2 viewHolder) {
		View itemView = viewHolder.a;

		// Возвращение исходной высоты
		Object value = itemView.getTag(2131296642);
		if (value instanceof Float) {
			float originalElevation = (Float) value;
			WeakHashMap viewCompatMap = Q_2.a;
			F_2.s(itemView, originalElevation);
		}
		itemView.setTag(2131296642, null);

		itemView.setTranslationX(0);
		itemView.setTranslationY(0);

		if (adapter.pendingEvent == null) return;
		EventTask task;

		Long destinationParentId = null;
		// The item after the selected index becomes the destination. When the selection is the
		// last item, destinationParentId stays null.
		if (adapter.selectedIndex < adapter.events.size() - 1) {
			TaskItem ti = (TaskItem) adapter.events.get(adapter.selectedIndex + 1);
			adapter.selectedIndex++;
			destinationParentId = ti.id;
			// Nothing to move when the following event is the dragged one
			if (ti.id == adapter.pendingEvent.id) return;
		}
		adapter.d();

		// Move the task on a background thread
		task = new EventTask(adapter, adapter.context, adapter.pendingEvent, destinationParentId);
		new Thread(task).start();

		// Clearing the pending state makes later calls return early at the null check above.
		adapter.pendingEvent = null; adapter.selectedIndex = -1;
	}
}
