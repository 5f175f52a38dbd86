/*
 * Stand-in for the maker's restlight HTTP client (not served by any registry): holds the stack
 * that every call goes through.
 */
package restlight;

public class Restlight {

    private static Restlight instance;

    public final HttpUrlStack stack;

    public Restlight(HttpUrlStack stack, int maxRequests) {
        this.stack = stack;
    }

    public static void set(Restlight restlight) {
        instance = restlight;
    }

    public static Restlight get() {
        return instance;
    }
}
