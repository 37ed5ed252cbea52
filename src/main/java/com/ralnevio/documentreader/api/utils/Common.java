/*
 * Small JSON and file helpers. The JSON and move helpers log a failure or report it as a boolean
 * instead of throwing, so callers only need to check the returned value.
 */
package com.ralnevio.documentreader.api.utils;

import com.ralnevio.common.utils.FileUtil;
import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class Common {
    /**
     * A JSONException from put, such as one for a NaN double, is logged and leaves the object
     * unchanged.
     */
    public static void safePutKeyValue(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            RegulaLog.e(e);
        }
    }

    // True when the file is gone afterwards (also when it never existed).
    public static boolean deleteFile(String path) {
        File f = new File(path);
        return !f.exists() || f.delete();
    }

    public static boolean moveFile(String srcDir, String fileName, String dstDir) {
        File src = new File(srcDir, fileName), dst = new File(dstDir, fileName);
        // The destination folder is created first, because both renameTo and the copy fail when it
        // is missing.
        dst.getParentFile().mkdirs();
        if (src.renameTo(dst)) return true;
        // Across file systems: copy, then delete the source.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the file.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (Exception e) {
            RegulaLog.d(e);
            return false;
        }
        // After a good copy the result depends on the delete: if the source cannot be removed, the
        // method returns false and both files remain.
        return src.delete();
    }

    public static boolean deleteDirectory(String path) {
        return FileUtil.deleteDirectory(path);
    }
}
