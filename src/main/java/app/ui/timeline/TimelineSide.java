package app.ui.timeline;

/**
 * The textures of a day column's side (the part of the road outside the time range), for days to
 * come and for past days.
 */
public enum TimelineSide {
    DaySide, DaySidePast
}
