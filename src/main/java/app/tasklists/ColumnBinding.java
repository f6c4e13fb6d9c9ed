package app.tasklists;

/**
 * Column binding.
 */
public final class ColumnBinding {
  /** Column index. */
  public int index;
  /** Column name. */
  public String name;
  /** Column flags. */
  public int flags;
}
