package app.editor;

/**
 * The activity that hosts the editors (the main screen): they save, close and refresh through it.
 */
public interface EditorHost {
}
