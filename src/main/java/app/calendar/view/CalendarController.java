/*
 * Drives the 3D day timeline of a SmartGL view: on each tick it applies edits and loaded day data,
 * keeps one DayColumnRenderer per visible day starting at currentDate, picks each day's display
 * mode from the zoom, and while settleFrames is positive it restacks, bends and re-registers the
 * day scenes in the renderer's passes. Touches that a sprite accepts go to that sprite; the rest
 * move currentDate by drag, pinch and fling, move the edited item, or create events and tasks.
 * Animated jumps are queued as EventMotion transitions under the transitions lock and consumed by
 * animateZoom. TimeCursor and scene objects come from ObjectPool and are recycled when replaced,
 * and the edited item is the one held by ZimeFragmentState.INSTANCE.
 */
package app.calendar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ixvoria.ZenDayActivity;

import fr.arnaudguyon.smartgl.opengl.AttribList;
import fr.arnaudguyon.smartgl.opengl.Face3D;
import fr.arnaudguyon.smartgl.opengl.OpenGLRenderer;
import fr.arnaudguyon.smartgl.opengl.RenderObject;
import fr.arnaudguyon.smartgl.opengl.SmartGLView;
import fr.arnaudguyon.smartgl.opengl.SmartGLViewController;
import fr.arnaudguyon.smartgl.opengl.Sprite;
import fr.arnaudguyon.smartgl.opengl.Texture;
import fr.arnaudguyon.smartgl.opengl.Tools;
import fr.arnaudguyon.smartgl.touch.TouchHelperEvent;

import app.bubble.BaseEditFragment;
import app.bubble.EditRequest;
import app.completion.Interpolation;
import app.editor.EditItemRunnable;
import app.editor.OpenEventRunnable;
import app.geometry.ViewConfig;
import app.geometry.ViewCurve;
import app.header.MarkerRunnable;
import app.jobs.ActionGroup;
import app.layout.ShadowSolver;
import app.layout.Stage;
import app.permission.PermissionUtil;
import app.pool.BitmapPool;
import app.pool.FragmentRegistry;
import app.pool.ObjectPool;
import app.pool.ThreadUtil;
import app.tasks.CalendarHelper;
import app.solver.FieldTypes;
import app.tasks.Settings;
import app.timeline.CurveVertices;
import app.timeline.EventMotion;
import app.timeline.ParametricCurve;
import app.timeline.SimpleCurve;
import app.timeline.TimeGridFaces;
import app.timeline.TimeGridObject;
import app.timeline.TimeRangeCurve;
import app.timeline2.HostSlotSprite;
import app.timeline2.RenderTarget;
import app.timeline2.TextSprite;
import app.timeline2.TimelineSlotSprite;
import app.timeline2.TouchableSprite;
import app.ui.ViewHelper;
import app.ui.timeline.GuardedTexture;
import app.ui.timeline.TimelineSide;

import calendar.AccountInfo;
import calendar.CalendarEvent;
import calendar.CalendarEvent2;
import calendar.CalendarRequestManager;
import calendar.DayColumn;
import calendar.DayColumnRenderer;
import calendar.EventPlacement;
import calendar.RecurrenceUtil;
import calendar.TaskChangeListener;
import calendar.TaskItem;
import calendar.TimeCursor;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Vector;

public final class CalendarController implements SmartGLViewController, TaskChangeListener {

	/**
	 * Scratch buffers shared by showEventOverlay and computeEventScreenY for the world point and
	 * its screen projection; being static they are shared by every instance, so a result must be
	 * read before the next call overwrites it.
	 */
	public static final float[] tmpVector4 = new float[4];
	public static final float[] tmpVector3 = new float[3];

	/**
	 * Set from setVelocity's inertial flag: when true animateZoom lets the velocity decay by
	 * friction while moving currentDate, when false it feeds the velocity to scrollEntry on the
	 * touched day.
	 */
	public boolean flinging;
	public TimeCursor dragAnchor;	// location in time of the calendar at the start of a touch
	/**
	 * The finger span looked up through ShadowSolver when the second finger lands; each later
	 * pinch update picks the zoom at which the current finger positions give this same value.
	 */
	public float pinchZoom;
	public float dragY;	// location in screen space of the touch event used to initiate dragging
	/**
	 * Despite its name this holds the time position solved under the pinch center when the second
	 * finger lands; each pinch update shifts currentDate so that position stays under the center.
	 */
	public float notifyEntryChanged;
	public float pinchCenter;	// touch center of pinch
	/**
	 * Index into entries of the day column under the finger at touch-down, negative when none;
	 * edge drags and the non-inertial fling scroll and commit that entry's selection.
	 */
	public int touchedIndex;
	public Sprite touchedSprite;			// the sprite touched by the user (consumes touch input)
	/**
	 * Set when a second finger lands and cleared on the next single touch or lift, so a tap
	 * reported at the end of a pinch is ignored.
	 */
	public boolean touchReleased;
	public EditRequest pendingAction;	// represents any new event defined outside the frag
	/**
	 * Start of the pressed item when the press began; every drag step adds its whole offset to
	 * this value, so rounding to 15 minutes never accumulates across steps.
	 */
	public long eventStartMillis;
	/**
	 * True when the overlay was requested from a touch below the top third of the screen;
	 * computeEventScreenY then measures a point later inside the event.
	 */
	public boolean flipped;
	public boolean initialized;
	public TimeGridObject templateScene;
	public TimeCursor currentDate;
	public GuardedTexture sunTexture;
	public GuardedTexture moonRenderer;
	public HostSlotSprite hostSlot;		// sprite handling the host slot drop target
	public TimelineSlotSprite timelineSlot;	// sprite handling the timeline slot drop target
	/**
	 * The pending creation slot: the rounded time of a tap on a full-mode day, a pooled cursor
	 * that must be recycled whenever it is replaced or cleared; a later tap near it creates an
	 * item.
	 */
	public TimeCursor activeDate;
	public ViewConfig config;					// object containing all of the scaling/animation info for the view
	public boolean suspended;
	public boolean resumed;					// between the host's onResume and onPause
	public boolean reloadCss;				// set on resume: the skin's colours and the palette are read again at the next surface change
	/**
	 * Set by onTasksChanged; flushPending on the next tick clears the cached requests and asks
	 * again for every visible day.
	 */
	public boolean refreshRequested;
	public boolean needsMarkerRefresh;
	public ShadowSolver shadowSolver;

	// the following members are used to compute the fling velocity
	public float lastTouchY;
	/**
	 * Time of the last touch sample, used to turn the change in solved time into a speed per
	 * second.
	 */
	public long lastEventTime;
	public float velocity;						// current velocity
	/**
	 * Number of speed samples stored since the last reset; a fling needs at least three.
	 */
	public int velocitySamples;
	/**
	 * Next slot of the four-entry velocityHistory ring, always kept in 0..3 by masking with 3.
	 */
	public int velocityIndex;

	/**
	 * 1 moves the whole timeline, 2 scrolls the selection range of the touched day (edge drag), 3
	 * animates towards the last transition taken by animateZoom.
	 */
	public int dragMode = 1; 	// mode of moving finger across the day
	public final Vector entries = new Vector<>();
	public final Vector pendingDecorations = new Vector<>();
	public final Vector pendingRefresh = new Vector<>();
	public int viewHeight = 0;
	/**
	 * -1 means none; otherwise onTick queues a PendingEventRunnable for this id on the GL view and
	 * resets it.
	 */
	public long pendingEventId = -1L;
	public int lastMarker = 0;	// last year marker recorded
	/**
	 * 3 while a press on the edited item is moving it; a lift or a second finger drops it back to
	 * 2.
	 */
	public int pressMode = 1;
	/**
	 * Countdown of frames that still rebuild the scene geometry; touches, flings, transitions and
	 * external requests set it to 15 and each tick lowers it by one, so geometry keeps updating
	 * for 15 frames after the last change.
	 */
	public int settleFrames = 0;
	public float zoomLevel = 1.0F;
	/**
	 * The transition animateZoom last took from the queue; while dragMode is 3 it drives
	 * currentDate and the zoom, and targetDate reports its end.
	 */
	public EventMotion finalTransition = new EventMotion();
	/**
	 * Every queue method clears this vector before adding, so at most the newest request is
	 * waiting; all access is synchronized on it because animateZoom reads it from the tick.
	 */
	public final Vector transitions = new Vector<>();
	public final SmartGLView glView;
	public DayViewFragment host;
	public final boolean compact;
	/**
	 * Ring of the last four drag speeds, in solved time per second, filled in case 1 of
	 * onTouchEvent and summed on lift.
	 */
	public final float[] velocityHistory;
	/**
	 * Draws the text of the hidden-event labels and supplies the day side textures; built with a
	 * capacity of 16 and the context given to the constructor.
	 */
	public final ActionGroup actionGroup;
	public final DayViewFragment uiHost;


	/**
	 * The given context becomes the action group's context; the GL view, the host fragment and the
	 * UI host are kept for the lifetime of the controller.
	 */
	public CalendarController(DayViewFragment parent, Context pool, SmartGLView view, boolean pAppWidget, DayViewFragment uihost) {
		glView = view;
		host = parent;
		compact = pAppWidget;
		velocityHistory = new float[4];
		ActionGroup group = new ActionGroup(16, false);
		group.context = pool;
		actionGroup = group;
		uiHost = uihost;
	}


	/**
	 * Queues an animated move from startMillis to endMillis that keeps the current zoom (target
	 * and current offsets both equal the zoom); without a config the transition is queued with its
	 * defaults. animateZoom takes it on the next tick and switches to dragMode 3.
	 */
	public final void queueRangeTransition(long startMillis, long endMillis) {
		EventMotion transition = new EventMotion();
		final ViewConfig pConfig = config;
		if (pConfig != null) {
			transition.active = false;
			transition.targetOffset = transition.currentOffset = pConfig.zoomLevel;
			transition.startTime.setTimeInMillis(startMillis);
			transition.endTime.setTimeInMillis(endMillis);
			transition.computeAlpha(pConfig);
		}
		synchronized (transitions) {
			transitions.clear();
			transitions.add(transition);
		}
	}


	/**
	 * Queues a transition carrying only the paused flag, discarding any transition still waiting.
	 */
	public final void queuePaused(boolean state) {
		EventMotion transition = new EventMotion();
		transition.paused = state;
		synchronized (transitions) {
			transitions.clear();
			transitions.add(transition);
		}
	}


	/**
	 * Places the edit bubble for an event touched at yScreen: by default at the middle of the
	 * screen, or, when the day column under the touch lays the event out, at the projected screen
	 * y of a point just off the middle of the event.
	 */
	public final void showEventOverlay(CalendarEvent2 event, float yScreen) {
		int screenHeight = android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels;
		// Example: on a 1920 px screen the threshold is 640, so a touch at y 900 sets flipped and
		// the bubble point moves later inside the event.
		flipped = yScreen > screenHeight / 3;
		float editYScreen = screenHeight / 2;

		// is the dialog mostly over this event?

		ShadowSolver solver = shadowSolver;
		SceneRenderer renderer = sceneRenderer();
		Vector pEntries = entries;
		// The day column drawn under the touch row, negative when none; only that column is
		// searched for the event's placement.
		int index = solver.indexOfFirstOccluder(renderer, pEntries, (int) yScreen);
		DayColumnRenderer occluder;
		if (index >= 0) {
			occluder = (DayColumnRenderer) pEntries.get(index);
		} else {
			occluder = null;
		}
		if (occluder != null) {
			TimeGridObject child = occluder.scene;
			if (child != null) {
				DayColumn column = occluder.column;
				if (column != null) {
					EventPlacement layout = column.findPlacement(event);
					if (layout != null) {
						float start = layout.startFraction();
						float middle = (layout.endFraction() + start) / 2.0F;
						// Moves the point 0.010416667 (1/96) of the column's range after the
						// middle when flipped and before it otherwise; with start 0.5 and end 0.6
						// the middle is 0.55 and the point 0.5604 or 0.5396.
						float target = flipped ? middle + 0.010416667F : middle - 0.010416667F;
						float[] point = tmpVector4;
						// Interpolates the day scene at x 0 and the chosen fraction into world
						// space; worldToScreen then projects it with the renderer's 3D matrix and
						// size, and the screen y replaces the default.
						child.interpolate(0.0F, target, point, true, true);
						float[] proj = sceneRenderer().getProjection3DMatrix();
						int width = sceneRenderer().getWidth();
						int height = sceneRenderer().getHeight();
						float[] screen = tmpVector3;
						Tools.worldToScreen(point, proj, width, height, screen);
						editYScreen = screen[1];
					}
				}
			}
		}

		final DayViewFragment fraghost = host;
		final View rootView = fraghost.getView();
		// Without a view the fragment cannot post, so neither the overlay nor the callback runs.
		if (rootView == null) {
			return;
		}
		// Both runnables are posted in this order, so the overlay is queued before the callback
		// for the same event.
		fraghost.getView().post(new EventOverlayRunnable(fraghost, rootView, event, fraghost, editYScreen));
		fraghost.getView().post(new CallbackRunnable(this, event, 0));
	}


	// all edits done to the event get applied through this method

	public final void syncEvent() {
		// Applies the edited item: a changed recurring instance (lastModified not 0) replaces its
		// match in the request cache, a changed task is saved through the core; pending refreshes
		// queued by queueRefresh are then drained.
		CalendarEvent2 event = currentEvent();
		if ((host != null) && (event != null)) {
			boolean taskChanged = event.isTask() && (event.asTask().lastModified != 0L);
			if (!event.isTask() && (event.recurrence().lastModified != 0L)) {
				CalendarRequestManager manager = FragmentRegistry.getInstance(glView.getContext()).getHelper();
				CalendarEvent2 instance = event.recurrence();
				// Locked because flushPending clears this same vector; only the first matching
				// cached entry is replaced, in place, so the order of the others is kept.
				synchronized (manager.requests) {
					for (int i = 0; i < manager.requests.size(); i++) {
						if (instance.matches((CalendarEvent2) manager.requests.get(i))) {
							manager.requests.setElementAt(instance, i);
							break;
						}
					}
				}
			} else if (taskChanged) {

				// notify the data store that the task has changed

				FragmentRegistry.getInstance(glView.getContext()).getCore().saveTask(glView.getContext(), event.asTask(), false);
			}
		}

		// if there are pending events in the queue, process them

		if (pendingRefresh.size() > 0) {
			processPendingEvents();
		}
	}


	/**
	 * Commits the selection of every face whose class is exactly TimeRangeCurve on the entry at
	 * targetEntry; an index outside entries does nothing. Called after an edge drag lifts and
	 * after each step of a non-inertial fling.
	 */
	public final void commitSelectionAt(int targetEntry) {
		final Vector pEntries = this.entries;
		if (targetEntry < pEntries.size() && targetEntry >= 0) {
			DayColumnRenderer occluder = (DayColumnRenderer) pEntries.get(targetEntry);
			if (occluder != null) {
				RenderObject child = occluder.scene;
				if (child != null) {
					Vector faces = child.getFaces();
					int size = faces.size();
					for (int i = 0; i < size; i++) {
						Face3D face = (Face3D) faces.get(i);
						if (face.getClass() == TimeRangeCurve.class) {
							((TimeRangeCurve) face).commitSelection();
						}
					}
				}
			}
		}
	}


	@Override
	public final void onReleaseView(SmartGLView view) {
	}


	/**
	 * Routes each gesture: sprites in render pass 6 get the first chance and a sprite that accepts
	 * keeps all following events until the finger lifts; otherwise the gesture type ordinal
	 * selects the timeline handling below. Nothing happens before a config exists or without a
	 * host.
	 */
	@Override
	public final void onTouchEvent(SmartGLView view, TouchHelperEvent touch) {
		final ViewConfig viewState = this.config;
		if (viewState != null && host != null) {
			final Context context = glView.getContext();
			final BaseEditFragment editor = host.detailFragment;
			// Any touch restarts the 15-frame settle countdown so the geometry follows the
			// gesture.
			settleFrames = 15;
			float scale = sceneRenderer().getFrameDuration();
			Sprite sprite = touchedSprite;
			boolean closeEditor = true;
			// Because && binds tighter than ||, a new hit test runs when a new single touch begins
			// or when the captured sprite is hidden or stopped taking input; with no captured
			// sprite and another event type the else branch finds none and falls through to the
			// timeline.
			if (sprite != null && (!sprite.isVisible() || !sprite.handlesInput()) || touch.getType() == TouchHelperEvent.TouchEventType.SINGLETOUCH) {
				float fX = touch.getX(0);
				float fY = touch.getY(0);
				Vector sprites = sceneRenderer().getPass(6).getRenderObjects();
				// Walks the pass from its end so sprites added last, drawn on top, are tested
				// first; the first whose onTouch accepts becomes the captured sprite and the
				// timeline sees nothing.
				for (int i = sprites.size() - 1; i >= 0; i--) {
					Sprite candidate = (Sprite) sprites.get(i);
					if (candidate != null && candidate.handlesInput() && candidate.isVisible() && candidate.touchedBy(fX, fY) && candidate.onTouch(touch, sceneRenderer().getFrameDuration(), touchedSprite)) {
						touchedSprite = candidate;
						return;
					}
				}
				// No sprite accepted, so capture is dropped and the timeline handles the touch.
				touchedSprite = null;
			} else {
				Sprite current = touchedSprite;
				if (current != null) {
					current.onTouch(touch, sceneRenderer().getFrameDuration(), current);
					if (touch.getType() == TouchHelperEvent.TouchEventType.SINGLEUNTOUCH) {
						touchedSprite = null;
					}
					return;
				}
			}
			float x = touch.getX(0);
			float y = touch.getY(0);
			ShadowSolver solver = shadowSolver;
			float flingVelocity = 0.0F;
			// True without a ShadowSolver or when the first finger is at a negative x or y, or at
			// or beyond solver.viewIndex horizontally or solver.sampleCount vertically.
			boolean outsideBounds = !(solver != null && !(x < 0.0F) && !(y < 0.0F) && !(x >= solver.viewIndex) && !(y >= solver.sampleCount));

			switch (touch.getType().ordinal()) {
				case 0: {	// finger placed on the view
					if (outsideBounds) {
						break;
					}
					// A touch on the timeline hides the keyboard of the open editor, using the
					// window token of a text field found in the editor's view.
					if (host != null && editor != null) {
						View editorView = editor.getView();
						if (editorView != null) {
							View field = (TextView) editorView.findViewById(2131296546);
							Context editorContext = editor.getActivity();
							if (editorContext != null) {
								((InputMethodManager) editorContext.getSystemService("input_method"))
										.hideSoftInputFromWindow(field.getWindowToken(), 0);
							}
						}
					}
					// Resets fling tracking and anchors the drag: dragY and a copy of currentDate
					// are fixed at touch-down, so every move computes its total offset from this
					// point instead of adding up small steps.
					touchReleased = false;
					setVelocity(0.0F, true);
					lastTouchY = y;
					lastEventTime = touch.getTime();
					velocitySamples = 0;
					velocityIndex = 0;
					zoomLevel = viewState.zoomLevel;
					dragY = y;
					dragAnchor.copyFrom(currentDate);
					touchedIndex = shadowSolver.indexOfFirstOccluder(sceneRenderer(), entries, (int) y);
					// Only while no editor is open does a touch-down decide between an edge drag
					// and pressing the edited item.
					if (!host.isEditorOpen()) {
						float[] hitPoint = new float[3];
						CalendarEvent2 touched = shadowSolver.findShadowEdge(this, entries, x, y, hitPoint, this.config);
						boolean edgeDrag;
						if (this.config != null) {
							int index = touchedIndex;
							if (index >= 0) {
								Vector pEntries = entries;
								DayColumnRenderer entry;
								boolean active;
								if (index >= 0 && index < pEntries.size() && (entry = (DayColumnRenderer) pEntries.get(index)) != null && entry.isFullMode()) {
									active = true;
								} else {
									active = false;
								}
								if (active) {
									float hitX = hitPoint[0];
									ViewConfig current = this.config;
									// An edge drag needs a full-mode day and a hit left of
									// hourWidth or right of 1 - gripWidth with a positive
									// hitPoint[2]; e.g. with both widths 0.1, hitX 0.05 or 0.95
									// qualifies and 0.5 does not.
									edgeDrag = (hitX < current.hourWidth || hitX > 1.0F - current.gripWidth) && hitPoint[2] > 0.0F;
								} else {
									edgeDrag = false;
								}
							} else {
								edgeDrag = false;
							}
						} else {
							edgeDrag = false;
						}
						if (edgeDrag) {
							dragMode = 2;
						} else if (editor != null) {
							CalendarEvent2 selected = currentEvent();
							// Pressing the item that is being edited, when the editor holds it and
							// it is not all-day, arms moving: pressMode 3 and its start as the
							// base of later offsets.
							if (touched != null && touched.matches(selected) && editor.isEventSet(selected) && !touched.isAllDay()) {
								pressMode = 3;
								eventStartMillis = selected.startMillis;
							}
						}
					}
					return;
				}
				case 1: {	// finger dragged across the view
					if (outsideBounds || host.isEditorOpen()) {
						break;
					}
					// Both positions are solved with the touch-down anchor and zoom, so delta is
					// the whole displacement since touch-down, in days as layout reads it.
					float startHour = shadowSolver.solveHour(sceneRenderer(), this.config, dragAnchor, dragY, zoomLevel);
					float currentHour = shadowSolver.solveHour(sceneRenderer(), this.config, dragAnchor, y, zoomLevel);
					float delta = startHour - currentHour;
					if (pressMode == 3) {

						// move the selected event in steps of 15 minutes

						delta = -delta * (10 / 24.0F);
						long offsetMillis = (long) (TimeCursor.msPerDay * delta) / 900000L * 900000L;
						CalendarEvent2 event = currentEvent();
						if (event != null) {
							long end = event.endMillis;
							long start = event.startMillis;
							long newStart = eventStartMillis + offsetMillis;
							// The end moves by the same offset, so the duration is kept.
							long newEnd = end - start + newStart;
							if (newStart != start) {
								int firstDay = event.startDay;
								boolean allowed;
								// A recurring event whose rule fails hasValidRecurrence may only
								// move within its first day: a new start on another day is refused
								// but the view is still updated.
								if (!event.isTask() && event.recurrence().hasRecurrence() && !event.recurrence().hasValidRecurrence(context)) {
									TimeCursor check = ObjectPool.obtain(TimeCursor.class);
									check.setTimeInMillis(newStart);
									allowed = check.dayId == firstDay;
									ObjectPool.recycle(check);
								} else {
									allowed = true;
								}
								if (allowed) {
									int lastDay = event.endDay;
									// init recomputes startDay and endDay; every visible column
									// that showed the event before or shows it now is refreshed
									// and told both facts.
									event.init(context, newStart, newEnd);
									int newFirstDay = event.startDay;
									int newLastDay = event.endDay;
									int size = entries.size();
									for (int i = 0; i < size; i++) {
										DayColumnRenderer entry = (DayColumnRenderer) entries.get(i);
										int day = entry.date.dayId;
										boolean wasShown = day >= firstDay && day <= lastDay;
										boolean isShown = day >= newFirstDay && day <= newLastDay;
										if (wasShown || isShown) {
											DayColumn column = entry.column;
											if (column != null) {
												column.refresh(event, wasShown, isShown);
											}
											entry.updateEvent(host, false);
										}
									}
								}
								host.postViewUpdate(event);
							}
						}
					} else if (dragMode == 1) {
						// Moves the whole timeline: layout sets currentDate to the anchor plus
						// delta; e.g. delta 1.25 gives one day and 0.25 * 86400 = 21600 seconds.
						TimeCursor anchor = dragAnchor;
						int days = (int) delta;
						layout(anchor, days, delta - days);
					} else {
						// Edge drag: the displacement scrolls the selection range of the day
						// touched at touch-down.
						scrollEntry(touchedIndex, delta);
					}
					// A move of more than 0.041666668 (1/24) in either direction drops the pending
					// creation slot.
					if (delta > 0.041666668F || delta < -0.041666668F) {
						cancelCreate();
					}

					// update the user velocity for flinging

					long time = touch.getTime();
					// A sample is the change in solved time since the previous event divided by
					// the elapsed seconds, stored at velocityIndex, which wraps from 3 to 0; a gap
					// over 500 ms or of zero or less resets the tracking instead.
					long elapsed = time - lastEventTime;
					lastEventTime = time;
					if (elapsed <= 500L && elapsed > 0L) {
						float speed = (shadowSolver.solveHour(sceneRenderer(), this.config, dragAnchor, lastTouchY, zoomLevel) - currentHour) / (elapsed / 1000.0F);
						float[] history = velocityHistory;
						int index = velocityIndex;
						history[index] = speed;
						velocityIndex = index + 1 & 3;
						velocitySamples++;
					} else {
						setVelocity(0.0F, true);
						velocitySamples = 0;
						velocityIndex = 0;
					}
					lastTouchY = y;
					return;
				}
				// On lift a moving press ends, and a fling speed is taken from the samples when
				// the finger lifts inside the view.
				case 2: {	// finger lifted
					if (pressMode == 3) {
						pressMode = 2;
					}
					if (!outsideBounds) {
						float sum;
						if (velocitySamples >= 3) {
							// Steps back three slots to the oldest of the three newest samples;
							// e.g. with velocityIndex 1, (1 - 3) & 3 is 2, so slots 2, 3 and 0 are
							// summed, the last three written.
							velocityIndex = velocityIndex - 3 & 3;
							sum = 0.0F;
							for (int i = 0; i < 3; i++) {
								float[] history = velocityHistory;
								int index = velocityIndex;
								sum += history[index];
								velocityIndex = index + 1 & 3;
							}
						} else {
							sum = 0.0F;
						}
						long elapsed = touch.getTime() - lastEventTime;
						lastEventTime = elapsed;
						// Only a lift within 100 ms of the last move flings; a finger that rested
						// keeps flingVelocity at 0.
						if (elapsed <= 100L && elapsed >= 0L) {
							flingVelocity = sum;
						}
						// An edge drag commits its selection, returns to timeline mode and hands
						// the summed speed on unclamped and non-inertial, so animateZoom keeps
						// scrolling the selection; a timeline drag flings with the mean of the
						// three samples, clamped by setVelocity.
						if (dragMode == 2) {
							commitSelectionAt(touchedIndex);
							dragMode = 1;
							setVelocity(flingVelocity, false);
						} else {
							setVelocity(flingVelocity / 3.0F, true);
						}
					}
					touchReleased = false;
					DayViewFragment fragment = host;
					// The editor is closed on lift only when one is open and the release is not
					// marked to be ignored; the mark set by a long press is consumed here once.
					boolean close = !fragment.isEditorOpen() || fragment.ignoreNextRelease ? false : closeEditor;
					fragment.ignoreNextRelease = false;
					fragment.getActivity().runOnUiThread(new EditorCloseRunnable(fragment, close));
					return;
				}
				case 3: {	// second finger placed
					if (outsideBounds) {
						break;
					}
					// Blocks the tap that may follow the pinch and ends any edge drag or item
					// move.
					touchReleased = true;
					cancelCreate();
					if (pressMode == 3) {
						pressMode = 2;
					}
					if (dragMode == 2) {
						dragMode = 1;
					}
					zoomLevel = viewState.zoomLevel;
					float y2 = touch.getY(1);
					int bottom;
					int top;
					if (y > y2) {
						bottom = (int) y;
						top = (int) y2;
					} else {
						bottom = (int) y2;
						top = (int) y;
					}
					ShadowSolver pinchSolver = shadowSolver;
					ViewConfig current = this.config;
					float span;
					if (current == null) {
						span = 1.0F;
					} else {

						// interpolate the finger span between the stages surrounding the current zoom

						float zoom = current.zoomLevel;
						float lowerZoom = Stage.FIRST.scale;
						int upper = Stage.values().length - 1;
						float upperZoom = Stage.LAST.scale;
						Stage[] stages = Stage.values();
						int lower = 0;
						int index = 0;
						for (Stage stage : stages) {
							float stageZoom = stage.scale;
							if (stageZoom <= zoom && index >= lower) {
								lower = index;
								lowerZoom = stageZoom;
							} else if (stageZoom >= zoom && index <= upper) {
								upper = index;
								upperZoom = stageZoom;
							}
							index++;
						}
						if (lower == upper) {
							span = pinchSolver.lookupDelta(bottom, top, lower);
						} else {
							// Blends the two stages' spans linearly; e.g. lowerZoom 0.5, upperZoom
							// 1.0 and zoom 0.6 give weight 0.8, so the span is 0.8 of the lower
							// stage's plus 0.2 of the upper's.
							float weight = (upperZoom - zoom) / (upperZoom - lowerZoom);
							float fBottom = bottom;
							float fTop = top;
							float lowerSpan = pinchSolver.lookupDelta(fBottom, fTop, lower);
							span = pinchSolver.lookupDelta(fBottom, fTop, upper) * (1.0F - weight) + lowerSpan * weight;
						}
					}
					// Stores the span to match, the pinch center as the new drag reference, a
					// fresh anchor and the time position under the center.
					pinchZoom = span;
					pinchCenter = dragY = (y + y2) / 2.0F;
					dragAnchor.copyFrom(currentDate);
					notifyEntryChanged = shadowSolver.solveHour(sceneRenderer(), this.config, dragAnchor, dragY, zoomLevel);
					return;
				}
				// Chooses the zoom at which the current finger positions give the span stored at
				// pinch start, interpolating between the two stages whose spans bracket it; equal
				// finger rows count as a 1 px span so the lookup never gets zero height.
				case 4: {	// pinch distance changed
					if (outsideBounds) {
						touchReleased = false;
						return;
					}
					if (host.isEditorOpen()) {
						break;
					}
					float y2 = touch.getY(1);
					int bottom;
					int top;
					if (y > y2) {
						bottom = (int) y;
						top = (int) y2;
					} else if (y < y2) {
						bottom = (int) y2;
						top = (int) y;
					} else {
						top = (int) y;
						bottom = top + 1;
					}
					ShadowSolver pinchSolver = shadowSolver;
					float target = pinchZoom;
					float lowerZoom = Stage.FIRST.scale;
					float fBottom = bottom;
					float fTop = top;
					float lowerSpan = pinchSolver.lookupDelta(fBottom, fTop, 0);
					int last = Stage.values().length - 1;
					float upperZoom = Stage.LAST.scale;
					float upperSpan = pinchSolver.lookupDelta(fBottom, fTop, last);
					Stage[] stages = Stage.values();
					int index = 0;
					for (Stage stage : stages) {
						float stageSpan = pinchSolver.lookupDelta(fBottom, fTop, index);
						// The bracket starts at the first and last stages and only narrows: a
						// stage replaces the lower end when its span is at most the target and
						// above the current lower span, the upper end when it is above the target
						// and below the current upper span.
						if (stageSpan <= target && stageSpan > lowerSpan) {
							lowerZoom = stage.scale;
							lowerSpan = stageSpan;
						} else if (stageSpan > target && stageSpan < upperSpan) {
							upperZoom = stage.scale;
							upperSpan = stageSpan;
						}
						index++;
					}
					if (lowerZoom != upperZoom) {
						// Example: lowerSpan 100, upperSpan 200 and target 150 give weight 0.5, so
						// the zoom lies midway between the two stages' scales.
						float weight = (upperSpan - target) / (upperSpan - lowerSpan);
						lowerZoom = lowerZoom * weight + upperZoom * (1.0F - weight);
					}
					viewState.setZoom(lowerZoom);
					pinchCenter = (y2 + y) / 2.0F;

					// keep the hour under the pinch center fixed

					float offset = notifyEntryChanged - shadowSolver.solveHour(sceneRenderer(), this.config, dragAnchor, pinchCenter, lowerZoom);
					TimeCursor anchor = dragAnchor;
					int days = (int) offset;
					layout(anchor, days, offset - days);
					return;
				}
				case 5: {	// second finger lifted
					zoomLevel = viewState.zoomLevel;
					if (!host.isEditorOpen()) {
						// 2 * pinchCenter - y is the other finger's last y when this finger has
						// not moved since the last pinch update; a fresh anchor lets a one-finger
						// drag continue from here.
						dragY = pinchCenter * 2.0F - y;
						dragAnchor.copyFrom(currentDate);
						return;
					}
					break;
				}
				case 6: {	// tap
					// Taps count only inside the view, not right after a pinch, with no editor
					// open, and as single taps.
					if (outsideBounds || touchReleased || host.isEditorOpen() || touch.getNbTaps() != 1) {
						break;
					}
					// With an editor present a tap moves the edited item to the tapped time and
					// updates the view, even when the move is refused.
					if (editor != null) {

						// move the edited event to the tapped time

						cancelCreate();
						Vector pEntries = entries;
						if (host != null && currentEvent() != null) {
							BaseEditFragment currentEditor = host.detailFragment;
							if (currentEditor != null) {
								TimeCursor dropTime = ObjectPool.obtain(TimeCursor.class);
								DayColumnRenderer[] hit = new DayColumnRenderer[1];
								boolean found = shadowSolver.findHitTime(sceneRenderer(), pEntries, x, y, dropTime, hit);
								move: {
									if (found && currentEditor.isEventValid(currentEvent())) {
										DayColumnRenderer target = hit[0];
										if (host != null) {
											Context viewContext = glView.getContext();
											// The start is set 1800 seconds before the tapped time
											// before rounding.
											dropTime.addSeconds(-1800.0F);
											TimeCursor endTime = ObjectPool.obtain(TimeCursor.class);
											CalendarEvent2 event = currentEvent();
											// An all-day item keeps its duration and has both ends
											// snapped to the start of their local days.
											if (event.isAllDay()) {
												long duration = event.endMillis - event.startMillis;
												long dayStart = TimeCursor.toLocalDayStart(dropTime.getTimeInMillis());
												long dayEnd = TimeCursor.toLocalDayStart(dropTime.getTimeInMillis() + duration);
												dropTime.setTimeInMillis(dayStart);
												endTime.setTimeInMillis(dayEnd);
											} else {
												int hour;
												int minute;
												// On a day not in full mode only the date changes:
												// the item keeps its original hour and minute.
												if (target.mode != 1) {
													TimeCursor original = ObjectPool.obtain(TimeCursor.class);
													original.setTimeInMillis(event.startMillis);
													hour = original.get(Calendar.HOUR_OF_DAY);
													minute = original.get(Calendar.MINUTE);
													ObjectPool.recycle(original);
												} else {

													// round to the nearest half hour

													hour = dropTime.get(Calendar.HOUR_OF_DAY);
													int rawMinute = dropTime.get(Calendar.MINUTE);
													if (rawMinute > 15) {
														if (rawMinute < 45) {
															minute = 30;
														} else {
															hour++;
															if (hour > 23) {
																minute = 30;
																hour = 23;
															} else {
																minute = 0;
															}
														}
													} else {
														minute = 0;
													}
												}
												dropTime.setTimeOfDay(hour, minute);
												endTime.copyFrom(dropTime);
												endTime.addSeconds((event.endMillis - event.startMillis) / 1000L);
											}
											int firstDay = event.startDay;
											int lastDay = event.endDay;
											TimeCursor oldStart = ObjectPool.obtain(TimeCursor.class);
											oldStart.setTimeInMillis(event.startMillis);
											CalendarEvent calendarEvent = event.recurrence();
											// A recurring event whose rule does not allow a day
											// change keeps its place when dropped on another day;
											// a range transition to the drop times is posted to
											// the main looper instead and the labeled break skips
											// the move.
											if (calendarEvent != null && calendarEvent.hasRecurrence()) {
												String rule = calendarEvent.rrule;
												long start = calendarEvent.startMillis;
												host.onRefreshRequested();
												if (!RecurrenceUtil.allowsDayChange(rule, start) && oldStart.dayId != dropTime.dayId) {
													long startMillis = dropTime.getTimeInMillis();
													long endMillis = endTime.getTimeInMillis();
													new Handler(Looper.getMainLooper())
															.post(new RangeTransitionRunnable(this, viewContext, startMillis, endMillis));
													ObjectPool.recycle(oldStart);
													break move;
												}
											}
											// setTimes recomputes the start and end days, so
											// columns that covered the item before or after the
											// move are refreshed.
											event.setTimes(viewContext, dropTime, endTime);
											int newFirstDay = event.startDay;
											int newLastDay = event.endDay;
											int size = pEntries.size();
											for (int i = 0; i < size; i++) {
												DayColumnRenderer entry = (DayColumnRenderer) pEntries.get(i);
												int day = entry.date.dayId;
												boolean wasShown = day >= firstDay && day <= lastDay;
												boolean isShown = day >= newFirstDay && day <= newLastDay;
												if (wasShown || isShown) {
													DayColumn column = entry.column;
													if (column != null) {
														column.refresh(event, wasShown, isShown);
													}
													entry.updateEvent(host, false);
												}
											}
											ObjectPool.recycle(endTime);
										}
									}
								}
								ObjectPool.recycle(dropTime);
							}
						}
						CalendarEvent2 event = currentEvent();
						if (event != null) {
							host.postViewUpdate(event);
							return;
						}
						break;
					}

					// a second tap just below the pending creation slot creates an item

					boolean secondTap;
					if (activeDate != null) {
						TimeCursor tapTime = ObjectPool.obtain(TimeCursor.class);
						DayColumnRenderer[] hit = new DayColumnRenderer[1];
						// A second tap must land on a time within 0.019833334 of the slot's day
						// fraction plus 0.020833334; e.g. a slot at 0.5 accepts fractions from
						// about 0.501 to 0.5406.
						secondTap = shadowSolver.findHitTime(sceneRenderer(), entries, x, y, tapTime, hit)
								&& Math.abs(tapTime.getFractionOfDay() - (activeDate.getFractionOfDay() + 0.020833334F)) < 0.019833334F;
					} else {
						secondTap = false;
					}
					float[] hitPoint = new float[3];
					CalendarEvent2 touched = shadowSolver.findShadowEdge(this, entries, x, y, hitPoint, this.config);
					// Tapping an existing item opens its overlay unless the tap is the second tap
					// of a creation.
					if (touched != null && !secondTap) {
						cancelCreate();
						showEventOverlay(touched, y);
						break;
					}
					float hitX = hitPoint[0];
					if (host == null) {
						break;
					}
					Context viewContext = glView.getContext();
					Calendar pending = activeDate;
					int pendingDay;
					long pendingMillis;
					// Any tap that reaches here consumes the pending slot: its time and day are
					// kept in locals and the cursor is recycled.
					if (pending != null) {
						pendingMillis = pending.getTimeInMillis();
						TimeCursor previous = activeDate;
						pendingDay = previous.dayId;
						ObjectPool.recycle(previous);
						activeDate = null;
					} else {
						pendingMillis = 0L;
						pendingDay = 0;
					}
					ViewConfig current = this.config;
					float left = current.hourWidth;
					float right = 1.0F - current.gripWidth;
					// Taps from -0.05 to 1.05 across are handled; between hourWidth and 1 -
					// gripWidth the width is split in thirds, e.g. with 0.1 and 0.1 the left third
					// is 0.1 to 0.364 and the right third 0.636 to 0.9.
					if (!(hitX < -0.05F) && !(hitX > 1.05F)) {
						float width = right - left;
						boolean leftThird = hitX >= left && hitX < width * 0.33F + left;
						boolean rightThird = hitX <= right && hitX > right - width * 0.33F;
						boolean middle = !leftThird && !rightThird;
						TimeCursor tapTime = ObjectPool.obtain(TimeCursor.class);
						DayColumnRenderer[] hit = new DayColumnRenderer[1];
						if (shadowSolver.findHitTime(sceneRenderer(), entries, x, y, tapTime, hit)) {
							int day = tapTime.dayId;
							DayColumnRenderer entry = findEntry(day);
							// On a full-mode day the tap is rounded to the half hour after the
							// 30-minute shift, as when moving an item.
							if (entry != null && entry.mode == 1) {
								tapTime.addSeconds(-1800.0F);
								int hour = tapTime.get(Calendar.HOUR_OF_DAY);
								int rawMinute = tapTime.get(Calendar.MINUTE);
								int minute;
								if (rawMinute > 15) {
									if (rawMinute >= 45) {
										if (++hour <= 23) {
											minute = 0;
										} else {
											hour = 23;
											minute = 30;
										}
									} else {
										minute = 30;
									}
								} else {
									minute = 0;
								}
								tapTime.setTimeOfDay(hour, minute);
								long tapMillis = tapTime.getTimeInMillis() + TimeCursor.snapOffset;
								// Creates only for a tap in a side third of the slot's day whose
								// time plus snapOffset lies between the slot time and the slot
								// time plus snapRange; the new item starts at the slot time and
								// lasts one hour.
								if (pendingMillis != 0L && !middle && (leftThird || rightThird) && tapMillis >= pendingMillis
										&& tapMillis <= TimeCursor.snapRange + pendingMillis && pendingDay == day) {
									try {

										// left side creates an event, right side a task

										tapTime.setTimeInMillis(pendingMillis);
										TimeCursor endTime = ObjectPool.obtain(TimeCursor.class);
										endTime.copyFrom(tapTime);
										endTime.addSeconds(3600.0F);
										if (leftThird) {
											// A timed event of type 2 with empty title and
											// description in the default calendar, reminders
											// initialised, handed to runTransition.
											long calId = CalendarHelper.findDefaultCalendarId(viewContext);
											CalendarEvent created = new CalendarEvent(viewContext, 2, tapTime.getTimeInMillis(),
													endTime.getTimeInMillis(), "", "", calId, 0L, 0L);
											created.initReminders();
											host.runTransition(null, created);
										} else {
											// A task in the default task list stored under
											// "default-tlid", with its duration set to the hour
											// and its late offset computed from it.
											Long tlid = Settings.getSettingLong(viewContext.getContentResolver(), "default-tlid");
											long duration = endTime.getTimeInMillis() - tapTime.getTimeInMillis();
											TaskItem taskItem = new TaskItem(viewContext, tapTime.getTimeInMillis(),
													endTime.getTimeInMillis(), 0L, "", "", tlid, 0L, true, duration, 0L);
											taskItem.duration = endTime.getTimeInMillis() - tapTime.getTimeInMillis();
											taskItem.lateOffset = taskItem.computeLateOffset();
											host.runTransition(null, taskItem);
										}
										ObjectPool.recycle(endTime);
										// The hit day's column is refreshed as now showing the
										// edited item.
										DayColumn column = hit[0].column;
										if (column != null) {
											column.refresh(currentEvent(), false, true);
										}
										refreshEntry(day);
										break;
									} catch (Exception e) {
										e.printStackTrace();
										break;
									}
								}
								(activeDate = ObjectPool.obtain(TimeCursor.class)).copyFrom(tapTime);
								refreshEntry(day);
								if (pendingMillis != 0L && day != pendingDay) {
									refreshEntry(pendingDay);
								}
								break;
							}

							// tap on a collapsed day: zoom in on it

							TimeCursor base = currentDate;
							ViewConfig zoomConfig = this.config;
							float zoom = zoomConfig.zoomLevel;
							float maxZoom;
							if (zoomConfig.wide) {
								maxZoom = 0.726F;
							} else {
								maxZoom = 0.65218693F;
							}
							float targetZoom = zoom > maxZoom ? maxZoom : zoom;
							float offset = shadowSolver.solveHour(sceneRenderer(), this.config, base, dragY, zoomLevel)
									- shadowSolver.solveHour(sceneRenderer(), this.config, base, android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels * 0.5F, targetZoom);
							TimeCursor targetTime = ObjectPool.obtain(TimeCursor.class);
							targetTime.copyFrom(base);
							int days = (int) offset;
							targetTime.addDays(days);
							targetTime.addSeconds((offset - days) * 24.0F * 60.0F * 60.0F);
							EventMotion transition = new EventMotion();
							TimeCursor from = targetDate();
							ViewConfig transitionConfig = this.config;
							if (transitionConfig != null) {
								transition.active = false;
								transition.targetOffset = transition.currentOffset = transitionConfig.zoomLevel;
								transition.startTime.copyFrom(from);
								transition.endTime.copyFrom(targetTime);
								transition.computeAlpha(transitionConfig);
							}
							// The target zoom is set after the transition is initialised and its
							// alpha computed again; the transition replaces any queued one.
							transition.targetOffset = targetZoom;
							transition.computeAlpha(transitionConfig);
							synchronized (transitions) {
								transitions.clear();
								transitions.add(transition);
							}
							ObjectPool.recycle(targetTime);
							break;
						}
						// Without a hit the consumed slot's day is refreshed.
						if (pendingMillis != 0L) {
							refreshEntry(pendingDay);
						}
						break;
					}
					if (pendingMillis != 0L) {
						refreshEntry(pendingDay);
					}
					break;
				}
				case 7: {	// long press
					if (outsideBounds) {
						break;
					}
					if (editor == null && !host.isEditorOpen()) {
						cancelCreate();
						// The editor this opens stays open when the holding finger lifts.
						host.ignoreNextRelease = true;
						float[] hitPoint = new float[3];
						CalendarEvent2 touched = shadowSolver.findShadowEdge(this, entries, x, y, hitPoint, this.config);
						if (touched != null) {
							AccountInfo account = touched.getAccount(context);
							// Items of calendars with an access level below 500 are not opened by
							// a long press.
							if (account != null && account.accessLevel < 500) {
								break;
							}
							DayViewFragment fragment = host;
							// Opens the full editor and re-arms the drag state as at touch-down,
							// so a movable item can be dragged by the same finger (pressMode 3).
							fragment.getView().post(new OpenEventRunnable(fragment, touched, 1));
							touchReleased = false;
							setVelocity(0.0F, true);
							lastTouchY = y;
							lastEventTime = touch.getTime();
							velocitySamples = 0;
							velocityIndex = 0;
							zoomLevel = viewState.zoomLevel;
							dragY = y;
							dragAnchor.copyFrom(currentDate);
							touchedIndex = shadowSolver.indexOfFirstOccluder(sceneRenderer(), entries, (int) y);
							if (touched.isMovable()) {
								pressMode = 3;
								eventStartMillis = touched.startMillis;
								return;
							}
							break;
						}
						try {
							// A long press on empty space creates a timed event (type 2) at that
							// point; failures are printed.
							createEventAt(x, y, 2);
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
				default:
					break;
			}
		}
	}


	/**
	 * Starts the view at the default date, anchors dragging there and puts the renderer in view
	 * mode 2.
	 */
	@Override
	public final void onPrepareView(SmartGLView view) {
		resetCurrentDate();
		(dragAnchor = ObjectPool.obtain(TimeCursor.class)).setToNow();
		SceneRenderer scene = sceneRenderer();
		scene.viewMode = 2;
	}


	@Override
	public final void onTasksChanged() {
		// Only sets a flag; the reload happens in flushPending on the next tick.
		refreshRequested = true;
	}


	/**
	 * Per-frame work in a fixed order: attach loaded columns, apply edits, recycle and fill
	 * entries, recompute modes, rebuild geometry while settling, then animate, flush requests,
	 * handle an external request, queue a pending event and update the year marker. Nothing runs
	 * until initialized is set or while the view is detached.
	 */
	@Override
	public final void onTick(SmartGLView view) {
		if (view.isAttachedToWindow()) {
			final OpenGLRenderer renderer = view.getSmartGLRenderer();
			float frameTime;
			if (renderer != null) {
				frameTime = renderer.getFrameDuration();
			} else {
				// Without a renderer a frame time of 20 is assumed.
				frameTime = 20.0F;
			}
			if (initialized) {
				int frames = settleFrames;
				if (frames > 0) {
					settleFrames = frames - 1;
				}
				viewHeight = view.getHeight();

				// process any pending decorations

				synchronized (pendingDecorations) {
					for (int i = 0; i < pendingDecorations.size(); i++) {
						DayColumn day = (DayColumn) pendingDecorations.get(i);
						int dayIndex = day.dayStart;
						int size = entries.size();
						for (int j = 0; j < size; j++) {
							DayColumnRenderer entry = (DayColumnRenderer) entries.get(j);
							if (entry.date.dayId == dayIndex) {
								DayViewFragment pref = host;
								if (pref != null) {
									DayColumn oldDay = entry.column;
									boolean newDay = oldDay == null || day.dayStart != oldDay.dayStart;
									entry.column = day;
									entry.updateEvent(pref, newDay);
								}
								pendingDecorations.remove(i);
								i--;
							}
						}
					}
					pendingDecorations.clear();
				}

				// Edits are applied before entries are recycled and filled; entries are sorted by
				// their natural order only when new ones were added.
				syncEvent();
				recycleEntries();
				if (fillVisibleEntries()) {
					ThreadUtil.checkThread();
					Collections.sort(entries);
				}

				// check if the level type has changed

				ViewConfig state = this.config;
				if (state != null && host != null) {
					// When the zoom leaves the [offset, slope] range of the current level's curve,
					// the first level from FieldTypes.values(3) whose range contains it becomes
					// maxLevel; when none does, the level is kept.
					int curveIndex = FieldTypes.ordinal(state.maxLevel);
					Vector curves = state.views;
					ViewCurve curve = (ViewCurve) curves.get(curveIndex);
					float low = curve.offset;
					float high = curve.slope;
					float zoom = state.zoomLevel;
					int newMax;
					if (!(zoom >= low) || !(zoom <= high)) {
						int length = FieldTypes.values(3).length;
						int i = 0;
						while (true) {
							if (i >= length) {
								newMax = state.maxLevel;
								break;
							}
							newMax = FieldTypes.values(3)[i];
							ViewCurve test = (ViewCurve) curves.get(FieldTypes.ordinal(newMax));
							float testLow = test.offset;
							float testHigh = test.slope;
							float currentZoom = state.zoomLevel;
							if (currentZoom >= testLow && currentZoom <= testHigh) {
								state.maxLevel = newMax;
								break;
							}
							i++;
						}
					} else {
						newMax = state.maxLevel;
					}
					ThreadUtil.checkThread();
					Vector pEntries = entries;
					int size = pEntries.size();
					for (int i = 0; i < size; i++) {
						DayColumnRenderer entry = (DayColumnRenderer) pEntries.get(i);
						int oldMode = entry.mode;
						int newMode;
						// Below level 3, days at most state.scale days after currentDate (earlier
						// days included, their difference is negative) are in full mode 1 and
						// later ones in mode 2; level 3 applies to every day. E.g. with scale 2 a
						// day 1.5 days ahead is full and one 3 days ahead is not.
						if (newMax != 3) {
							Calendar date = entry.date;
							Calendar base = this.currentDate;
							if ((float) ((double) (date.getTimeInMillis() - base.getTimeInMillis()) / TimeCursor.msPerDay) <= state.scale) {
								newMode = 1;
							} else {
								newMode = 2;
							}
						} else {
							newMode = newMax;
						}
						boolean changed = newMode != oldMode;
						entry.mode = newMode;
						if (changed) {
							// A day leaving full mode loses its bottom bar and any pending
							// creation slot on it; updateEvent is called with true whenever the
							// mode changed.
							if (newMode != 1) {
								TimeGridObject scene = entry.scene;
								if (scene != null) {
									scene.bottomBar = null;
								}
								TimeCursor pending = activeDate;
								if (pending != null && pending.dayId == entry.date.dayId) {
									ObjectPool.recycle(pending);
									activeDate = null;
								}
							}
							entry.updateEvent(host, true);
						}
					}
				}

				// if we're animating, update the scene

				if (settleFrames > 0) {
					ViewConfig layoutConfig = this.config;
					if (layoutConfig != null) {

						// stack the day scenes one behind the other

						ThreadUtil.checkThread();
						Vector pEntries = entries;
						int size = pEntries.size();
						if (size > 0) {
							DayColumnRenderer first = (DayColumnRenderer) pEntries.firstElement();
							Calendar date = first.date;
							Calendar base = this.currentDate;
							// The first entry's z is minus its day distance times its height;
							// every other scene is placed behind the previous one by subtracting
							// its own height, each scaled by curve 0 sampled at its depth.
							float dayOffset = -(float) ((double) (date.getTimeInMillis() - base.getTimeInMillis()) / TimeCursor.msPerDay);
							TimeGridObject firstScene = first.scene;
							if (firstScene != null) {
								boolean special = first.date.isWeekStart();
								float curveOffset = layoutConfig.lookup(0, dayOffset / -layoutConfig.activeEnds[0]);
								float height = layoutConfig.scaledValue(dayOffset, special) * 1.0F + curveOffset;
								float positionZ = dayOffset * height;
								firstScene.setPos(firstScene.getPosX(), firstScene.getPosY(), positionZ);
								float position = positionZ - height;
								firstScene.scale = curveOffset;
								for (int i = 0; i < size; i++) {
									DayColumnRenderer entry = (DayColumnRenderer) pEntries.get(i);
									TimeGridObject scene = entry.scene;
									if (scene != null && scene != firstScene) {
										scene.setPos(scene.getPosX(), scene.getPosY(), position);
										boolean entrySpecial = entry.date.isWeekStart();
										float entryCurve = layoutConfig.lookup(0, position / -layoutConfig.activeEnds[0]);
										float entryHeight = layoutConfig.scaledValue(position, entrySpecial) * 1.0F + entryCurve;
										scene.scale = entryCurve;
										position -= entryHeight;
									}
								}
							}
						}
					}
					ViewConfig vertexConfig = this.config;
					if (vertexConfig != null) {

						// bend the template vertices into each day scene

						Vector templateFaces = this.templateScene.getFaces();
						int faceCount = templateFaces.size();
						ThreadUtil.checkThread();
						Vector pEntries = entries;
						int size = pEntries.size();
						for (int i = 0; i < size; i++) {
							TimeGridObject scene = ((DayColumnRenderer) pEntries.get(i)).scene;
							if (scene != null) {
								float offsetZ = scene.getPosZ();
								float depth = scene.scale;
								Vector faces = scene.getFaces();
								if (faces.size() != faceCount) {
									faces.size();
								}
								// Bakes each scene's depth and scale into its vertices: every
								// template vertex gets z scaled by scene.scale plus the scene's z
								// and y raised by curve 2 sampled at that z. The scene's own
								// position and scale are then reset, and its faces must match the
								// template's in count and order.
								for (int j = 0; j < faceCount; j++) {
									AttribList source = ((Face3D) templateFaces.get(j)).getVertexList();
									AttribList target = ((Face3D) faces.get(j)).getVertexList();
									int count = source.getNbElements();
									target.getNbElements();
									float[] src = source.getInternalBuffer();
									float[] dst = target.getInternalBuffer();
									int k = 0;
									for (int v = 0; v < count; v++) {
										float vx = src[k];
										int yIndex = k + 1;
										float vy = src[yIndex];
										int zIndex = k + 2;
										float vz = src[zIndex] * depth + offsetZ;
										float curvedY = vertexConfig.lookup(2, vz / -vertexConfig.activeEnds[2]) + vy;
										dst[k] = vx;
										dst[yIndex] = curvedY;
										k += 3;
										dst[zIndex] = vz;
									}
									((Buffer) target.getFloatBuffer().put(dst)).position(0);
								}
								scene.setPos(scene.getPosX(), scene.getPosY(), 0.0F);
								scene.setScale(1.0F, 1.0F, 1.0F);
							}
						}
					}
					ViewConfig passConfig = this.config;
					if (passConfig != null && host != null && sceneRenderer() != null) {

						// rebuild the render passes

						sceneRenderer().getPass(1).getRenderObjects().clear();
						sceneRenderer().getPass(2).getRenderObjects().clear();
						sceneRenderer().getPass(3).getRenderObjects().clear();
						sceneRenderer().getPass(4).getRenderObjects().clear();
						sceneRenderer().getPass(5).getRenderObjects().clear();
						ThreadUtil.checkThread();
						Vector pEntries = entries;
						int size = pEntries.size();
						for (int i = 0; i < size; i++) {
							DayColumnRenderer entry = (DayColumnRenderer) pEntries.get(i);
							TimeGridObject scene = entry.scene;
							if (scene != null) {
								DayViewFragment fragment = host;
								Vector faces = scene.getFaces();
								int faceCount = faces.size();
								for (int j = 0; j < faceCount; j++) {
									((ParametricCurve) faces.get(j)).onDrag(fragment, entry, frameTime);
								}
								if (scene.renderObjects != null) {
									SceneRenderer hostRenderer = fragment.renderController.sceneRenderer();
									int count = scene.renderObjects.size();
									for (int j = 0; j < count; j++) {
										((RenderTarget) scene.renderObjects.get(j)).attach(scene, hostRenderer);
									}
								}
								TimeGridFaces bar = scene.bottomBar;
								// In full mode the bottom bar is a band 0.085 long on the range
								// curve, placed where the curve meets the view height, otherwise
								// at 0 to 0.085; e.g. a crossing at 0.95 would end at 1.035, so
								// the band is pulled back to 0.915 to 1.0.
								if (bar != null && entry.mode == 1) {
									CalendarController calendarView = fragment.renderController;
									int height = calendarView.viewHeight;
									CurveVertices band = (CurveVertices) bar.base;
									if (band != null) {
										SceneRenderer bandRenderer = calendarView.sceneRenderer();
										ParametricCurve curve = (TimeRangeCurve) scene.findFace(TimeRangeCurve.class);
										if (curve != null) {
											float[] endRight = band.fourthPoints;
											float[] endLeft = band.thirdPoints;
											float[] startRight = band.secondPoints;
											float[] startLeft = band.firstPoints;
											band.startX = 0.085F;
											float[] projected = band.range;
											float start;
											float end;
											if (curve.findPointOnCurve(bandRenderer, 0.0F, height, projected) && (start = projected[1]) > 0.0F) {
												float thickness = band.startX - 0.0F;
												end = thickness + start;
												if (end > 1.0F) {
													start = 1.0F - thickness;
													end = 1.0F;
												}
											} else {
												start = 0.0F;
												end = 0.085F;
											}
											band.startY = (start + end) / 2.0F;
											curve.interpolatePoint(start, startLeft, startRight);
											curve.interpolatePoint(end, endLeft, endRight);
											float rightStart = startRight[0];
											float leftStart = Interpolation.lerp(startLeft[0], rightStart, 1.0F, rightStart);
											float rightEnd = endRight[0];
											float leftEnd = Interpolation.lerp(endLeft[0], rightEnd, 1.0F, rightEnd);
											AttribList vertices = band.getVertexList();
											float[] coords = vertices.getInternalBuffer();
											// The four corners, three floats each, are inset by
											// 0.002 on the x axis on both sides.
											coords[0] = leftStart + 0.002F;
											coords[1] = startLeft[1];
											coords[2] = startLeft[2];
											coords[3] = startRight[0] - 0.002F;
											coords[4] = startRight[1];
											coords[5] = startRight[2];
											coords[6] = leftEnd + 0.002F;
											coords[7] = endLeft[1];
											coords[8] = endLeft[2];
											coords[9] = endRight[0] - 0.002F;
											coords[10] = endRight[1];
											coords[11] = endRight[2];
											((Buffer) vertices.getFloatBuffer().put(coords)).position(0);
											// The bar's three text sprites are centred on the
											// band's middle fraction.
											float center = band.startY;
											TextSprite third = (TextSprite) bar.topFace;
											if (third != null) {
												third.anchor = center;
												third.attach(scene, bandRenderer);
											}
											TextSprite second = (TextSprite) bar.overlay;
											if (second != null) {
												second.anchor = center;
												second.attach(scene, bandRenderer);
											}
											TextSprite fourth = (TextSprite) bar.bottomFace;
											if (fourth != null) {
												fourth.anchor = center;
												fourth.attach(scene, bandRenderer);
											}
										}
									}
								}
								DayColumn column = entry.column;
								// A scene is enabled only when its column exists and is anchored.
								scene.enabled = column != null && !column.isUnanchored();
								sceneRenderer().addObject(1, scene);
								TimeGridFaces sceneBar = scene.bottomBar;
								if (sceneBar != null) {
									sceneRenderer().addObject(4, sceneBar);
								}
								Vector attachments = scene.renderObjects;
								if (attachments != null) {
									int count = attachments.size();
									for (int j = 0; j < count; j++) {
										RenderTarget target = (RenderTarget) attachments.get(j);
										sceneRenderer().addObject(target.pass, target);
									}
								}

								// labels for the events hidden outside of the time range handles

								TimeGridFaces labels = scene.topBar;
								ActionGroup group = this.actionGroup;
								TimeGridObject labelScene = entry.scene;
								if (entry.mode != 1) {
									labels.setVisible(false);
								} else {
									labels.setVisible(true);
									TimeRangeCurve range = (TimeRangeCurve) labelScene.findFace(TimeRangeCurve.class);
									// Labels are shown for items starting after highLimit and
									// items ending before lowLimit; the limits sit inside the
									// range handles by 0.020833334, plus 0.041666668 at the start.
									float lowLimit = range.handleStart + 0.020833334F + 0.041666668F;
									float highLimit = range.handleEnd - 0.020833334F;
									DayColumn labelColumn = entry.column;
									if (labelColumn != null) {
										ArrayList after = new ArrayList<>();
										ArrayList placements = labelColumn.layouts;
										int count = placements.size();
										int k = 0;
										EventPlacement previous = null;
										// Keeps the items past highLimit with the earliest start,
										// ties included: a smaller start clears the list, a larger
										// one is skipped. E.g. starts 0.9, 0.85, 0.85, 0.95 keep
										// the two at 0.85.
										while (k < count) {
											Object item = placements.get(k);
											k++;
											EventPlacement placement = (EventPlacement) item;
											float fraction = EventPlacement.dayFraction(placement.event.startMillis, placement.startTime);
											if (fraction > highLimit) {
												if (previous == null) {
													after.add(placement);
												} else {
													float previousFraction = EventPlacement.dayFraction(previous.event.startMillis, previous.startTime);
													if (previousFraction > fraction) {
														after.clear();
													}
													if (!(previousFraction >= fraction)) {
														continue;
													}
													after.add(placement);
												}
												previous = placement;
											}
										}
										ArrayList before = new ArrayList<>();
										ArrayList layouts = labelColumn.layouts;
										int layoutCount = layouts.size();
										int m = 0;
										EventPlacement last = null;
										// Mirrors the list above for items ending before lowLimit:
										// only those with the latest visible end are kept, ties
										// included.
										while (m < layoutCount) {
											Object item = layouts.get(m);
											m++;
											EventPlacement placement = (EventPlacement) item;
											float fraction = placement.visibleEndFraction();
											if (fraction < lowLimit) {
												if (last == null) {
													before.add(placement);
												} else {
													float lastFraction = last.visibleEndFraction();
													if (lastFraction < fraction) {
														before.clear();
													}
													if (!(lastFraction <= fraction)) {
														continue;
													}
													before.add(placement);
												}
												last = placement;
											}
										}
										// Textures are redrawn only when either list changed; the
										// old textures are released first and new bitmaps of 256
										// by 32 scaled by the display density are drawn, e.g. 512
										// by 64 at density 2.
										boolean sameAfter = TimeGridFaces.sameLayout(after, (ArrayList) labels.base);
										boolean sameBefore = TimeGridFaces.sameLayout(before, (ArrayList) labels.overlay);
										if (!sameAfter || !sameBefore) {
											labels.base = after;
											labels.overlay = before;
											Texture oldAfter = ((Face3D) labels.topFace).getTexture();
											Texture oldBefore = ((Face3D) labels.bottomFace).getTexture();
											if (oldAfter != null) {
												oldAfter.release();
											}
											if (oldBefore != null) {
												oldBefore.release();
											}
											Bitmap bitmap = BitmapPool.getBitmap((int) (256 * android.content.res.Resources.getSystem().getDisplayMetrics().density), (int) (32 * android.content.res.Resources.getSystem().getDisplayMetrics().density));
											TimeGridFaces.drawEvents(group, passConfig, (ArrayList) labels.base, bitmap, true);
											Texture texture = new Texture(bitmap);
											((Face3D) labels.topFace).setTexture(texture);
											Bitmap bitmap1 = BitmapPool.getBitmap((int) (256 * android.content.res.Resources.getSystem().getDisplayMetrics().density), (int) (32 * android.content.res.Resources.getSystem().getDisplayMetrics().density));
											TimeGridFaces.drawEvents(group, passConfig, (ArrayList) labels.overlay, bitmap1, false);
											Texture texture1 = new Texture(bitmap1);
											((Face3D) labels.bottomFace).setTexture(texture1);
										}
										// The label faces are placed every settling frame, the one
										// for later items near the top and the one for earlier
										// items near the bottom.
										TimeGridFaces.updateVertices(labelScene, (Face3D) labels.topFace, 1.0F, 0.955F);
										TimeGridFaces.updateVertices(labelScene, (Face3D) labels.bottomFace, 0.135F, 0.08500001F);
									}
								}
								sceneRenderer().addObject(3, labels);
							}
						}
						Vector sprites = sceneRenderer().getPass(6).getRenderObjects();
						for (int i = 0; i < sprites.size(); i++) {
							((TouchableSprite) sprites.get(i)).tick(host, frameTime);
						}
					}
					HostSlotSprite slot = this.hostSlot;
					if (slot != null) {
						slot.tick(host, frameTime);
					}
					TimelineSlotSprite timeline = this.timelineSlot;
					if (timeline != null) {
						timeline.tick(host, frameTime);
					}
				}

				// Runs each tick, settling or not; a pending event id is handed to the GL view's
				// queue and cleared.
				animateZoom(frameTime);
				flushPending();
				handlePendingIntent();
				long eventId = pendingEventId;
				if (eventId != -1L) {
					view.queueEvent(new PendingEventRunnable(this, eventId, 0));
					pendingEventId = -1L;
				}

				// if the year at the center of the screen changed, update the marker

				SceneRenderer glRenderer = (SceneRenderer) glView.getSmartGLRenderer();
				ThreadUtil.checkThread();
				Vector pEntries = entries;
				TimeCursor tempTime = ObjectPool.obtain(TimeCursor.class);
				ShadowSolver solver = shadowSolver;
				// Samples the time under the vertical middle of the screen; lastMarker starts at
				// 0, so the first successful sample always posts a MarkerRunnable to the UI host.
				float centerY = android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels / 2;
				if (solver != null && solver.interpolateShadowTime(glRenderer, pEntries, centerY, tempTime, null)) {
					int year = tempTime.get(Calendar.YEAR);
					if (year != lastMarker) {
						lastMarker = year;
						DayViewFragment fragmentHost = uiHost;
						fragmentHost.getView().post(new MarkerRunnable(year, 1, fragmentHost));
					}
				}
				ObjectPool.recycle(tempTime);
				FragmentRegistry fragmentState = FragmentRegistry.getInstance(glView.getContext());
				if (fragmentState != null) {
					fragmentState.getHelper().processPendingRequest();
				}
			}
		}
	}


	// creates an entry for each visible day that doesn't have one yet

	public final boolean fillVisibleEntries() {
		// Returns true when at least one entry was added; days are searched linearly among the
		// entries, and each found or created day advances the loop by one.
		ViewConfig pConfig = this.config;
		if (pConfig == null) {
			return false;
		}
		// The visible days run from currentDate.dayId up to, but not including, mode days
		// later. recycleEntries uses the same range.
		int dayCount = pConfig.mode;
		int day = this.currentDate.dayId;
		int endDay = dayCount + day;
		boolean alteredEntries = false;
		while (day < endDay) {
			int size = entries.size();
			int i = 0;
			while (true) {
				if (i < size) {
					if (((DayColumnRenderer) entries.get(i)).date.dayId != day) {
						i++;
						continue;
					}
				} else {
					TimeCursor newDate = ObjectPool.obtain(TimeCursor.class);
					newDate.copyFromDayId(day);
					Calendar base = this.currentDate;
					boolean near = (float) ((double) (newDate.getTimeInMillis() - base.getTimeInMillis()) / TimeCursor.msPerDay) <= pConfig.scale;
					int mode = pConfig.maxLevel;
					// New days take maxLevel as their mode, but level 1 becomes 3 for days beyond
					// state.scale; onTick recomputes the mode on the same tick.
					if (mode == 1 && !near) {
						mode = 3;
					}
					ArrayList pool = BitmapPool.targets;
					DayColumnRenderer entry;

					// try to reuse old available entries

					synchronized (pool) {
						int last = pool.size() - 1;
						if (last >= 0) {
							entry = (DayColumnRenderer) pool.get(last);
							entry.mode = mode;
							pool.remove(last);
						} else {
							entry = new DayColumnRenderer();
							(entry.date = ObjectPool.obtain(TimeCursor.class)).setTimeOfDay(0, 0);
							entry.mode = mode;
						}
					}
					// Recycled entries lost their scene, so a new one is built from the config and
					// added to pass 1.
					if (entry.scene == null) {
						TimeGridObject obj = ObjectPool.obtain(TimeGridObject.class);
						obj.buildFaces(pConfig);
						sceneRenderer().addObject(1, obj);
						entry.scene = obj;
					}
					TimeGridObject scene = entry.scene;
					ActionGroup group = this.actionGroup;
					Vector faces = scene.getFaces();
					for (int j = 0; j < faces.size(); j++) {
						Face3D face = (Face3D) faces.get(j);
						if (face.getClass() == TimeRangeCurve.class) {
							// Range curves get the sun texture, side faces the day or past-day
							// side texture depending on whether the scene is enabled.
							face.setTexture(sunTexture);
						} else if (face.getClass() == SimpleCurve.class) {
							if (scene.enabled) {
								face.setTexture(group.getTexture(TimelineSide.DaySide));
							} else {
								face.setTexture(group.getTexture(TimelineSide.DaySidePast));
							}
						}
					}
					ParametricCurve curve = entry.scene.findFace(TimeRangeCurve.class);
					if (curve != null) {
						TimeRangeCurve range = (TimeRangeCurve) curve;
						// The range curve is given the day id before its range is updated from it.
						range.timeMillis = day;
						range.updateRangeFromTime();
					}
					final TimeCursor oldDate = entry.date;
					entry.date = newDate;
					entries.add(entry);
					// The entry's previous date goes back to the pool only after the new one is
					// installed, and the day's events are requested; they come back through
					// addDecoration.
					ObjectPool.recycle(oldDate);
					FragmentRegistry.getInstance(glView.getContext()).getHelper().requestEvents(this, day);
					alteredEntries = true;
				}
				day++;
				break;
			}
		}
		return alteredEntries;
	}


	@Override
	public final void finalize() throws Throwable {
		super.finalize();
	}


	public final void addDecoration(DayColumn day) {
		// Locked because onTick drains this vector on each tick.
		synchronized (pendingDecorations) {
			pendingDecorations.add(day);
		}
	}


	/**
	 * Writes into yScreen[0] the screen y of the start of the event's placement in this entry, and
	 * returns false without writing when the entry has no scene, no column or no placement for the
	 * event.
	 */
	public final boolean computeEventScreenY(CalendarEvent2 event, DayColumnRenderer entry, float[] yScreen) {
		final TimeGridObject child = entry.scene;
		if (child != null) {
			final DayColumn column = entry.column;
			if (column != null) {
				final EventPlacement layout = column.findPlacement(event);
				if (layout != null) {
					float start = layout.startFraction();
					float end = layout.endFraction();
					if (flipped) {
						// When flipped the point moves 0.041666668 later, or only 0.020833334 when
						// that would pass the end; e.g. start 0.4 and end 0.42 give 0.420833.
						float shifted = 0.041666668F + start;
						if (shifted > end) {
							start += 0.020833334F;
						} else {
							start = shifted;
						}
					}
					float[] point = tmpVector4;
					child.interpolate(0.0F, start, point, true, true);
					float[] proj = sceneRenderer().getProjection3DMatrix();
					int width = sceneRenderer().getWidth();
					int height = sceneRenderer().getHeight();
					float[] screen = tmpVector3;
					Tools.worldToScreen(point, proj, width, height, screen);
					yScreen[0] = screen[1];
					return true;
				}
			}
		}
		return false;
	}


	// creates an item of the given type at the touched time and opens an edit bubble for it

	public final void createEventAt(float x, float y, int itemType) {
		// The creation time is the pending slot when there is one (the slot is consumed), else the
		// time hit at the touch, else the time interpolated along the touch row. Types 1, 2 and 3
		// make an all-day event, a timed event and a task; any other type returns.
		if (host != null && shadowSolver != null) {
			TimeCursor t = ObjectPool.obtain(TimeCursor.class);
			TimeCursor pending = activeDate;
			boolean valid;
			if (pending != null) {
				t.copyFrom(pending);
				cancelCreate();
				valid = true;
			} else {
				DayColumnRenderer[] hit = new DayColumnRenderer[1];
				ShadowSolver solver = shadowSolver;
				SceneRenderer renderer = sceneRenderer();
				Vector pEntries = entries;
				valid = solver.findHitTime(renderer, pEntries, x, y, t, hit);
				if (!valid) {
					valid = shadowSolver.interpolateShadowTime(sceneRenderer(), pEntries, y, t, hit);
					if (valid) {
						TimeRangeCurve curve = (TimeRangeCurve) hit[0].scene.findFace(TimeRangeCurve.class);
						float start = curve.handleStart;
						// The hour is placed inside the day's range handles; e.g. handles 0.25 and
						// 0.75 and a fraction of 0.5 give (0.5 * 0.5 + 0.25) * 24 = 12, so 12:00.
						t.setTimeOfDay((int) (((curve.handleEnd - start) * t.getFractionOfDay() + start) * 24.0F), 0);
					}
				}
			}
			if (valid) {
				final Context pContext = host.getActivity();
				final TimeCursor t2 = ObjectPool.obtain(TimeCursor.class);
				CalendarEvent2 created;
				if (itemType == 1) {
					// An all-day item runs from noon to noon of the next day.
					t.setTimeOfDay(12, 0);
					t2.copyFrom(t);
					t2.addDays(1);
					long calId = CalendarHelper.findDefaultCalendarId(pContext);
					created = new CalendarEvent(pContext, 1, t.getTimeInMillis(), t2.getTimeInMillis(), "", "", calId, 0L, 0L);
				} else {
					// Timed items start at the whole hour and last one hour.
					t.setTimeOfDay(t.get(Calendar.HOUR_OF_DAY), 0);		// round down
					t2.copyFrom(t);
					t2.addSeconds(3600.0F);
					if (itemType == 3) {
						Long tlid = Settings.getSettingLong(pContext.getContentResolver(), "default-tlid");
						long duration = t2.getTimeInMillis() - t.getTimeInMillis();
						TaskItem taskItem = new TaskItem(pContext, t.getTimeInMillis(), t2.getTimeInMillis(), 0L, "", "", tlid, 0L,
								true, duration, 0L);
						created = taskItem;
						taskItem.duration = t2.getTimeInMillis() - t.getTimeInMillis();
						taskItem.lateOffset = taskItem.computeLateOffset();
					} else {
						if (itemType != 2) {
							return;
						}
						long calId = CalendarHelper.findDefaultCalendarId(pContext);
						CalendarEvent event = new CalendarEvent(pContext, 2, t.getTimeInMillis(), t2.getTimeInMillis(), "", "",
								calId, 0L, 0L);
						created = event;
						event.initReminders();
					}
				}
				// The edit bubble for the new item is posted to the main looper.
				new Handler(Looper.getMainLooper()).post(new EditBubbleRunnable(this, created, 0));
				ObjectPool.recycle(t2);
				return;
			}
			ObjectPool.recycle(t);
		}
	}


	/**
	 * Drops the pending creation slot, returning its cursor to the pool and refreshing its day.
	 */
	public final void cancelCreate() {
		TimeCursor pending = activeDate;
		if (pending != null) {
			final int day = pending.dayId;
			ObjectPool.recycle(pending);
			activeDate = null;
			refreshEntry(day);
		}
	}


	/**
	 * The first entry for the day, or null when it is not visible.
	 */
	public final DayColumnRenderer findEntry(int dayIndex) {
		ThreadUtil.checkThread();
		Vector pEntries = entries;
		int size = pEntries.size();
		for (int i = 0; i < size; i++) {
			final DayColumnRenderer entry = (DayColumnRenderer) pEntries.get(i);
			if (entry.date.dayId == dayIndex) {
				return entry;
			}
		}
		return null;
	}


	/**
	 * The edited item, held by ZimeFragmentState.INSTANCE; reported only while a host is set.
	 */
	public final CalendarEvent2 currentEvent() {
		DayViewFragment fragment = host;
		if (fragment != null) {
			return ZimeFragmentState.INSTANCE.newEvent;
		}
		return null;
	}


	// the date the view is heading to

	public final TimeCursor targetDate() {
		// The newest queued transition's end comes first, then the running transition's end in
		// dragMode 3, else currentDate; the cursor returned is the live object, so callers copy
		// it.
		synchronized (transitions) {
			if (transitions.size() > 0) {
				return ((EventMotion) transitions.lastElement()).endTime;
			}
		}
		if (dragMode == 3) {
			return finalTransition.endTime;
		}
		return currentDate;
	}


	public final SceneRenderer sceneRenderer() {
		return (SceneRenderer) glView.getOpenGLRenderer();
	}


	/**
	 * Runs each tick; the refresh empties both request queues and the cached window before asking
	 * again for every visible day.
	 */
	public final void flushPending() {

		// on refresh request: update its events

		if (refreshRequested) {
			final CalendarRequestManager manager = FragmentRegistry.getInstance(glView.getContext()).getHelper();
			synchronized (manager.pendingRequests) {
				manager.pendingRequests.clear();
			}
			synchronized (manager.requests) {
				manager.requests.clear();
				manager.windowValid = false;
				manager.windowStart = 0;
				manager.windowEnd = 0;
			}
			int size = entries.size();
			for (int i = 0; i < size; i++) {
				manager.requestEvents(this, ((DayColumnRenderer) entries.get(i)).date.dayId);
			}
			refreshRequested = false;
		}

		if (needsMarkerRefresh) {
			needsMarkerRefresh = false;
			if (host != null) {
				// A marker refresh asks the core to refresh once and is consumed even without a
				// host.
				FragmentRegistry.getInstance(glView.getContext()).getCore().refresh(glView.getContext());
			}
		}
	}


	// opens the item requested from outside the view once the view shows its date

	public final void handlePendingIntent() {
		// Acts only with calendar permissions. The first tick moves the view to 08:00 of the day
		// before the item's start and returns; a later tick that finds currentDate already there
		// opens the item by its action. E.g. an item at 14:30 moves the view to 08:00 of the
		// previous day.
		if (host != null) {
			final Context pContext = glView.getContext();
			if (pContext != null && PermissionUtil.hasPermissions(pContext, PermissionUtil.CALENDAR_PERMISSIONS)) {
				EditRequest request = pendingAction;
				if (request != null) {
					final long eventStart = request.startMillis;
					final long eventEnd = request.endMillis;
					long desiredId = request.itemId;

					// animate to look at the external item we're now editing

					settleFrames = 15;
					synchronized (transitions) {
						transitions.clear();
					}
					ViewConfig pConfig = this.config;
					float zoom;
					// The zoom is capped to the same wide or narrow level used when tapping a
					// collapsed day.
					if (pConfig.wide) {
						zoom = 0.726F;
					} else {
						zoom = 0.65218693F;
					}
					zoomLevel = zoom;
					pConfig.setZoom(zoom);

					// update the current date to match the event

					long oldCurrentDate = currentDate.getTimeInMillis();
					currentDate.setTimeInMillis(eventStart);
					currentDate.setTimeOfDay(8, 0);
					currentDate.addDays(-1);
					if (oldCurrentDate == currentDate.getTimeInMillis()) {
						if (pendingAction.action.equals("EDITBUBBLE_TASK")) {
							CalendarEvent2 task = FragmentRegistry.getInstance(pContext).getCore().getTaskByInstance(desiredId, pContext);
							if (task == null) {
								pendingAction = null;
								return;
							}
							// When the day has no entry yet or the point cannot be projected,
							// pendingAction is kept and the request is tried again on a later
							// tick.
							DayColumnRenderer index = findEntry(task.startDay);
							if (index != null) {
								final float[] yScreen = new float[1];
								if (computeEventScreenY(task, index, yScreen)) {
									showEventOverlay(task, yScreen[0]);
									pendingAction = null;
									return;
								}
							}
						} else {
							if (!pendingAction.action.equals("EDITBUBBLE_EVENT")) {
								if (pendingAction.action.equals("FULLEDIT_EVENT")) {
									CalendarEvent event = FragmentRegistry.peekInstance().getHelper().queryEvent(glView.getContext(), desiredId, eventStart, eventEnd);
									if (event != null) {
										DayViewFragment fragment = host;
										fragment.getView().post(new OpenEventRunnable(fragment, event, 1));
									}
									pendingAction = null;
									return;
								}
								if (pendingAction.action.equals("FULLEDIT_TASK")) {
									TaskItem task = FragmentRegistry.peekInstance().getCore().getTaskByInstance(desiredId, pContext);
									if (task != null) {
										// The full editor gets the task and a copy of it as the
										// second model.
										TaskItem defn = new TaskItem(pContext, task);
										ZenDayActivity activity = (ZenDayActivity) host.getActivity();
										activity.runOnUiThread(new EditItemRunnable(activity, task, defn));
									}
									pendingAction = null;
									return;
								}
								if (pendingAction.action.equals("CREATEEDIT_TASK")) {
									Long tlid = Settings.getSettingLong(pContext.getContentResolver(), "default-tlid");
									long duration = eventEnd - eventStart;
									TaskItem taskItem = new TaskItem(pContext, eventStart, eventEnd, 0L, "", "", tlid, 0L, true, duration, 0L);
									taskItem.duration = duration;
									taskItem.lateOffset = taskItem.computeLateOffset();
									ZenDayActivity activity = (ZenDayActivity) host.getActivity();
									activity.runOnUiThread(new EditItemRunnable(activity, taskItem, null));
									pendingAction = null;
									return;
								}
								if (pendingAction.action.equals("CREATEEDIT_EVENT")) {
									long calId = CalendarHelper.findDefaultCalendarId(pContext);
									CalendarEvent create = new CalendarEvent(pContext, 2, eventStart, eventEnd, "", "", calId, 0L, 0L);
									create.initReminders();
									ZenDayActivity activity = (ZenDayActivity) host.getActivity();
									activity.runOnUiThread(new EditItemRunnable(activity, create, null));
									pendingAction = null;
									return;
								}
								// An action matching none of the names is dropped.
								pendingAction = null;
								return;
							}

							// fetch the event, necessary for updating times

							CalendarEvent2 event = FragmentRegistry.peekInstance().getHelper().queryEvent(glView.getContext(), desiredId, eventStart, eventEnd);
							// A missing event ends the request; otherwise its edit bubble is
							// placed over it as for the task above.
							if (event == null) {
								pendingAction = null;
								return;
							}
							DayColumnRenderer index = findEntry(event.startDay);
							if (index != null) {

								// figure out if we should place the edit bubble above or below the event

								final float[] yScreen = new float[1];
								if (computeEventScreenY(event, index, yScreen)) {
									showEventOverlay(event, yScreen[0]);
									pendingAction = null;
									return;
								}
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Takes the newest queued transition, stops any fling and switches to dragMode 3; then either
	 * moves currentDate by the fling velocity or advances the running transition.
	 */
	public final void animateZoom(float time) {
		ViewConfig pConfig = this.config;
		if (pConfig != null) {
			synchronized (transitions) {
				if (transitions.size() > 0) {
					EventMotion last = (EventMotion) transitions.lastElement();
					finalTransition = last;
					if (last.active) {
						last.update(this);
					}
					transitions.clear();
					setVelocity(0.0F, true);
					dragMode = 3;
				}
			}
			int mode = dragMode;
			if (mode == 1) {

				// a fling attached a velocity to the view

				float speed = this.velocity;
				if (speed != 0.0F) {
					settleFrames = 15;
					if (flinging) {

						// decelerate to a halt

						float friction = pConfig.mode * time * 0.2F;
						// Inertial fling: currentDate moves speed * time days and the speed loses
						// pConfig.mode * time * 0.2 toward zero without crossing it; e.g. mode 7
						// and time 0.02 remove 0.028 per tick.
						this.currentDate.addSeconds(speed * 24.0F * 60.0F * 60.0F * time);
						float current = this.velocity;
						if (current > 0.0F) {
							this.velocity = Math.max(0.0F, current - friction);
							return;
						}
						if (current < 0.0F) {
							this.velocity = Math.min(0.0F, current + friction);
							return;
						}
					} else {
						// Non-inertial fling scrolls the touched day's selection: the speed is
						// clamped to ±8, stops below 0.5 in magnitude, and stops when scrollEntry
						// reports true.
						if (speed > 8.0F) {
							this.velocity = 8.0F;
						} else if (speed < -8.0F) {
							this.velocity = -8.0F;
						}
						float current = this.velocity;
						if (current < 0.5F && current > -0.5F) {
							this.velocity = 0.0F;
							return;
						}
						boolean stopped = scrollEntry(touchedIndex, current * time * 10 / 24.0F);
						commitSelectionAt(touchedIndex);
						if (stopped) {
							this.velocity = 0.0F;
							return;
						}
					}
				}
			} else if (mode == 3) {

				// animate towards the end of the last transition

				EventMotion transition = finalTransition;
				setVelocity(0.0F, true);
				float alpha = transition.alpha;
				TimeCursor endTime = transition.endTime;
				if (alpha < 1.0F) {
					settleFrames = 15;
				}
				// Alpha grows by 1.7 per unit of time; past 1 the view snaps to the end time and
				// the target zoom and returns to dragMode 1.
				float newAlpha = time * 1.7F + alpha;
				if (newAlpha > 1.0F) {
					ObjectPool.recycle(this.currentDate);
					(this.currentDate = ObjectPool.obtain(TimeCursor.class)).copyFrom(endTime);
					dragMode = 1;
					ViewConfig current = this.config;
					if (current != null) {
						current.setZoom(transition.targetOffset);
						return;
					}
				} else {
					transition.alpha = newAlpha;
					// The zoom eases by the cube of alpha while the date moves linearly; e.g.
					// alpha 0.5 gives cube 0.125, so a zoom from 1.0 to 0.5 is at 0.9375 while the
					// date is halfway.
					float cube = newAlpha * newAlpha * newAlpha;
					float from = (1.0F - cube) * transition.currentOffset;
					float value = transition.targetOffset * cube + from;
					ViewConfig current = this.config;
					if (current != null) {
						current.setZoom(value);
					}
					Calendar startTime = transition.startTime;
					float seconds = (1.0F - newAlpha) * 24.0F * 60.0F * 60.0F
							* (float) ((double) (endTime.getTimeInMillis() - startTime.getTimeInMillis()) / TimeCursor.msPerDay);
					TimeCursor t3 = ObjectPool.obtain(TimeCursor.class);
					t3.copyFrom(endTime);
					t3.addSeconds(-seconds);
					final TimeCursor old = this.currentDate;
					this.currentDate = t3;
					ObjectPool.recycle(old);
				}
			}
		}
	}


	/**
	 * The default view: one day before now at 04:00 for the compact view, at 13:00 otherwise; the
	 * previous cursor is recycled.
	 */
	public final void resetCurrentDate() {
		final TimeCursor today = ObjectPool.obtain(TimeCursor.class);
		today.setToNow();
		today.addDays(-1);
		if (compact) {
			today.setTimeOfDay(4, 0);
		} else {
			today.setTimeOfDay(13, 0);
		}
		ObjectPool.recycle(currentDate);
		currentDate = today;
	}


	/** Back to today (the action bar's button, which passes false: no transition). */
	public final void recenter(boolean animate) {
		resetCurrentDate();
	}


	public final boolean hasEvent() {
		return currentEvent() != null;
	}


	/**
	 * Sets currentDate to start plus the days and the fraction times 86400 seconds in a new pooled
	 * cursor; start itself is not changed and the old current date is recycled.
	 */
	public final void layout(TimeCursor start, int days, float fractionOfDay) {
		TimeCursor pCurrentDate = ObjectPool.obtain(TimeCursor.class);
		pCurrentDate.copyFrom(start);
		pCurrentDate.addDays(days);
		pCurrentDate.addSeconds(fractionOfDay * 24.0F * 60.0F * 60.0F);
		TimeCursor oldDate = currentDate;
		currentDate = pCurrentDate;
		ObjectPool.recycle(oldDate);
	}


	/**
	 * Updates only the first entry of the day; a day that is not visible is ignored.
	 */
	public final void refreshEntry(int day) {
		Vector pEntries = this.entries;
		int size = pEntries.size();
		for (int i = 0; i < size; i++) {
			final DayColumnRenderer entry = (DayColumnRenderer) pEntries.get(i);
			if (entry.date.dayId == day) {
				entry.updateEvent(host, false);
				return;
			}
		}
	}


	/**
	 * Drains the queue in order; each item refreshes the columns of the visible days it spans,
	 * flagged as shown when it is the edited item.
	 */
	public final void processPendingEvents() {
		ThreadUtil.checkThread();
		final CalendarEvent2 newEvent = currentEvent();
		synchronized (pendingRefresh) {
			while (pendingRefresh.size() > 0) {
				final CalendarEvent2 sync = (CalendarEvent2) pendingRefresh.firstElement();
				pendingRefresh.remove(0);
				if (sync == null) {
					continue;
				}
				boolean isSelected = sync.matches(newEvent);
				final int earliestDate = sync.startDay;
				final int latestDate = sync.endDay;
				int size = entries.size();
				for (int i = 0; i < size; i++) {
					final DayColumnRenderer entry = (DayColumnRenderer) entries.get(i);
					final int entryDate = entry.date.dayId;
					if (entryDate >= earliestDate && entryDate <= latestDate) {
						final DayColumn pColumn = entry.column;
						if (pColumn != null) {
							pColumn.refresh(sync, isSelected, isSelected);
						}
						entry.updateEvent(host, false);
					}
				}
			}
		}
	}


	// releases the entries of days that are no longer visible

	public final void recycleEntries() {
		// Uses the same range as fillVisibleEntries and walks backwards so removals do not skip
		// entries; released entries give their scene and date back to ObjectPool and empty their
		// column, and at most three are kept for reuse.
		ViewConfig pConfig = this.config;
		if (pConfig != null) {
			final int earliestDate = currentDate.dayId;
			final int latestDate = pConfig.mode + earliestDate;
			ThreadUtil.checkThread();
			Vector pEntries = entries;
			for (int i = pEntries.size() - 1; i >= 0; i--) {
				final DayColumnRenderer entry = (DayColumnRenderer) pEntries.get(i);
				final int entryDate = entry.date.dayId;
				if (entryDate < earliestDate || entryDate >= latestDate) {
					final ArrayList pool = BitmapPool.targets;
					ObjectPool.recycle(entry.scene);
					entry.scene = null;
					ObjectPool.recycle(entry.date);
					entry.date = null;
					final DayColumn pColumn = entry.column;
					if (pColumn != null) {
						pColumn.events.clear();
						pColumn.visibleEvents.clear();
						pColumn.layouts = new ArrayList<>();
					}

					// only store a maximum of 3 entries

					synchronized (pool) {
						if (pool.size() < 3) {
							pool.add(entry);
						}
					}
					pEntries.remove(i);
				}
			}
		}
	}


	/**
	 * Adds an item once: an item already equal to a queued one is not added again.
	 */
	public final void queueRefresh(CalendarEvent2 event) {
		if (event == null) {
			return;
		}
		synchronized (pendingRefresh) {
			if (!pendingRefresh.contains(event)) {
				pendingRefresh.add(event);
			}
		}
	}


	/**
	 * Scrolls the selection of the first range curve of the entry and returns that curve's answer,
	 * or false when the index or entry gives none.
	 */
	public final boolean scrollEntry(int index, float speed) {
		if (index >= 0) {
			Vector pEntries = entries;
			if (pEntries.size() > 0 && index < pEntries.size()) {
				final DayColumnRenderer entry = (DayColumnRenderer) pEntries.get(index);
				if (entry != null) {
					final RenderObject child = entry.scene;
					if (child != null) {
						final Vector faces = child.getFaces();
						int size = faces.size();
						for (int i = 0; i < size; i++) {
							final Face3D face = (Face3D) faces.get(i);
							if (face.getClass() == TimeRangeCurve.class) {
								return ((TimeRangeCurve) face).setSelectionStart(this, speed, true);
							}
						}
					}
				}
			}
		}
		return false;
	}


	/**
	 * Inertial speeds are clamped to ±1.5 times the visible day count, e.g. ±10.5 with 7 days, so
	 * 12 becomes 10.5; without a config an inertial call sets flinging but keeps the old velocity.
	 * Non-inertial speeds are stored as given.
	 */
	public final void setVelocity(float speed, boolean inertial) {
		flinging = inertial;
		if (inertial) {
			ViewConfig pConfig = this.config;
			if (pConfig == null) {
				return;
			}
			float days = pConfig.mode;
			float limit1 = 1.5F * days;
			if (speed > limit1) {
				velocity = limit1;
				return;
			}
			float limit2 = days * -1.5F;
			if (speed < limit2) {
				velocity = limit2;
				return;
			}
			velocity = speed;
			return;
		}
		velocity = speed;
	}
}
