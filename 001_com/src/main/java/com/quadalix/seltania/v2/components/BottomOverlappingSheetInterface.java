/*
 * Empty marker interface; implementing it adds no methods.
 */
package com.quadalix.seltania.v2.components;

public interface BottomOverlappingSheetInterface {
}
