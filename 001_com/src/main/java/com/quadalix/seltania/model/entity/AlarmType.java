/*
 * Lists three alarm kinds as plain constants; unlike ActionType, it defines no integer mapping.
 */
package com.quadalix.seltania.model.entity;

public enum AlarmType {
    SOUND,
    MESSAGE,
    SMS
}
