/*
 * Stand-in for the maker's restlight HTTP client (not served by any registry): executing a call
 * hands its request to the stack set in Restlight.
 */
package restlight;

import java.io.IOException;

public class Call<T> {

    private final Request request;

    Call(Request request) {
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    public T execute() throws IOException {
        return (T) Restlight.get().stack.execute(request);
    }
}
