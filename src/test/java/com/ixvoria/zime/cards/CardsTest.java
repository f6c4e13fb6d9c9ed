/*
 * Drives ZimeActivity under Robolectric, with stub providers and a live tasks provider, through
 * the cards of its right page: the manage card's task list, the coach card, and the view and edit
 * cards of a calendar event. Each test builds the activity, opens a card from the drawer menu, a
 * quick edit or activateViewCardFragment, and then polls with waitFor until background work has
 * filled the views. The geocoding tests start a local HTTP server and point the view card at it
 * through a system property, which each of them clears in finally. The provider installed before
 * each test is shut down after it.
 */
package com.ixvoria.zime.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pool.FragmentRegistry;
import app.tasks.Tasks;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.goodjob.tasksprovider.Config;
import com.ixvoria.goodjob.tasksprovider.WorkHours;
import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.stubs.StubProviders;
import com.ixvoria.zime.R;
import com.ixvoria.zime.ZimeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** The right-side cards of the older main screen, reached as its side menu and the 3D screen reach them. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Kept only so tearDown can shut down the provider that setUp installed.
     */
    TasksProvider provider;

    @Before
    public void setUp() throws Exception {
        // Installs the stub calendar and contacts providers together with a tasks provider, and
        // returns that tasks provider.
        provider = StubProviders.installWithTasks(app);
    }

    @After
    public void tearDown() {
        provider.shutdown();
    }

    /** Lets the main looper and the background requests, which run in real time, run until done (at most 5 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each of the up to 100 rounds advances the looper 50 ms of virtual time and sleeps 20 ms
        // of real time for worker threads. On timeout it returns without failing, so callers
        // assert afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Presses a row's grip and drops it on another row, with one move and three events that share
     * down time t.
     */
    static void drag(View list, View fromGrip, View toRow) {
        long t = SystemClock.uptimeMillis();
        float x = fromGrip.getLeft() + fromGrip.getWidth() / 2f;
        // The grip's top is relative to its row, so the row's top is used and the press lands on
        // the grip's height within the list.
        float fromY = ((View) fromGrip.getParent()).getTop() + fromGrip.getHeight() / 2f;
        float toY = toRow.getTop() + toRow.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void tasksMenuShowsTheManageCardWhereATaskIsDraggedToANewPlace() throws Exception {
        TaskRequestManager tasks = SharedInstances.get(app).getTaskRequestManager();
        for (String title : new String[] { "Write the report", "Call the bank", "Book the train" }) {
            tasks.createAndSaveNewTask(app, title, null, null);
        }
        ZimeActivity activity = Robolectric.buildActivity(ZimeActivity.class, new Intent(app, ZimeActivity.class)).setup().get();
        activity.findViewById(R.id.drawer_menu).findViewById(R.id.tasks_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The tasks button switches the view pager to page 1, where the right card is shown.
        assertEquals(1, activity.getViewPager().getCurrentItem());
        CardManageFragment card = (CardManageFragment) activity.getRightFragment();
        TouchListView list = card.getView().findViewById(R.id.taskListView);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(3, list.getAdapter().getCount());
        String first = ((TaskEvent) list.getAdapter().getItem(0)).getTitle();
        // Drags the first row's grip onto the third row; the dragged task must then sit at adapter
        // index 2.
        drag(list, list.getChildAt(0).findViewById(R.id.taskGrip), list.getChildAt(2));
        assertEquals(first, ((TaskEvent) list.getAdapter().getItem(2)).getTitle());
        // The new order is the one kept: read back once the move has reached the tasks provider
        waitFor(() -> first.equals(tasks.getAllTasksForTaskCenter().lastElement().getTitle()));
        // Checked again because waitFor returns without failing on timeout.
        assertEquals(first, tasks.getAllTasksForTaskCenter().lastElement().getTitle());

        // A tap on a row opens its quick edit over the card
        list.getChildAt(0).findViewById(R.id.clickableView).performClick();
        // The quick edit is added asynchronously, so the test waits before asserting that it is
        // present.
        waitFor(() -> activity.findViewById(R.id.quickedit_layout) != null);
        assertTrue(activity.findViewById(R.id.quickedit_layout) != null);

        // The menu's coach: the current version's debriefing on the left, the coach card on the right
        activity.findViewById(R.id.drawer_menu).findViewById(R.id.coach_button).performClick();
        waitFor(() -> activity.getRightFragment() instanceof CardCoachFragment && activity.getRightFragment().getView() != null);
        assertTrue(activity.getRightFragment() instanceof CardCoachFragment);
        assertTrue(((DebriefingHostFragment) activity.getLeftFragment()).getDebriefingFragment().getView() != null);

        // The manage card's list is gone with its view: a later task request no longer reads the tasks for it
        ManagedTaskAdapter gone = (ManagedTaskAdapter) list.getAdapter();
        tasks.createAndSaveNewTask(app, "Water the plants", null, null);
        AtomicBoolean refreshed = new AtomicBoolean();
        // The listener is added before refresh so that the end of this refresh cannot be missed.
        tasks.addListener(() -> refreshed.set(true));
        tasks.refresh(app);
        waitFor(refreshed::get);
        shadowOf(Looper.getMainLooper()).idle();
        // Still three: the new task did not reach the adapter of the card that was replaced.
        assertEquals(3, gone.getCount());
    }

    /** Opens the coach card from the menu once the work week is over, with tasks done this week rated so (1 on time, 2 late). */
    View openCoachCardOnceTheWorkWeekIsOver(int... ratings) throws Exception {
        // The user works only on today's weekday, from 23:00 the evening before to 01:00: on any day and at
        // any hour the work week is then over (its last hour has begun) and today is also its first day.
        WorkHours hours = new WorkHours();
        WorkHours.Slots slots = new WorkHours.Slots();
        // One slot, from one hour before midnight to one hour after, in milliseconds relative to
        // the day.
        slots.add(new WorkHours.Slot(-3600000, 3600000));
        // Keyed by today's Calendar.DAY_OF_WEEK, so the slot moves with the day the test runs.
        hours.putSlots(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), slots);
        // Err.NONE means the work hours were accepted; any other value would leave the coach
        // working from other hours.
        assertEquals(WorkHours.Err.NONE, Config.setWorkHours(app, hours));
        // A static field is not reset between tests in the same class loader, so it is cleared
        // before the activity below is built.
        FragmentRegistry.instance = null;
        long now = System.currentTimeMillis();
        for (int status : ratings) {
            ContentValues task = new ContentValues();
            task.put("title", "Rated " + status);
            task.put("inCalendar", 1);
            task.put("status", 1);
            // Done one millisecond ago, so each rated task falls inside this week.
            task.put("dateDone", now - 1);
            task.put("debriefingStatus", status);
            // Inserted straight through the content resolver, one row per rating; a call with no
            // ratings inserts none.
            app.getContentResolver().insert(Tasks.contentUri, task);
        }

        ZimeActivity activity = Robolectric.buildActivity(ZimeActivity.class, new Intent(app, ZimeActivity.class)).setup().get();
        activity.findViewById(R.id.drawer_menu).findViewById(R.id.coach_button).performClick();
        waitFor(() -> activity.getRightFragment() instanceof CardCoachFragment && activity.getRightFragment().getView() != null);
        View card = activity.getRightFragment().getView();
        TextView advice = card.findViewById(R.id.advice);
        ViewGroup bars = card.findViewById(R.id.friday_graph);
        // The advice and all four bars are filled in later than the card's view, so both are
        // awaited.
        waitFor(() -> advice.getVisibility() == View.VISIBLE && bars.getChildCount() == 4);
        return card;
    }

    @Test
    public void coachCardOnceTheWorkWeekIsOverShowsTheBestAdviceItsArticlesAndTheWeeksBars() throws Exception {
        // Five tasks done this week, all rated: three on time (1), two late (2)
        View card = openCoachCardOnceTheWorkWeekIsOver(1, 2, 1, 2, 1);
        TextView advice = card.findViewById(R.id.advice);
        ViewGroup bars = card.findViewById(R.id.friday_graph);

        // Under two free work hours left this week is the one high-priority advice: it wins over the medium
        // and low ones this data gives (score up, no task left, defaults); all rated, so none without text.
        assertEquals(app.getString(R.string.advice_m_freehourscritical_advice), advice.getText().toString());
        // Its eight articles, newest first: one shown, the others behind the button after it
        LinearLayout articles = card.findViewById(R.id.articles_list);
        // Two children: the first article and the button that reveals the rest.
        assertEquals(2, articles.getChildCount());
        assertEquals("Let's stop the glorification of busy", ((TextView) articles.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // The click on the button replaces it with the remaining seven articles, so the list then
        // has eight children.
        articles.getChildAt(1).performClick();
        assertEquals(8, articles.getChildCount());
        assertEquals("7 simple ways to say NO", ((TextView) articles.getChildAt(7).findViewById(R.id.title)).getText().toString());

        // The week is over: the bar graph, not the pie; no event this week, and 2 of the 5 tasks late
        assertEquals(View.GONE, card.findViewById(R.id.coachGraphView).getVisibility());
        assertEquals(View.VISIBLE, bars.getVisibility());
        // Bar 1 is the events bar; with no event this week it shows the unavailable text.
        assertEquals(app.getString(R.string.debrief_noeventthisweek),
                ((TextView) bars.getChildAt(1).findViewById(R.id.unavailable_bar)).getText().toString());
        // Bar 3 is the tasks bar. Its weights are percentages: with ratings 1, 2, 1, 2, 1, two of
        // the five are late, giving 40, and three are on time, giving 60.
        assertEquals(40f, ((LinearLayout.LayoutParams) bars.getChildAt(3).findViewById(R.id.bar_late).getLayoutParams()).weight, 0f);
        assertEquals(60f, ((LinearLayout.LayoutParams) bars.getChildAt(3).findViewById(R.id.bar_ontime).getLayoutParams()).weight, 0f);
    }

    @Test
    public void coachCardOfAWeekWhoseTasksWereAllLateLabelsOnlyTheLatePart() throws Exception {
        // Ratings 2 and 2: both are late, so the late part weighs 100 and the on-time part is
        // empty.
        View tasksBar = ((ViewGroup) openCoachCardOnceTheWorkWeekIsOver(2, 2).findViewById(R.id.friday_graph)).getChildAt(3);
        assertEquals(100f, ((LinearLayout.LayoutParams) tasksBar.findViewById(R.id.bar_late).getLayoutParams()).weight, 0f);
        assertEquals(View.VISIBLE, tasksBar.findViewById(R.id.late_text).getVisibility());
        // An empty on-time part gets no label.
        assertEquals(View.GONE, tasksBar.findViewById(R.id.ontime_text).getVisibility());
    }

    /** A local geocoder that knows one address; it counts the requests it answers. */
    final java.util.concurrent.atomic.AtomicInteger geocoded = new java.util.concurrent.atomic.AtomicInteger();

    HttpServer startGeocoder() throws Exception {
        // Port 0 lets the system choose a free port; the actual port is read back when the
        // property is set.
        HttpServer geocoder = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        geocoder.createContext("/maps/api/geocode/json", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // The one known address, with its spaces form-encoded as plus signs, gets a result
            // with a location; any other query gets ZERO_RESULTS and an empty list.
            byte[] body = (query.contains("address=1+Quai+Branly")
                    ? "{\"status\":\"OK\",\"results\":[{\"geometry\":{\"location\":{\"lat\":48.8584,\"lng\":2.2945}}}]}"
                    : "{\"status\":\"ZERO_RESULTS\",\"results\":[]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
            // Counted after the body is written and closed, so a waiter that sees the count knows
            // the answer has been sent.
            geocoded.incrementAndGet();
        });
        geocoder.start();
        // The card's geocoding URL is read from this system property; it points at this server's
        // endpoint on its chosen port.
        System.setProperty(CardViewFragment.GEOCODE_URL_SETTING,
                "http://localhost:" + geocoder.getAddress().getPort() + "/maps/api/geocode/json");
        return geocoder;
    }

    /** Opens the view card of a made-up meeting at the location and taps its location block. */
    ZimeActivity openViewCard(String location) throws Exception {
        long calendarId = StubProviders.addCalendar(app, "Work");
        // One hour ahead; the event stays in memory and is never saved to the calendar provider.
        long start = System.currentTimeMillis() + 3600000L;
        CalendarEvent meeting = new CalendarEvent(app, EventInfo.EventType.EVENT, start, start + 3600000L, "Meeting", "",
                calendarId, 0, 0);
        meeting.setEventLocation(location);

        ZimeActivity activity = Robolectric.buildActivity(ZimeActivity.class, new Intent(app, ZimeActivity.class)).setup().get();
        activity.activateViewCardFragment(meeting);
        // Page 1 holds the card that activateViewCardFragment just set up.
        activity.tryToSwipeToPage(1);
        // Idling lets the page change and the card's view settle before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the location block toggles the map and starts a lookup of the location.
        activity.getRightFragment().getView().findViewById(R.id.location_block).performClick();
        return activity;
    }

    @Test
    public void viewCardGeocodesTheEventLocationOnTheMap() throws Exception {
        HttpServer geocoder = startGeocoder();
        try {
            ZimeActivity activity = openViewCard("1 Quai Branly");
            CardViewFragment card = (CardViewFragment) activity.getRightFragment();
            waitFor(() -> {
                // The map fragment and its map are created asynchronously, so both are checked for
                // null before the markers are read.
                ZimeGoogleMaps fragment = (ZimeGoogleMaps) activity.getSupportFragmentManager().findFragmentById(R.id.map_block);
                return fragment != null && fragment.getMap() != null && !fragment.getMap().getMarkers().isEmpty();
            });
            GoogleMap map = ((ZimeGoogleMaps) activity.getSupportFragmentManager().findFragmentById(R.id.map_block)).getMap();
            List<Marker> markers = map.getMarkers();
            assertEquals(1, markers.size());
            // The marker is titled with the event's location text and placed at the position the
            // server returned.
            assertEquals("1 Quai Branly", markers.get(0).getTitle());
            assertEquals(48.8584, markers.get(0).getPosition().latitude, 1e-6);
            // The camera target matches the marker's longitude, so the map is centred on it.
            assertEquals(2.2945, map.getCameraPosition().target.longitude, 1e-6);
            // The way back to the event appears only once the location has been placed.
            assertTrue(card.getView().findViewById(R.id.returnToEvent).getVisibility() == View.VISIBLE);
        } finally {
            geocoder.stop(0);
            System.clearProperty(CardViewFragment.GEOCODE_URL_SETTING);
        }
    }

    @Test
    public void theMapHiddenAndShownAgainShowsTheEventsMarker() throws Exception {
        HttpServer geocoder = startGeocoder();
        try {
            ZimeActivity activity = openViewCard("1 Quai Branly");
            View locationBlock = activity.getRightFragment().getView().findViewById(R.id.location_block);
            // The first answer must arrive before the map is hidden, so the count reads 1 and then
            // 2.
            waitFor(() -> geocoded.get() == 1);
            // Hidden (its lookup runs too), then shown again: the new map gets the marker
            locationBlock.performClick();
            waitFor(() -> geocoded.get() == 2);
            // The third tap shows a new map, which must get the marker again.
            locationBlock.performClick();
            waitFor(() -> {
                ZimeGoogleMaps fragment = (ZimeGoogleMaps) activity.getSupportFragmentManager().findFragmentById(R.id.map_block);
                return fragment != null && fragment.getMap() != null && !fragment.getMap().getMarkers().isEmpty();
            });
            GoogleMap map = ((ZimeGoogleMaps) activity.getSupportFragmentManager().findFragmentById(R.id.map_block)).getMap();
            // Exactly one marker, even after two lookups.
            assertEquals(1, map.getMarkers().size());
            assertEquals("1 Quai Branly", map.getMarkers().get(0).getTitle());
        } finally {
            geocoder.stop(0);
            System.clearProperty(CardViewFragment.GEOCODE_URL_SETTING);
        }
    }

    @Test
    public void anAddressTheGeocoderDoesNotKnowPutsNoMarker() throws Exception {
        HttpServer geocoder = startGeocoder();
        try {
            ZimeActivity activity = openViewCard("Nowhere street");
            // The first request is awaited, then waitFor(() -> false) uses the full five seconds
            // so that any extra request or late marker can arrive.
            waitFor(() -> geocoded.get() > 0);
            waitFor(() -> false);
            ZimeGoogleMaps fragment = (ZimeGoogleMaps) activity.getSupportFragmentManager().findFragmentById(R.id.map_block);
            // One answered request: no retry after ZERO_RESULTS.
            assertEquals(1, geocoded.get());
            assertTrue(fragment.getMap().getMarkers().isEmpty());
            // With no location found, the way back to the event stays hidden.
            assertTrue(activity.getRightFragment().getView().findViewById(R.id.returnToEvent).getVisibility() != View.VISIBLE);
        } finally {
            geocoder.stop(0);
            System.clearProperty(CardViewFragment.GEOCODE_URL_SETTING);
        }
    }

    @Test
    public void viewCardListsTheGuestsThatFollowTheOrganizer() throws Exception {
        long calendarId = StubProviders.addCalendar(app, "Work");
        long start = System.currentTimeMillis() + 3600000L;
        // Saved, so that its id can link the attendee rows inserted below.
        long id = new CalendarEvent(app, EventInfo.EventType.EVENT, start, start + 3600000L, "Meeting", "", calendarId, 0, 0)
                .save(app, false);
        String[][] people = { { "Olga", "olga@example.com" }, { "Anna", "anna@example.com" } };
        for (String[] person : people) {
            ContentValues row = new ContentValues();
            row.put(CalendarContract.Attendees.EVENT_ID, id);
            row.put(CalendarContract.Attendees.ATTENDEE_NAME, person[0]);
            row.put(CalendarContract.Attendees.ATTENDEE_EMAIL, person[1]);
            // An identity comparison: only the first person is marked as organizer, and the other
            // is an attendee.
            row.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, person == people[0]
                    ? CalendarContract.Attendees.RELATIONSHIP_ORGANIZER : CalendarContract.Attendees.RELATIONSHIP_ATTENDEE);
            app.getContentResolver().insert(CalendarContract.Attendees.CONTENT_URI, row);
        }

        ZimeActivity activity = Robolectric.buildActivity(ZimeActivity.class, new Intent(app, ZimeActivity.class)).setup().get();
        // A new in-memory copy that carries the saved id, which lets the card find the attendees.
        activity.activateViewCardFragment(new CalendarEvent(app, EventInfo.EventType.EVENT, start, start + 3600000L,
                "Meeting", "", calendarId, id, 0));
        activity.tryToSwipeToPage(1);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup guests = activity.getRightFragment().getView().findViewById(R.id.attendees_layout);
        waitFor(() -> guests.getChildCount() > 0);
        // The organizer is left out, so only the one attendee is listed.
        assertEquals(1, guests.getChildCount());
        assertEquals("Anna", ((TextView) guests.getChildAt(0).findViewById(R.id.contact_name)).getText().toString());
    }

    @Test
    public void editingAnEventFromItsQuickEditShowsTheEditCardWithTheBusyEventItOverlaps() throws Exception {
        long calendarId = StubProviders.addCalendar(app, "Work");
        // Makes the work calendar a busy calendar, so its events count as conflicts.
        Config.setBusyCalendarIds(app, calendarId);
        long start = System.currentTimeMillis() + 24 * 3600000L;
        long id = new CalendarEvent(app, EventInfo.EventType.EVENT, start, start + 3600000L, "Dentist", "", calendarId, 0, 0)
                .save(app, false);
        // Starts 30 minutes into the edited event and ends 30 minutes after it, so it overlaps.
        new CalendarEvent(app, EventInfo.EventType.EVENT, start + 1800000L, start + 5400000L, "Team call", "", calendarId, 0, 0)
                .save(app, false);
        // Only touching its end: no conflict
        new CalendarEvent(app, EventInfo.EventType.EVENT, start - 3600000L, start, "Breakfast", "", calendarId, 0, 0)
                .save(app, false);

        // As a widget row opens it: its quick edit, whose edit button opens the full editor and the edit card
        Intent intent = new Intent(app, ZimeActivity.class).setType("plain/text").setAction("QUICKEDIT_EVENT")
                .putExtra("key_event_id", id).putExtra("beginTime", start).putExtra("endTime", start + 3600000L);
        // The action, type and extras match what a widget row sends for a quick edit of one
        // occurrence.
        ZimeActivity activity = Robolectric.buildActivity(ZimeActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.quickedit_layout) != null);
        // The quick edit's edit button opens the full editor together with the edit card.
        activity.findViewById(R.id.ctx_edit).performClick();
        waitFor(() -> activity.getRightFragment() instanceof CardEditFragment
                && ((ViewGroup) activity.getRightFragment().getView().findViewById(R.id.info_block)).getChildCount() > 0);
        ViewGroup info = activity.getRightFragment().getView().findViewById(R.id.info_block);
        assertEquals(1, info.getChildCount());
        // Only the overlapping event is named, in quotes after the conflict text; the event that
        // only touches the start does not appear.
        assertEquals(app.getString(R.string.card_view_conflict) + " \"Team call\"", ((TextView) info.getChildAt(0)).getText().toString());
    }
}
