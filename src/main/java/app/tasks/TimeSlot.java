/*
 * A begin/end time pair that compares by value, so equal pairs match in hash-based collections.
 */
package app.tasks;

import java.util.Objects;

public final class TimeSlot {

    /**
     * Both fields are mutable, and changing one after the slot is used as a map key breaks lookups
     * of that key.
     */
    public int begin;
    public int end;

    public TimeSlot(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }

    @Override
    public final Object clone() {
        return new TimeSlot(this.begin, this.end);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TimeSlot)) {
            return false;
        }
        TimeSlot ts = (TimeSlot) obj;
        return this.begin == ts.begin && this.end == ts.end;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(begin, end);
    }
}
