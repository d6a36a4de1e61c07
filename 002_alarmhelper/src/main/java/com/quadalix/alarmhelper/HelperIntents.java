/*
 * Holds the action strings for the alarm boot intent and the relayed device boot broadcast.
 */
package com.quadalix.alarmhelper;

public class HelperIntents {
    public static final String INTENT_BOOT = "com.quadalix.seltania.intents.ALARM_BOOT";
    public static final String DEVICE_BOOT = "com.quadalix.alarmhelper.BOOT";
}
