/*
 * Enumerates task action kinds and maps each one to a fixed integer code, from -1 for NONE up to
 * 10 for GOOGLE. The codes are written out in both switches rather than taken from ordinal(), so
 * reordering the constants leaves them unchanged; for example, CALL has ordinal 1 but code 0.
 */
package com.quadalix.seltania.model.entity;

public enum ActionType {

    NONE,
    CALL,
    SMS,
    EMAIL,
    VISIT,
    WWW,
    ENTERED_CALL,
    ENTERED_SMS,
    ENTERED_MAIL,
    ENTERED_VISIT,
    ENTERED_WWW,
    GOOGLE;


    /**
     * An instance method, so it must be called through some constant: NONE.fromIntegerValue(2)
     * returns EMAIL. Any code outside -1 to 10 matches no case and yields NONE.
     */
    public ActionType fromIntegerValue (int intValue) {
        ActionType actionType = NONE;

        switch (intValue) {
            case -1 : actionType = NONE; break;
            case 0 : actionType = CALL; break;
            case 1 : actionType = SMS; break;
            case 2 : actionType = EMAIL; break;
            case 3 : actionType = VISIT; break;
            case 4 : actionType = WWW; break;
            case 5: actionType = ENTERED_CALL; break;
            case 6: actionType = ENTERED_SMS; break;
            case 7: actionType = ENTERED_MAIL; break;
            case 8: actionType = ENTERED_VISIT; break;
            case 9: actionType = ENTERED_WWW; break;
            case 10: actionType = GOOGLE; break;
        }

        return actionType;
    }

    /**
     * Reverses fromIntegerValue, so a round trip returns the same constant. The starting 0 never
     * survives, because the switch covers every constant.
     */
    public int toIntegerValue () {
        int intValue = 0;
        switch (this) {
            case NONE: intValue = -1; break;
            case CALL: intValue = 0; break;
            case SMS: intValue = 1; break;
            case EMAIL: intValue = 2; break;
            case VISIT: intValue = 3; break;
            case WWW: intValue = 4; break;
            case ENTERED_CALL: intValue = 5; break;
            case ENTERED_SMS: intValue = 6; break;
            case ENTERED_MAIL: intValue = 7; break;
            case ENTERED_VISIT: intValue = 8; break;
            case ENTERED_WWW: intValue = 9; break;
            case GOOGLE: intValue = 10; break;
        }
        return intValue;
    }
}
