/*
 * Logging hooks whose methods have empty bodies, so calling them does nothing.
 */
package com.quadalix.seltania.util;

/**
 *
 * Helper class for debugging
 *
 */
public class Debug {

    public final static boolean DEBUG = false;

    public static void logNewline() {
    }

    public static void log(String s) {
    }
}
