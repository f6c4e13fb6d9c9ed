package app.tasks.data;

/**
 * Status and duration of a task while the provider writes it.
 */
public class BackgroundFace {
    public int status;
    public Long duration;
}
