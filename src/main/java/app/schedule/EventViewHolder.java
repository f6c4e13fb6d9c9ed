/*
 * Holds the views of one schedule card: EventAdapter.onCreateViewHolder fills them, and
 * onBindViewHolder reads them, with dividerView as the drag handle.
 */
package app.schedule;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvoria.zime.cards.CircleView;

/**
 * View holder object for schedule event cell
 */
public final class EventViewHolder extends RecyclerView.ViewHolder {

    public View dividerView;
    public CircleView circleView;
    public TextView titleView, dateView, timeView, durationView;

    public EventViewHolder(View itemView) { super(itemView); }
}
