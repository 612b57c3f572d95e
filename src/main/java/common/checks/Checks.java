package common.checks;

import android.text.TextUtils;

/**
 * Argument checks that fail fast with an exception.
 */
public final class Checks {

    private Checks() {
    }

    /**
     * @throws NullPointerException when value is null
     */
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    /**
     * @throws NullPointerException with the message when value is null
     */
    public static <T> T checkNotNull(String message, T value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /**
     * @throws IllegalArgumentException with the message when value is null or empty
     */
    public static String checkNotEmpty(String message, String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
