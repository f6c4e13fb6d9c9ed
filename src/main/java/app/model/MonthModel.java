package app.model;

import java.util.Vector;

import app.grid.DayCell;
import app.grid.DayItem;
import app.header.DayHeader;

/**
 * The five-week grid DataLoadTask kind 3 builds: five week cells, the sorted entries and the
 * headers, and whether it is complete.
 */
public final class MonthModel {
    public final DayCell[] cells = new DayCell[5];
    public Vector<DayItem> events;
    public Vector<DayHeader> items;
    public boolean finished;

    public void finish() {
        finished = true;
    }
}
