package com.quadalix.seltania.model.types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only int constants checked by lint; NONE is -1 so that 0 remains a real action, CALL.
 */
@IntDef({ActionType.NONE, ActionType.CALL, ActionType.SMS, ActionType.EMAIL, ActionType.VISIT, ActionType.WWW, ActionType.ENTERED_CALL, ActionType.ENTERED_SMS, ActionType.ENTERED_MAIL, ActionType.ENTERED_VISIT, ActionType.ENTERED_WWW, ActionType.GOOGLE})
@Retention(RetentionPolicy.SOURCE)
public @interface ActionType {
    int NONE = -1;
    int CALL = 0;
    int SMS = 1;
    int EMAIL = 2;
    int VISIT = 3;
    int WWW = 4;
    int ENTERED_CALL = 5;
    int ENTERED_SMS = 6;
    int ENTERED_MAIL = 7;
    int ENTERED_VISIT = 8;
    int ENTERED_WWW = 9;
    int GOOGLE = 10;
}
