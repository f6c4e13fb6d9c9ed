/*
 * Stand-in for Android's calendar provider (authority com.android.calendar), which Robolectric
 * lacks. A small SQLite database in memory holds calendars, events, attendees and reminders;
 * instances/when/<begin>/<end> expands the events overlapping the window, recurring ones through
 * ical4j's Recur, keeping one stable _id per (event, begin). Every write notifies the root,
 * calendars and events URIs. Registered by the tests and the start command (test helper
 * com.ixvoria.stubs.StubProviders), never by the app's manifest.
 */
package com.ixvoria.stubs.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fortuna.ical4j.model.Recur;

public class CalendarProviderStub extends ContentProvider {
    static final String AUTHORITY = "com.android.calendar";
    /** Table URIs are odd, their row URIs the next even number. */
    static final int CALENDARS = 1, CALENDAR_ID = 2, EVENTS = 3, EVENT_ID = 4, ATTENDEES = 5,
            ATTENDEE_ID = 6, REMINDERS = 7, REMINDER_ID = 8, INSTANCES = 9;
    static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(AUTHORITY, "calendars/#", CALENDAR_ID);
        MATCHER.addURI(AUTHORITY, "events", EVENTS);
        MATCHER.addURI(AUTHORITY, "events/#", EVENT_ID);
        MATCHER.addURI(AUTHORITY, "instances/when/#/#", INSTANCES);
        MATCHER.addURI(AUTHORITY, "attendees", ATTENDEES);
        MATCHER.addURI(AUTHORITY, "attendees/#", ATTENDEE_ID);
        MATCHER.addURI(AUTHORITY, "reminders", REMINDERS);
        MATCHER.addURI(AUTHORITY, "reminders/#", REMINDER_ID);
    }
    static final String[] TABLES = { null, "Calendars", "Calendars", "Events", "Events",
            "Attendees", "Attendees", "Reminders", "Reminders" };

    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, name TEXT, calendar_displayName TEXT, calendar_color INTEGER,"
                + " calendar_access_level INTEGER DEFAULT 700, ownerAccount TEXT, isPrimary INTEGER DEFAULT 0,"
                + " sync_events INTEGER DEFAULT 1, visible INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL,"
                + " title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER,"
                + " duration TEXT, rrule TEXT, rdate TEXT, allDay INTEGER DEFAULT 0, eventColor TEXT,"
                + " availability INTEGER DEFAULT 0, accessLevel INTEGER DEFAULT 0, eventTimezone TEXT,"
                + " organizer TEXT, selfAttendeeStatus INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE Instances (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                + " \"begin\" INTEGER, \"end\" INTEGER, UNIQUE (event_id, \"begin\"))");
        db.execSQL("CREATE TABLE Attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                + " attendeeName TEXT, attendeeEmail TEXT, attendeeRelationship INTEGER DEFAULT 0,"
                + " attendeeType INTEGER DEFAULT 0, attendeeStatus INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                + " minutes INTEGER, method INTEGER DEFAULT 0)");
        db.execSQL("CREATE VIEW InstancesView AS SELECT i._id AS _id, i.event_id AS event_id, i.\"begin\" AS \"begin\","
                + " i.\"end\" AS \"end\", e.calendar_id AS calendar_id, e.title AS title, e.description AS description,"
                + " e.allDay AS allDay, e.eventLocation AS eventLocation, e.rrule AS rrule, e.rdate AS rdate,"
                + " e.dtstart AS dtstart, e.dtend AS dtend, e.duration AS duration, e.availability AS availability,"
                + " e.accessLevel AS accessLevel, e.eventTimezone AS eventTimezone, e.eventColor AS eventColor,"
                + " e.organizer AS organizer, e.selfAttendeeStatus AS selfAttendeeStatus,"
                + " c.visible AS visible, c.calendar_color AS calendar_color"
                + " FROM Instances i JOIN Events e ON e._id = i.event_id JOIN Calendars c ON c._id = e.calendar_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH)
            throw new IllegalArgumentException("Unknown URI " + uri);
        Cursor cursor;
        if (match == INSTANCES) {
            long begin = Long.parseLong(uri.getPathSegments().get(2));
            long end = Long.parseLong(uri.getPathSegments().get(3));
            expand(begin, end);
            String window = "\"begin\" <= ? AND \"end\" >= ?";
            cursor = db.query("InstancesView", projection, selection == null ? window : window + " AND (" + selection + ")",
                    concat(new String[] { Long.toString(end), Long.toString(begin) }, args), null, null,
                    sortOrder == null ? "\"begin\" ASC" : sortOrder);
        } else if (match % 2 == 0) {
            cursor = db.query(TABLES[match], projection, byId(selection), concat(new String[] { uri.getLastPathSegment() }, args),
                    null, null, sortOrder);
        } else {
            cursor = db.query(TABLES[match], projection, selection, args, null, null, sortOrder);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    static String byId(String selection) {
        return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    static String[] concat(String[] first, String[] second) {
        if (second == null)
            return first;
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    /** Adds the instances of every event that overlap [from, to); ids of known ones are kept. */
    void expand(long from, long to) {
        Cursor c = db.query("Events", new String[] { "_id", "dtstart", "dtend", "duration", "rrule", "allDay", "eventTimezone" },
                "dtstart < ?", new String[] { Long.toString(to) }, null, null, null);
        while (c.moveToNext()) {
            long id = c.getLong(0);
            long start = c.getLong(1);
            String rrule = c.getString(4);
            long length = c.isNull(2) ? parseDuration(c.getString(3)) : c.getLong(2) - start;
            // Only rrule produces repeats here; rdate is stored but never expanded, and there is
            // no exdate column. Android's calendar provider adds the rdate dates and drops the
            // exdate ones when it builds instances.
            if (rrule == null) {
                if (start + Math.max(length, 1) > from)
                    addInstance(id, start, start + length);
                continue;
            }
            ZoneId zone = c.getInt(5) != 0 || c.getString(6) == null ? ZoneId.of("UTC") : ZoneId.of(c.getString(6));
            ZonedDateTime seed = ZonedDateTime.ofInstant(Instant.ofEpochMilli(start), zone);
            ZonedDateTime windowStart = ZonedDateTime.ofInstant(Instant.ofEpochMilli(Math.max(start, from - length)), zone);
            ZonedDateTime windowEnd = ZonedDateTime.ofInstant(Instant.ofEpochMilli(to), zone);
            for (ZonedDateTime d : new Recur<ZonedDateTime>(rrule).getDates(seed, windowStart, windowEnd)) {
                long begin = d.toInstant().toEpochMilli();
                if (begin + Math.max(length, 1) > from && begin < to)
                    addInstance(id, begin, begin + length);
            }
        }
        c.close();
    }

    void addInstance(long eventId, long begin, long end) {
        ContentValues v = new ContentValues();
        v.put("event_id", eventId);
        v.put("begin", begin);
        v.put("end", end);
        db.insertWithOnConflict("Instances", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }

    static final Pattern DURATION = Pattern.compile("([+-])?P(?:(\\d+)W)?(?:(\\d+)D)?(?:T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");

    /** An RFC 5545 duration, e.g. P1D, PT1H30M or P3600S, in milliseconds; 0 when unreadable. */
    static long parseDuration(String text) {
        if (text == null)
            return 0L;
        Matcher m = DURATION.matcher(text);
        if (!m.matches())
            return 0L;
        Duration d = Duration.ofDays(7L * num(m.group(2)) + num(m.group(3))).plusHours(num(m.group(4)))
                .plusMinutes(num(m.group(5))).plusSeconds(num(m.group(6)));
        return "-".equals(m.group(1)) ? -d.toMillis() : d.toMillis();
    }

    static long num(String s) {
        return s == null ? 0L : Long.parseLong(s);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != CALENDARS && match != EVENTS && match != ATTENDEES && match != REMINDERS)
            throw new IllegalArgumentException("Cannot insert into " + uri);
        // Only calendar_id is checked here; Android's calendar provider also requires dtstart and
        // eventTimezone for a new event, and dtend for a single event or duration for a recurring
        // one.
        if (match == EVENTS && !values.containsKey("calendar_id"))
            throw new IllegalArgumentException("calendar_id is required");
        long id = db.insertOrThrow(TABLES[match], null, values);
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH || match == INSTANCES)
            throw new IllegalArgumentException("Cannot update " + uri);
        int count;
        if (match % 2 == 0)
            count = db.update(TABLES[match], values, byId(selection), concat(new String[] { uri.getLastPathSegment() }, args));
        else
            count = db.update(TABLES[match], values, selection, args);
        // The instances of changed events are expanded again (with new ids) by the next query.
        if (match == EVENT_ID)
            db.delete("Instances", "event_id = ?", new String[] { uri.getLastPathSegment() });
        else if (match == EVENTS)
            db.delete("Instances", null, null);
        if (count > 0)
            changed();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH || match == INSTANCES)
            throw new IllegalArgumentException("Cannot delete " + uri);
        int count;
        if (match % 2 == 0)
            count = db.delete(TABLES[match], byId(selection), concat(new String[] { uri.getLastPathSegment() }, args));
        else
            count = db.delete(TABLES[match], selection, args);
        if (match == EVENTS || match == EVENT_ID) {
            db.execSQL("DELETE FROM Instances WHERE event_id NOT IN (SELECT _id FROM Events)");
            db.execSQL("DELETE FROM Attendees WHERE event_id NOT IN (SELECT _id FROM Events)");
            db.execSQL("DELETE FROM Reminders WHERE event_id NOT IN (SELECT _id FROM Events)");
        }
        if (count > 0)
            changed();
        return count;
    }

    void changed() {
        getContext().getContentResolver().notifyChange(CalendarContract.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(CalendarContract.Calendars.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(CalendarContract.Events.CONTENT_URI, null);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gives null in this stub. Android's calendar provider answers with a MIME type
        // for URIs such as events, reminders and instances.
        return null;
    }
}
