package com.quadalix.seltania.model.entity;

import java.io.Serializable;

public enum TaskType implements Serializable {
    TODO,
    CHECKLIST,    
    PROJECT;

    public TaskType fromIntegerValue(int intValue) {
        TaskType type = TODO;

        switch (intValue) {
            case 0: type = TODO; break;
            case 1: type = CHECKLIST; break;
            case 2: type = PROJECT; break;
        }

        return type;
    }

    public int toIntegerValue() {
        int type = 0;
        switch (this) {
            case TODO: type = 0; break;
            case CHECKLIST: type = 1; break;
            case PROJECT: type = 2; break;
        }
        return type;
    }
}
