/*
 * Wraps one list that is stored as JSON in the tasks provider, in one of two shapes. As a
 * checklist it reads and writes a bare array through fromJsonString and toString. As a weekly
 * schedule it converts to and from EventIndex and reads and writes the wrapped object through
 * fromJsonObject and toJson. The item type depends on the path, so the two shapes must not be
 * mixed in one instance.
 */
package app.agenda;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.tasks.EventIndex;
import app.tasks.SlotAndDays;
import app.tasks.TimeSlot;
import app.tasks.TimeSlotList;

/**
 * A JSON list the tasks provider stores: a task's checklist (jsonSubtasks, items are DoneMarker,
 * stored as [{"name":..,"done":true},..]) or a task list's schedule (tlWorkHours, items are
 * SlotAndDays, stored as {"slotsAndDays":[{"slot":{..},"days":[..]},..]}).
 */
public final class SlotsAndDays {
    /**
     * Holds DoneMarker items for a checklist and SlotAndDays items for a schedule; toString and
     * toJson cast each element, so a foreign item throws ClassCastException.
     */
    public final ArrayList items = new ArrayList();

    public SlotsAndDays() {
    }

    /** One item per distinct slot, with the days that have it. */
    public SlotsAndDays(EventIndex schedule) {
        // Days with no slot list are skipped, and days are appended in WEEK_DAYS order.
        for (int day : EventIndex.WEEK_DAYS) {
            ArrayList slots = schedule.slotsFor(day);
            if (slots == null)
                continue;
            for (Object o : slots) {
                TimeSlot slot = (TimeSlot) o;
                SlotAndDays found = null;
                // Matching uses TimeSlot.equals. For example, Monday 9–12 and Tuesday 9–12 fold
                // into one item whose days are Monday and Tuesday.
                for (Object item : items)
                    if (((SlotAndDays) item).slot.equals(slot))
                        found = (SlotAndDays) item;
                if (found == null) {
                    // The slot is copied, so the item does not share the TimeSlot held by the
                    // schedule.
                    found = new SlotAndDays(new TimeSlot(slot.begin, slot.end), new ArrayList());
                    items.add(found);
                }
                found.days.add(day);
            }
        }
    }

    /** A checklist; malformed JSON gives an empty one. */
    public static SlotsAndDays fromJsonString(String json) {
        SlotsAndDays result = new SlotsAndDays();
        try {
            // An element that fails to parse stops the loop, but the items read before it are
            // kept.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // A missing name gives an empty string and a missing done flag gives false.
                result.items.add(new DoneMarker(o.optString("name"), o.optBoolean("done")));
            }
        } catch (JSONException e) {
            Log.w("b", "cannot build SlotsAndDays fromJsonString: " + json);
        }
        return result;
    }

    /** A schedule; an entry that does not parse is skipped. */
    public static SlotsAndDays fromJsonObject(JSONObject json) throws JSONException {
        SlotsAndDays result = new SlotsAndDays();
        // A missing slotsAndDays key throws instead of giving an empty schedule.
        JSONArray array = json.getJSONArray("slotsAndDays");
        for (int i = 0; i < array.length(); i++) {
            SlotAndDays item = SlotAndDays.fromJson(array.getJSONObject(i));
            if (item != null)
                result.items.add(item);
        }
        return result;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for (Object item : items)
            array.put(((SlotAndDays) item).toJson());
        try {
            json.put("slotsAndDays", array);
        } catch (JSONException e) {
            Log.w("b", "cannot convert SlotsAndDays toJson");
        }
        return json;
    }

    public EventIndex toDaySchedule() {
        EventIndex schedule = new EventIndex();
        for (Object o : items) {
            SlotAndDays item = (SlotAndDays) o;
            for (Object day : item.days) {
                // Days may come back as any Number type after a JSON round trip, so they are read
                // through intValue.
                int d = ((Number) day).intValue();
                TimeSlotList slots = (TimeSlotList) schedule.slotsFor(d);
                if (slots == null) {
                    slots = new TimeSlotList();
                    // The new list is registered before the first slot is added, so later items
                    // for the same day append to it.
                    schedule.addSlots(d, slots);
                }
                slots.add(new TimeSlot(item.slot.begin, item.slot.end));
            }
        }
        return schedule;
    }

    /** The checklist as stored in jsonSubtasks. */
    @Override
    public String toString() {
        JSONArray array = new JSONArray();
        for (Object item : items)
            array.put(((DoneMarker) item).toJson());
        return array.toString();
    }
}
