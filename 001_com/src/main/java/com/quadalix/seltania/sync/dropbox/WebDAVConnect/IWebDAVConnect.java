/*
 * Contract for a WebDAV-style connection: signing in, locking and unlocking a sync directory,
 * uploading, downloading and deleting property-list files, listing files by delta cursor or by
 * modification date, and reading devices and the last sync date. Most methods declare
 * WebDAVException, whose statusCode carries an HTTP status or an internal code;
 * getAccountUsername, filterFilesModifiedAfter, isNewerThan, getDevice and debug declare none. The
 * short tag constants are entity codes of the kind WebDAVFileMetaData.fileType holds.
 */
package com.quadalix.seltania.sync.dropbox.WebDAVConnect;

import android.content.Context;

import com.quadalix.PLISTParser.type.NSData;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVDevice;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVException;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileContents;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileMetaData;

import java.util.ArrayList;
import java.util.Date;

public interface IWebDAVConnect {

	int MAX_RETRY_COUNT = 10;

	boolean CACHE_ENABLED = true;

	String CALENDAR_TAG = "cal";
	String COLLECTION_TAG = "col";
	String TODO_TAG = "tod";
	String CATEGORY_TAG = "cat";
	String GROUP_TAG = "cag";
	String LOCATION_TAG = "loc";

	/**
	 * The alternate tags hold the same strings as the primary ones above, so testing either set
	 * gives identical results.
	 */
	String CALENDAR_ALT_TAG = "cal";
	String COLLECTION_ALT_TAG = "col";
	String TODO_ALT_TAG = "tod";
	String CATEGORY_ALT_TAG = "cat";
	String GROUP_ALT_TAG = "cag";
	String LOCATION_ALT_TAG = "loc";
	String NOTE_TAG = "tvn";
	String MAGIC_TAG = "tmg";
	String PATH_SEPARATOR = "/";
	String EMPTY_PATH = "";
	String TASK_SYNC_TAG = "tsl";

	String ALIAS_TAG = "a";
	String USER_TAG = "u";

	/**
	 * Declares plain Exception rather than WebDAVException, so callers must catch the wider type.
	 */
	void initWithLoginAndPassword(Context context, String login, String password) throws Exception;

	boolean isConnected() throws WebDAVException;

	String getAccountUsername();

	NSData downloadArbitraryFile(String fileName, String underFolder) throws WebDAVException;

	WebDAVFileMetaData lockDirectory(String syncName) throws WebDAVException;

	boolean folderExists(String folderName) throws WebDAVException;

	WebDAVFileMetaData getCurrentLockFile() throws WebDAVException;

	boolean deleteFolder(String folderName) throws WebDAVException;

	boolean unlockDirectory(String syncName) throws WebDAVException;

	boolean folderContainsFileExcept(String containsString, String underPath, String exceptFile) throws WebDAVException;

	boolean deleteArbitraryFile(String fileName, String underFolder) throws WebDAVException;

	/**
	 * overwriteExisting is passed as a String, not a boolean.
	 */
	WebDAVFileMetaData uploadFileWithObject(WebDAVFileContents contents, String underFolder, String overwriteExisting) throws WebDAVException;

	boolean deleteFilesMatching(String containsString, String underPath) throws WebDAVException;

	boolean uploadArbitraryFile(String fileName, NSData data, String underFolder) throws WebDAVException;

	boolean isSyncEnabled() throws WebDAVException;

	/**
	 * Takes one extension and a cursor, while getFileListFromPath takes a date and a list of
	 * extensions.
	 */
	ArrayList<WebDAVFileMetaData> getDeltaFileList(String underFolder, String deltaCursor, String ext, boolean includeAllFiles, boolean justCursor) throws WebDAVException;

	ArrayList<WebDAVFileMetaData> getFileListFromPath(String underFolder, Date modifiedSinceDate, ArrayList<String> extensions) throws WebDAVException;

	/**
	 * Takes an already fetched list and declares no WebDAVException.
	 */
	ArrayList<WebDAVFileMetaData> filterFilesModifiedAfter(ArrayList<WebDAVFileMetaData> files, Date modifiedSinceDate, ArrayList<String> extensions);

	boolean isReady() throws WebDAVException;

	WebDAVFileMetaData findLatestFile() throws WebDAVException;

	/**
	 * The result pairs metadata with the file's dictionary.
	 */
	WebDAVFileContents getFileContents(WebDAVFileMetaData fileMetadata, String underPath) throws WebDAVException;

	Date getLastSyncDate() throws WebDAVException;

	boolean isFileUpToDate(String filename, String itemsFolder, Date dateModified, boolean isDeleted, boolean isDeviceFile) throws WebDAVException;

	boolean isNewerThan(Date compareDate, String filename);

	WebDAVDevice getDevice(String deviceID);

	boolean isDeviceAvailable(WebDAVDevice device) throws WebDAVException;

	String getDeviceName(String deviceID) throws WebDAVException;

	void debug();
}
