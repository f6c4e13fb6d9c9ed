package app.tasks.data;

/**
 * State of a task being inserted.
 */
public final class ArrowIcons extends BackgroundFace {
}
