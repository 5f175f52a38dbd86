/*
 * Stand-in for the maker's restlight HTTP client (not served by any registry): sends a request
 * over java.net.HttpURLConnection and returns the answer, error answers included.
 */
package restlight;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class HttpUrlStack {

    public ResponseBody execute(Request request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            conn.setRequestMethod(request.method);
            for (Map.Entry<String, String> header : request.headers.values.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(request.body.encode().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (request.debug) System.out.println(request.method + " " + request.url + " -> " + code);
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] bytes = in == null ? new byte[0] : IOUtils.toByteArray(in);
            return new ResponseBody(code, bytes);
        } finally {
            conn.disconnect();
        }
    }
}
