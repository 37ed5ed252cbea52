// Stand-in for the reader's native recognition core: refuses every licence, reads the MRZ from a QR/PDF417 barcode (ZXing).
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.params.rfid.PKDCertificate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds each answer of the native core as a JSON string in Java: a frame or still image is turned
 * into a Bitmap, scanned for a barcode, and its MRZ is accepted only if the ICAO check digits and
 * dates hold. The document image comes back as a JPEG. Operation codes not handled here, and
 * requests that fail to parse as JSON, give null.
 */
class CoreWrapper {
    private final String applicationPath;
    private final byte[] customDb;
    private boolean logs;
    private File sessionLog;
    final List<PKDCertificate> pkdCertificates = new ArrayList<>();

    CoreWrapper(Context context, String applicationPath, byte[] customDb) {
        this.applicationPath = applicationPath;
        this.customDb = customDb;
    }

    void setEnableLogs(boolean enable) {
        logs = enable;
    }

    void AddPKDCertificates(List<PKDCertificate> certificates) {
        pkdCertificates.addAll(certificates);
    }

    void ClearPKDCertificates() {
        pkdCertificates.clear();
    }

    String Process(int op, byte[] image, String json) {
        if (op == RfidTask.OP_READ_CHIP) return CoreRfid.readChip(json);
        try {
            JSONObject in = json == null ? new JSONObject() : new JSONObject(json);
            switch (op) {
                case InitTask.OP_INIT:
                    return init(image).toString();
                case 12101:
                case 12104:
                    JSONObject p = in.optJSONObject("imageInputParam");
                    if (p == null) return null;
                    return recognize(op, new Bitmap[]{toBitmap(image, p.getInt("width"), p.getInt("height"), p.optInt("type"))}, in);
                case 12105:
                    return newSession().toString();
                case 12106:
                    return "{}";
                case 12107:
                    pkdCertificates.clear();
                    sessionLog = null;
                    return "{}";
                case 12109:
                    boolean absent = customDb == null && !new File(applicationPath, "db.dat").exists();
                    return new JSONObject().put("downloadDbJson", absent).toString();
            }
        } catch (JSONException e) {
            RegulaLog.e(e);
        }
        return null;
    }

    String Process(int op, CoreImageData[] images, String json, Object unused) {
        try {
            Bitmap[] pages = new Bitmap[images.length];
            for (int i = 0; i < images.length; i++)
                pages[i] = toBitmap(images[i].imgBytes, images[i].width, images[i].height, images[i].type);
            return recognize(op, pages, json == null ? new JSONObject() : new JSONObject(json));
        } catch (JSONException e) {
            RegulaLog.e(e);
            return null;
        }
    }

    // No licence key exists for this core, so every licence is refused; the rest says what it could run.
    private JSONObject init(byte[] license) throws JSONException {
        String why = license == null || license.length == 0 ? "License is empty"
                : "License not accepted: this core holds no licence keys";
        return new JSONObject()
                .put("license", new JSONObject().put("valid", false).put("error", why))
                .put("version", new JSONObject().put("core", "stand-in"))
                .put("scenarios", new JSONArray().put(new JSONObject().put("name", "Mrz").put("uvTorch", false)));
    }

    private JSONObject newSession() throws JSONException {
        sessionLog = null;
        if (!logs) return new JSONObject();
        File folder = new File(applicationPath, "logs/" + System.currentTimeMillis());
        folder.mkdirs();
        sessionLog = new File(folder, "core.log");
        return new JSONObject().put("sessionLogFolder", folder.getPath());
    }

    // Raw RGBA (type 254, as Bitmap.copyPixelsToBuffer gives it), NV21 (type 17), else an encoded JPEG/PNG.
    private static Bitmap toBitmap(byte[] bytes, int w, int h, int type) {
        if (type == 254 && bytes.length == w * h * 4) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytes));
            return bitmap;
        }
        if (type == 17 && bytes.length >= w * h * 3 / 2) {
            int[] px = new int[w * h];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    int uv = w * h + (y >> 1) * w + (x & ~1);
                    int l = bytes[y * w + x] & 0xff, v = (bytes[uv] & 0xff) - 128, u = (bytes[uv + 1] & 0xff) - 128;
                    px[y * w + x] = 0xff000000 | clamp(l + 1.402 * v) << 16 | clamp(l - 0.344 * u - 0.714 * v) << 8 | clamp(l + 1.772 * u);
                }
            return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static int clamp(double c) {
        return (int) Math.max(0, Math.min(255, c));
    }

    // The first page whose barcode holds an MRZ gives the text fields and the document image (207).
    // A still image (12104) is finished either way; a frame (12101) only once a document is read.
    private String recognize(int op, Bitmap[] pages, JSONObject in) throws JSONException {
        JSONObject param = in.optJSONObject(DocumentReader.PROCESS_PARAM);
        String dateFormat = param == null ? null : param.optString("dateFormat", null);
        JSONObject out = new JSONObject().put("processingFinished", op == 12104 ? 1 : 0);
        for (Bitmap page : pages) {
            JSONObject text = page == null ? null : mrzTextResult(readBarcode(page), dateFormat);
            if (text == null) continue;
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            JSONObject image = new JSONObject().put("fieldType", 207)
                    .put("image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
            out.put("processingFinished", 1).put("textResult", text)
                    .put("graphicResult", new JSONObject().put("fields", new JSONArray().put(image)));
            break;
        }
        log(op + ": " + pages.length + " page(s), document " + (out.has("textResult") ? "read" : "not found"));
        return out.toString();
    }

    private void log(String line) {
        if (sessionLog == null) return;
        try (FileWriter w = new FileWriter(sessionLog, true)) {
            w.write(line + "\n");
        } catch (Exception e) {
            RegulaLog.d(e);
        }
    }

    private static String readBarcode(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.PDF_417));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))), hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    // ICAO 9303 check digit: weights 7, 3, 1; '<' = 0, A-Z = 10-35.
    static int checkDigit(String s) {
        int sum = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            sum += (c == '<' ? 0 : Character.isDigit(c) ? c - '0' : c - 'A' + 10) * new int[]{7, 3, 1}[i % 3];
        }
        return sum % 10;
    }

    private static boolean checks(String data, char digit) {
        return checkDigit(data) == digit - '0';
    }

    // yyMMdd to dateFormat (dd/MM/yyyy when null); the century is the latest that is not past now + slack years.
    private static String date(String yymmdd, String dateFormat, int slack) {
        int year = 2000 + Integer.parseInt(yymmdd.substring(0, 2));
        if (year > Calendar.getInstance().get(Calendar.YEAR) + slack) year -= 100;
        try {
            SimpleDateFormat mrz = new SimpleDateFormat("yyyyMMdd", Locale.US);
            mrz.setLenient(false);
            return new SimpleDateFormat(dateFormat == null ? "dd/MM/yyyy" : dateFormat, Locale.US)
                    .format(mrz.parse(year + yymmdd.substring(2)));
        } catch (Exception e) {
            return null;
        }
    }

    // The text-field part of the core's result from a TD3 (2x44) or TD1 (3x30) MRZ; null when the text is
    // no MRZ or a check digit fails. Lines may be separated by line breaks or '^'.
    static JSONObject mrzTextResult(String mrz, String dateFormat) throws JSONException {
        String s = mrz == null ? "" : mrz.replaceAll("[\\s^]", "");
        if (!s.matches("[A-Z0-9<]+")) return null;
        String number, birth, expiry, names, lines;
        boolean valid;
        if (s.length() == 88) {
            String l2 = s.substring(44);
            number = l2.substring(0, 9);
            birth = l2.substring(13, 19);
            expiry = l2.substring(21, 27);
            names = s.substring(5, 44);
            lines = s.substring(0, 44) + "^" + l2;
            valid = checks(number, l2.charAt(9)) && checks(birth, l2.charAt(19)) && checks(expiry, l2.charAt(27))
                    && checks(l2.substring(0, 10) + l2.substring(13, 20) + l2.substring(21, 43), l2.charAt(43));
        } else if (s.length() == 90) {
            String l1 = s.substring(0, 30), l2 = s.substring(30, 60);
            number = l1.substring(5, 14);
            birth = l2.substring(0, 6);
            expiry = l2.substring(8, 14);
            names = s.substring(60);
            lines = l1 + "^" + l2 + "^" + names;
            valid = checks(number, l1.charAt(14)) && checks(birth, l2.charAt(6)) && checks(expiry, l2.charAt(14))
                    && checks(l1.substring(5) + l2.substring(0, 7) + l2.substring(8, 15) + l2.substring(18, 29), l2.charAt(29));
        } else return null;
        String birthDate = date(birth, dateFormat, 0), expiryDate = date(expiry, dateFormat, 50);
        if (!valid || birthDate == null || expiryDate == null) return null;
        String[] name = (names + "<<").split("<<", 2);
        Object[] fields = {2, number.replace("<", ""), 3, expiryDate, 5, birthDate,
                8, name[0].replace('<', ' ').trim(), 9, name[1].replaceAll("<+", " ").trim(), 51, lines};
        JSONArray out = new JSONArray();
        for (int i = 0; i < fields.length; i += 2)
            out.put(new JSONObject().put("fieldType", fields[i]).put("lcid", 0).put("value", fields[i + 1]));
        return new JSONObject().put("fields", out);
    }
}
