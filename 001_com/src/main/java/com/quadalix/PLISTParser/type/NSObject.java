package com.quadalix.PLISTParser.type;

import com.quadalix.PLISTParser.io.PropertyListWriter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of every property-list value. The number and boolean views read the leading number of the
 * object's text, the way NSString does ("12abc" gives 12, "yes" is true, text without a number gives
 * 0 and false); NSNumber answers them from its own value.
 */
public abstract class NSObject {

    private static final Pattern LEADING_INTEGER = Pattern.compile("^\\s*[+-]?\\d+");
    private static final Pattern LEADING_REAL = Pattern.compile("^\\s*[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

    /** The plain Java value held: text, number, date, bytes, list or map. */
    public abstract Object getValue();

    public boolean boolValue() {
        String text = toString().trim();
        if (text.startsWith("+") || text.startsWith("-"))
            text = text.substring(1);
        while (text.startsWith("0"))
            text = text.substring(1);
        return !text.isEmpty() && "YyTt123456789".indexOf(text.charAt(0)) >= 0;
    }

    public int intValue() {
        long value = longValue();
        return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : value < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) value;
    }

    public long longValue() {
        Matcher m = LEADING_INTEGER.matcher(toString());
        if (!m.find())
            return 0;
        try {
            return Long.parseLong(m.group().trim().replace("+", ""));
        } catch (NumberFormatException overflow) {
            return m.group().contains("-") ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
    }

    public double doubleValue() {
        Matcher m = LEADING_REAL.matcher(toString());
        return m.find() ? Double.parseDouble(m.group().trim()) : 0d;
    }

    /** False where the object holds nothing to use (an empty data object). */
    public boolean isValid() {
        return true;
    }

    /** The raw bytes held; only data objects hold any. */
    public byte[] getBytes() {
        return new byte[0];
    }

    /** This object as a binary property list. */
    public byte[] serialize() {
        return PropertyListWriter.toBinary(this);
    }
}
