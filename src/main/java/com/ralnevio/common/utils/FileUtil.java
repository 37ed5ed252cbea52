package com.ralnevio.common.utils;

import java.io.File;

public final class FileUtil {
    // Deletes the folder and everything under it; true when nothing is left.
    public static boolean deleteDirectory(String path) {
        if (path == null) return false;
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null)
            for (File child : children) {
                if (child.isDirectory()) deleteDirectory(child.getPath());
                else child.delete();
            }
        return dir.delete() || !dir.exists();
    }
}
