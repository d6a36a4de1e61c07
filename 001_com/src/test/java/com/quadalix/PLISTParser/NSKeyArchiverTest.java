/*
 * Checks the property-list code used for sync files. One test parses a fixed binary keyed archive
 * and reads both its plain values and its unarchived "data" root. Two tests send objects through
 * archiveRoot, a binary write, gzip, gunzip, a parse and unarchiveRoot, and expect the same
 * content back. The remaining tests cover gunzip of a file that is not gzip and the splitting of
 * sync file names into underscore fields.
 */
package com.quadalix.PLISTParser;

import com.quadalix.PLISTParser.io.PropertyListFormat;
import com.quadalix.PLISTParser.io.PropertyListWriter;
import com.quadalix.PLISTParser.io.binary.BinaryParser;
import com.quadalix.PLISTParser.type.NSData;
import com.quadalix.PLISTParser.type.NSDate;
import com.quadalix.PLISTParser.type.NSMutableArray;
import com.quadalix.PLISTParser.type.NSMutableDictionary;
import com.quadalix.PLISTParser.type.NSObject;
import com.quadalix.PLISTParser.util.FileUtils;
import com.quadalix.PLISTParser.util.ZipUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Dropbox sync files: keyed archives written as gzipped binary plists, and read back. */
public class NSKeyArchiverTest {

    /**
     * Gives each test a fresh directory that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A keyed archive written by another implementation (Python's plistlib): $top.data is a
     * dictionary {title: "Grüße aus Köln", due: NSDate 2021-01-01 00:00:00.5}, beside plain values of each type.
     */
    private static final String FOREIGN_ARCHIVE = "62706c6973743030da0102030405060708090a0b0c0d102f3031323334582476657273696f6e592461726368697665725424746f"
            + "7058246f626a65637473516e53626967517251745362696e547768656e12000186a05f100f4e534b657965644172636869766572"
            + "d10e0f54646174618001a911121d1e1f20242a2b55246e756c6cd313141516191c574e532e6b6579735a4e532e6f626a65637473"
            + "5624636c617373a2171880028003a21a1b800480058008557469746c65536475656e0047007200fc00df00650020006100750073"
            + "0020004b00f6006c006ed221152223574e532e74696d652341c2cf4ec04000008006d2252627285a24636c6173736e616d655824"
            + "636c6173736573564e5344617465a22729584e534f626a6563745f102270616464696e6720737472696e67206c6f6e6765722074"
            + "68616e206669667465656ed225262c2d5f10134e534d757461626c6544696374696f6e617279a32c2e295c4e5344696374696f6e"
            + "61727913fffffffffffffffb1200011170233ff800000000000009430001023340f51800000000000008001d002600300035003e"
            + "0040004400460048004c005100560068006b00700072007c008200890091009c00a300a600a800aa00ad00af00b100b300b900bd"
            + "00da00df00e700f000f200f70102010b01120115011e01430148015e0162016f0178017d01860187018b00000000000002010000"
            + "00000000003500000000000000000000000000000194";

    @Test
    public void readsAForeignBinaryKeyedArchive() throws Exception {
        // The hex text becomes bytes through hex() and is parsed from memory, with no file
        // involved.
        NSMutableDictionary plist = (NSMutableDictionary) new BinaryParser(hex(FOREIGN_ARCHIVE)).parse();
        // Expects a negative integer and a value above two bytes (70000) to be read with their
        // signs and sizes intact.
        assertEquals(-5, plist.objectForKey("n").longValue());
        assertEquals(70000, plist.objectForKey("big").intValue());
        assertEquals(1.5, plist.objectForKey("r").doubleValue(), 0);
        assertTrue(plist.objectForKey("t").boolValue());
        assertArrayEquals(new byte[]{0, 1, 2}, plist.objectForKey("bin").getBytes());
        // The expected millis are a fixed base plus exactly one day (86,400,000 ms).
        assertEquals(978307200000L + 86400000L, ((NSDate) plist.objectForKey("when")).getDate().getTime());

        // Follows the archive's "data" root to the dictionary it points at.
        NSMutableDictionary data = (NSMutableDictionary) NSKeyArchiver.unarchiveRoot(plist, "data");
        // The non-ASCII title has to come back unchanged.
        assertEquals("Grüße aus Köln", data.objectForKey("title").toString());
        // The half second has to survive, so dates are not cut to whole seconds.
        assertEquals(1609459200500L, ((NSDate) data.objectForKey("due")).getDate().getTime());
    }

    @Test
    public void contentsFileComesBackAsWritten() throws Exception {
        NSMutableDictionary task = new NSMutableDictionary();
        task.put("title", "Grüße");
        task.put("hasimage", true);
        task.put("meta", new NSMutableDictionary());
        NSMutableArray alarms = new NSMutableArray();
        for (int i = 1; i <= 2; i++) {
            NSMutableDictionary alarm = new NSMutableDictionary();
            alarm.put("reltrigger", "-" + i * 600);
            // Stored as strings: "-600" for the first alarm and "-1200" for the second.
            alarms.add(alarm);
        }
        task.put("alarms", alarms);
        // enough entries for 2-byte object references and offsets
        for (int i = 0; i < 150; i++)
            task.put("k" + i, "v" + i);

        NSMutableDictionary back = (NSMutableDictionary) NSKeyArchiver.unarchiveRoot(writeGzipAndParse(task), "data");

        assertEquals("Grüße", back.objectForKey("title").toString());
        assertTrue(back.objectForKey("hasimage").boolValue());
        assertEquals(0, ((NSMutableDictionary) back.objectForKey("meta")).count());
        NSMutableArray backAlarms = (NSMutableArray) back.objectForKey("alarms");
        assertEquals(2, backAlarms.count());
        // The test expects intValue() to read the stored string "-1200" as a number.
        assertEquals(-1200, ((NSMutableDictionary) backAlarms.objectAtIndex(1)).objectForKey("reltrigger").intValue());
        assertEquals("v149", back.objectForKey("k149").toString());
        // 4 named entries plus 150 fillers make 154; equal counts show nothing was lost or added.
        assertEquals(task.count(), back.count());
    }

    @Test
    public void arbitraryDataFileComesBackAsWritten() throws Exception {
        // 300 bytes, more than one byte can count, all set to 0xA5.
        byte[] bytes = new byte[300];
        Arrays.fill(bytes, (byte) 0xA5);
        NSData back = (NSData) NSKeyArchiver.unarchiveRoot(writeGzipAndParse(new NSData(bytes)), "data");
        assertArrayEquals(bytes, back.getBytes());
    }

    @Test
    public void unzippingAPlainFileGivesNull() throws Exception {
        File plain = tmp.newFile("plain.gz");
        // The file is empty, so not gzip; gunzip is expected to return null rather than throw.
        assertNull(ZipUtils.gunzip(plain.getPath(), tmp.getRoot().getPath()));
    }

    @Test
    public void syncFileNamesSplitIntoTheirFields() {
        String path = "/2Do/o_tod_k__p_4_i_3_d_.tod";
        assertEquals("tod", FileUtils.getExtension(path));
        // Doubled underscores give empty fields and a trailing underscore gives a trailing empty
        // field: "k__p" yields "k", "", "p", and "d_" ends the list with "".
        assertEquals(Arrays.asList("o", "tod", "k", "", "p", "4", "i", "3", "d", ""),
                FileUtils.split(FileUtils.removeExtension(FileUtils.getFileName(path)), "_"));
    }

    /** What WebDAVConnectDropbox does on upload, then on download. */
    private NSObject writeGzipAndParse(NSObject root) throws Exception {
        // The name follows the same underscore field pattern that the file-name test splits.
        File file = tmp.newFile("o_tod_k_x_p__i_1_d_.tod");
        PropertyListWriter.write(NSKeyArchiver.archiveRoot(root, "data"), file, PropertyListFormat.BINARY);
        String gz = ZipUtils.gzip(file.getPath(), tmp.getRoot().getPath());
        // Unzips into a new folder so the output does not clash with the source file in the root.
        String unzipped = ZipUtils.gunzip(gz, tmp.newFolder().getPath());
        return new BinaryParser(new File(unzipped)).parse();
    }

    /**
     * Two hex characters make one byte: "ff" parses to 255 and the cast gives -1. An odd trailing
     * character is ignored.
     */
    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
