package com.quadalix.PLISTParser.type;

/** A block of bytes. */
public class NSData extends NSObject {

    private final byte[] bytes;

    public NSData(byte[] bytes) {
        this.bytes = bytes != null ? bytes : new byte[0];
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public byte[] getValue() {
        return bytes;
    }

    /** True when the data holds at least one byte. */
    @Override
    public boolean isValid() {
        return bytes.length > 0;
    }

    @Override
    public String toString() {
        return "<data " + bytes.length + " bytes>";
    }
}
