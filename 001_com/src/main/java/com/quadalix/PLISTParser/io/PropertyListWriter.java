package com.quadalix.PLISTParser.io;

import com.quadalix.PLISTParser.type.NSData;
import com.quadalix.PLISTParser.type.NSDate;
import com.quadalix.PLISTParser.type.NSMutableArray;
import com.quadalix.PLISTParser.type.NSMutableDictionary;
import com.quadalix.PLISTParser.type.NSNumber;
import com.quadalix.PLISTParser.type.NSObject;
import com.quadalix.PLISTParser.type.NSString;
import com.quadalix.PLISTParser.type.NSUID;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes property lists. The binary form is "bplist00": the header, every object record in turn,
 * the table of the records' offsets, and a 32-byte trailer naming the sizes, the object count, the
 * root object and the table's offset. Containers refer to their members by object number.
 */
public class PropertyListWriter {

    /** 2001-01-01T00:00:00Z in Unix milliseconds, the epoch of binary plist dates. */
    public static final long REFERENCE_DATE_MILLIS = 978307200000L;

    public static void write(NSObject root, File file, PropertyListFormat format) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(root.serialize());
        }
    }

    /** The root and everything under it as a binary property list. */
    public static byte[] toBinary(NSObject root) {
        List<NSObject> objects = new ArrayList<>();
        List<int[]> refs = new ArrayList<>();
        collect(root, objects, refs);
        int refSize = byteCount(objects.size() - 1);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("bplist00".getBytes(StandardCharsets.US_ASCII), 0, 8);
        long[] offsets = new long[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = out.size();
            writeObject(out, objects.get(i), refs.get(i), refSize);
        }
        long tableOffset = out.size();
        int offsetSize = byteCount(tableOffset);
        for (long offset : offsets)
            writeInt(out, offset, offsetSize);
        out.write(new byte[6], 0, 6);
        out.write(offsetSize);
        out.write(refSize);
        writeInt(out, objects.size(), 8);
        writeInt(out, 0, 8);
        writeInt(out, tableOffset, 8);
        return out.toByteArray();
    }

    /**
     * Numbers obj and everything under it, depth-first, and notes for each container the numbers
     * of its members (a dictionary's keys, then its values). Returns obj's number.
     */
    private static int collect(NSObject obj, List<NSObject> objects, List<int[]> refs) {
        int index = objects.size();
        objects.add(obj);
        refs.add(null);
        if (obj instanceof NSMutableArray) {
            List<NSObject> items = ((NSMutableArray) obj).getValue();
            int[] members = new int[items.size()];
            for (int i = 0; i < members.length; i++)
                members[i] = collect(items.get(i), objects, refs);
            refs.set(index, members);
        } else if (obj instanceof NSMutableDictionary) {
            Map<String, NSObject> entries = ((NSMutableDictionary) obj).getValue();
            int[] members = new int[entries.size() * 2];
            int i = 0;
            for (String key : entries.keySet())
                members[i++] = collect(new NSString(key), objects, refs);
            for (NSObject value : entries.values())
                members[i++] = collect(value, objects, refs);
            refs.set(index, members);
        }
        return index;
    }

    private static void writeObject(ByteArrayOutputStream out, NSObject obj, int[] members, int refSize) {
        if (obj instanceof NSString) {
            String text = obj.toString();
            boolean ascii = text.chars().allMatch(c -> c < 0x80);
            writeMarker(out, ascii ? 0x50 : 0x60, text.length());
            byte[] bytes = text.getBytes(ascii ? StandardCharsets.US_ASCII : StandardCharsets.UTF_16BE);
            out.write(bytes, 0, bytes.length);
        } else if (obj instanceof NSNumber) {
            NSNumber number = (NSNumber) obj;
            if (number.isBoolean()) {
                out.write(number.boolValue() ? 0x09 : 0x08);
            } else if (number.isInteger()) {
                long value = number.longValue();
                // Integers of 1, 2 and 4 bytes are unsigned; negative ones take 8 bytes.
                int size = value < 0 ? 8 : byteCount(value);
                out.write(0x10 | Integer.numberOfTrailingZeros(size));
                writeInt(out, value, size);
            } else {
                out.write(0x23);
                writeInt(out, Double.doubleToLongBits(number.doubleValue()), 8);
            }
        } else if (obj instanceof NSDate) {
            out.write(0x33);
            double seconds = (((NSDate) obj).getDate().getTime() - REFERENCE_DATE_MILLIS) / 1000d;
            writeInt(out, Double.doubleToLongBits(seconds), 8);
        } else if (obj instanceof NSData) {
            byte[] bytes = obj.getBytes();
            writeMarker(out, 0x40, bytes.length);
            out.write(bytes, 0, bytes.length);
        } else if (obj instanceof NSUID) {
            long value = ((NSUID) obj).getValue();
            int size = byteCount(value);
            out.write(0x80 | (size - 1));
            writeInt(out, value, size);
        } else if (obj instanceof NSMutableArray || obj instanceof NSMutableDictionary) {
            boolean array = obj instanceof NSMutableArray;
            writeMarker(out, array ? 0xA0 : 0xD0, array ? members.length : members.length / 2);
            for (int member : members)
                writeInt(out, member, refSize);
        } else {
            throw new IllegalArgumentException("Cannot write " + obj.getClass().getSimpleName() + " to a property list");
        }
    }

    /** A type marker with its count, which goes into a following integer object from 15 up. */
    private static void writeMarker(ByteArrayOutputStream out, int type, int count) {
        if (count < 15) {
            out.write(type | count);
        } else {
            out.write(type | 0x0F);
            int size = byteCount(count);
            out.write(0x10 | Integer.numberOfTrailingZeros(size));
            writeInt(out, count, size);
        }
    }

    /** The smallest of 1, 2, 4 and 8 bytes that holds the unsigned value. */
    private static int byteCount(long value) {
        return value < 0x100 ? 1 : value < 0x10000 ? 2 : value < 0x100000000L ? 4 : 8;
    }

    private static void writeInt(ByteArrayOutputStream out, long value, int size) {
        for (int i = size - 1; i >= 0; i--)
            out.write((int) (value >> (8 * i)));
    }
}
