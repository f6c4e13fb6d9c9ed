package app.config;

/**
 * Build flags read by the day view's renderer when it loads the default wallpaper.
 */
public final class Flags {
    public static int value;
}
