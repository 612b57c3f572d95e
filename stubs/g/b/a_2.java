// Stand-in for an obfuscated assertion helper (JUnit-style Assert; the code names it g.b.a_2):
// a failed check throws AssertionError with the given message.
package g.b;

public final class a_2 {

    private a_2() {
    }

    /** Fails when the object is null. */
    public static void a(String message, Object object) {
        if (object == null) {
            throw new AssertionError(message);
        }
    }

    /** Fails when the object is null. */
    public static void a(Object object) {
        a("", object);
    }

    /** Fails when actual equals unexpected. */
    public static void c(String message, Object unexpected, Object actual) {
        if (unexpected == null ? actual == null : unexpected.equals(actual)) {
            throw new AssertionError(message + " Values should be different. Actual: " + actual);
        }
    }

    /** Fails when actual equals unexpected. */
    public static void c(Object unexpected, Object actual) {
        c("", unexpected, actual);
    }
}
