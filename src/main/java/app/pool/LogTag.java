/*
 * Logging categories whose tag is zime followed by the constant name, for example zimeTOUCH.
 */
package app.pool;

public enum LogTag {
    ASSERT, ACTIVITY, CALENDAR, CONTACT, LOADSAVE,
    MAININFO, OPENGL, PERF, TASK, TOUCH,
    UNDO, VIEW, WIDGET, XML, ZIMECARD;

    public final String tag;

    LogTag() {
        this.tag = "zime" + name();
    }
}
