/*
 * Decodes a binary property list held fully in memory into NS objects. parse checks the header,
 * reads the trailer into offsetSize, refSize and the offset table, then calls parseObject on the
 * root. parseObject recurses into arrays and dictionaries through readRef, while readLength,
 * readInt and readReal do the byte-level decoding. parse must run before parseObject, since the
 * fields it fills are shared by every later read.
 */
package com.quadalix.PLISTParser.io.binary;

import com.quadalix.PLISTParser.io.PropertyListWriter;
import com.quadalix.PLISTParser.type.NSData;
import com.quadalix.PLISTParser.type.NSDate;
import com.quadalix.PLISTParser.type.NSMutableArray;
import com.quadalix.PLISTParser.type.NSMutableDictionary;
import com.quadalix.PLISTParser.type.NSNumber;
import com.quadalix.PLISTParser.type.NSObject;
import com.quadalix.PLISTParser.type.NSString;
import com.quadalix.PLISTParser.type.NSUID;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

/**
 * Reads a binary property list ("bplist00"): the trailer in the last 32 bytes gives the size of the
 * offsets and of the object references, the object count, the root object and where the offset
 * table starts; each object is read at its offset by its type marker, containers by following
 * their references.
 */
public class BinaryParser {

    /**
     * The whole file, read once; every position below indexes into it.
     */
    private final byte[] bytes;
    /**
     * Filled by parse from the trailer; parseObject, readRef and readLength depend on them.
     */
    private int offsetSize;
    private int refSize;
    private long[] offsets;

    public BinaryParser(File file) throws IOException {
        this(Files.readAllBytes(file.toPath()));
    }

    public BinaryParser(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The root object of the property list. */
    public NSObject parse() throws IOException {
        // 40 bytes is the smallest size that holds the 8-byte header and the 32-byte trailer; only
        // the first six header bytes are compared.
        if (bytes.length < 40 || !new String(bytes, 0, 6, StandardCharsets.US_ASCII).equals("bplist"))
            throw new IOException("Not a binary property list");
        int trailer = bytes.length - 32;
        // Trailer layout: 6 unused bytes, the offset size, the reference size, then three 8-byte
        // big-endian numbers at 8, 16 and 24.
        offsetSize = bytes[trailer + 6] & 0xFF;
        refSize = bytes[trailer + 7] & 0xFF;
        int count = (int) readInt(trailer + 8, 8);
        long root = readInt(trailer + 16, 8);
        long table = readInt(trailer + 24, 8);
        // The offset table must end before the trailer; e.g. 3 objects with 1-byte offsets at
        // table 20 need 20 + 3 to be at most trailer.
        if (count < 1 || root >= count || table + (long) count * offsetSize > trailer)
            throw new IOException("Damaged binary property list trailer");
        offsets = new long[count];
        for (int i = 0; i < count; i++)
            offsets[i] = readInt((int) table + i * offsetSize, offsetSize);
        return parseObject((int) root);
    }

    private NSObject parseObject(int index) throws IOException {
        if (index < 0 || index >= offsets.length)
            throw new IOException("Bad object reference " + index);
        int pos = (int) offsets[index];
        int marker = bytes[pos] & 0xFF;
        // The high nibble is the type and the low nibble its size or count; e.g. 0x53 is an ASCII
        // string of 3 characters.
        int type = marker >> 4;
        int info = marker & 0x0F;
        switch (type) {
            case 0x0:
                if (info == 0x8 || info == 0x9)
                    return NSNumber.valueOf(info == 0x9);
                // Any other 0x0 marker yields a Java null, which arrays store as is.
                return null;
            case 0x1: {
                // info is log2 of the byte count; e.g. info 4 gives size 16, so reading starts 8
                // bytes in and takes 8.
                int size = 1 << info;
                // 16-byte integers keep their low 8 bytes.
                return NSNumber.valueOf(readInt(pos + 1 + Math.max(0, size - 8), Math.min(size, 8)));
            }
            case 0x2:
                return NSNumber.valueOf(readReal(pos + 1, 1 << info));
            case 0x3:
                // Seconds since the reference date, rounded to milliseconds; e.g. 1.5 becomes
                // REFERENCE_DATE_MILLIS + 1500.
                return new NSDate(new Date(PropertyListWriter.REFERENCE_DATE_MILLIS + Math.round(readReal(pos + 1, 8) * 1000)));
            case 0x4: {
                // len[0] is the byte count and len[1] the position of the first content byte.
                int[] len = readLength(pos, info);
                return new NSData(Arrays.copyOfRange(bytes, len[1], len[1] + len[0]));
            }
            case 0x5: {
                int[] len = readLength(pos, info);
                return new NSString(new String(bytes, len[1], len[0], StandardCharsets.US_ASCII));
            }
            case 0x6: {
                int[] len = readLength(pos, info);
                // The count is in UTF-16 code units, so the byte length is twice it.
                return new NSString(new String(bytes, len[1], len[0] * 2, StandardCharsets.UTF_16BE));
            }
            case 0x8:
                // A UID's low nibble is its byte count minus one.
                return new NSUID(readInt(pos + 1, info + 1));
            case 0xA: {
                int[] len = readLength(pos, info);
                NSMutableArray array = new NSMutableArray();
                for (int i = 0; i < len[0]; i++)
                    array.add(parseObject(readRef(len[1] + i * refSize)));
                return array;
            }
            case 0xD: {
                int[] len = readLength(pos, info);
                NSMutableDictionary dict = new NSMutableDictionary();
                // All key references come first, then all value references; with 2 entries the
                // layout is k0 k1 v0 v1, so key i pairs with the reference len[0] + i.
                for (int i = 0; i < len[0]; i++) {
                    NSObject key = parseObject(readRef(len[1] + i * refSize));
                    NSObject value = parseObject(readRef(len[1] + (len[0] + i) * refSize));
                    // Keys become their text; a later equal key overwrites the earlier one, and a
                    // null value removes the key instead of storing it.
                    dict.put(String.valueOf(key), value);
                }
                return dict;
            }
            default:
                throw new IOException(String.format("Unsupported object type 0x%02x at %d", marker, pos));
        }
    }

    /** The count of a string, data or container object and where its contents start. */
    private int[] readLength(int pos, int info) throws IOException {
        // Counts below 15 sit in the marker itself; 0xF means an integer object follows that holds
        // the count.
        if (info != 0x0F)
            return new int[]{info, pos + 1};
        int intMarker = bytes[pos + 1] & 0xFF;
        if ((intMarker >> 4) != 0x1)
            throw new IOException("Bad length marker at " + (pos + 1));
        int size = 1 << (intMarker & 0x0F);
        // E.g. bytes 0x5F 0x10 0x14: size 1, count 20, contents from pos + 3.
        return new int[]{(int) readInt(pos + 2, size), pos + 2 + size};
    }

    private int readRef(int pos) throws IOException {
        // The cast keeps the low 32 bits; parseObject then rejects numbers outside the offset
        // table.
        return (int) readInt(pos, refSize);
    }

    /** A big-endian integer of size bytes; 8-byte ones are signed. */
    private long readInt(int pos, int size) throws IOException {
        // Guards every integer, reference and real read, including the trailer fields.
        if (pos < 0 || pos + size > bytes.length)
            throw new IOException("Read past the end of the property list at " + pos);
        long value = 0;
        // Bytes are combined big-endian and unsigned; e.g. 0x01 0x2C gives 300, and only an 8-byte
        // value can fill the sign bit.
        for (int i = 0; i < size; i++)
            value = (value << 8) | (bytes[pos + i] & 0xFF);
        return value;
    }

    private double readReal(int pos, int size) throws IOException {
        long bits = readInt(pos, size);
        // Size 4 holds a float's bits; any other size is taken as a double's.
        return size == 4 ? Float.intBitsToFloat((int) bits) : Double.longBitsToDouble(bits);
    }
}
