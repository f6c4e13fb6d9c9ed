package app.solver;

/**
 * The numbering of the app's small enumerations (action types 1..7, completion modes, list
 * controller modes, view curves): values run from 1 and their ordinal is value - 1.
 */
public final class FieldTypes {

    /** The values 1..n in order. */
    public static int[] values(int n) {
        int[] result = new int[n];
        for (int i = 0; i < n; i++)
            result[i] = i + 1;
        return result;
    }

    public static int ordinal(int value) {
        return value - 1;
    }

    /**
     * The action category of an action type: 0 none, 1 phone call, 2 video call, 3 email, 4 text,
     * 5 chat, 6 meet (an address).
     */
    public static int categoryOf(int type) {
        return type - 1;
    }
}
