/*
 * File helpers rooted in one app folder on external storage: path builders, file creation,
 * recursive delete, copying, size totals and size formatting. getFile and createFile join names
 * onto that root, while copyFile takes full paths as given.
 */
package mobi.raltator.framwork.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 应用在外部存储上的文件夹及文件操作。Every path here is under one app folder, so
 * createFile("/movie_download/x/y") and getFile("movie_download", "x") name the same place.
 */
public class HdFileUtils {
    private static final String APP_DIR = "raltator_movie";

    private static File getRoot() {
        return new File(Environment.getExternalStorageDirectory(), APP_DIR);
    }

    public static File getFile(String dir) {
        return new File(getRoot(), dir);
    }

    public static File getFile(String dir, String name) {
        return new File(getFile(dir), name);
    }

    /**
     * Creates the file (and its folders) when missing; null when it can't be made.
     */
    public static File createFile(String path) {
        // createNewFile returns false for a file that already exists, and that file is still
        // returned; when the folders can't be made, createNewFile throws and null comes back.
        File file = new File(getRoot(), path);
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
            return file;
        } catch (IOException e) {
            L.e(e);
            return null;
        }
    }

    public static void deleteDir(String dir, String name) {
        delete(getFile(dir, name));
    }

    private static void delete(File file) {
        // Children go first because File.delete can't remove a folder that still has entries;
        // listFiles is null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static void copyFile(String from, String to) throws IOException {
        File target = new File(to);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        InputStream in = new FileInputStream(from);
        // The nested try blocks close the input even when the output file can't be opened.
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Bytes taken by the file, or by everything under the folder; 0 when it doesn't exist.
     */
    public static long getMyAvailaleSize(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain file or a missing path, and File.length gives 0 for a
        // missing one.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getMyAvailaleSize(child);
        }
        return size;
    }

    /**
     * 1023 gives "1023B", 1536 "1.5K", 5 * 1024 * 1024 "5.0M", and so on up to "G".
     */
    public static String formatStorage(long size) {
        DecimalFormat df = new DecimalFormat("0.0");
        // Each range divides by its unit and keeps one decimal, rounding half to even, so 1048575
        // bytes print as "1024.0K".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "K";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "M";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "G";
    }
}
