/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.quadalix.alarmhelper;

public final class Manifest {
}
