// Stand-in for the document reader's database host: GET /db/<id>/db.json and the database file it names.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * /db/<id>/db.json answers {"id":..,"file":"db.dat","size":..}; /db/<id>/db.dat is a generated 64 KiB database
 * (a header naming the id and the MRZ formats the core reads, zero padded so a download shows progress).
 * It holds the databases "Full" and "Lite"; other ids are not found.
 */
public class DatabaseRoutes implements HttpHandler {
    private static final int SIZE = 64 * 1024;
    private static final List<String> IDS = Arrays.asList("Full", "Lite");

    public DatabaseRoutes() {
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        byte[] body = null;
        if (parts.length == 4 && "GET".equals(ex.getRequestMethod()) && IDS.contains(parts[2])) {
            String id = parts[2];
            if (parts[3].equals("db.json"))
                body = ("{\"id\":\"" + id + "\",\"file\":\"db.dat\",\"size\":" + SIZE + "}").getBytes(StandardCharsets.UTF_8);
            else if (parts[3].equals("db.dat")) {
                byte[] header = ("stand-in document database " + id + "\nTD1 3x30\nTD3 2x44\n").getBytes(StandardCharsets.UTF_8);
                body = Arrays.copyOf(header, SIZE);
            }
        }
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null)
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        ex.close();
    }
}
