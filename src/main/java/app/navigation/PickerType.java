/*
 * Kinds of picker: text, date or time.
 */
package app.navigation;

public enum PickerType {
    TEXT,
    DATE,
    TIME
}
