/*
 * Pairs a file's metadata with its content held as a mutable property-list dictionary.
 */
package com.quadalix.seltania.sync.dropbox.meta;

import com.quadalix.PLISTParser.type.NSMutableDictionary;

public class WebDAVFileContents {

	public WebDAVFileMetaData metaData;
	public NSMutableDictionary data;
	
}
