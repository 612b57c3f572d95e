// Stand-in for a JUnit-style Assert (assertNotNull, assertNotEquals) under the scrambled package the
// code names it by (g.b): a failed check throws AssertionError with the given message.
package g.b;

public final class Assert {

    private Assert() {
    }

    /** Fails when the object is null. */
    public static void assertNotNull(String message, Object object) {
        if (object == null) {
            throw new AssertionError(message);
        }
    }

    /** Fails when the object is null. */
    public static void assertNotNull(Object object) {
        assertNotNull("", object);
    }

    /** Fails when actual equals unexpected. */
    public static void assertNotEquals(String message, Object unexpected, Object actual) {
        if (unexpected == null ? actual == null : unexpected.equals(actual)) {
            throw new AssertionError(message + " Values should be different. Actual: " + actual);
        }
    }

    /** Fails when actual equals unexpected. */
    public static void assertNotEquals(Object unexpected, Object actual) {
        assertNotEquals("", unexpected, actual);
    }
}
