/*
 * Loads events from the Android calendar provider and hands them to calendar views. requestEvents
 * checks whether the cached events in requests already cover a centre day. If they do, it builds a
 * DayColumn and passes it to every registered listener. If not, it starts a CalendarRequestTask
 * thread for the missing day range, or queues the day in pendingRequests while a load is running
 * or one started under a second ago. readEvent turns one instance row into a CalendarEvent and
 * splits two marker blocks out of its notes. As a ContentObserver it routes provider changes to
 * scheduleCheck, which runs a WorkerThread that asks listeners to refresh.
 */
package calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.agenda.ContactAction;
import app.pool.ObjectPool;
import app.jobs.ActionGroup;
import app.permission.PermissionUtil;
import app.text.TextEncoder;
import app.tasks.CalendarEvents;
import app.calendar.view.CalendarController;

public final class CalendarRequestManager extends ContentObserver {
    /**
     * True once a load has set windowStart and windowEnd. While false, requestEvents ignores the
     * window bounds and loads a fresh range around the centre day.
     */
    public boolean windowValid = false;

    /**
     * Time of the last refresh run by the check thread. It is compared with lastChangeTime so that
     * a burst of changes leads to a single refresh.
     */
    public long lastUpdateTime;
    /**
     * Set by scheduleCheck on every change notification or delete, and polled by WorkerThread.
     */
    public long lastChangeTime;

    /**
     * The polling thread started by scheduleCheck. That thread keeps running only while this field
     * still refers to it.
     */
    public WorkerThread checkThread = null;
    /**
     * Start time of the last range load, used to allow at most one new load per second.
     */
    public long lastLoadTime = 0;

    /**
     * Column order matters: loadCalendars reads these columns by index 0 to 7.
     */
    public final static String[] CALENDAR_PROJECTION = new String[] {
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.ACCOUNT_TYPE,
            CalendarContract.Calendars.NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.CALENDAR_COLOR,
            CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
            CalendarContract.Calendars.OWNER_ACCOUNT
    };

    /**
     * readEvent reads these columns by position, so inserting or reordering an entry shifts every
     * index it uses (index 0 is the calendar id, 3 and 4 are begin and end, 17 is the organizer).
     */
    public final static String[] INSTANCE_PROJECTION = new String[] {
            CalendarContract.Instances.CALENDAR_ID,
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances._ID,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.DESCRIPTION,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.RRULE,
            CalendarContract.Instances.RDATE,
            CalendarContract.Instances.DTSTART,
            CalendarContract.Events.DURATION,
            CalendarContract.Instances.AVAILABILITY,
            CalendarContract.Instances.ACCESS_LEVEL,
            CalendarContract.Instances.EVENT_TIMEZONE,
            CalendarContract.Instances.EVENT_COLOR,
            CalendarContract.Instances.ORGANIZER};

    public final static String[] ATTENDEE_PROJECTION = new String[] {
            CalendarContract.Attendees.EVENT_ID,
            CalendarContract.Attendees.ATTENDEE_NAME,
            CalendarContract.Attendees.ATTENDEE_EMAIL,
            CalendarContract.Attendees.ATTENDEE_RELATIONSHIP,
            CalendarContract.Attendees.ATTENDEE_TYPE,
            CalendarContract.Attendees.ATTENDEE_STATUS
    };

    public final static String[] REMINDER_PROJECTION = new String[] {
            CalendarContract.Reminders.MINUTES,
            CalendarContract.Reminders.METHOD,
    };

    /**
     * Calendar list cached by refreshCalendars. It is read by readEvent for visibility and owner
     * checks and by filterCalendars, and stays null until the first refresh.
     */
    public Vector calendars;

    /**
     * Decodes the encoded JSON found in the second notes block before it is parsed into a
     * ContactAction.
     */
    public final TextEncoder parser = new TextEncoder();
    
    /**
     * windowStart and windowEnd form an inclusive range of day ids whose events are held in
     * requests, and they are only meaningful while windowValid is true.
     */
    public int windowStart;
    public int windowEnd;

    /**
     * Set before a range thread starts and cleared by CalendarRequestTask when the thread
     * finishes. While it is set, new requests are queued instead of run.
     */
    public boolean requestInFlight;

    /**
     * Loaded CalendarEvent2 entries. Code that adds, removes or reads them as a batch locks this
     * vector.
     */
    public final Vector requests = new Vector();
    /**
     * FIFO queue of PendingRequest, holding at most one entry per day, drained by
     * processPendingRequest.
     */
    public final Vector pendingRequests = new Vector();
    /**
     * CalendarController instances that receive each built DayColumn and have refreshRequested set
     * by the check thread.
     */
    public final Vector listeners = new Vector();

    public CalendarRequestManager() {
        // No Handler is given, so onChange runs on whatever thread delivers the notification.
        super(null);
    }

    /**
     * Linear search by rowId. It returns null both for a null list and for an id that is not
     * present, which readEvent treats as a calendar with no restrictions.
     */
    public static CalendarInfo findCalendarById(Vector calendars, long id) {
        if (calendars == null) {
            return null;
        }
        for (int ci=0; ci<calendars.size(); ++ci) {
            CalendarInfo cal = (CalendarInfo)calendars.get(ci);
            if (cal.rowId == id) {
                return cal;
            }
        }
        return null;
    }

    /**
     * Finds or creates the debriefing row for one event instance, then copies its _id into
     * ce.rowId and its status into ce.debriefingStatus. The row is keyed by event id, instance id
     * and a start day relative to a shared reference day.
     */
    public static void loadDebriefingStatus(Context context, CalendarEvent ce) {
        long eventId = ce.eventId;
        long instanceId = ce.instanceId;

        ContentResolver cr = context.getContentResolver();
        
        final String[] EVENT_PROJECTION = new String[] {
                "_id",
                "debriefingStatus"
        };
        
        // Converts the instance start time into a day id with a pooled cursor, which is returned
        // to the pool once the value has been read.
        TimeCursor c = ObjectPool.obtain(TimeCursor.class);
        c.setTimeInMillis(ce.startMillis);
        long startDay = c.dayId;
        // Initialize the reference day once.
        if (!CalendarEvent.sharedFlag) {
            TimeCursor ct = ObjectPool.obtain(TimeCursor.class);
            ct.resetToDefaultDate();
            
            // The reference is the default date's day id plus one and is computed only on the
            // first call. For example, a reference day id of 1000 gives sharedTime 1001, and an
            // event starting on day 1005 is stored with start day 4.
            CalendarEvent.sharedTime = ct.dayId + 1;
            CalendarEvent.sharedFlag = true;
            ObjectPool.recycle(ct);
        }

        startDay -= CalendarEvent.sharedTime;
        ObjectPool.recycle(c);

        boolean isRecurrence = ce.hasRecurrence();
        Cursor entriesCursor = null;
        String[] fields = EVENT_PROJECTION;
        
        // The lookups and the insert run under one lock, so two callers that both find no row
        // cannot both insert one.
        synchronized (CalendarEvents.lock) {
            List requestedFields = Arrays.asList(EVENT_PROJECTION);
            
            List missingFields = new ArrayList();
            // The local projection holds only _id and debriefingStatus, so all three key columns
            // are appended here. The queries therefore always return the key columns as well.
            if (!requestedFields.contains("_id")) {
                missingFields.add("_id");
            }
            if (!requestedFields.contains("eventId")) {
                missingFields.add("eventId");
            }
            if (!requestedFields.contains("eventInstanceId")) {
                missingFields.add("eventInstanceId");
            }
            if (!requestedFields.contains("eventInstanceStartDay")) {
                missingFields.add("eventInstanceStartDay");
            }

            if (missingFields.size() > 0) {
                List projectionList = new ArrayList();
                projectionList.addAll(requestedFields);
                projectionList.addAll(missingFields);

                fields = (String[]) projectionList.toArray(new String[0]);
            }
            
            entriesCursor = CalendarEvents.queryEventInstance(cr, fields, eventId, instanceId, startDay);
            // Fallback chain, used only when eventId is non-zero: a plain lookup first, then three
            // queries that try to match and repair a row whose instance, start day or instance id
            // has drifted. The instance-id repair is skipped for recurring events, because their
            // instances share one event id.
            if (entriesCursor.getCount() < 1 && eventId != 0) {
                entriesCursor.close();
                
                entriesCursor = CalendarEvents.queryAndFixInstance(cr, fields, eventId, instanceId, startDay);

                if (entriesCursor.getCount() < 1) {
                    entriesCursor.close();

                    entriesCursor = CalendarEvents.queryAndFixStartDay(cr, fields, eventId, instanceId, startDay);

                    if (entriesCursor.getCount() < 1 && !isRecurrence) {
                        entriesCursor.close();

                        entriesCursor = CalendarEvents.queryAndFixInstanceId(cr, fields, eventId, instanceId, startDay);
                    }

                    if (entriesCursor.getCount() < 1) {
                        entriesCursor.close();

                        // No row matched by any route, so a new one is inserted with only its
                        // keys. The query parameter asks the provider not to send a change
                        // notification, and the plain lookup is then repeated to read the new row
                        // back.
                        ContentValues values = new ContentValues();
                        values.put("eventId", eventId);
                        values.put("eventInstanceId", instanceId);
                        values.put("eventInstanceStartDay", startDay);

                        Uri uri = CalendarEvents.contentUri.buildUpon().appendQueryParameter("no_change_notification", "true").build();
                        cr.insert(uri, values);

                        entriesCursor = CalendarEvents.queryEventInstance(cr, fields, eventId, instanceId, startDay);
                    }
                }
            }
        }

        if(entriesCursor != null) {
            // An empty cursor leaves ce unchanged, keeping its previous rowId and status.
            if (entriesCursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                
                DatabaseUtils.cursorLongToContentValues(entriesCursor, "_id", values);
                DatabaseUtils.cursorIntToContentValues(entriesCursor, "debriefingStatus", values);
                int status = values.getAsInteger("debriefingStatus");
                ce.rowId = values.getAsLong("_id");
                ce.debriefingStatus = status;
            }
            entriesCursor.close();
        }
    }

    /**
     * Reads every calendar visible to the provider. Without calendar permission, or when the query
     * returns null, it returns an empty vector rather than null.
     */
    public static Vector loadCalendars(Context context) {
        Vector calendars = new Vector();

        // Abort if calendar permission is not enabled.
        if (!PermissionUtil.hasPermissions(context, PermissionUtil.CALENDAR_PERMISSIONS)) {
            return calendars;
        }
        
        // Load the list of calendars.
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                                       CALENDAR_PROJECTION,
                                       /* selection= */   null,
                                       /* selectionArgs= */null,
                                       /* sortOrder= */   null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String accountName = cursor.getString(1);
                String accountType = cursor.getString(2);
                String name = cursor.getString(3);
                String displayName = cursor.getString(4);
                int color = cursor.getInt(5);
                int accessLevel = cursor.getInt(6);
                String ownerAccount = cursor.getString(7);
                calendars.add(
                        new CalendarInfo(
                                id, accountName, accountType, name, displayName,
                                color, accessLevel, ownerAccount));
            }
            cursor.close();
        }
        
        return calendars;
    }

    /**
     * Writes ce.debriefingStatus to the row addressed by ce.rowId. That id must already have been
     * filled in, for example by loadDebriefingStatus.
     */
    public static void updateDebriefingStatus(Context context, CalendarEvent2 ce) {
        long id = ce.rowId;
        int dbStatus = ce.debriefingStatus;
        
        ContentResolver cr = context.getContentResolver();
        
        ContentValues inValues = new ContentValues();
        inValues.put("debriefingStatus", dbStatus);

        Uri uri = ContentUris.withAppendedId(CalendarEvents.contentUri, id);
        cr.update(uri, inValues, null, null);
    }

    /**
     * Builds the column for centerDay from the cached requests. The selected event is skipped in
     * the loop and appended last, so it follows all other entries. events and layouts grow
     * together, so each index in one matches the same index in the other, and an event whose
     * createPlacement returns null is left out of both.
     */
    public DayColumn buildEventList(CalendarController listener, int centerDay) {
        final CalendarEvent2 selectedEvent = (listener != null) ? listener.currentEvent() : null;

        DayColumn result = new DayColumn(centerDay);
        ArrayList events = result.events;
        Vector entries = requests;
        for (int i = 0, size = entries.size(); i < size; ++i) {
            final CalendarEvent2 entry = (CalendarEvent2) entries.get(i);
            if (!entry.matches(selectedEvent)) {
                EventPlacement le = EventPlacement.createPlacement(entry, centerDay);
                if (le != null) {
                    events.add(entry);
                    result.layouts.add(le);
                }
            }
        }
        
        if (selectedEvent != null) {
            EventPlacement le = EventPlacement.createPlacement(selectedEvent, centerDay);
            if (le != null) {
                events.add(selectedEvent);
                result.layouts.add(le);
            }
        }

        // Placement runs only after all layouts are collected, so each layout can be positioned
        // relative to the others.
        result.layoutEvents(result.layouts);
        
        return result;
    }

    /**
     * Converts the current cursor row, in INSTANCE_PROJECTION order, into a CalendarEvent. It
     * returns null only when the row's calendar is known and not visible, and an unknown calendar
     * counts as visible.
     */
    public CalendarEvent readEvent(Context context, Vector calendars, Cursor cursor) {
        final long calendar_id = cursor.getLong(0);
        final long eventId = cursor.getLong(1);
        
        final CalendarInfo calendar = findCalendarById(calendars, calendar_id);
        if (calendar == null || calendar.isVisible(context)) {
            final String title = cursor.getString(5);
            String notes = cursor.getString(6);
            boolean allDay = cursor.getInt(7) > 0;
            final String location = cursor.getString(8);
            final long instanceId = cursor.getLong(2);
            
            final String rrule = cursor.getString(9);
            final String rdate = cursor.getString(10);
            
            long startMs = cursor.getLong(3);
            long endMs = cursor.getLong(4);
            final long dtstart = cursor.getLong(11);
            final String duration = cursor.getString(12);
            
            final int availability = cursor.getInt(13);
            final int accessLevel = cursor.getInt(14);
            final String timeZoneId = cursor.getString(15);
            
            String color = cursor.getString(16);
            final String organizer = cursor.getString(17);
            
            // Determine if the event is organized by the calendar owner.
            boolean organisedByOwner = false;
            // The organizer and owner account are compared case-insensitively, and only when both
            // are non-empty. A missing value leaves flagged false.
            if (calendar != null && organizer != null && !organizer.isEmpty() &&
                    calendar.ownerAccount != null && !calendar.ownerAccount.isEmpty()) {
                organisedByOwner = organizer.equalsIgnoreCase(calendar.ownerAccount);
            }

            CalendarEvent result;
            String meetUrl = null;
            ActionGroup actionGroup = new ActionGroup(null, 1, null);
            ContactAction contact = new ContactAction();

            // All-day instances are moved to the start of their local day, so both ends fall on
            // day boundaries.
            if (allDay) {
                startMs = TimeCursor.toLocalDayStart(startMs);
                endMs = TimeCursor.toLocalDayStart(endMs);
            }

            if (allDay) {
                // The second argument selects the event kind: 1 for all-day events and 2 for timed
                // ones.
                result = new CalendarEvent(context, 1,
                        startMs, endMs, title, notes, calendar_id, eventId, instanceId);
            } else {
                result = new CalendarEvent(context, 2,
                        startMs, endMs, title, notes, calendar_id, eventId, instanceId);
            }

            // Only rows with a DURATION value, which the calendar provider uses for recurring
            // events, get a recurrence schedule. For all-day events DTSTART is aligned to the
            // local day start in the same way as begin and end.
            if (duration != null) {
            	if (allDay) {
                    result.setSchedule(TimeCursor.toLocalDayStart(dtstart), duration, rrule, rdate); 
                } else {
                    result.setSchedule(dtstart, duration, rrule, rdate);
                }
            }

            result.location2 = location;
            result.availability = availability;
            result.accessLevel = accessLevel;
            result.timeZoneId = timeZoneId;
            result.color = color;
            result.flagged = organisedByOwner;
            
            // Extract the Google Meet URL from the meeting block of the notes, if present
            String cleanedNotes = notes;
            if (!TextUtils.isEmpty(notes)) {
                // Pattern to match the complete meeting block
                Pattern zoomPattern = Pattern.compile(
                    Pattern.quote("-::~:~::~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~::~:~::-") +
                    ".*?" +
                    Pattern.quote("-::~:~::~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~:~::~:~::-"),
                    Pattern.DOTALL
                );
                
                // The reluctant .*? with DOTALL matches from the first opening marker to the
                // nearest closing marker, even across line breaks.
                Matcher zoomMatcher = zoomPattern.matcher(notes);
                
                String zoomBlock = null;
                
                if (zoomMatcher.find()) {
                    // Extract the complete meeting block
                    zoomBlock = zoomMatcher.group(0);
                    
                    if (zoomBlock != null) {
                        // Remove the block from the notes
                        cleanedNotes = (
                            notes.substring(0, zoomMatcher.start()) + 
                            notes.substring(zoomMatcher.end())
                        ).trim();

                        // Extract URL from within the meeting block
                        Pattern urlPattern = Pattern.compile("https://meet\\.google\\.com/[a-zA-Z0-9\\-]+");
                        Matcher urlMatcher = urlPattern.matcher(zoomBlock);

                        // Keep the first URL only
                        if (urlMatcher.find()) {
                            meetUrl = urlMatcher.group();
                        }
                    }
                }

                // block is null when no meeting block was found, and description is then left unset
                // below.
                actionGroup = new ActionGroup(zoomBlock, 1, meetUrl);
                
                // The second block is looked for only in what is left after the first block has
                // been removed.
                if (!TextUtils.isEmpty(cleanedNotes)) {
                    // Pattern to match the complete ZenDay block
                    Pattern blockPattern = Pattern.compile(
                        Pattern.quote(":ZenDay-start:") + 
                        ".*?" + 
                        Pattern.quote(":ZenDay-end:"),
                        Pattern.DOTALL
                    );
                    
                    Matcher matcher = blockPattern.matcher(cleanedNotes);
                    
                    String encodedJson = null;
                    
                    if (matcher.find()) {
                        // Extract the complete block
                        String completeBlock = matcher.group(0);
                        
                        if (completeBlock != null ) {
                            // Remove the block from the notes
                            cleanedNotes = (
                                cleanedNotes.substring(0, matcher.start()) + 
                                cleanedNotes.substring(matcher.end())
                            ).trim();

                            // Extract the JSON between the first opening and the last closing brace
                            int startIndex = completeBlock.indexOf('{');
                            int endIndex = completeBlock.lastIndexOf('}');
                            if (startIndex != -1 && endIndex != -1 && startIndex < endIndex) {
                                encodedJson = completeBlock.substring(startIndex, endIndex + 1);
                            }
                        }
                    }

                    // Parse encodedJson into ContactAction
                    String encJson = null;
                    
                    if (!TextUtils.isEmpty(encodedJson)) {
                        encJson = parser.decodeString(encodedJson);
                        contact = ContactAction.fromJsonString(encJson);
                    } else {
                        contact = new ContactAction();
                    }
                } else {
                    contact = new ContactAction();
                }
            } else {
                // Empty or null notes give null notes, an empty ContactAction and no description.
                cleanedNotes = null;
            }

            result.style = contact;
            // The description is set only when a meeting block was found and its text is
            // non-empty, so a plain event keeps its default description.
            if (!TextUtils.isEmpty((String) actionGroup.text)) {
                result.description = actionGroup;
            }
            result.notes = cleanedNotes;

            return result;
        }

        return null;
    }

    /**
     * Deletes the whole provider event, not just this instance, then clears both ids and schedules
     * a refresh. An instance id of 0 means there is nothing to delete, so a second call on the
     * same event returns 0 and does nothing.
     */
    public long deleteEvent(final Context context, CalendarEvent ce) {
        long instanceId = ce.instanceId;
        if (instanceId == 0) {
            return 0l;
        }
        
        long eventId = ce.eventId;
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);

        // Remove the event.
        ContentResolver cr = context.getContentResolver();
        cr.delete(uri, null, null);

        ce.eventId = 0;
        ce.instanceId = 0;

        // Schedule a calendar refresh.
        scheduleCheck();

        return instanceId;
    }
    
    /**
     * Returns calendar list matching the given constraints.
     * 
     * @param context The application context.
     * @param manageable True to only return calendars that can be managed by the user,
     *     false to return all calendars including those that cannot be managed.
     * @param syncedOnly True to only return synced calendars, false to return all calendars.
     * @param visibleOnly True to only return visible calendars.
     * @return The calendar list.
     */
    public Vector filterCalendars(
            Context context, boolean manageable, boolean syncedOnly, boolean visibleOnly) {
        Vector result = new Vector();
        
        Vector info = calendars;
        // Works from the cache filled by refreshCalendars. Without permission, or before the first
        // load, it returns an empty vector.
        if (PermissionUtil.hasPermissions(context, PermissionUtil.CALENDAR_PERMISSIONS)
                && info != null) {
            for (int i=0;i<info.size();++i) {
                CalendarInfo calendar = (CalendarInfo)info.get(i);
                // A manageable calendar must have an access level of contributor or higher.
                if (!manageable || calendar.accessLevel >= CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR) {
                    if (!syncedOnly || calendar.isSyncEvents(context)) {
                        if (!visibleOnly || calendar.isVisible(context)) {
                            result.add(calendar);
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * The change time is written before the lock, so an already-running check thread sees it. Only
     * the first call creates the thread, and later calls just move lastChangeTime forward.
     */
    public void scheduleCheck() {
    	lastChangeTime = System.currentTimeMillis();
        synchronized (this) {
            if (checkThread == null) {
                checkThread = new WorkerThread(0, this);
                checkThread.setName("CalendarRequestManager.CheckRequest");
                checkThread.start();
            }
        }
    }

    public void refreshCalendars(Context context) {
        calendars = loadCalendars(context);
    }

    /**
     * Returns the first instance of eventId between start and end, in milliseconds. Unlike
     * queryEvents, it does not filter out declined events. It returns null when permission is
     * missing, when nothing matches, or when readEvent hides the row.
     */
    public CalendarEvent queryEvent(Context context, long eventId, long start, long end) {
        // Abort if calendar permission is not enabled.
        if (!PermissionUtil.hasPermissions(context, PermissionUtil.CALENDAR_PERMISSIONS)) {
            return null;
        }

        CalendarEvent result = null;
        ContentResolver resolver = context.getContentResolver();
        String[] args = new String[] { Long.toString(eventId) };

        // The Instances URI needs the begin and end times appended as path segments, in that
        // order.
        Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(uri, start);
        ContentUris.appendId(uri, end);

        Cursor cursor = resolver.query(
                uri.build(),
                INSTANCE_PROJECTION,
                CalendarContract.Instances.EVENT_ID + "=?",
                args,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = readEvent(context, calendars, cursor);
            }
            cursor.close();
        }

        return result;
    }
    
    public Vector queryEvents(Context context, long start, long end) {
        Vector result = new Vector();
        
        // Abort if calendar permission is not enabled.
        if (!PermissionUtil.hasPermissions(context, PermissionUtil.CALENDAR_PERMISSIONS)) {
            return result;
        }
        
        // Load the events for the current range.
        final ContentResolver resolver = context.getContentResolver();
        final Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(uri, start);
        ContentUris.appendId(uri, end);

        // Declined events are not returned. 
        final Cursor cursor = resolver.query(uri.build(),
                INSTANCE_PROJECTION, "selfAttendeeStatus!=2", null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                CalendarEvent ce = readEvent(context, calendars, cursor);
                if (ce != null) {
                    result.add(ce);
                }
            }
            cursor.close();
        }
        
        return result;
    }

    /**
     * Keeps every entry whose day span overlaps the inclusive range, and the parameters shadow the
     * fields of the same name. For example, with range [10, 20], an event on days 5 to 9 is
     * removed and one on days 18 to 25 is kept. Stepping i back after a removal re-checks the
     * element that shifted into that slot.
     */
    public void removeOutsideRange(int windowStart, int windowEnd) {
         
         synchronized (requests) {
            for (int i = 0; i < requests.size(); ++i) {
                CalendarEvent2 event = (CalendarEvent2) requests.get(i);
                if (event.endDay < windowStart || event.startDay > windowEnd) {
                    requests.remove(i);
                    --i;
                }
            }
         }
    }

    /**
     * Entry point for showing centerDay. It either posts the cached column right away, queues the
     * day, or starts a background load for the missing range.
     */
    public void requestEvents(CalendarController controller, int centerDay) {


        final boolean needsRequest = !windowValid
                || centerDay < this.windowStart
                || centerDay > this.windowEnd;

        long now = System.currentTimeMillis();
        // True when more than a second has passed since the last load. It is also true when the
        // clock has moved back before lastLoadTime.
        final boolean hasNoPendingRequest = now < lastLoadTime || now > lastLoadTime + 1000;
        
        // A day outside the loaded window is dropped completely, without being queued, when the
        // controller has no entry for it.
        if (needsRequest && controller.findEntry(centerDay) == null) {
            return;
        }

        // Requests arriving while a load is running, or needing a new load within a second of the
        // last one, are queued. A day that is already queued is not added again.
        if (requestInFlight || (needsRequest && !hasNoPendingRequest)) {
            synchronized (pendingRequests) {
                PendingRequest request = new PendingRequest();
                request.controller = controller;
                request.day = centerDay;
                
                // Skip if a request for the same day is pending, otherwise
                // append.
                final Vector pendingRequests = this.pendingRequests;
                for (int pi=0;pi<pendingRequests.size();++pi) {
                    PendingRequest preq = (PendingRequest)pendingRequests.get(pi);
                    if (preq.day == request.day) {
                        return;
                    }
                }

                pendingRequests.add(request);
            }
            return;
        }

        final TimeCursor c = ObjectPool.obtain(TimeCursor.class);
        c.copyFromDayId(centerDay);

        synchronized (requests) {
            // No valid window yet, so the full range [center - 20, center + 30] is loaded, 51 days
            // in total.
            if (!windowValid) {

                requestInFlight = true;
                lastLoadTime = now;

                CalendarRequestTask request = new CalendarRequestTask(controller, CalendarRequestManager.this,
                        controller.glView.getContext(), centerDay, centerDay - 20, centerDay + 30, INSTANCE_PROJECTION);

                Thread queryThread = new Thread(request);
                queryThread.setName("CalendarRequestManager.CalendarRequest [ " + (centerDay - 20) + " ; " + (centerDay + 30) + " ]");
                queryThread.start();
                ObjectPool.recycle(c);
                return;
            }

            // If the new center is still within the requested range,
            // then just post the entries. Otherwise, handle this request.
            if (centerDay >= this.windowStart && centerDay <= this.windowEnd) {
                final DayColumn cl = buildEventList(controller, centerDay);
                notifyListeners(cl);
            } else {
                // Each end of the new range is clipped where it falls inside the loaded window, so
                // that only days not yet loaded are fetched. For example, window [100, 150] with
                // centre 160 gives 140..190, and the start is moved to 151. With centre 90 it
                // gives 70..120, and the end is moved to 99.
                int requestStart = centerDay - 20;
                int requestEnd = centerDay + 30;

                if (requestStart >= this.windowStart && requestStart <= this.windowEnd) {
                    requestStart = this.windowEnd + 1;
                }

                if (requestEnd >= this.windowStart && requestEnd <= this.windowEnd) {
                    requestEnd = this.windowStart - 1;
                }

                // When the new range still spans the whole window on both sides, only the side
                // holding the centre is kept, so the result stays contiguous with the window. For
                // example, window [100, 110] with centre 95 gives 75..125, which is cut to 75..99.
                if (requestStart <= this.windowStart && requestEnd >= this.windowEnd) {
                    // Request only the side that contains the center day.
                    if (centerDay < this.windowStart) {
                        requestEnd = this.windowStart - 1;
                    } else {
                        requestStart = this.windowEnd + 1;
                    }
                }

                requestInFlight = true;
                lastLoadTime = now;

                CalendarRequestTask request = new CalendarRequestTask(controller, CalendarRequestManager.this,
                        controller.glView.getContext(), centerDay, requestStart, requestEnd, INSTANCE_PROJECTION);

                Thread queryThread = new Thread(request);
                queryThread.setName("CalendarRequestManager.CalendarRequest [ " + requestStart + " ; " + requestEnd + " ]");
                queryThread.start();
            }
        }
        ObjectPool.recycle(c);
    }

    /**
     * Calls addDecoration on each listener while holding the listeners lock, so listeners cannot
     * be added or removed during the pass.
     */
    public void notifyListeners(DayColumn cl) {
        final Vector listeners = this.listeners;
        synchronized (listeners) {
            for (int i=0;i<listeners.size();++i) {
                final CalendarController ilistener = (CalendarController)listeners.get(i);
                ilistener.addDecoration(cl);
            }
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Every provider change only records its time and makes sure the check thread is running.
        // The refresh itself happens on that thread.
        scheduleCheck();
    }

    /**
     * The unlocked check lets most calls return without taking the lock, and the check is repeated
     * inside it. The oldest queued day is run first. requestEvents may lock pendingRequests again,
     * which works because Java monitors are reentrant, and it may queue the day again if the
     * one-second limit has not passed.
     */
    public void processPendingRequest() {
        if (pendingRequests.size() > 0 && !requestInFlight) {
            synchronized (pendingRequests) {
                if (pendingRequests.size() > 0 && !requestInFlight) {
                    PendingRequest preq = (PendingRequest) pendingRequests.firstElement();
                    pendingRequests.remove(0);
                    requestEvents(preq.controller, preq.day);
                }
            }
        }
    }
}
