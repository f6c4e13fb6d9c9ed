/*
 * Holds a default value of 0; loading the class also calls PrefixUtils.withPrefix once.
 */
package app.tasklists;

import app.text.PrefixUtils;

public abstract class TaskListColors {
  public static final int defaultValue;

  static {
    defaultValue = 0;
    PrefixUtils.withPrefix("TaskListColorSelect");
  }
}
