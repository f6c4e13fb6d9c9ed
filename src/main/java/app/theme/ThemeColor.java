/*
 * Defines named theme settings as enum constants, each holding a numeric kind, a current color
 * value and the default it started from. The constructor used decides the kind: the no-argument
 * form gives kind 1, the two-argument form takes an explicit kind (2 or 3 here), and the
 * three-argument form always gives kind 4 plus a list index and resource id. Because enum
 * constants are single shared instances, any change to the public mutable fields is seen
 * program-wide.
 */
package app.theme;

public enum ThemeColor {
    /**
     * Built by the no-argument constructor, so index stays 0 rather than -1.
     */
    isDarkTheme,
    SelectionBackgroundColor(2, -14388337),
    EventTitle_Color(2, -16777216),
    TaskTitle_Color(2, -16777216),
    AllDayTitle_Color(2, -1),
    TaskBgColor(2, -659044),
    TaskBgEditColor(2, -329521),
    AllDayBgColor(2, -16665361),
    AllDayBgEditColor(2, -7675137),
    TaskBgColor_Normal(2, -10107513),
    TaskBgColor_Urgent(2, -160000),
    TaskBgColor_Late(2, -3070415),
    DayName_Month_Color(2, -10263709),
    DayName_FreeDay_Color(2, -10263709),
    WeekNumberColor(2, -16777216),
    Texture_TimeLine_Background_Color(2, -1184275),
    Texture_TimeLine_WeekEnd_Color(2, -1577749),
    Texture_Main_WeekEnd_Color(2, -1052432),
    Texture_Main_Background_Color(2, -1),
    Texture_Main_Background_Past_Color(2, -1513240),
    HudBottomTextColor(2, -1),
    BackgroundHours_Color(2, -1442840576),
    BackgroundMinutes_Color(2, -1440208856),
    MiddayLine_Color(2, -8947849),
    BackgroundLines_Color(2, 285212672),
    NowLine_Color(2, -2092708),
    Hatching_Day(2, -2236963),
    Hatching_TimeLine(2, -986896),
    Year_Color(2, -1593835521),
    DayNameBackground_Color(2, -3070415),
    DayNameDate_Color(2, -1),
    DayNameYearWeek_Color(2, -855638017),
    Debriefing_Background(2, -65794),
    Debriefing_BigText_Color(2, -16777216),
    Debriefing_SmallText_Color(2, -9408400),
    Debriefing_OnTime_Color(2, -3609404),
    Debriefing_Late_Color(2, -21846),
    Debriefing_GraphBackground_Color(2, -7347469),
    Debriefing_GraphIdleColor(2, -15357238),
    Debriefing_GraphSelectedColor(2, -1246467),
    /**
     * These entries pass (color, index, resId); for TaskList_Color_Blue this yields kind 4, color
     * and defaultColor -10774561, index 1.
     */
    TaskList_Color_Black(-446866855, 0, 2131886148),
    TaskList_Color_Blue(-10774561, 1, 2131886149),
    TaskList_Color_Maroon(-6862080, 2, 2131886155),
    TaskList_Color_Green(-16738560, 3, 2131886151),
    TaskList_Color_Magenta(-1557893, 4, 2131886154),
    TaskList_Color_Yellow(-1513472, 5, 2131886163),
    TaskList_Color_Gray(-8355712, 6, 2131886152),
    TaskList_Color_Cyan(-6762758, 7, 2131886150),
    TaskList_Color_Red(-2293760, 8, 2131886159),
    TaskList_Color_Lime(-5843137, 9, 2131886153),
    TaskList_Color_White(-1, 10, 2131886162),
    TaskList_Color_Navy(-13476701, 11, 2131886156),
    TaskList_Color_Olive(-6254795, 12, 2131886157),
    TaskList_Color_Purple(-4128575, 13, 2131886158),
    TaskList_Color_Teal(-16739437, 14, 2131886161),
    TaskList_Color_Silver(-2631721, 15, 2131886160),
    Hatching_Alpha(3, 90),
    EventBackgroundGamma(3, 100),
    EventBackgroundEditGamma(3, 120);

    public final int kind;
    /**
     * Mutable current value; it starts equal to defaultColor, which keeps the value given at
     * construction.
     */
    public int color;
    public int defaultColor;
    /**
     * Starts false for every constant; no constructor sets it.
     */
    public boolean visible = false;
    public int index;
    public int resId;

    ThemeColor(int color, int index, int resId) {
        // Delegation sets index to -1 first; the next line replaces it with the given position.
        this(4, color);
        this.index = index;
        this.resId = resId;
    }

    /**
     * Specify a kind and a default value for the enum
     *
     * @param kind         kind of the value
     * @param defaultColor default value of the enum
     */
    ThemeColor(int kind, int defaultColor) {
        this.kind = kind;
        this.color = defaultColor;
        this.defaultColor = defaultColor;
        // -1 marks constants that carry no list position.
        this.index = -1;
    }

    /**
     * Enum used as boolean
     */
    ThemeColor() {
        // color, defaultColor, index and resId keep Java's default of 0.
        this.kind = 1;
    }
}
