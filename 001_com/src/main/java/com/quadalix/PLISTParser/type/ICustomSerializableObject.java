package com.quadalix.PLISTParser.type;

/**
 * An object that a keyed archive stores field by field: NSKeyArchiver writes each named property as
 * its own record and, when reading, creates the object and sets the properties back.
 */
public interface ICustomSerializableObject {

    String[] getPropertyNames();

    /** The type the property is archived as: NSString, NSDate, NSNumber, NSMutableDictionary or NSMutableArray. */
    Class<?> getPropertyClass(String key);

    NSObject getProperty(String key);

    void setProperty(String key, NSObject value);
}
