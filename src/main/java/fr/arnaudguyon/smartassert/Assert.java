/*
 * Minimal assertion helpers that throw a RuntimeException carrying the given message when a check
 * fails; the overloads without a message use an empty one.
 */
package fr.arnaudguyon.smartassert;

public class Assert {

    public static void assertTrue(boolean expression) {
        assertTrue("", expression);
    }

    public static void assertTrue(String message, boolean expression) {
        if (!expression) {
            doAssert(message);
        }
    }

    public static void assertNotNull(Object obj) {
        assertNotNull("", obj);
    }

    public static void assertNotNull(String message, Object obj) {
        if (obj == null) {
            doAssert(message);
        }
    }

    /**
     * Two nulls count as equal and null never equals a non-null value; otherwise a.equals(b)
     * decides.
     */
    public static void assertEquals(Object a, Object b) {
        if (a == null) {
            if (b != null) {
                doAssert("");
            }
        } else if (b == null) {
            doAssert("");
        } else if (!a.equals(b)) {
            doAssert("");
        }
    }

    private static void doAssert(String message) {
        throw new RuntimeException(message);
    }
}
