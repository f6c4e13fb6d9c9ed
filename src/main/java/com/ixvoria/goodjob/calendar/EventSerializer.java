/*
 * Converts EventInfo objects to and from JSON text so that a task or a calendar event can be
 * carried as a single string. toString first writes the fields that tasks and events share and
 * adds a Type tag, then passes the same JSONObject to the task writer or the event writer, which
 * add their own keys. fromString parses the text, reads the shared fields, and uses Type to choose
 * between rebuilding a TaskEvent or a CalendarEvent. Attendees and reminders are written as nested
 * arrays of small objects. Each level catches JSONException, logs it and returns null, and callers
 * pass that null upward instead of throwing.
 */
package com.ixvoria.goodjob.calendar;

import android.content.Context;
import android.util.Log;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.tasksprovider.utils.RepeatInfo;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json serializer/deserializer for EventInfo objects
 */
public class EventSerializer {

    /**
     * These key names are the format that the writers and readers share, so renaming one stops the
     * reader from finding the key in text written under the old name.
     */
    private final static String TITLE = "Title";
    private final static String DESCRIPTION = "Description";
    private final static String STARTDATE = "StartDate";
    private final static String STOPDATE = "StopDate";
    private final static String DEBRIEFING_STATUS = "DebriefingValue";
    private final static String DEBRIEFING_ID = "DebriefingId";
    private final static String TYPE = "Type";

    // available types
    private final static String TYPE_TASK = "Task";
    /**
     * A Type value other than TYPE_TASK, whether this one or an unknown one, makes deserialize
     * rebuild a calendar event.
     */
    private final static String TYPE_EVENT = "Event";

    // task fields
    private final static String TASKLIST = "TaskList";
    private final static String TASK_ID = "TaskId";
    private final static String TASK_DEADLINE = "TaskDeadline";
    private final static String TASK_BEGINLINE = "TaskBeginline";
    private final static String TASK_DURATION = "TaskDuration";
    private final static String TASK_INCALENDAR = "TaskInCalendar";
    private final static String TASK_DONE_DATE = "TaskDoneDate";
    private final static String TASK_FIXED = "TaskFixed";
    private final static String TASK_FIXED_START = "TaskFixedStart";
    private final static String TASK_FIXED_STOP = "TaskFixedStop";
    private final static String TASK_LINKED_EVENT = "TaskLinkedEvent";
    private final static String TASK_WARNING_DELAY = "TaskWarningDelay";
    private final static String TASK_PARENT_TASKID = "TaskParentId";
    private final static String TASK_DESC_MIME_TYPE = "TaskDescMimeType";
    private final static String TASK_REPEAT_INFO = "TaskRepeatInfo";
    private final static String TASK_REPEAT_ID = "TaskRepeatId";
    private final static String TASK_REPEAT_SYNC_ID = "TaskRepeatSyncId";
    private final static String TASK_ACTION = "TaskAction";
    private final static String TASK_CONTACT_ID = "TaskContactId";
    private final static String TASK_CONTACT_MAIL = "TaskContactMail";
    private final static String TASK_CONTACT_NAME = "TaskContactName";

    // event fields
    private final static String EVENT_ALLDAY = "EventAllDay";
    private final static String EVENT_CALENDAR_ID = "EventCalendarId";
    private final static String EVENT_EVENT_ID = "EventId";
    private final static String EVENT_EVENT_INSTANCE_ID = "EventInstanceId";
    private final static String EVENT_LOCATION = "EventLocation";
    private final static String EVENT_REC_DURATION = "EventRecDuration";
    private final static String EVENT_REC_RULE = "EventRecRule";
    private final static String EVENT_REC_DATE = "EventRecDate";
    private final static String EVENT_REC_START = "EventRecStart";
    private final static String EVENT_AVAILABILITY = "EventAvailability";
    private final static String EVENT_ACCESSLEVEL = "EventAccessLevel";
    private final static String EVENT_TIMEZONE = "EventTimeZone";
    private final static String EVENT_CUSTOM_COLOR = "EventCustomColor";
    private final static String EVENT_IS_ORGANIZER = "EventOrganizer";
    private final static String EVENT_ATTENDEE_ARRAY = "EventAttendeeArray";
    private final static String EVENT_REMINDERS_ARRAY = "EventRemindersArray";

    // empty string
    private final static String EMPTY_STRING = "";

    /**
     * Returns null whenever serialize returns null, which also happens when the task or event
     * writer fails, because serialize hands their result straight back.
     */
    public static String toString(Context context, EventInfo ei) {
        JSONObject json = serialize(context, ei);
        if (json != null) {
            return json.toString();
        }
        return null;
    }

    /**
     * Returns null for text that is not a JSON object, and also passes on a null from deserialize
     * when a required key is missing or has the wrong type.
     */
    public static EventInfo fromString(Context context, String str) {
        try {
            JSONObject json = new JSONObject(str);
            return deserialize(context, json);
        } catch (JSONException e) {
            Log.e("EventSerializer.fromString", "Can't transform string into json");
            return null;
        }
    }

    /**
     * The shared fields go first into the same object that serializeTask or serializeEvent then
     * extends, so the output is one flat object rather than nested parts.
     */
    private static JSONObject serialize(Context context, EventInfo ei) {
        JSONObject json = new JSONObject();
        try {
            // common to task and event
            json.put(TITLE, safe(ei.getTitle()));
            json.put(DESCRIPTION, safe(ei.getDescription()));
            json.put(STARTDATE, ei.getStartTime());
            json.put(STOPDATE, ei.getStopTime());

            json.put(DEBRIEFING_ID, ei.getDebriefingId());
            json.put(DEBRIEFING_STATUS, ei.getDebriefStatus());

            // The branch decides both the Type tag and which writer receives the object, and it
            // must match the dispatch in deserialize.
            if (ei.isTask()) {
                json.put(TYPE, TYPE_TASK);
                return serializeTask(context, json, ei.getTaskEvent());
            }

            json.put(TYPE, TYPE_EVENT);
            return serializeEvent(json, ei.getCalendarEvent());
        }
        catch (JSONException e) {
            Log.e("EventSerializer.serialize", "Can't serialize EventInfo");
            return null;
        }
    }

    private static JSONObject serializeTask(Context context, JSONObject json, TaskEvent task) {
        try {
            // The list id and the parent id are stored as raw numbers; the reader turns a negative
            // list id or parent id back into a null Long.
            json.put(TASKLIST, task.getTaskListIdValue());
            json.put(TASK_ID, task.getTaskId());

            json.put(TASK_DEADLINE, task.getDeadlineTime());
            json.put(TASK_BEGINLINE, task.getBeginLineTime());
            json.put(TASK_DURATION, task.getTaskDuration());

            // state
            json.put(TASK_INCALENDAR, task.isInCalendar());
            json.put(TASK_DONE_DATE, task.getDoneDate());

            // fixed
            json.put(TASK_FIXED, task.isFixed());
            json.put(TASK_FIXED_START, task.getFixedTimeStart());
            json.put(TASK_FIXED_STOP, task.getFixedTimeStop());

            // event linked to the task
            json.put(TASK_LINKED_EVENT, task.getLinkedEventId());
            json.put(TASK_WARNING_DELAY, task.getDaysBeforeWarning());
            json.put(TASK_PARENT_TASKID, task.getParentTaskIdValue());
            json.put(TASK_DESC_MIME_TYPE, safe(task.getDescMimeType()));

            // If any of these three getters returns null, JSONObject.put removes the key instead
            // of storing it, which is why deserializeTask reads these keys only after has() finds
            // them.
            json.put(TASK_REPEAT_INFO, task.getRepeatInfo());
            json.put(TASK_REPEAT_ID, task.getRepeatId());
            json.put(TASK_REPEAT_SYNC_ID, task.getRepeatSyncId());

            // task action
            ActionInfo ai = task.getAction();
            // Only the action's type number is stored, and 0 means no action; the reader looks the
            // action up again by type in the ActionInfoManager.
            json.put(TASK_ACTION, (ai != null) ? ai.getActionType() : 0);

            // These defaults mean a task without a contact still writes all three contact keys, as
            // id 0 and two empty strings, which tells the reader to skip the contact lookup.
            long contactId = 0;
            String mail = EMPTY_STRING;
            String name = EMPTY_STRING;

            // task contact
            ContactInfo ci = task.getContact();
            if (ci != null) {
                contactId = ci.getContactId();
                // Id, first email and full name are all kept so that the reader can still find the
                // contact by email or name if the id no longer matches.
                mail = ci.getFirstEMail(context, null);
                name = ci.getCompleteName();
            }

            json.put(TASK_CONTACT_ID, contactId);
            json.put(TASK_CONTACT_MAIL, safe(mail));
            json.put(TASK_CONTACT_NAME, safe(name));
            return json;
        } catch (JSONException e) {
            Log.e("EventSerializer.serialize", "Can't serialize TaskEvent");
            return null;
        }
    }

    /**
     * The event fields are added to the shared object; the string fields are passed through safe
     * so that a null value is written as an empty string and the key is not dropped.
     */
    private static JSONObject serializeEvent(JSONObject json, CalendarEvent event) {
        try {
            json.put(EVENT_ALLDAY, event.isAllDay());
            json.put(EVENT_CALENDAR_ID, event.getCalendarId());
            json.put(EVENT_EVENT_ID, event.getEventId());
            json.put(EVENT_EVENT_INSTANCE_ID, event.getEventInstanceId());

            json.put(EVENT_LOCATION, safe(event.getEventLocation()));

            json.put(EVENT_REC_DURATION, safe(event.getRecurrenceDuration()));
            json.put(EVENT_REC_RULE, safe(event.getRecurrenceRule()));
            json.put(EVENT_REC_DATE, safe(event.getRecurrenceDate()));
            json.put(EVENT_REC_START, event.getRecurrenceStart());

            json.put(EVENT_AVAILABILITY, event.getAvailability());
            json.put(EVENT_ACCESSLEVEL, event.getAccessLevel());
            json.put(EVENT_TIMEZONE, safe(event.getTimeZone()));
            json.put(EVENT_CUSTOM_COLOR, safe(event.getCustomColor()));
            json.put(EVENT_IS_ORGANIZER, event.isOrganizer());

            // Always writes an array, which can be empty, because deserializeEvent requires this
            // key and the event would fail to load without it.
            json.put(EVENT_ATTENDEE_ARRAY, serializeAttendees(event.getAttendees()));

            // A reminder that fails to serialize is left out and the event is still written; a
            // null reminder list produces an empty array so that the key is always present for the
            // reader.
            JSONArray jsonArray = new JSONArray();
            Vector<Reminder> reminders = event.getReminders();
            if (reminders != null) {
                JSONObject jsonObject;
                for (Reminder reminder : reminders) {
                    jsonObject = serializeReminder(reminder);
                    if (jsonObject != null) {
                        jsonArray.put(jsonObject);
                    }
                }
            }
            json.put(EVENT_REMINDERS_ARRAY, jsonArray);

            return json;
        } catch (JSONException e) {
            Log.e("EventSerializer.serialize", "Can't serialize CalendarEvent");
            return null;
        }
    }

    /**
     * Public so that attendee lists can be written outside a full event; a null list gives an
     * empty array, and attendees that fail to serialize are left out.
     */
    public static JSONArray serializeAttendees(Vector<Attendee> attendees) {
        JSONArray jsonArray = new JSONArray();
        if (attendees != null) {
            JSONObject jsonObject;
            for (Attendee attendee : attendees) {
                jsonObject = serializeAttendee(attendee);
                if (jsonObject != null) {
                    jsonArray.put(jsonObject);
                }
            }
        }
        return jsonArray;
    }

    /**
     * Every shared key is required: if any one is missing or cannot be converted, getString,
     * getLong or getInt throws, and the whole result is null.
     */
    private static EventInfo deserialize(Context context, JSONObject json) {
        try {
            // common to task and event
            String title = json.getString(TITLE);
            String description = json.getString(DESCRIPTION);
            long startDate = json.getLong(STARTDATE);
            long stopDate = json.getLong(STOPDATE);
            long debriefingId = json.getLong(DEBRIEFING_ID);
            int debriefValue = json.getInt(DEBRIEFING_STATUS);

            // check if task or event
            String type = json.getString(TYPE);
            // Only the exact text "Task" selects the task reader; for example "Event", "task" or
            // "Foo" all go to deserializeEvent.
            if (type.equals(TYPE_TASK)) {
                return deserializeTask(context, json, title, description, startDate, stopDate, debriefingId, debriefValue);
            }
            return deserializeEvent(context, json, title, description, startDate, stopDate, debriefingId, debriefValue);
        } catch (JSONException e) {
            Log.e("EventSerializer.deserialize", "Can't deserialize EventInfo");
            return null;
        }
    }

    /**
     * Mirrors serializeTask, and the reading order does not matter; every key except the three
     * repeat keys must be present, or the method logs and returns null.
     */
    private static TaskEvent deserializeTask(Context context, JSONObject json, String title, String description,
                                             long startDate, long stopDate, long debriefingId, int debriefValue) {
        try {
            long listId = json.getLong(TASKLIST);
            long taskId = json.getLong(TASK_ID);
            long deadline = json.getLong(TASK_DEADLINE);
            long beginLine = json.getLong(TASK_BEGINLINE);
            long duration = json.getLong(TASK_DURATION);

            boolean isInCalendar = json.getBoolean(TASK_INCALENDAR);
            long doneDate = json.getLong(TASK_DONE_DATE);

            boolean isFixed = json.getBoolean(TASK_FIXED);
            long fixedStart = json.getLong(TASK_FIXED_START);
            long fixedStop = json.getLong(TASK_FIXED_STOP);

            long linkedEventId = json.getLong(TASK_LINKED_EVENT);
            int warningDelay = json.getInt(TASK_WARNING_DELAY);
            long parentTaskId = json.getLong(TASK_PARENT_TASKID);
            String descMimeType = json.getString(TASK_DESC_MIME_TYPE);

            // check repeat info
            RepeatInfo repeatInfo = null;
            // These three keys may be missing because put drops null values, so a missing key
            // leaves the field null instead of failing the task.
            if (json.has(TASK_REPEAT_INFO)) {
                String repeatString = json.getString(TASK_REPEAT_INFO);
                repeatInfo = new RepeatInfo(repeatString);
            }

            Long repeatTaskId = null;
            if (json.has(TASK_REPEAT_ID)) {
                repeatTaskId = json.getLong(TASK_REPEAT_ID);
            }

            Long repeatSyncId = null;
            if (json.has(TASK_REPEAT_SYNC_ID)) {
                repeatSyncId = json.getLong(TASK_REPEAT_SYNC_ID);
            }

            // get the action
            ActionInfo action = null;
            // An action type of 0 leaves the action null; a non-zero type also leaves it null when
            // no ActionInfoManager is available or when the lookup finds nothing.
            int actionType = json.getInt(TASK_ACTION);
            if (actionType != 0) {

                ActionInfoManager aim = SharedInstances.get(context).getActionInfoManager();
                if (aim != null) {
                    action = aim.getActionByType(actionType);
                }
            }

            // try to find contact
            ContactInfo contact = null;
            int contactId = json.getInt(TASK_CONTACT_ID);
            String contactMail = json.getString(TASK_CONTACT_MAIL);
            String contactName = json.getString(TASK_CONTACT_NAME);

            // The lookup runs only when at least one hint is present, and it tries the id, then
            // the email, then the name, each only if the step before found nothing; for example,
            // id 0 with mail "x@y" and an empty name does only the email lookup.
            if (contactId != 0 || !contactMail.isEmpty() || !contactName.isEmpty()) {
                ContactInfoManager cim = SharedInstances.get(context).getContactInfoManager();
                if (cim != null) {

                    if (contactId != 0) {
                        contact = cim.findContactById(contactId);
                    }
                    if (contact == null && !contactMail.isEmpty()) {
                        contact = cim.findContactByEMail(context, contactMail);
                    }
                    if (contact == null && !contactName.isEmpty()) {
                        contact = cim.findContactByName(contactName);
                    }
                }
            }

            // set values
            Long taskList = (listId >= 0) ? listId : null;
            Long parentTask = (parentTaskId >= 0) ? parentTaskId : null;

            // The constructor takes the core scheduling values; the remaining fields, including
            // the shared debriefing values, are applied afterwards through setters.
            TaskEvent task = new TaskEvent(context, startDate, stopDate, deadline, title,
                    description, taskList, taskId, isInCalendar, duration, beginLine);

            // common fields
            task.setDebriefingId(debriefingId);
            task.setDebriefStatus(debriefValue);

            // set fields
            task.setDoneDate(doneDate);
            task.setFixed(isFixed);
            task.setFixedTime(fixedStart, fixedStop);
            task.setLinkedEventId(linkedEventId);
            task.setTaskAction(action);
            task.setTaskContact(contact);
            task.setDaysBeforeWarning(warningDelay);
            task.setParentTaskId(parentTask);
            // Turns the empty string that safe wrote back into null; location, time zone and the
            // recurrence strings in events get no such conversion and come back as empty strings.
            task.setDescMimeType(descMimeType.isEmpty() ? null : descMimeType);
            task.setRepeatInfo(repeatInfo);
            task.setRepeatId(repeatTaskId);
            task.setRepeatSyncId(repeatSyncId);
            return task;
        }
        catch (JSONException e) {
            Log.e("EventSerializer.deserializeTask", "Can't deserialize TaskEvent");
            return null;
        }
    }

    /**
     * Mirrors serializeEvent; all event keys are required, including both arrays, so a missing key
     * makes the whole event null.
     */
    private static CalendarEvent deserializeEvent(Context context, JSONObject json, String title, String description,
                                                  long startDate, long stopDate, long debriefingId, int debriefValue) {
        try {
            boolean isAllDay = json.getBoolean(EVENT_ALLDAY);
            long calendarId = json.getLong(EVENT_CALENDAR_ID);
            long eventId = json.getLong(EVENT_EVENT_ID);
            long eventInstanceId = json.getLong(EVENT_EVENT_INSTANCE_ID);

            String location = json.getString(EVENT_LOCATION);

            String recDuration = json.getString(EVENT_REC_DURATION);
            String recRule = json.getString(EVENT_REC_RULE);
            String recDate = json.getString(EVENT_REC_DATE);
            long recStart = json.getLong(EVENT_REC_START);

            int availability = json.getInt(EVENT_AVAILABILITY);
            int accessLevel = json.getInt(EVENT_ACCESSLEVEL);
            String timezone = json.getString(EVENT_TIMEZONE);
            String color = json.getString(EVENT_CUSTOM_COLOR);
            boolean isOrg = json.getBoolean(EVENT_IS_ORGANIZER);

            // The stored all-day flag is the only thing that decides between the ALLDAY and EVENT
            // types.
            EventInfo.EventType eventType = isAllDay ? EventInfo.EventType.ALLDAY : EventInfo.EventType.EVENT;

            CalendarEvent event = new CalendarEvent(context, eventType, startDate, stopDate,
                    title, description, calendarId, eventId, eventInstanceId);

            // calendar fields
            event.setEventLocation(location);
            event.setRecurrence(recStart, recDuration, recRule, recDate);
            event.setAvailability(availability);
            event.setAccessLevel(accessLevel);
            event.setTimeZone(timezone);
            // Like the mime type for tasks, an empty color string becomes null again.
            event.setCustomColor(color != null && !color.isEmpty() ? color : null);
            event.setIsOrganizer(isOrg);

            // Attendees and reminders are rebuilt with the event id read from this JSON, not with
            // any id stored in the entries themselves.
            JSONArray jsonAttendees = json.getJSONArray(EVENT_ATTENDEE_ARRAY);

            Vector<Attendee> vectAttendees = deserializeAttendees(context, jsonAttendees, eventId);
            event.setAttendees(vectAttendees);

            JSONArray jsonArray = json.getJSONArray(EVENT_REMINDERS_ARRAY);
            JSONObject jsonReminder;
            Vector<Reminder> reminders = new Vector<Reminder>();
            Reminder reminder;
            // Unlike attendees, a reminder entry that is not an object throws out of this loop and
            // makes the whole event null, while a reminder with missing fields is only skipped.
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonReminder = jsonArray.getJSONObject(i);
                reminder = deserializeReminder(context, jsonReminder, eventId);
                if (reminder != null) {
                    reminders.add(reminder);
                }
            }
            event.setReminders(reminders);

            return event;
        }
        catch (JSONException e) {
            Log.e("EventSerializer.deserializeEvent", "Can't deserialize CalendarEvent");
            return null;
        }
    }

    /**
     * Each entry is read inside its own try block, so an entry that is not an object, or that
     * lacks a field, is logged and skipped while the rest still load.
     */
    public static Vector<Attendee> deserializeAttendees(Context context, JSONArray jsonAttendees, long eventId) {
        JSONObject jsonAttendee;

        Vector<Attendee> vectAttendees = new Vector<Attendee>();
        Attendee attendee;
        for (int i = 0; i < jsonAttendees.length(); i++) {
            try {
                jsonAttendee = jsonAttendees.getJSONObject(i);
                attendee = deserializeAttendee(context, jsonAttendee, eventId);
                if (attendee != null) {
                    vectAttendees.add(attendee);
                }
            } catch (JSONException e) {
                Log.e("EventSerializer.deserializeAttendees", "Can't deserialize Attendees");
            }
        }
        return vectAttendees;
    }

    /**
     * The keys are literal strings here and must match the ones in deserializeAttendee; name and
     * email are not passed through safe.
     */
    private static JSONObject serializeAttendee(Attendee attendee) {
        JSONObject jsonAttendee = new JSONObject();
        try {
            jsonAttendee.put("attendeeName", attendee.getName());
            jsonAttendee.put("attendeeEmail", attendee.getEMail());
            jsonAttendee.put("attendeeRelationship", attendee.getRelationShip());
            jsonAttendee.put("attendeeType", attendee.getType());
            jsonAttendee.put("attendeeStatus", attendee.getStatus());

            return jsonAttendee;
        } catch (JSONException e) {
            Log.e("EventSerializer.serializeAttendee", "Can't serialize Attendee");
            return null;
        }
    }

    private static Attendee deserializeAttendee(Context context, JSONObject jsonAttendee, long eventId) {
        try {
            String name = jsonAttendee.getString("attendeeName");
            String email = jsonAttendee.getString("attendeeEmail");
            int relationShip = jsonAttendee.getInt("attendeeRelationship");
            int type = jsonAttendee.getInt("attendeeType");
            int status = jsonAttendee.getInt("attendeeStatus");

            // The event id comes from the caller, so every attendee in one array is tied to the
            // same event.
            Attendee attendee = new Attendee(context, eventId, name, email, relationShip, type, status);
            return attendee;
        } catch (JSONException e) {
            Log.e("EventSerializer.deserializeAttendee", "Can't deserialize Attendee");
            return null;
        }
    }

    /**
     * Stores only the minutes and the method; the event id is not written, because the reader
     * receives it from the enclosing event.
     */
    private static JSONObject serializeReminder(Reminder reminder) {
        JSONObject jsonReminder = new JSONObject();
        try {
            jsonReminder.put("minutes", reminder.getMinute());
            jsonReminder.put("method", reminder.getMethod());

            return jsonReminder;
        } catch (JSONException e) {
            Log.e("EventSerializer.serializeReminder", "Can't serialize Reminder");
            return null;
        }
    }

    private static Reminder deserializeReminder(Context context, JSONObject jsonReminder, long eventId) {
        try {
            int minutes = jsonReminder.getInt("minutes");
            int method = jsonReminder.getInt("method");

            // The constructor takes method before minutes, which is the opposite of the order in
            // which the keys are read.
            Reminder reminder = new Reminder(eventId, method, minutes);
            return reminder;
        } catch (JSONException e) {
            Log.e("EventSerializer.deserializeReminder", "Can't deserialize Reminder");
            return null;
        }
    }

    /**
     * Turning null into an empty string keeps put from removing the key, so that the readers'
     * getString calls find it.
     */
    private static String safe(String value) {
        return (value == null) ? "" : value;
    }
}
