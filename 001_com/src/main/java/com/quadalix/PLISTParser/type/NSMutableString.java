package com.quadalix.PLISTParser.type;

/** The mutable string class; archives name it for every string record they write. */
public class NSMutableString extends NSString {

    public NSMutableString(String content) {
        super(content);
    }
}
