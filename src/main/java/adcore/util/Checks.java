/*
 * Precondition helpers: a false state throws IllegalStateException and a null object throws
 * NullPointerException, each carrying the given message.
 */
package adcore.util;

public final class Checks {

    private Checks() {
    }

    public static void checkState(boolean state, String message) {
        if (!state) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }
}
