/*
 * Stand-in for the maker's restlight HTTP client (not served by any registry): request headers.
 */
package restlight;

import java.util.LinkedHashMap;
import java.util.Map;

public class Headers {

    final Map<String, String> values = new LinkedHashMap<>();

    public static Headers of(String... namesAndValues) {
        Headers headers = new Headers();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            headers.values.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return headers;
    }
}
