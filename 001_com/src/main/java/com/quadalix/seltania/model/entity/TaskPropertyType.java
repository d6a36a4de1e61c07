/*
 * Constants naming each task property, plus EMPTY; no codes are attached, so only names or
 * ordinals tell them apart.
 */
package com.quadalix.seltania.model.entity;

public enum TaskPropertyType {
    ACTION,
    NOTE,
    VOICE,
    TYPE,
    CALENDAR,
    START,
    DUE,
    TIME,
    ALARM,
    REPEAT,
    TAGS,
    LOCATIONS,
    AUDIO,
    PICTURE,
    URL,
    PRIORITY,
    STARRED,
    STATUS,
    SORT,
    TITLE,
    EMPTY
}
