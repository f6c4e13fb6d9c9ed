package app.header;

/**
 * The header of one week of the five-week grid: week of the year and its label.
 */
public final class DayHeader {
    public int week;
    public String label;
}
