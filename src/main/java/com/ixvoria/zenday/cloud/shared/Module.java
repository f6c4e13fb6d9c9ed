/*
 * A closed set of modules, each identified by a string tag.
 */
package com.ixvoria.zenday.cloud.shared;

public class Module {
    public static class Test {
        public static String TAG = "test";
    }

    public static class Default {
        public static String TAG = "default";
    }

    public static class Exchange {
        public static String TAG = "exchange";
    }

    public static class GoogleTasks {
        public static String TAG = "gtasks";
    }

    /**
     * The private constructor means only these four instances are created here, one per nested tag
     * class.
     */
    public static Module EXCHANGE = new Module(Exchange.TAG);
    public static Module GOOGLE_TASKS = new Module(GoogleTasks.TAG);
    public static Module DEFAULT = new Module(Default.TAG);
    public static Module TEST = new Module(Test.TAG);

    private final String tag;

    public String getTag() {
        return tag;
    }

    private Module(String tag) {
        this.tag = tag;
    }

    /**
     * Hash and equality both use the tag alone, so two Module objects with the same tag count as
     * the same key in maps and sets.
     */
    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Any non-Module argument, including null, is unequal.
        if (!(o instanceof Module)) return false;

        return tag.equals(((Module) o).tag);
    }

    @Override
    public String toString() {
        return tag;
    }
}
