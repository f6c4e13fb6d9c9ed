package app.tasks.data;

/**
 * State of a task being updated: its status before the update and the rows changed.
 */
public final class TaskUpdateState extends BackgroundFace {
    public int previousStatus;
    public int updateCount;
}
