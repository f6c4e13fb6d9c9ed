/*
 * Refreshes how one day column is drawn in a GL time grid. updateEvent submits render tasks to the
 * shared ActionGroup queue. For each TimeRangeCurve face in the scene, it either sets one of the
 * controller's textures directly or submits a kind 1 task. When remove is true, it also recomputes
 * the curve's visible window, given by rangeStart and rangeEnd as day fractions from 0 to 1, so
 * that the day's events, the current hour on day 0, or the selected event are in view. The queue
 * is flushed at the end. Renderers sort by dayId, and finalize returns date to the ObjectPool.
 */
package calendar;

import android.content.Context;

import app.calendar.view.CalendarController;
import app.calendar.view.DayViewFragment;
import app.jobs.ActionGroup;
import app.pool.ObjectPool;
import app.timeline.TimeGridObject;
import app.timeline.TimeRangeCurve;
import app.ui.timeline.RenderTask;

import fr.arnaudguyon.smartgl.opengl.Face3D;
import fr.arnaudguyon.smartgl.opengl.Texture;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

public final class DayColumnRenderer implements Comparable {
	public TimeCursor date;
	public DayColumn column;
	/**
	 * isFullMode reads mode 1 as full mode; any other value is treated as not full.
	 */
	public int mode;
	public TimeGridObject scene;

	public final boolean isFullMode() {
		return (mode == 1);
	}

	public final void updateEvent(DayViewFragment params, boolean remove) {
		// These early returns happen before anything is submitted, so nothing is flushed either.
		if (params == null || column == null) {
			return;
		}
		ActionGroup v = ActionGroup.getInstance();
		CalendarController ctrl = params.renderController;
		Context ctx = ctrl != null ? ctrl.glView.getContext() : null;
		if (ctx == null) {
			return;
		}
		// state and empty are read once, before any task is queued, and are used for every face.
		boolean state = date.hasEventsAfter(ctx);
		boolean empty = column.events.isEmpty();

		if (column != null && ctrl != null) {
			// One kind 2 task per call, with no curve, is queued before the faces are visited.
			v.submit(new RenderTask(params, ctrl, 2, this, null));
		}
		Vector faces = scene.getFaces();
		int faceCount = faces.size();
		for (int f = 0; f < faceCount; f++) {
			Face3D face = (Face3D) faces.get(f);
			// The check compares exact classes, so subclasses of TimeRangeCurve are skipped.
			if (face.getClass() == TimeRangeCurve.class) {
				TimeRangeCurve curve = (TimeRangeCurve) face;
				if (ctrl != null && column != null) {
					int day = date.dayId;
					boolean full = isFullMode();
					boolean mute = false;
					// mute is true when the controller's current event has a placement on this
					// day.
					if (ctrl.hasEvent()) {
						CalendarEvent2 ev = ctrl
								.currentEvent();
						if (ev != null
								&& EventPlacement.createPlacement(ev,
										day) != null) {
							mute = true;
						}
					}
					// When not in full mode, the column is empty and the current event is not
					// placed on this day, the curve gets one of the controller's textures
					// directly. The old texture is released first. Otherwise a kind 1 render
					// task is submitted.
					if (!full && empty && !mute) {
						Texture texture = curve.getTexture();
						if (texture != null) {
							texture.release();
						}
						// Unanchored columns, whose dayStart is negative, get moonRenderer; all
						// others get sunTexture.
						if (state)
							if (column.isUnanchored()) {
								curve.setTexture(ctrl.moonRenderer);
							} else {
								curve.setTexture(ctrl.sunTexture);
							}
						else {
							if (column.isUnanchored()) {
								curve.setTexture(ctrl.moonRenderer);
							} else {
								curve.setTexture(ctrl.sunTexture);
							}
						}
					} else {
						v.submit(new RenderTask(
								params, ctrl,
								1,
								this, curve));
					}
				}
				if (remove) {
					CalendarController controller = params.renderController;
					boolean normalized = isFullMode();
					// Outside full mode, the range is set to 0 to 1 only while setSelectionStart
					// runs with false. The saved range is then restored and the selection is set
					// to match it.
					if (!normalized) {
						float start = curve.rangeStart;
						float end = curve.rangeEnd;
						curve.rangeStart = 0.0F;
						curve.rangeEnd = 1.0F;
						curve.setSelectionStart(controller, 0.0F,
								false);
						curve.rangeStart = start;
						curve.selectedStart = curve.rangeStart;
						curve.rangeEnd = end;
						curve.selectedEnd = curve.rangeEnd;
					} else {
						// rangeLength is kept fixed, and every later step moves the window without
						// resizing it.
						float rangeLength = curve.rangeEnd
								- curve.rangeStart;
						// step is 10 hours as a fraction of a day, and half of it is used when
						// centring on the selected event.
						float step = (10 / 24.0F);
						boolean firstDay = date.dayId == 0;
						DayColumn column = this.column;
						if (firstDay) {
							// Day 0 starts from updateRangeFromTime. It then shifts the window to
							// take in the earliest start, the latest end and the current hour.
							curve.updateRangeFromTime();
							EventPlacement earliest = null;
							if (column != null) {
								for (int i = 0; i < column.layouts
										.size(); i++) {
									EventPlacement p = (EventPlacement) column.layouts
											.get(i);
									if (earliest == null
											|| p.startFraction() < earliest
													.startFraction()) {
										earliest = p;
									}
								}
							}
							if (earliest != null) {
								// Floors to the whole hour: a startFraction of 0.40 gives 9.6
								// hours, then 9, then 0.375.
								float newStart = ((int) (earliest
										.startFraction() * 24.0F)) / 24.0F;
								if (curve.rangeStart > newStart) {
									curve.rangeStart = newStart;
									curve.rangeEnd = (newStart + rangeLength);
								}
							}
							EventPlacement latest = null;
							if (column != null) {
								for (int j = 0; j < column.layouts
										.size(); j++) {
									EventPlacement p2 = (EventPlacement) column.layouts
											.get(j);
									if (latest == null
											|| p2.endFraction() > latest
													.endFraction()) {
										latest = p2;
									}
								}
							}
							if (latest != null) {
								// Adds 45 minutes (0.03125 of a day) and then floors to the hour.
								// An end at 12:30 gives 13.25, then 13, then 13/24. An end at
								// 12:00 stays at 12/24.
								float newEnd = ((int) ((latest
										.endFraction() + 0.03125F) * 24.0F)) / 24.0F;

								if (curve.rangeEnd < newEnd) {
									curve.rangeEnd = newEnd;
									curve.rangeStart = (newEnd - rangeLength);
								}
							}
							TimeCursor now = ObjectPool
									.obtain(TimeCursor.class);
							now.setToNow();
							// Time is the current whole hour
							// as a fraction of a day.
							float time = (now
									.get(Calendar.HOUR_OF_DAY)) / 24.0F;
							ObjectPool.recycle(now);

							// The window keeps one hour before now and three hours (0.125 of a
							// day) after now. The check on the end runs second, so it wins when
							// both cannot hold.
							if (curve.rangeStart > time - 1.0F / 24.0F) {
								curve.rangeStart = (time - 1.0F / 24.0F);
								curve.rangeEnd = (time - 1.0F / 24.0F
										+ rangeLength);
							}
							if (curve.rangeEnd < time + 0.125F) {
								curve.rangeEnd = (time + 0.125F);
								curve.rangeStart = (time + 0.125F - rangeLength);
							}
						}
						CalendarEvent2 ev = controller.currentEvent();
						EventPlacement selected;
						float min;
						float max;
						boolean found;
						if (ev != null && column != null
								&& (selected = column.findPlacement(ev)) != null) {
							// Example: a selected event starting at 14:00 gives 14 - 5 + 1 = 10,
							// so min is 10/24. max is set to min + rangeLength, so the end check
							// never moves the window.
							min = ((int) ((selected.startFraction() - step / 2.0F + 0.041666668F) * 24.0F)) / 24.0F;
							max = min + rangeLength;
							found = true;
						} else {
							// min 1 and max 0 act as "no limit", so the window stays put unless
							// the loop below narrows them.
							min = 1.0F;
							max = 0.0F;
							found = false;
						}
						// With no selected event on a day other than 0, min and max span all of
						// this day's placements.
						if (!found && !firstDay) {
							final ArrayList list = column.layouts;
							final int count = list.size();
							for (int i = 0; i < count; i++) {
								final EventPlacement placement = (EventPlacement) list
										.get(i);
								float startFraction = placement.startFraction();
								float endFraction = placement.endFraction();
								if (startFraction < min) {
									min = startFraction;
								}
								if (endFraction > max) {
									max = endFraction;
								}
							}
						}
						if (curve.rangeEnd < max) {
							curve.rangeEnd = max;
							curve.rangeStart = (max - rangeLength);
						}
						// The start check runs after the end check, so when the events span more
						// than rangeLength, the earliest start is kept in view.
						if (curve.rangeStart > min) {
							curve.rangeStart = min;
							curve.rangeEnd = (min + rangeLength);
						}
						// These clamps keep the window inside 0 to 1 without changing its length,
						// as long as rangeLength is at most 1.
						if (curve.rangeStart < 0.0F) {
							curve.rangeStart = 0.0F;
						}
						curve.rangeEnd = (curve.rangeStart + rangeLength);
						if (curve.rangeEnd > 1.0F) {
							curve.rangeEnd = 1.0F;
							curve.rangeStart = (1.0F - rangeLength);
						}
						curve.selectedStart = curve.rangeStart;
						curve.selectedEnd = curve.rangeEnd;
						curve.setSelectionStart(controller, 0.0F,
								true);
					}
				}
			}
		}
		v.flush();
	}

	public final int compareTo(Object o) {
		DayColumnRenderer arg = (DayColumnRenderer) o;
		// Ascending by dayId, so earlier days sort first.
		return date.dayId - arg.date.dayId;
	}

	public final void finalize() throws Throwable {
		// date is returned to the pool only when the garbage collector finalizes this renderer.
		ObjectPool.recycle(date);
		date = null;
		super.finalize();
	}
}
