package com.quadalix.seltania.model.types;

/**
 * Starts at 1; 0 is not a mode.
 */
public class SyncMode {
    public static final int FAST = 1;
    public static final int MERGE = 2;
}
