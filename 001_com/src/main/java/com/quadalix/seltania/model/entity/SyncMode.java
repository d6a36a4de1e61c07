/*
 * Int codes 1 and 2 for the two sync modes; 0 is not one of them.
 */
package com.quadalix.seltania.model.entity;

public class SyncMode {
    public static final int SyncModeFast = 1;
    public static final int SyncModeMerge = 2;
}
