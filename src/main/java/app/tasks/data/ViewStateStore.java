package app.tasks.data;

/**
 * Marks that the calendar helper has been initialized once in this process.
 */
public final class ViewStateStore {
    public static ViewStateStore instance;
}
