/*
 * Pairs one time slot with a list of day numbers and converts the pair to and from JSON.
 */
package app.tasks;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SlotAndDays {

    public final TimeSlot slot;
    public final List days;

    public SlotAndDays(TimeSlot slot, List days) {
        this.slot = slot;
        this.days = days;
    }

    /**
     * Expects {"slot":{"begin":b,"end":e},"days":[...]}; a missing or mistyped field logs a
     * warning and returns null rather than throwing.
     */
    public static SlotAndDays fromJson(JSONObject json) {
        SlotAndDays result;

        try {
            JSONObject slotJson = json.getJSONObject("slot");
            int begin = slotJson.getInt("begin");
            int end = slotJson.getInt("end");
            TimeSlot slot = new TimeSlot(begin, end);
            JSONArray daysJson = json.getJSONArray("days");
            List days = new ArrayList();
            for (int i = 0; i < daysJson.length(); i++) {
                days.add(daysJson.getInt(i));
            }
            result = new SlotAndDays(slot, days);
        } catch (JSONException e) {
            Log.w("b", "SlotAndDays fromJson failed");
            result = null;
        }
        return result;
    }

    /**
     * On a JSON error this logs a warning and returns whatever was already put into the object.
     */
    public final JSONObject toJson() {
        TimeSlot slot = this.slot;
        JSONObject result = new JSONObject();
        JSONObject slotJson = new JSONObject();

        try {
            slotJson.put("begin", slot.begin);
            slotJson.put("end", slot.end);
            result.put("slot", slotJson);
            result.put("days", new JSONArray(this.days));
        } catch (JSONException e) {
            Log.w("b", "cannot convert SlotAndDays toJson");
        }

        return result;
    }
}
