/*
 * Stand-in for the maker's licence server (a service of the maker that can't be had here): it
 * listens on the port given as its argument and refuses every request (login, activar,
 * desactivar) with HTTP 403 and a JSON "message".
 * Run: java -cp target/text2barcode.jar licenseserver.LicenseServer PORT
 */
package licenseserver;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public class LicenseServer {

    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"message\":\"The licence server refuses this request\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
        System.out.println("Licence server stand-in refusing every request on port " + args[0]);
    }
}
