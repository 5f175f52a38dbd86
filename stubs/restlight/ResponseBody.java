/*
 * Stand-in for the maker's restlight HTTP client (not served by any registry): an answer's status
 * code and body.
 */
package restlight;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;

public class ResponseBody implements Closeable {

    public int code;
    private final byte[] bytes;

    public ResponseBody(int code, byte[] bytes) {
        this.code = code;
        this.bytes = bytes;
    }

    public String string() {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
    }
}
