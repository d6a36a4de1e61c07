package com.quadalix.PLISTParser.util;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/** File name helpers for the sync files ("o_..._k_..._d_.tod"). */
public class FileUtils {

    /** The parts between the separators, empty ones included: "a__b_" gives [a, "", b, ""]. */
    public static List<String> split(String text, String separator) {
        return Arrays.asList(text.split(Pattern.quote(separator), -1));
    }

    /** The last part of a path: "/2Do/a.tod" gives "a.tod". */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The extension of the path's file name without its dot, or "" if it has none. */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The path with its file name's last extension cut off: "a.tod" gives "a". */
    public static String removeExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? path : path.substring(0, path.length() - name.length() + dot);
    }
}
