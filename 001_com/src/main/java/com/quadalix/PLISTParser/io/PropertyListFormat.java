package com.quadalix.PLISTParser.io;

/** The file formats a property list is written in. */
public enum PropertyListFormat {
    /** Apple's binary property list, "bplist00". */
    BINARY
}
