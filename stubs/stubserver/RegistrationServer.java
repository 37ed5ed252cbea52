// Stand-in for the registration server: SIM check with one-time code, upload of registrations, plus face and db routes.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POST /sim/check (form: mobileno) answers {"errcode":0,"mobileno","faceendpoint","verify_code","subscriptionkey"
 * [,"play_store_version"]} for a number listed in sims.txt, else {"errcode":1,"errmsg"}.
 * POST /sim/upload (form: the registration, photos base64) keeps it and answers {"errcode":0}, else errcode 2 + errmsg.
 */
public class RegistrationServer {
    public static final int PORT = 8089;
    public static final String URL = "http://127.0.0.1:" + PORT + "/";
    static final String[] REQUIRED = {"firstname", "lastname", "email", "dob", "documentType", "idnumber", "expiryDate",
            "mobile_no", "sim", "id_proof", "selfie"};
    /** The registrations received, as their form fields. */
    public static final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static final SecureRandom random = new SecureRandom();
    private static HttpServer server;
    private static String subscriptionKey;

    public static void main(String[] args) throws Exception {
        startIfNotRunning();
        System.out.println("Registration server stand-in: " + URL);
        Thread.currentThread().join();
    }

    public static synchronized void startIfNotRunning() {
        if (server != null) return;
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            return; // another process serves the port
        } catch (IOException free) {
            // nothing listens: start here
        }
        try {
            subscriptionKey = String.format("%032x", new java.math.BigInteger(128, random));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/sim/check", new HttpHandler() {
                public void handle(HttpExchange ex) throws IOException {
                    check(ex);
                }
            });
            server.createContext("/sim/upload", new HttpHandler() {
                public void handle(HttpExchange ex) throws IOException {
                    upload(ex);
                }
            });
            // Each start builds a new handler, so face ids from detect stay valid until the server
            // is stopped and restarted, and then they are lost along with the old random key; the
            // face service imitated here instead expires a detected face id 24 hours after
            // detection.
            server.createContext("/face/", new FaceRoutes(subscriptionKey));
            server.createContext("/db/", new DatabaseRoutes());
            Thread starter = new Thread(new Runnable() { // the dispatcher thread inherits daemon from it
                public void run() {
                    server.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (Exception e) {
            server = null;
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void check(HttpExchange ex) throws IOException {
        String number = form(ex).get("mobileno");
        String[] sim = number == null ? null : knownSims().get(number.trim());
        if (sim == null) {
            reply(ex, 200, json(1, "errmsg", "This SIM card is not registered with us: " + number));
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        reply(ex, 200, json(0, "mobileno", sim[0], "faceendpoint", URL + "face", "verify_code", code,
                "subscriptionkey", subscriptionKey, "play_store_version", sim.length > 1 ? sim[1] : null));
    }

    private static void upload(HttpExchange ex) throws IOException {
        Map<String, String> fields = form(ex);
        for (String name : REQUIRED)
            if (fields.get(name) == null || fields.get(name).trim().isEmpty()) {
                reply(ex, 200, json(2, "errmsg", "Missing field: " + name));
                return;
            }
        registrations.add(fields);
        reply(ex, 200, json(0));
    }

    /** sims.txt: one known number a line (as the app sends it), optionally followed by the store's app version. */
    private static Map<String, String[]> knownSims() throws IOException {
        Map<String, String[]> sims = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                RegistrationServer.class.getResourceAsStream("/stubserver/sims.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) sims.put(line.split("\\s+")[0], line.split("\\s+"));
            }
        }
        return sims;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static String json(int errcode, String... keysAndValues) {
        StringBuilder s = new StringBuilder("{\"errcode\":").append(errcode);
        for (int i = 0; i < keysAndValues.length; i += 2)
            if (keysAndValues[i + 1] != null) s.append(",\"").append(keysAndValues[i]).append("\":\"")
                    .append(keysAndValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        return s.append('}').toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
