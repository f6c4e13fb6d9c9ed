package app.schedule;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import calendar.TaskItem;

/**
 * Item drag helper callback class.
 * Restores the item when it is released and moves the dragged task.
 */
public final class ItemDragCallback extends ItemTouchHelper.Callback {

	public final EventAdapter adapter;

	/**
	 * Keeps the adapter whose pending drag this callback completes.
	 */
	public ItemDragCallback(EventAdapter tasksListAdapter) {
		this.adapter = tasksListAdapter;
	}

	/**
	 * Cards are dragged up and down, never swiped.
	 */
	@Override
	public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
	}

	/**
	 * Moves the dragged task in the list and remembers it and its new index for clearView.
	 */
	@Override
	public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		int from = viewHolder.getAdapterPosition();
		int to = target.getAdapterPosition();
		adapter.pendingEvent = (TaskItem) adapter.events.remove(from);
		adapter.events.add(to, adapter.pendingEvent);
		adapter.selectedIndex = to;
		adapter.notifyItemMoved(from, to);
		return true;
	}

	@Override
	public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
	}

	/**
	 * clearView: возвращает элемент в исходное состояние после перетаскивания и переносит задачу.
	 */
	@Override
	public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// Restores the elevation and translation
		super.clearView(recyclerView, viewHolder);

		if (adapter.pendingEvent == null) return;
		EventTask task;

		Long destinationParentId = null;
		// The item after the selected index becomes the destination. When the selection is the
		// last item, destinationParentId stays null.
		if (adapter.selectedIndex < adapter.events.size() - 1) {
			TaskItem ti = (TaskItem) adapter.events.get(adapter.selectedIndex + 1);
			adapter.selectedIndex++;
			destinationParentId = ti.dbId;
			// Nothing to move when the following event is the dragged one
			if (ti.dbId == adapter.pendingEvent.dbId) return;
		}
		adapter.notifyDataSetChanged();

		// Move the task on a background thread
		task = new EventTask(adapter, adapter.context, adapter.pendingEvent, destinationParentId);
		new Thread(task).start();

		// Clearing the pending state makes later calls return early at the null check above.
		adapter.pendingEvent = null; adapter.selectedIndex = -1;
	}
}
