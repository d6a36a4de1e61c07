/*
 * Converts between NSKeyedArchiver-style property lists and in-memory NS object trees.
 * unarchiveRoot follows the $top entry named by the caller's format key into the flat $objects
 * list. From there it rebuilds dictionaries, arrays, strings, dates and WebDAVDevice objects by
 * recursively resolving UID references, and archiveRoot does the reverse by emitting a header,
 * $top and a flat $objects list. Every container in $objects refers to its keys, values and class
 * record by UID, meaning a position in that same list, so the decoders always receive the shared
 * list alongside the record they decode. The encoder walks the tree depth-first and threads a
 * mutable integer holder through its recursive calls, so each nested record knows which slot it
 * lands in and reports back the last slot it used. roundTripTestFiles exercises both directions on
 * gzipped sample files.
 */
package com.quadalix.PLISTParser;

import com.quadalix.PLISTParser.io.PropertyListFormat;
import com.quadalix.PLISTParser.io.PropertyListParser;
import com.quadalix.PLISTParser.io.PropertyListWriter;
import com.quadalix.PLISTParser.type.ICustomSerializableObject;
import com.quadalix.PLISTParser.type.NSData;
import com.quadalix.PLISTParser.type.NSDate;
import com.quadalix.PLISTParser.type.NSMutableArray;
import com.quadalix.PLISTParser.type.NSMutableDictionary;
import com.quadalix.PLISTParser.type.NSMutableString;
import com.quadalix.PLISTParser.type.NSNumber;
import com.quadalix.PLISTParser.type.NSObject;
import com.quadalix.PLISTParser.type.NSString;
import com.quadalix.PLISTParser.type.NSUID;
import com.quadalix.PLISTParser.type.obj_;
import com.quadalix.PLISTParser.util.FileUtils;
import com.quadalix.PLISTParser.util.ZipUtils;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVDevice;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Holds only static methods and no fields, so every call works solely on its arguments and the
 * objects it builds.
 */
public class NSKeyArchiver {


    /**
     * Runs a gunzip, parse, unarchive, archive, write, gzip, gunzip, parse, unarchive cycle over
     * every non-hidden file in five sample folders under test-files, relative to the working
     * directory, and prints each stage. Any exception stops the whole run and is only printed.
     * args is ignored.
     */
    public static void roundTripTestFiles(String[] args) {
        try {

            // Some common file records
            String archformat = "data";
            String[] typefolders = {"cag","cat","loc","col","tod"};

            // Get temp dir
            File tempdir = ZipUtils.createTempDir(null);
            // Without a temp dir there is nowhere to unzip or write, so the run ends before any
            // folder is read.
            if (tempdir == null) {
                System.err.println("Could NOT create temporary directory!");
                return;
            }
            else {
                System.out.println("Created temporary directory here: " + tempdir.getAbsolutePath());
            }

            // open test folders
            int totalObjs = 0;

            System.out.println(Calendar.getInstance().getTime() + " Begining processing files");

            for (int c = 0; c < typefolders.length; c++) {
                String ts = typefolders[c];
                String tfl = "test-files" + File.separator + ts;

                // File.listFiles gives no ordering guarantee, so the processing order depends on
                // the file system.
                File[] files = new File(tfl).listFiles();
                for (int i = 0 ; i < files.length; i++) {
                    String filename = "";
                    if (files[i].isFile()) {
                        // Reset per file so a .db file's devices format does not carry over to the
                        // next file in the folder.
                        archformat = "data";
                        filename = files[i].getName();
                        // Names starting with a dot are skipped and not counted.
                        if (filename.startsWith(".")) continue;
                        String fullfilename = files[i].getPath();
                        // .db files keep their root under the devices key of $top, and every other
                        // file keeps it under data.
                        if (filename.endsWith(".db")) archformat = "devices";

                        // First unzip
                        System.out.println("[1] Un-gzipping file: " + fullfilename);
                        // The returned path is the decompressed copy inside the temp dir, which is
                        // what gets parsed next.
                        String unzipfile = ZipUtils.gunzip(fullfilename, tempdir.getAbsolutePath());

                        System.out.println("[2] Reading PLIST: " + unzipfile);

                        NSObject obj = PropertyListParser.parse(new File(unzipfile));
                        // The check only prints. It does not skip the file.
                        if (!(obj instanceof NSMutableDictionary))
                            System.err.println("\n\nWHAT, dictionary was NOT RETURNED\n\n");

                        System.out.println("      ==> Unarchiving Returned dict (contents count: " +
                                ((NSMutableDictionary)obj).count() + ",  contents: " +
                                obj.toString() + ", type: " +
                                obj.getClass().getName() + ")");

                        // Replaces the parsed plist with the decoded root: NSData, a rebuilt
                        // dictionary or array, or an empty dictionary when $top points at slot 0.
                        obj = unarchiveRoot(obj, archformat);

                        if (!(obj instanceof NSData))
                            System.out.println("[3] Unarchived: " +
                                    (obj != null ? obj.toString() : "EMPTY") +
                                    "  type: " + obj.getClass().getName());
                        else
                            System.out.println("[3] Unarchived: DATA, length: " +
                                    ((NSData)obj).getBytes().length);

                        System.out.println("[4] Archiving the unarchived data");

                        // Re-encodes under the same format key, so the written file can be read
                        // back by the same unarchiveRoot call further down.
                        NSMutableDictionary retObj = archiveRoot(obj, archformat);

                        System.out.println("      ==> Archived, count: " + retObj.count() +
                                ", contents: " + (retObj != null ? retObj.toString() : "EMPTY"));


                        System.out.println("[5] Writing archived data to disk");
                        // Output goes into the temp dir under the input's name with its extension
                        // removed, and any existing file of that name is deleted first.
                        File wfile = new File(tempdir.getAbsolutePath() + File.separator +
                                FileUtils.removeExtension(filename));
                        if (wfile.exists())
                            wfile.delete();

                        // Always written as a binary plist, whatever the input's format was.
                        PropertyListWriter.write(retObj, wfile, PropertyListFormat.BINARY);
                        System.out.println("[6] GZipping archived file now");
                        String zipfile = ZipUtils.gzip(wfile.getPath(), tempdir.getAbsolutePath());
                        System.out.println("      ==> GZipped successfully: " + zipfile);
                        // Unzip again. just to make sure.
                        String unzipfile2 = ZipUtils.gunzip(zipfile, tempdir.getAbsolutePath());
                        System.out.println("[7] Unzipping the newly archived file again: " + unzipfile2);

                        System.out.println("[8] Parsing one final time");

                        // The second parse and unarchive read the file this run produced, so a
                        // failure here comes from archiveRoot or the writer rather than the
                        // sample.
                        obj = PropertyListParser.parse(new File(unzipfile2));
                        if (!(obj instanceof NSMutableDictionary))
                            System.err.println("\n\n[2]WHAT, dictionary was NOT RETURNED\n\n");

                        obj = unarchiveRoot(obj, archformat);

                        if (!(obj instanceof NSData))
                            System.out.println("[7] Unarchived again: " +
                                    (obj != null ? obj.toString() : "EMPTY") +
                                    "  type: " + obj.getClass().getName() +
                                    "\n\n\n");
                        else
                            System.out.println("[7] Unarchived again: DATA\n\n\n");

                        // Counted only after both unarchives succeed. The closing success line is
                        // reached only when every file completes the cycle.
                        totalObjs++;
                    }
                }
            }
            System.out.println(Calendar.getInstance().getTime() + " Successfully processed files: " + totalObjs);
        }
        catch (Exception ex) {
            // Any failure lands here, so the success line with the total is not printed.
            ex.printStackTrace();
            System.err.println("EX: " + ex.toString());
        }
    }

    /**
     * Decodes a keyed-archive plist by reading $top[arcFormat] as a UID into $objects. Slot 0 or
     * below yields an empty dictionary, NSData at that slot is returned as is, and dictionary or
     * array records are rebuilt recursively. A root that is not a dictionary returns null.
     * Example: $top {data: UID 1}, $objects[1] {NS.keys [UID 2], NS.objects [UID 3], $class UID 4}
     * and $objects[4] {$classname NSMutableDictionary} decode to a dictionary that maps the string
     * at 2 to the value at 3.
     */
    public static NSObject unarchiveRoot(NSObject root, String arcFormat) throws Exception {
        NSObject decodedObj = null;

        // Check the format of the serialized entry
        // right now we only support NSKeyedArchives
        if (root instanceof NSMutableDictionary) {
            NSMutableDictionary plist = ((NSMutableDictionary)root);

            // Nope! we're only written to work with NSKeyedArchives
            // that have this entry.
            if (!((NSMutableDictionary)plist.objectForKey("$top")).containsKey(arcFormat)) {
                // A missing format key is an error rather than an empty result, so asking for data
                // on a devices file fails here.
                throw new Exception(arcFormat + " NOT found in root");
            }

            // Ok, The root here is the array index, let's see if it's a uid
            NSObject tmpuid = ((NSMutableDictionary)plist.objectForKey("$top")).objectForKey(arcFormat);
            // Stays 0 when the entry is neither a UID nor a CF$UID wrapper, which falls through to
            // the empty-dictionary result below.
            long uidindex = 0;
            if (tmpuid instanceof NSUID) {
                uidindex =  ((NSUID)tmpuid).getValue();
            }
            else if (tmpuid instanceof NSMutableDictionary) {
                // The reference may be stored as a dictionary holding a CF$UID entry instead of a
                // native UID, and both forms yield the same slot.
                NSObject cfuid = ((NSMutableDictionary)tmpuid).objectForKey("CF$UID");
                if (cfuid instanceof NSUID) {
                    uidindex = ((NSUID)cfuid).getValue();
                }
                else {
                    // uh oh!
                    System.out.println("INDEX of $top NOT found, found some weird object: " + tmpuid.toString());
                }
            }

            // 1 or above is a USER object that needs to be decoded, any
            // value below 1 is just a dummy object.
            if (uidindex >= 1) {
                // This is the flat record list every UID indexes into; in archives written by
                // archiveRoot, slot 0 holds the $null placeholder.
                NSMutableArray plistobjs = (NSMutableArray)plist.objectForKey("$objects");
                NSObject decnsobj = plistobjs.objectAtIndex((int)uidindex);


                // if the decoded NSObject is of type NSData, then we're peachy
                // as is, the plist is just a binary serialized byte array.
                if (decnsobj instanceof NSData) {
                    decodedObj = decnsobj;
                }
                else {
                    // OK, first lets get the metaobject that carres
                    // user data.
                    NSMutableDictionary decodeObj = (NSMutableDictionary)decnsobj;
                    // $class is a UID pointing at a separate class record, whose $classname
                    // decides how this record is decoded.
                    long cindex = ((NSUID)decodeObj.objectForKey("$class")).getValue();
                    // Sanity check
                    if (cindex < 1)
                        throw new Exception("Could NOT find class definition index");

                    NSMutableDictionary objclass = (NSMutableDictionary)plistobjs.objectAtIndex((int)cindex);
                    NSString klassName = (NSString)objclass.objectForKey("$classname");
                    // Both mutable and immutable names are accepted. decodeDictionary re-reads the
                    // same $class from the record it is given.
                    if (klassName.toString().equals("NSDictionary") || klassName.toString().equals("NSMutableDictionary")) {
                        // Wow, we have a dictionary to decode!
                        decodedObj = decodeDictionary(plistobjs, decodeObj);
                    }
                    else if (klassName.toString().equals("NSArray") || klassName.toString().equals("NSMutableArray")) {
                        // Arrays pass only their NS.objects list of UIDs, so the array record's
                        // own $class is not consulted again.
                        decodedObj = decodeArray(plistobjs, (NSMutableArray)decodeObj.objectForKey("NS.objects"));
                    }
                    else {
                        // Strings, dates and custom objects are decoded when nested but are
                        // rejected as the root.
                        throw new Exception("Did NOT recognize root dictionary type: " + klassName);
                    }
                }
            }
            else {
                // return an empty dictionary.
                decodedObj = new NSMutableDictionary();
            }
        }

        return decodedObj;
    }

    /**
     * Parses a plist file and decodes it with unarchiveRoot. A non-dictionary root fails the cast,
     * and every exception is printed and then rethrown unchanged to the caller.
     */
    public static NSObject unarchiveFile(String file, String arcFormat) throws Exception {
        try {
            NSMutableDictionary plist = (NSMutableDictionary)PropertyListParser.parse(new File(file));
            return  unarchiveRoot(plist,arcFormat);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.err.println("EX: " + ex.toString());
            throw ex;
        }

    }

    /**
     * Decodes one record by the $classname of its $class. Dictionaries rebuild their key/value
     * pairs, arrays go to decodeArray, string records return their NS.string entry, WebDAVDevice
     * records go to decodeCustomObject and date records become NSDate; any other name throws.
     * Nested containers and wrapped values all arrive as dictionary records, so this method is the
     * single dispatch point for every value that is not a plain string.
     */
    private static NSObject decodeDictionary(NSMutableArray plistobjs, NSMutableDictionary objects) throws Exception {
        long didx = ((NSUID)objects.objectForKey("$class")).getValue();
        NSMutableDictionary objclass = (NSMutableDictionary)plistobjs.objectAtIndex((int)didx);
        NSString klassName = (NSString)objclass.objectForKey("$classname");
        if (klassName.toString().equals("NSDictionary") || klassName.toString().equals("NSMutableDictionary")) {
            // OK, so NSKeyArchiver serializes metadata dictionaries like
            // a global shared array, each object gets an ID into the shared
            // array which itself represents another object (normally a metadata
            // container or another key value format such as a string or an int
            // or whatever. So lets take this class, is it a dictionary, then
            // the first value will have an array of IDs into the global plistobjs
            // array, each item inside this array is an Integer that represents
            // an object inside plistobjs,
            NSMutableDictionary ndic = new NSMutableDictionary();
            // NS.keys and NS.objects are parallel UID lists: entry i of each names the key and the
            // value of pair i, and the loop length comes from NS.keys alone.
            NSMutableArray keys = (NSMutableArray)objects.objectForKey("NS.keys");
            NSMutableArray objs = (NSMutableArray)objects.objectForKey("NS.objects");
            for (int i = 0; i < keys.count(); i++) {
                long keyidx =  ((NSUID)keys.objectAtIndex(i)).getValue();
                long objidx =  ((NSUID)objs.objectAtIndex(i)).getValue();
                // Keys must resolve to plain strings; a key stored as a wrapped string record
                // fails this cast.
                NSString currentKey = (NSString)plistobjs.objectAtIndex((int)keyidx);
                NSObject currentValue = plistobjs.objectAtIndex((int)objidx);
                // One exception is if the value inside plistobjs[kdx]
                // is a string UID, then this is the actual val.
                if (currentValue instanceof NSString) {
                    // Plain strings are stored by their text. A value stored as a record,
                    // including a wrapped string or date, takes the dictionary branch and is
                    // decoded by its own class.
                    ndic.put(currentKey.toString(), currentValue.toString());
                }
                else if (currentValue instanceof NSMutableArray)
                    ndic.put(currentKey.toString(), decodeArray(plistobjs, (NSMutableArray)currentValue));
                else if (currentValue instanceof NSMutableDictionary)
                    ndic.put(currentKey.toString(), decodeDictionary(plistobjs, (NSMutableDictionary)currentValue));
                else {
                    // Numbers, data and other plain plist values are not accepted as dictionary
                    // values.
                    throw new Exception("Did NOT recognize class type inside the dictionary: " + currentValue);
                }

            }
            return ndic;
        }
        else if (klassName.toString().equals("NSArray") || klassName.toString().equals("NSMutableArray")) {
            // Oh, we're an array
            return decodeArray(plistobjs, (NSMutableArray)objects.objectForKey("NS.objects"));
        }
        else if (klassName.toString().equals(NSMutableString.class.getSimpleName()) ||
                klassName.toString().equals(NSString.class.getSimpleName())) {
            // Returns the NS.string entry exactly as stored, without resolving it as a UID.
            return objects.objectForKey("NS.string");
        }
        else if (klassName.toString().equals(WebDAVDevice.class.getSimpleName())) {
            // Matches on the simple class name but instantiates by the fully qualified name, so
            // WebDAVDevice is the only class decoded as a custom object.
            return decodeCustomObject(plistobjs, objects, WebDAVDevice.class.getName());
        }
        else if (klassName.toString().equals(NSDate.class.getSimpleName())) {
            // NS.time may be a string, which is returned unchanged, or a number of seconds from
            // the reference epoch.
            NSObject curDate = objects.objectForKey("NS.time");
            if (curDate instanceof NSString)
                return curDate;
            else if (curDate instanceof NSNumber) {
                // NS.time counts seconds from 2001-01-01
                Calendar cal = GregorianCalendar.getInstance();
                // Adding 978307200 seconds shifts from the reference epoch to Unix time before the
                // value is scaled to milliseconds. The fraction is kept to the millisecond, so
                // NS.time 1.75 becomes 978307201750 ms.
                cal.setTimeInMillis(Math.round((((NSNumber) curDate).doubleValue() + 978307200.0) * 1000));
                Date d = cal.getTime();
                return new NSDate(d);
            }
            else
                throw new Exception("Did NOT recognize NSDate class type: " + curDate);
        }
        else {
            throw new Exception("Did NOT recognize class type: " + klassName);
        }
    }

    /**
     * Resolves each UID in the array record's NS.objects list against the shared record list, in
     * order. Plain strings are kept as is, and nested array or dictionary records are decoded
     * recursively, so the result has one entry per UID. An empty list yields an empty array, and
     * any other plain value throws.
     */
    private static NSMutableArray decodeArray(NSMutableArray plistobjs, NSMutableArray objects) throws Exception {
        NSMutableArray narr = new NSMutableArray();
        for (int j = 0; j < objects.count(); j++){
            long objidx =  ((NSUID)objects.objectAtIndex(j)).getValue();
            NSObject currentValue = plistobjs.objectAtIndex((int)objidx);
            // One exception is if the value inside plistobjs[kdx]
            // is a string UID, then this is the actual val.
            if (currentValue instanceof NSString) {
                narr.add(currentValue);
            }
            else if (currentValue instanceof NSMutableArray)
                narr.add(decodeArray(plistobjs, (NSMutableArray)currentValue));
            else if (currentValue instanceof NSMutableDictionary)
                narr.add(decodeDictionary(plistobjs, (NSMutableDictionary)currentValue));
            else {
                throw new Exception("Did NOT recognize class type inside the dictionary: " + currentValue);
            }
        }

        return narr;
    }

    /**
     * Creates an instance of the named class through its no-argument constructor, then fills it
     * from every entry of the record except $class. Each entry is a UID into the shared record
     * list, and the value it points to is passed to setProperty under the same key, either as a plain
     * string or after decoding a nested array or dictionary record. The class must implement
     * ICustomSerializableObject and be an NSObject for the final cast.
     */
    private static NSObject decodeCustomObject(NSMutableArray plistobjs, NSMutableDictionary objects, String klass) throws Exception {
        ICustomSerializableObject customObject = null;
        try {
            Class clz = Class.forName(klass);
           customObject = (ICustomSerializableObject)(clz.newInstance());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }


        String[] keys = objects.allKeys();
        for (int i  = 0; i < keys.length; i++) {

            // $class describes the record itself rather than a field, so it is not handed to the
            // object.
            if (!keys[i].toString().equals("$class")) {
                long objidx =  ((NSUID)objects.objectForKey(keys[i])).getValue();
                NSObject currentValue = plistobjs.objectAtIndex((int)objidx);
                // One exception is if the value inside plistobjs[kdx]
                // is a string UID, then this is the actual val.
                if (currentValue instanceof NSString) {
                    customObject.setProperty(keys[i], currentValue);
                } else if (currentValue instanceof NSMutableArray)
                    customObject.setProperty(keys[i], decodeArray(plistobjs, (NSMutableArray) currentValue));
                else if (currentValue instanceof NSMutableDictionary)
                    customObject.setProperty(keys[i], decodeDictionary(plistobjs, (NSMutableDictionary) currentValue));
                else {
                    throw new Exception("Did NOT recognize class type inside the dictionary: " + currentValue);
                }
            }
        }

        return (NSObject)customObject;
    }

    /**
     * Builds a keyed archive with a header, $top and a flat $objects list whose slot 0 is the
     * $null string. The root record goes at slot 1 and $top[arcFormat] points there, and only
     * NSData, dictionaries and arrays are accepted as root. Example: an NSData root gives $objects
     * [$null, data] and $top UID 1. An empty dictionary or array gives $objects [$null] and $top
     * UID 0, which unarchiveRoot reads back as an empty dictionary, so an empty array comes back
     * as a dictionary.
     */
    public static NSMutableDictionary archiveRoot(NSObject root, String arcFormat) throws Exception {

        // Tracks the total amount of objects we've encoded
        // we need this since the data container will not
        // have a global index attached to each dict for us
        // to track this.

        boolean emptyRoot = false;
        // 1 is the slot right after the $null placeholder, where the root record will be appended.
        int totalObjs = 1;
        if (root instanceof NSMutableDictionary)
            emptyRoot = ((NSMutableDictionary)root).count() < 1;
        else if (root instanceof NSMutableArray)
            emptyRoot = ((NSMutableArray)root).count() <  1;
        // An empty root dictionary or array is pointed to index 0
        if (emptyRoot)
            totalObjs = 0;

        // OK, Lets build up the entire dictionary, first
        // the header stuff
        NSMutableDictionary archive = new NSMutableDictionary();
        // Header values are the same for every archive; unarchiveRoot does not read them and
        // checks only $top and $objects.
        archive.put("$version", NSNumber.valueOf(100000));
        archive.put("$archiver", "NSKeyedArchiver");

        // Top is a dictionary holding the root key given by
        // arcFormat, pointing to the root object's index.
        NSMutableDictionary top = new NSMutableDictionary();
        // Set before the type checks, so the entry exists for every accepted root; the puts inside
        // the branches write the same value again.
        top.put(arcFormat, new NSUID(totalObjs));
        archive.put("$top", top);

        if (root instanceof NSData) {
           top.put(arcFormat, new NSUID(totalObjs));
            NSMutableArray newplistobjs = new NSMutableArray();
            archive.put("$objects", newplistobjs);
            // The placeholder fills slot 0, so the root lands at slot 1 as totalObjs says.
            newplistobjs.add(new NSString("$null"));
            newplistobjs.add(root);
        }
        else if (root instanceof NSMutableDictionary || root instanceof NSMutableArray){
            top.put(arcFormat, new NSUID(totalObjs));
            NSMutableArray newplistobjs = new NSMutableArray();
            archive.put("$objects", newplistobjs);


            newplistobjs.add(new NSString("$null"));

            // Shared index holder: encodeObject reads it as the slot of the record it is about to
            // write and leaves in it the last slot it used.
            obj_<Integer> currentObj = new obj_<Integer>(totalObjs);

            // Only proceed if the dictionary isn't empty
            if (root instanceof NSMutableDictionary) {
                // An empty root writes nothing beyond the placeholder, which matches $top pointing
                // at slot 0.
                if (((NSMutableDictionary)root).count() > 0)
                    encodeObject(newplistobjs,
                            root,
                            NSMutableDictionary.class,
                            null,
                            currentObj);
            }
            else if (root instanceof NSMutableArray) {
                if (((NSMutableArray)root).count() > 0)
                    encodeObject(newplistobjs,
                            root,
                            NSMutableArray.class,
                            null,
                            currentObj);
            }
        }
        else {
            throw new Exception("Root object NOT supported: " + root);
        }

        return archive;
    }

    /**
     * Appends the records for obj to objlist, starting at the slot held in currentObj. It then
     * sets currentObj to the slot of the last record written, always the class record, so the
     * caller's next free slot is that value plus one. type selects the layout. String and date
     * records are followed directly by their class record. Dictionaries and arrays write their own
     * record, then key strings, then buffered value records, then their class record. Custom
     * objects interleave each field's records. cname is read only for custom objects.
     */
    private static void encodeObject(NSMutableArray objlist,
                                     NSObject obj,
                                     Class type,
                                     String cname,
                                     obj_<Integer> currentObj) throws Exception {

        if (type == NSString.class || type == NSMutableString.class) {
            NSMutableDictionary curObj = new NSMutableDictionary();
            objlist.add(curObj);
            curObj.put("NS.string", obj);

            // cIndex is this string record's slot and its class record follows at cIndex+1, so a
            // start of 5 gives a class UID of 6 and leaves 6 in currentObj.
            int cIndex = currentObj.get();

            NSMutableDictionary objClass = new NSMutableDictionary();
               // Class Name
                NSMutableArray classes = new NSMutableArray();
                // Always declared as NSMutableString, whether obj came in as a mutable or a plain
                // string; the decoder accepts both names.
                classes.add(new NSString(NSMutableString.class.getSimpleName()));
                classes.add(new NSString(NSString.class.getSimpleName()));
                classes.add(new NSString(NSObject.class.getSimpleName()));
                objClass.put("$classes", classes);
                objClass.put("$classname", NSMutableString.class.getSimpleName());
            objlist.add(objClass);

            cIndex++;
            currentObj.set(cIndex);

            curObj.put("$class", new NSUID(cIndex));
        }
        else if (type == NSDate.class) {
            NSMutableDictionary curDate = new NSMutableDictionary();
            objlist.add(curDate);
            NSDate saveDate = (NSDate)obj;

            // NS.time is stored as seconds from 2001-01-01
            Date d = saveDate != null && saveDate.getDate() != null ? saveDate.getDate() : new Date(0);
            // Stores seconds relative to the reference epoch: a Date of 978307200000 ms gives
            // NS.time 0.0. A missing NSDate or inner date falls back to Unix time 0, giving
            // -978307200.0.
            curDate.put("NS.time", NSNumber.valueOf((d.getTime() - 978307200000.0) / 1000));

            int cIndex = currentObj.get();

            NSMutableDictionary objClass = new NSMutableDictionary();
            // Class Name
            NSMutableArray classes = new NSMutableArray();
            classes.add(new NSString(NSDate.class.getSimpleName()));
            classes.add(new NSString(NSObject.class.getSimpleName()));
            objClass.put("$classes", classes);
            objClass.put("$classname", NSDate.class.getSimpleName());
            objlist.add(objClass);

            cIndex++;
            currentObj.set(cIndex);

            curDate.put("$class", new NSUID(cIndex));
        }
        else if (type == NSMutableDictionary.class) {
            // The way this works is that NSDictionaries have 2 arrays
            // one is under NS.keys which contains a list of integer
            // indices into $objects where each index is the key,
            // think of it as the hash. In tun the same list has
            // still another array NS.objects which contain another
            // set of indexes into $objects, but this time where
            // each index is the value. It's a complex set of loops
            // but this is an abstraction of the hash/dic object

            NSMutableDictionary currentDict = new NSMutableDictionary();
            objlist.add(currentDict);

            NSMutableArray ukeys = new NSMutableArray();
            NSMutableArray uobjs = new NSMutableArray();

            currentDict.put("NS.keys", ukeys);
            currentDict.put("NS.objects", uobjs);

            // cIndex is this dictionary record's slot. The n key strings take slots cIndex+1 to
            // cIndex+n, and value records start at cIndex+n+1.
            int cIndex = currentObj.get();
            int uObjIndex = cIndex + ((NSMutableDictionary)obj).count();

            // The loop indexes this array up to count(), relying on allKeys having exactly one
            // entry per pair.
            String[] keys = ((NSMutableDictionary)obj).allKeys();
            NSMutableArray buffer = new NSMutableArray();
            // Worked example at slot 1 for {a: "x", b: {c: "y"}}. Keys a and b get UIDs 2 and 3,
            // and "x" gets 4. The nested dictionary gets 5 and uses slots 5 to 8 for itself, its
            // key c (6), its value y (7) and its class (8). The outer class record then lands at
            // 9. The numbering assumes the buffered value records follow the key strings in that
            // order.
            for (int i = 0; i < ((NSMutableDictionary)obj).count(); i++) {
               cIndex++;
               // Store the current index of the current
               // key, this is just an index to where
               // the value goes inside objlist, the
               // raw object info goes here.
               ukeys.add(new NSUID(cIndex));
               // Each value UID is one past the last slot used by the previous value, which may be
               // a whole nested container.
               uObjIndex++;
               uobjs.add(new NSUID(uObjIndex));
               // We know that keys is always a string
               objlist.add(new NSString(keys[i]));
               NSObject cReadVal = ((NSMutableDictionary)obj).objectForKey(keys[i]);

               // If this instance is a string, then
               // set it's value
               if (cReadVal instanceof NSMutableString || cReadVal instanceof NSString)
                   buffer.add(cReadVal);
               else if (cReadVal instanceof NSMutableDictionary) {
                   // We're a hash, hear us roar!
                   obj_<Integer> niValue = new obj_<Integer>(uObjIndex);
                   // The nested call writes into the same buffer starting at the UID just assigned
                   // to this value. It returns its class-record slot, from which the next value's
                   // UID continues.
                   encodeObject(buffer, cReadVal, NSMutableDictionary.class,null,niValue);
                   uObjIndex = niValue.get();
               }
               else if (cReadVal instanceof NSMutableArray) {
                   // We're a array
                   obj_<Integer> niValue = new obj_<Integer>(uObjIndex);
                   encodeObject(buffer, cReadVal, NSMutableArray.class,null,niValue);
                   uObjIndex = niValue.get();
               }
               else {
                   // Dates, numbers, data and custom objects are not accepted as dictionary values
                   // here.
                   throw new Exception("Found Unhandled value type: " + cReadVal);
               }
           }

            // Finally lets write the current buffer of objects to store.
            // It's important that these come AFTER the keys objects.
            objlist.addAll(buffer);

            // At last lets write the dictionary object class
            NSMutableDictionary objClass = new NSMutableDictionary();
            // Class Name
            NSMutableArray classes = new NSMutableArray();
            classes.add(new NSString("NSMutableDictionary"));
            classes.add(new NSString("NSDictionary"));
            classes.add(new NSString(NSObject.class.getSimpleName()));
            objClass.put("$classes", classes);
            objClass.put("$classname", "NSMutableDictionary");
            objlist.add(objClass);

            // Since that was the last object recover the total
            // objects count from objClass total index.
            uObjIndex++;
            // The class record comes after every value record, so its slot is one past the last
            // slot any value used.
            currentDict.put("$class", new NSUID(uObjIndex));

            // Return the total indexes
            currentObj.set(uObjIndex);

        }
        else if (type == NSMutableArray.class) {
            // The way this works is that NSArrays have an array key
            // NS.objects, each object in this list is an integer
            // into the objlist global which points to the object
            // in this array. The object might itself have another depth
            // of information.

            NSMutableDictionary currentArray = new NSMutableDictionary();
            objlist.add(currentArray);

            NSMutableArray uobjs = new NSMutableArray();
            currentArray.put("NS.objects", uobjs);

            // The array record sits at this slot and has no keys, so element UIDs start right
            // after it.
            int uObjIndex = currentObj.get();


            NSMutableArray buffer = new NSMutableArray();
            for (int i = 0; i < ((NSMutableArray)obj).count(); i++) {
                // Example at slot 1 for ["x", ["y"]]: "x" gets 2, and the inner array gets 3,
                // using slots 3 to 5 for itself, y and its class. The outer class record then
                // lands at 6.
                uObjIndex++;
                uobjs.add(new NSUID(uObjIndex));

                NSObject cReadVal = ((NSMutableArray)obj).objectAtIndex(i);

                // If this instance is a string, then
                // set it's value
                if (cReadVal instanceof NSMutableString || cReadVal instanceof NSString) {
                    buffer.add(cReadVal);
                }
                else if (cReadVal instanceof NSMutableDictionary) {
                    // We're a hash, hear us roar!
                    obj_<Integer> niValue = new obj_<Integer>(uObjIndex);
                    encodeObject(buffer, cReadVal, NSMutableDictionary.class,null,niValue);
                    uObjIndex = niValue.get();
                }
                else if (cReadVal instanceof NSMutableArray) {
                    // We're a array
                    obj_<Integer> niValue = new obj_<Integer>(uObjIndex);
                    encodeObject(buffer, cReadVal, NSMutableArray.class,null,niValue);
                    uObjIndex = niValue.get();
                }
                else if (cReadVal instanceof ICustomSerializableObject) {
                    // We're a custom object, hear us roar!
                    obj_<Integer> niValue = new obj_<Integer>(uObjIndex);
                    // Unlike dictionaries, arrays accept custom objects; the element's simple
                    // class name becomes the name written into its class record.
                    encodeObject(buffer, cReadVal, ICustomSerializableObject.class,cReadVal.getClass().getSimpleName(),niValue);
                    uObjIndex = niValue.get();
                }
                else {
                    // Dates and numbers are rejected as direct array elements.
                    throw new Exception("Found Unhandled value type when processing array: " + cReadVal);
                }
            }

            // Finally lets write the current buffer of objects to store.
            // It's important that these come AFTER the keys objects.
            objlist.addAll(buffer);

            // At last lets write the array object class
            NSMutableDictionary objClass = new NSMutableDictionary();
            // Class Name
            NSMutableArray classes = new NSMutableArray();
            classes.add(new NSString("NSMutableArray"));
            classes.add(new NSString("NSArray"));
            classes.add(new NSString(NSObject.class.getSimpleName()));
            objClass.put("$classes", classes);
            objClass.put("$classname", "NSMutableArray");
            objlist.add(objClass);

            // Since that was the last object recover the total
            // objects count from objClass total index.
            uObjIndex++;
            currentArray.put("$class", new NSUID(uObjIndex));

            // Return the total indexes
            currentObj.set(uObjIndex);
        }
        else if (type == ICustomSerializableObject.class) {
               // OK, custom object, lets parse all it's properties
            NSMutableDictionary curObj = new NSMutableDictionary();
            objlist.add(curObj);


            // cIndex is this object's record slot. Each field takes the next slot, and the field's
            // own records then move cIndex past themselves.
            int cIndex = currentObj.get();

            String[] keys = ((ICustomSerializableObject)obj).getPropertyNames();
            // Example at slot k with one string field: the field gets UID k+1, its string record
            // sits at k+1 with its class at k+2, and the object's class record lands at k+3.
            // decodeCustomObject later finds the string record at k+1, and decodeDictionary
            // returns its NS.string.
            for (int j = 0; j < keys.length; j++) {
                cIndex++;
                // The field's UID is recorded before its records are written, so it points at the
                // first record the nested call appends.
                curObj.put(keys[j], new NSUID(cIndex));
                Class customObjType = ((ICustomSerializableObject) obj).getPropertyClass(keys[j]);
                if (customObjType == NSString.class || customObjType == NSMutableString.class) {
                    obj_<Integer> niValue = new obj_<Integer>(cIndex);
                    // Field records go straight into objlist rather than a buffer, so they follow
                    // the object record in field order.
                    encodeObject(objlist,
                            ((ICustomSerializableObject)obj).getProperty(keys[j]),
                            customObjType,
                            obj.getClass().getSimpleName(),
                            niValue);
                    cIndex = niValue.get();
                } else if (customObjType == NSMutableDictionary.class) {
                    obj_<Integer> niValue = new obj_<Integer>(cIndex);
                    encodeObject(objlist,
                            ((ICustomSerializableObject)obj).getProperty(keys[j]),
                            customObjType,
                            obj.getClass().getSimpleName(),
                            niValue);
                    cIndex = niValue.get();
                } else if (customObjType == NSMutableArray.class) {
                    obj_<Integer> niValue = new obj_<Integer>(cIndex);
                    encodeObject(objlist,
                            ((ICustomSerializableObject)obj).getProperty(keys[j]),
                            customObjType,
                            obj.getClass().getSimpleName(),
                            niValue);
                    cIndex = niValue.get();
                } else if (customObjType == NSDate.class) {
                    obj_<Integer> niValue = new obj_<Integer>(cIndex);
                    encodeObject(objlist,
                            ((ICustomSerializableObject)obj).getProperty(keys[j]),
                            customObjType,
                            obj.getClass().getSimpleName(),
                            niValue);
                    cIndex = niValue.get();
                } else if (customObjType == NSNumber.class) {
                    obj_<Integer> niValue = new obj_<Integer>(cIndex);
                    encodeObject(objlist,
                            ((ICustomSerializableObject)obj).getProperty(keys[j]),
                            customObjType,
                            obj.getClass().getSimpleName(),
                            niValue);
                    cIndex = niValue.get();
                } else {
                    // Field types not listed above are rejected.
                    throw new Exception("Unknown unhandled custom field type: " + customObjType);
                }


            }

            NSMutableDictionary objClass = new NSMutableDictionary();
            // Class Name
            NSMutableArray classes = new NSMutableArray();
            // The class record is named after cname, the simple class name passed by the caller;
            // decoding matches it only against WebDAVDevice.
            classes.add(new NSString(cname));
            classes.add(new NSString(NSObject.class.getSimpleName()));
            objClass.put("$classes", classes);
            objClass.put("$classname", cname);
            objlist.add(objClass);

            // Since that was the last object recover the total
            // objects count from objClass total index.
            cIndex++;
            curObj.put("$class", new NSUID(cIndex));

            // Return the total indexes
            currentObj.set(cIndex);
        }
        else if (type == NSNumber.class) {
            // Numbers are plain plist values, so the value itself fills the slot held in
            // currentObj, which stays the last slot used.
            objlist.add(obj);
        }
            else {
            // Reached for any type outside the branches above.
            throw new Exception("Cannot handle object type when archiving: " + type.toString());
        }

    }



    // Builds an int out of a 1 to 3 byte array by shifting
    private static int bytesToInt(byte[] data) {
        int value = 0;

        // Only one-byte input is read as unsigned, giving 0 to 255; an empty array or one longer
        // than three bytes returns 0.
        if (data.length == 1)
            value = data[0] & 0xFF;
        else if (data.length == 2)
            value = data[0] << (data[1] & 0xFF) + 8;
        else if (data.length == 3)
            value = data[0] << data[1] + 16 << (data[2] & 0xFF) + 8;

        return value;
    }

    /**
     * Pads Integer.toHexString's lowercase output to at least two digits, so 10 gives 0a and 255
     * gives ff. Larger values keep all their digits, and negative values give eight.
     */
    private static String toHexByte(int value) {
        StringBuilder output = new StringBuilder();
        output.append(Integer.toHexString(value));
        if (output.length() < 2)
            output.insert(0, '0');
        return output.toString();
    }

    /**
     * Turns pairs of hex digits, upper or lower case, into bytes: 0aFF gives {0x0a, (byte)0xff},
     * which is -1. The string must have an even length, since each step reads charAt(i+1).
     */
    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        int length = hex.length();
        for (int i = 0; i < length; i += 2) {
            // The high digit shifted four bits plus the low digit gives 0 to 255, and the byte
            // cast wraps values above 127 to negatives.
            bytes[i / 2] = (byte)((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i+1), 16));
        }
        return bytes;
    }
}
