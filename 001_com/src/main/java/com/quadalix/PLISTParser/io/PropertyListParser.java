package com.quadalix.PLISTParser.io;

import com.quadalix.PLISTParser.io.binary.BinaryParser;
import com.quadalix.PLISTParser.type.NSObject;

import java.io.File;
import java.io.IOException;

/** Reads a property list file. */
public class PropertyListParser {

    /** Parses a binary property list file and returns its root object. */
    public static NSObject parse(File file) throws IOException {
        return new BinaryParser(file).parse();
    }
}
