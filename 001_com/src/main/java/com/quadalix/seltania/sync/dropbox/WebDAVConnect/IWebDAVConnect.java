package com.quadalix.seltania.sync.dropbox.WebDAVConnect;

import android.content.Context;

import com.quadalix.PLISTParser.type.NSData;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVDevice;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVException;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileContents;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileMetaData;

import java.util.ArrayList;
import java.util.Date;

/**
 * File and device operations for the sync in this package. Most of them report failure as a
 * WebDAVException that carries a status code.
 */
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
	 * The ALT tags currently hold the same strings as the primary tags. Changing one set without
	 * the other makes code that checks both see different names.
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

	WebDAVFileContents downloadFile(WebDAVFileMetaData fileMetaData,String physicalPath) throws WebDAVException;

	WebDAVFileMetaData uploadFile(WebDAVFileContents contents, String path, String fileName) throws WebDAVException;

	ArrayList<WebDAVFileMetaData> listFiles(String path, String aliasName, String ext, boolean includeRoot, boolean foldersOnly) throws WebDAVException;

	ArrayList<WebDAVFileMetaData> listFilesModifiedSince(String path, Date since, ArrayList<String> exts) throws WebDAVException;
	
	/**
	 * Unlike listFilesModifiedSince, this takes an already-listed set of files and declares no
	 * WebDAVException.
	 */
	ArrayList<WebDAVFileMetaData> filterFilesSince(ArrayList<WebDAVFileMetaData> list, Date since, ArrayList<String> exts);
	
	void setupAccount(Context context, String fileManagerId, String accessToken) throws Exception;

	boolean testConnection() throws WebDAVException;

	boolean linkDevice(WebDAVDevice device) throws WebDAVException;

	boolean deleteFile(String physicalPath) throws WebDAVException;

	boolean writeData(String path, NSData value, String fileName) throws WebDAVException;

	boolean renameFile(String physicalPath, String newName) throws WebDAVException;

	boolean checkChangedSince(String path, String currentUserUDID,
			Date timestamp, boolean includeRoot, boolean foldersOnly) throws WebDAVException;

	boolean copyFile(String physicalPath, String filename,
			String backupPath) throws WebDAVException;

	/**
	 * This method and getDevice declare no WebDAVException, so implementations must handle server
	 * errors inside them.
	 */
	boolean isNewerThan(Date lastModifiedDate, String physicalPath);

	String getUserId();

	boolean deleteDirectory(String physicalPath) throws WebDAVException;

	boolean createFolder(String relPath, String folderName) throws WebDAVException;

	NSData readData(String physicalPath, String etag) throws WebDAVException;

	WebDAVDevice getDevice(String deviceId);

	boolean isAuthenticated() throws WebDAVException;

	WebDAVFileMetaData getRootFolder() throws WebDAVException;

	String getServerPath(String fileRef) throws WebDAVException;

	WebDAVFileMetaData getFileMetaData(String path) throws WebDAVException;

	void disconnect();

	boolean isOnline() throws WebDAVException;

	boolean exists(String physicalPath) throws WebDAVException;

    WebDAVFileMetaData getLatestMetaData() throws WebDAVException;

    Date getServerTime() throws WebDAVException;
}
