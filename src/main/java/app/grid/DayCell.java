package app.grid;

/**
 * One week of the five-week grid DataLoadTask kind 3 builds: its time span and counts.
 */
public final class DayCell {
    public int kind;
    public int count;
    public int weight;
    public int flags;
    public long startMillis;
    public long endMillis;
}
