package com.quadalix.PLISTParser.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** The temporary folder and the gzip packing of the sync files. */
public class ZipUtils {

    /** A "plist" folder in the app's cache folder (the system's temporary folder without a context), created if missing. */
    public static File createTempDir(Context context) throws IOException {
        File base = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, "plist");
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("Could not create " + dir);
        return dir;
    }

    /** Packs the file into dir as its name + ".gz" and returns that path. */
    public static String gzip(String path, String dir) throws IOException {
        File target = new File(dir, new File(path).getName() + ".gz");
        try (InputStream in = new FileInputStream(path);
             OutputStream out = new GZIPOutputStream(new FileOutputStream(target))) {
            copy(in, out);
        }
        return target.getPath();
    }

    /**
     * Unpacks the gzip file into dir, under its name without ".gz" (or with ".unzipped" added), and
     * returns that path; null if the file is not gzip or cannot be read.
     */
    public static String gunzip(String path, String dir) {
        String name = new File(path).getName();
        File target = new File(dir, name.endsWith(".gz") ? name.substring(0, name.length() - 3) : name + ".unzipped");
        try (InputStream fileIn = new FileInputStream(path);
             InputStream in = new GZIPInputStream(fileIn);
             OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return target.getPath();
        } catch (IOException e) {
            target.delete();
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0)
            out.write(buffer, 0, read);
    }
}
