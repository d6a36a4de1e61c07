/*
 * Maps the two tag kinds to codes 1 and 2, one above their ordinals. fromType turns any other
 * value, 0 included, into TEXT, so an unknown code reads as a text tag.
 */
package com.quadalix.seltania.model.entity;

public enum TagType {
    TEXT,
    CONTACT;

    public static TagType fromType (int type) {
        switch (type) {
            case 1: return TEXT;
            case 2: return CONTACT;
        }
        return TEXT;
    }

    public int getType() {
        int type = 0;
        switch (this) {
            case TEXT: type = 1; break;
            case CONTACT: type = 2; break;
        }
        return type;
    }
}
