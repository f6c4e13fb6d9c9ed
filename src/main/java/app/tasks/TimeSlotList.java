/*
 * An untyped list of TimeSlot objects whose clone copies every slot, so changes to the copy leave
 * the original untouched; any element that is not a TimeSlot makes clone throw ClassCastException.
 */
package app.tasks;

import java.util.ArrayList;

public final class TimeSlotList extends ArrayList {

    @Override
    public final Object clone() {
        TimeSlotList result = new TimeSlotList();

        for (Object aList : this) {
            TimeSlot slot = (TimeSlot) aList;
            result.add(new TimeSlot(slot.begin, slot.end));
        }

        return result;
    }
}
