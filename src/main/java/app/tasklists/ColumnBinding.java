package app.tasklists;

/**
 * One palette entry: a colour, its name and its colour index.
 */
public final class ColumnBinding {
  /** ARGB colour. */
  public int color;
  /** Colour name. */
  public String name;
  /** Colour index (ThemeColor.index), the value a task list stores. */
  public int colorIndex;
}
