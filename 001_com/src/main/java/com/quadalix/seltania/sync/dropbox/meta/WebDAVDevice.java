/*
 * Device record whose fields are filled and read by key through ICustomSerializableObject: the
 * keys UDID, DeviceName and LastSynced map to the three public fields, and getPropertyClass gives
 * the type expected for each. It serializes to an empty byte array, and isValid requires a
 * non-empty udid.
 */
package com.quadalix.seltania.sync.dropbox.meta;

import com.quadalix.PLISTParser.type.ICustomSerializableObject;
import com.quadalix.PLISTParser.type.NSDate;
import com.quadalix.PLISTParser.type.NSObject;
import com.quadalix.PLISTParser.type.NSString;

public class WebDAVDevice extends NSObject implements
ICustomSerializableObject {

	public NSString udid;
	public NSString deviceName;
	public NSDate lastSynced;
	
	@Override
	public void setProperty(String key, NSObject obj) {
		// Unknown keys are ignored; a value of another type for UDID or DeviceName throws
		// ClassCastException.
		if (key.equals("UDID"))
			udid = (NSString) obj;
		else if (key.equals("DeviceName"))
			deviceName = (NSString) obj;
		else if (key.equals("LastSynced")) {
			// values of any other type are discarded
			if ((obj == null) || (obj instanceof NSDate))
				lastSynced = (NSDate) obj;
			else
				lastSynced = null;
		}
	}
	
	@Override
	public String[] getPropertyNames() {
		return new String[] { "UDID", "DeviceName", "LastSynced" };
	}

	@Override
	public NSObject getProperty(String key) {
		if (key.equals("UDID"))
			return udid;
		else if (key.equals("DeviceName"))
			return deviceName;
		else if (key.equals("LastSynced"))
			return lastSynced;
		return null;
	} 	
	
	@Override
	public Class<?> getPropertyClass(String key) {
		if (key.equals("UDID"))
			return NSString.class;
		else if (key.equals("DeviceName"))
			return NSString.class;
		else if (key.equals("LastSynced"))
			return NSDate.class;
		// Keys other than the three fall back to NSObject.
		return NSObject.class;
	}

	@Override
	public Object getValue() {
		// Needs udid to be set, as isValid checks; otherwise this throws NullPointerException.
		return udid.getValue();
	}

	@Override
	public boolean isValid() {
		return (udid != null) && (udid.length() != 0) ;
	}

	@Override
	public byte[] getBytes() {
		return new byte[0];
	}

	@Override
	public byte[] serialize() {
		return getBytes();
	}

	@Override
	public double doubleValue() {
		return 3.0d;
	}

	@Override
	public long longValue() {
		return 3;
	}

	@Override
	public String toString() {
		// Unset fields print as empty text instead of null.
		return "[Name: " + (deviceName != null ? deviceName.toString() : "") + " UDID: " + (udid != null ? udid.toString() : "") + " Last Synced: " + (lastSynced != null ? lastSynced.toString() : "") + "]";
	}

}
