/*
 * Stand-in for the maker's restlight HTTP client (not served by any registry): form fields sent
 * url-encoded.
 */
package restlight;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class FormBody {

    private final Map<String, String> fields = new LinkedHashMap<>();

    public FormBody add(String name, Object value) {
        fields.put(name, String.valueOf(value));
        return this;
    }

    String encode() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
