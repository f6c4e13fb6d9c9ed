package items;

/**
 * The id column of a task list cursor, aliased as _id for the list adapter.
 */
public class IdColumn extends Column {
}
