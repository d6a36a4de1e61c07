package com.quadalix.PLISTParser.type;

/** A keyed archive's reference: the position of an object in the archive's $objects list. */
public class NSUID extends NSObject {

    private final long value;

    public NSUID(long value) {
        this.value = value;
    }

    @Override
    public Long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "UID " + value;
    }
}
