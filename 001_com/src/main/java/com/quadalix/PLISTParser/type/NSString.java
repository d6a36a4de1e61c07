/*
 * Holds non-null text, mapping null to the empty string, and compares and hashes by that text so
 * equal strings match in sets and as map keys.
 */
package com.quadalix.PLISTParser.type;

/** A string value; its number and boolean views parse its text (see NSObject). */
public class NSString extends NSObject {

    private final String content;

    public NSString(String content) {
        this.content = content != null ? content : "";
    }

    @Override
    public String getValue() {
        return content;
    }

    public int length() {
        return content.length();
    }

    @Override
    public boolean equals(Object other) {
        // Any NSString subclass, such as NSMutableString, equals an NSString of the same text.
        return other instanceof NSString && ((NSString) other).content.equals(content);
    }

    @Override
    public int hashCode() {
        return content.hashCode();
    }

    @Override
    public String toString() {
        return content;
    }
}
