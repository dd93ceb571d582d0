package com.norbelor.lib.io;

import java.io.File;

/**
 * File helpers. deleteFile removes a file, or a folder with everything in it.
 */
public class FileUtils {

    public static boolean deleteFile(final String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(final File file) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
