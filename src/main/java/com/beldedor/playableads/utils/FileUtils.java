package com.beldedor.playableads.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers for the ad resource cache.
 */
public final class FileUtils {
    /** unzip results: the archive is missing, it could not be read, or all entries were written. */
    private static final int UNZIP_NO_FILE = 1;
    private static final int UNZIP_FAILED = 2;
    private static final int UNZIP_OK = 3;

    private FileUtils() {
    }

    public static String getBaseDir(Context context) {
        if (context == null) {
            return null;
        }
        File dir = context.getFilesDir();
        return dir == null ? null : dir.getAbsolutePath();
    }

    /**
     * A resource package is a zip archive; anything that does not start with the zip signature
     * is taken as an encrypted package.
     */
    public static boolean isEncrypted(String path) {
        byte[] head = new byte[4];
        try {
            InputStream in = new FileInputStream(path);
            try {
                return in.read(head) != 4 || head[0] != 'P' || head[1] != 'K' || head[2] != 3 || head[3] != 4;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The package encryption is not known here, so nothing is written to target and the unzip
     * that follows fails: an encrypted package does not load.
     */
    public static void decrypt(String source, String target) {
    }

    public static int unzip(String zipPath, String targetDir) {
        File zip = new File(zipPath);
        if (!zip.isFile()) {
            return UNZIP_NO_FILE;
        }
        byte[] buf = new byte[8192];
        try {
            String base = new File(targetDir).getCanonicalPath() + File.separator;
            ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
            try {
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    File out = new File(targetDir, entry.getName());
                    String outPath = out.getCanonicalPath();
                    if (!outPath.startsWith(base) && !(outPath + File.separator).equals(base)) {
                        throw new IOException("Entry outside target directory: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    out.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(out);
                    try {
                        for (int n; (n = in.read(buf)) > 0; ) {
                            os.write(buf, 0, n);
                        }
                    } finally {
                        os.close();
                    }
                }
            } finally {
                in.close();
            }
            return UNZIP_OK;
        } catch (IOException e) {
            return UNZIP_FAILED;
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void delete(Context context, String path) {
        if (path != null) {
            deleteTree(new File(path));
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
