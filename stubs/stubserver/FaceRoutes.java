// Stand-in for the face service: detect and verify under /face/, computed from the images sent.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * POST /face/detect?returnFaceId=true (body: the image) answers a JSON array of faces
 * [{"faceId":..,"faceRectangle":{"left","top","width","height"}}]: one face (the box around the skin-toned pixels)
 * or none when too few pixels are skin-toned. POST /face/verify {"faceId1","faceId2"} answers
 * {"isIdentical","confidence"}: the correlation of small grey copies of the two stored faces. Every request needs
 * the header Ocp-Apim-Subscription-Key, else 401.
 */
public class FaceRoutes implements HttpHandler {
    private static final int SMALL = 16;
    private final String subscriptionKey;
    private final Map<UUID, BufferedImage> faces = new ConcurrentHashMap<>(); // faceId -> the face cut from its image

    public FaceRoutes(String subscriptionKey) {
        this.subscriptionKey = subscriptionKey;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = RegistrationServer.readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath(), query = String.valueOf(ex.getRequestURI().getQuery());
            if (!subscriptionKey.equals(ex.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key"))) {
                RegistrationServer.reply(ex, 401, error("Unauthorized", "Access denied due to invalid subscription key."));
            } else if (path.endsWith("/detect")) {
                detect(ex, body, !query.contains("returnFaceId=false"));
            } else if (path.endsWith("/verify")) {
                verify(ex, new String(body, "UTF-8"));
            } else {
                RegistrationServer.reply(ex, 404, error("NotFound", "Unknown route " + path));
            }
        } finally {
            ex.close();
        }
    }

    private void detect(HttpExchange ex, byte[] body, boolean returnFaceId) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(body));
        if (img == null) {
            RegistrationServer.reply(ex, 400, error("InvalidImage", "Image format unsupported."));
            return;
        }
        int w = img.getWidth(), h = img.getHeight();
        // The face is the box around the skin-toned pixels (a plain RGB rule); too few of them is no face.
        int left = w, top = h, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int p = img.getRGB(x, y), r = p >> 16 & 255, g = p >> 8 & 255, b = p & 255;
                if (r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15) {
                    count++;
                    left = Math.min(left, x); right = Math.max(right, x);
                    top = Math.min(top, y); bottom = Math.max(bottom, y);
                }
            }
        if (count < w * h / 100) {
            RegistrationServer.reply(ex, 200, "[]");
            return;
        }
        Rectangle r = new Rectangle(left, top, right - left + 1, bottom - top + 1);
        UUID id = UUID.randomUUID();
        faces.put(id, img.getSubimage(r.x, r.y, r.width, r.height));
        RegistrationServer.reply(ex, 200, "[{" + (returnFaceId ? "\"faceId\":\"" + id + "\"," : "")
                + String.format(Locale.ROOT, "\"faceRectangle\":{\"left\":%d,\"top\":%d,\"width\":%d,\"height\":%d}}]",
                r.x, r.y, r.width, r.height));
    }

    private void verify(HttpExchange ex, String body) throws IOException {
        BufferedImage face1 = faces.get(faceId(body, "faceId1")), face2 = faces.get(faceId(body, "faceId2"));
        if (face1 == null || face2 == null) {
            RegistrationServer.reply(ex, 404, error("FaceNotFound", "Face is not found."));
            return;
        }
        double[] a = small(grey(face1)), b = small(grey(face2));
        // Pearson correlation of the two normalised grey copies; below zero counts as no likeness.
        double corr = 0;
        for (int i = 0; i < a.length; i++) corr += a[i] * b[i];
        double confidence = Math.max(0, Math.min(1, corr / a.length));
        RegistrationServer.reply(ex, 200, String.format(Locale.ROOT, "{\"isIdentical\":%b,\"confidence\":%.5f}", confidence > 0.4, confidence));
    }

    private static double[][] grey(BufferedImage img) {
        double[][] grey = new double[img.getHeight()][img.getWidth()];
        for (int y = 0; y < grey.length; y++)
            for (int x = 0; x < grey[y].length; x++) {
                int p = img.getRGB(x, y);
                grey[y][x] = 0.299 * (p >> 16 & 255) + 0.587 * (p >> 8 & 255) + 0.114 * (p & 255);
            }
        return grey;
    }

    /** The face shrunk to SMALL x SMALL block means, normalised to mean 0 and deviation 1. */
    private static double[] small(double[][] grey) {
        int w = grey[0].length, h = grey.length;
        double[] v = new double[SMALL * SMALL];
        double mean = 0, var = 0;
        for (int j = 0; j < SMALL; j++)
            for (int i = 0; i < SMALL; i++) {
                int x0 = i * w / SMALL, x1 = Math.max(x0 + 1, (i + 1) * w / SMALL);
                int y0 = j * h / SMALL, y1 = Math.max(y0 + 1, (j + 1) * h / SMALL);
                double sum = 0;
                for (int y = y0; y < y1; y++)
                    for (int x = x0; x < x1; x++) sum += grey[y][x];
                v[j * SMALL + i] = sum / ((x1 - x0) * (y1 - y0));
                mean += v[j * SMALL + i];
            }
        mean /= v.length;
        for (int k = 0; k < v.length; k++) var += (v[k] - mean) * (v[k] - mean);
        double sd = Math.sqrt(var / v.length);
        for (int k = 0; k < v.length; k++) v[k] = sd == 0 ? 0 : (v[k] - mean) / sd;
        return v;
    }

    private static UUID faceId(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([0-9a-fA-F-]{36})\"").matcher(json);
        return m.find() ? UUID.fromString(m.group(1)) : new UUID(0, 0);
    }

    private static String error(String code, String message) {
        return "{\"error\":{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}}";
    }
}
