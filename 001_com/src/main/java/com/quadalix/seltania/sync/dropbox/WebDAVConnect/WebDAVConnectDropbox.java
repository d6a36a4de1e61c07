/*
 * Talks to a Dropbox account to run a sync protocol made of lock files, change files with encoded
 * names and arbitrary data files. initWithLoginAndPassword must run first: it creates the temp
 * directory that uploads and downloads stage files in, and upgrades any OAuth1 key pair to the
 * OAuth2 token that getRestClient builds its one cached client from. Change and data files are
 * archived under the key "data" as binary property lists and gzipped before upload; downloads
 * reverse those steps. Most remote calls sit in a retry loop that sleeps 500 ms after a server
 * error and throws HTTP 409 once retries run out, and getDeltaFileList keeps its cursor and
 * entries in fields for later calls.
 */
package com.quadalix.seltania.sync.dropbox.WebDAVConnect;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dropbox.core.BadRequestException;
import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxOAuth1AccessToken;
import com.dropbox.core.DbxOAuth1Upgrader;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.RetryException;
import com.dropbox.core.ServerException;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DeleteErrorException;
import com.dropbox.core.v2.files.DeletedMetadata;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.ListFolderContinueError;
import com.dropbox.core.v2.files.ListFolderContinueErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.LookupError;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.SearchMatch;
import com.dropbox.core.v2.files.SearchMode;
import com.dropbox.core.v2.files.UploadErrorException;
import com.dropbox.core.v2.files.WriteError;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.users.FullAccount;
import com.quadalix.PLISTParser.NSKeyArchiver;
import com.quadalix.PLISTParser.io.PropertyListFormat;
import com.quadalix.PLISTParser.io.PropertyListWriter;
import com.quadalix.PLISTParser.io.binary.BinaryParser;
import com.quadalix.PLISTParser.type.NSData;
import com.quadalix.PLISTParser.type.NSDate;
import com.quadalix.PLISTParser.type.NSMutableDictionary;
import com.quadalix.PLISTParser.type.NSObject;
import com.quadalix.PLISTParser.type.NSString;
import com.quadalix.PLISTParser.util.FileUtils;
import com.quadalix.PLISTParser.util.ZipUtils;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVDevice;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVException;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileContents;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileMetaData;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.StringUtils;

import hugo.weaving.DebugLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class WebDAVConnectDropbox implements IWebDAVConnect {
    final private static String LOG_TAG = "DROPBOX";
    /**
     * Compile-time switch; together with the sync verbose-logging setting it gates the debug logs
     * below, so while it is false only that setting turns them on.
     */
    private static final boolean DEBUG_LOGGING = false;
    /**
     * Status code given to WebDAVException for local failures such as a missing unzipped file, an
     * unparsable archive or a file I/O error, kept apart from the HTTP 409 used when Dropbox calls
     * run out of retries.
     */
    private static final int INTERNAL_ERROR_CODE = 100;

    /**
     * Built once by getRestClient from the first non-empty token and reused afterwards, so a token
     * saved later by an upgrade does not replace it.
     */
    private DbxClientV2 client = null;
    /**
     * Filled lazily by createRequestConfig and shared by the client and the OAuth1 upgrader.
     */
    private DbxRequestConfig requestConfig;

    /**
     * App key and secret identify this app to Dropbox; upgradeToken passes them to the OAuth1
     * upgrader.
     */
    public static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    /**
     * Scratch directory set by initWithLoginAndPassword; while it is null the upload, download and
     * lock methods return null or false without contacting Dropbox.
     */
    private File tempDir = null;
    /**
     * Per-extension flags rebuilt by each getDeltaFileList call that fetches entries and read by
     * later calls that pass includeAllFiles true.
     */
    private HashMap<String, Boolean> contentTypeFlags = null;
    /**
     * Cursor from the last page of the most recent fetching delta listing; getCursor returns it,
     * and passing it back as deltaCursor continues the listing from that point.
     */
    private String cursor = null;
    /** The server reset the stored cursor during the last delta listing, so everything was listed again. */
    private boolean reset = false;
    /**
     * Raw entries gathered by the last fetching getDeltaFileList call; calls with includeAllFiles
     * true filter this list instead of contacting Dropbox.
     */
    private List<Metadata> deltaEntries = null;
    /**
     * OAuth1 token and secret handed to initWithLoginAndPassword; saveToken nulls both once they
     * are upgraded, so later upgradeToken calls read the stored OAuth2 token instead.
     */
    private String login;
    private String password;

    /**
     * Returns the OAuth2 token to use. Without a complete OAuth1 pair it returns the token stored
     * in settings; with one, it exchanges the pair for an OAuth2 token, saves it and disables the
     * old pair. getRestClient calls this on every use, so the exchange path runs only while login
     * and password are still set.
     */
    private String upgradeToken(String oldToken, String oldSecret) {
        String token = null;

        if (TextUtils.isEmpty(oldToken) || TextUtils.isEmpty(oldSecret)) {
            token = A2DOApplication.getSettings().getDropboxAccessToken();
        } else {
            Log.verbose(LOG_TAG, "Found old Dropbox keys, will upgrade");

            DbxOAuth1AccessToken oAuth1Key = new DbxOAuth1AccessToken(oldToken, oldSecret);
            DbxAppInfo appInfo = new DbxAppInfo(APP_KEY, APP_SECRET);
            DbxRequestConfig requestConfig = createRequestConfig();

            DbxOAuth1Upgrader upgrader = new DbxOAuth1Upgrader(requestConfig, appInfo);

            try {
                token = upgrader.createOAuth2AccessToken(oAuth1Key);
                Log.verbose(LOG_TAG, "Obtained new OAuth2 token");
                // An empty result is returned as is without saving, and the OAuth1 pair stays
                // enabled and stored in login and password, so the exchange is attempted again on
                // the next call.
                if (!TextUtils.isEmpty(token)) {
                    // novo tokeno dobljen, samo shranimo..
                    saveToken(token);

                    Log.verbose(LOG_TAG, "Removed OAuth1 tokens and now disabling their access");

                    // ker smo uspesno dobili nov token, stare OAuth1 kljuce razveljavimo
                    upgrader.disableOAuth1AccessToken(oAuth1Key);
                }
            } catch (InvalidAccessTokenException ia_ex) {
                // Dropbox rejected the pair; the stored settings token, which may be empty,
                // becomes the result.
                token = A2DOApplication.getSettings().getDropboxAccessToken();
                Log.error(LOG_TAG, "Token we have possibly already is an OAuth2 token, will use the old one as OAuth2 => " + ia_ex.toString());
            } catch (DbxException e) {
                // Any other Dropbox failure yields null, which makes getRestClient return null
                // instead of a client.
                token = null;
                Log.error(LOG_TAG, "Could not create a new OAuth2 Key from OAuth1: " + e.toString());
                e.printStackTrace();
            }
        }

        return token;
    }

    /**
     * Stores the token in settings and clears the OAuth1 pair held in this instance, which makes
     * upgradeToken take its settings branch from then on.
     */
    @DebugLog
    private void saveToken(String token) {
        Log.verbose(LOG_TAG, "Saving new OAuth2 token");
        A2DOApplication.getSettings().setDropboxAccessToken(token);
        login = null;
        password = null;
    }

    /**
     * Returns the cached request config, fetching it from WebDAVRequestConfigFactory on first use.
     */
    @NonNull
    private DbxRequestConfig createRequestConfig() {
        if (requestConfig == null)  {
            requestConfig = WebDAVRequestConfigFactory.getRequestConfig();
        }

        return requestConfig;
    }

    /**
     * Must be called before the other methods: it stores the OAuth1 pair, creates the temp
     * directory and runs the token upgrade. A null or missing temp directory is only logged,
     * leaving the staging methods to bail out later; an IOException aborts with a plain Exception.
     */
    @Override
    public void initWithLoginAndPassword(Context context, String login, String password) throws Exception {
        if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging()))
            Log.debug(LOG_TAG, "initWithLoginAndPassword");

        this.login = login;
        this.password = password;

        try {
            tempDir = ZipUtils.createTempDir(context);
            if ((tempDir == null) || (!tempDir.exists())) {
                Log.error(LOG_TAG, "Temporary directory does NOT exist:" + tempDir);
            }
        } catch (IOException e) {
            Log.error(LOG_TAG, "Could NOT create temporary directory: " + e.getMessage());
            e.printStackTrace();
            throw new Exception("Could not create temporary directory, aborting");
        }

        // The returned token is discarded here; a successful upgrade has already persisted it
        // through saveToken and cleared the pair.
        upgradeToken(this.login, this.password);
    }

    /**
     * Always reports a connection; no request is made.
     */
    @Override
    public boolean isConnected() throws WebDAVException {
        return true;
    }

    /**
     * Returns the account's display name, or null when Dropbox asks for a wait above 2 seconds or
     * the retries run out. Rate-limit waits sleep for the backoff Dropbox gives, server errors
     * sleep 500 ms, and other Dropbox errors retry at once; each failure counts toward
     * MAX_RETRY_COUNT.
     */
    @Override
    public String getAccountUsername() {
        int retryCount = 0;
        boolean retry = true;
        String username = null;

        while (retry) {
            try {
                FullAccount account = getRestClient().users().getCurrentAccount();
                // a missing account is requested again
                if (account != null) {
                    username = account.getName().getDisplayName();
                    retry = false;
                }
            } catch (RetryException re) {
                // Caught ahead of the DbxException handler because RetryException is one of its
                // subclasses; its backoff tells how long Dropbox wants the client to wait.
                Log.error(LOG_TAG, "Rate limit exception: " + re.getMessage() + "  Error: " + re.toString());

                // do not retry if the wait is > 2 seconds
                if ((re.getBackoffMillis() != 0) && (re.getBackoffMillis() > 2000)) {
                    return null;
                }
                // A backoff of 0 passes the guard above and retries immediately; for example 1500
                // ms sleeps 1.5 seconds before the next attempt, while 2500 ms returns null at
                // once.
                retryCount++;
                if (retryCount < MAX_RETRY_COUNT) {
                    try {
                        Thread.sleep(re.getBackoffMillis());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    retry = true;
                } else {
                    retry = false;
                }
            } catch (ServerException se) {
                Log.error(LOG_TAG, "Getting account username error: " + se.getMessage() + "  Error: " + se.toString());
                retryCount++;
                retry = (retryCount < MAX_RETRY_COUNT);
                if (retry) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (DbxException e) {
                Log.error(LOG_TAG, "Get account username error: " + e.getMessage() + " => " + e.toString());
                retry = false;
                retryCount++;
                e.printStackTrace();

                if (retryCount < MAX_RETRY_COUNT) {
                    retry = true;
                }
            }
        }

        return username;
    }

    /**
     * Downloads fileName from underFolder or the app folder root into the temp directory, gunzips
     * it, parses the binary property list and unarchives the object under "data", which must be
     * NSData. A missing remote file or an empty download yields null; a wrong archive type or a
     * missing unzipped file throws with INTERNAL_ERROR_CODE.
     */
    @Override
    public NSData downloadArbitraryFile(String fileName, String underFolder) throws WebDAVException {
        NSData data = null;
        int retryCount = 0;
        boolean retry = true;

        while (retry) {
            try {
                String localPath;
                String remotePath;

                if (tempDir == null) {
                    Log.error(LOG_TAG, "Could NOT create temporary directory! getAllOldDevices");
                    return data;
                } else {
                    // Remote paths always start with "/": fileName "x.dat" under "sync" becomes
                    // "/sync/x.dat", and "/x.dat" with no folder.
                    if (underFolder != null) remotePath = String.format("%s%s%s%s", "/", underFolder, File.separator, fileName);
                    else remotePath = String.format("%s%s", "/", fileName);

                    // The local copy is named after the remote file plus ".gz" and lives in the
                    // temp directory, which gunzip also writes into.
                    localPath = String.format("%s%s%s.gz", tempDir.getAbsolutePath(), File.separator, fileName);
                    File localPathFile = new File(localPath);

                    // If a file with the same filename exists locally,
                    // just delete it first
                    if (localPathFile.exists()) localPathFile.delete();
                }

                // The stream is closed in the finally block even when the download throws.
                FileOutputStream outputStream = new FileOutputStream(localPath);
                FileMetadata fileMetadata = null;

                try {
                    fileMetadata = (FileMetadata) getRestClient().files().downloadBuilder(remotePath).start().download(outputStream);
                } catch (DownloadErrorException dee) {
                    Log.error(LOG_TAG, "Downloading arbitrary file failed: " + dee.getMessage() + "  Error: " + dee.toString());
                    // Only path errors meaning nothing usable is there become a null result; any
                    // other DownloadErrorException is rethrown, and since it is a DbxException the
                    // outer handler counts it as a retry.
                    if (dee.errorValue.isPath() && (dee.errorValue.getPathValue().isNotFound() || dee.errorValue.getPathValue().isNotFile() || dee.errorValue.getPathValue().isNotFolder())) {
                        fileMetadata = null;
                    } else {
                        throw dee;
                    }
                } finally {
                    outputStream.close();
                }

                File localPathFile = new File(localPath);
                // The local file exists even after a not-found error because the output stream
                // created it, so the null metadata check is what reports a missing remote file.
                if (!localPathFile.exists() || (fileMetadata == null) || (fileMetadata.getSize() == 0)) {
                    Log.verbose(LOG_TAG, "No arbitrary file could be downloaded");
                    return null;
                }

                if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging()))
                    Log.debug(LOG_TAG, "Unzipping arbitrary file: " + localPath);

                // When gunzip returns null the downloaded path is kept and that file is parsed as
                // it is.
                String unziped = ZipUtils.gunzip(localPath, tempDir.getAbsolutePath());
                if (unziped != null) {
                    localPath = unziped;
                }
                if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging()))
                    Log.debug(LOG_TAG, "unzipped to file: " + localPath);

                // Create file and parse...
                File unzippedFile = new File(localPath);
                if (!unzippedFile.exists()) {
                    Log.error(LOG_TAG, "unzipped file does NOT exist!?");
                    throw new WebDAVException("Internal error, could not loadAllColumns downloaded file", INTERNAL_ERROR_CODE);
                }

                // The cast fails with ClassCastException if the root is not a dictionary; the
                // generic handler turns that into INTERNAL_ERROR_CODE.
                BinaryParser bp = new BinaryParser(unzippedFile);
                NSMutableDictionary result = (NSMutableDictionary) bp.parse();
                // Reads the object stored under "data", the same key uploadArbitraryFile archives
                // under.
                NSObject decodedDictionary = NSKeyArchiver.unarchiveRoot(result, "data");
                if ((decodedDictionary != null) && (decodedDictionary instanceof NSData)) {
                    data = (NSData) decodedDictionary;
                } else
                    throw new WebDAVException("Could not loadAllColumns dictionary, unknown archive: " + decodedDictionary, INTERNAL_ERROR_CODE);

                return data;
            } catch (ServerException se) {
                // Server errors sleep 500 ms and retry; once MAX_RETRY_COUNT attempts have failed
                // they become HTTP 409.
                Log.error(LOG_TAG, "Downloading arbitrary file failed: " + se.getMessage() + "  Error: " + se.toString());
                retryCount++;
                retry = (retryCount < MAX_RETRY_COUNT);
                if (retry) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    throw new WebDAVException(se.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            } catch (DbxException e) {
                // Other Dropbox errors retry at once without sleeping until the count is reached.
                Log.error(LOG_TAG, "Get all devices error: " + e.getMessage());
                e.printStackTrace();
                retryCount++;

                if (retryCount >= MAX_RETRY_COUNT) {
                    throw new WebDAVException(e.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            } catch (IOException e) {
                // Local file errors are not retried and surface with INTERNAL_ERROR_CODE.
                e.printStackTrace();
                throw new WebDAVException(e.getMessage(), INTERNAL_ERROR_CODE);
            } catch (WebDAVException ex) {
                // Rethrown unchanged so the generic handler below does not rewrap it with a
                // different code.
                throw ex;
            } catch (Exception e) {
                e.printStackTrace();
                throw new WebDAVException(e.getMessage(), INTERNAL_ERROR_CODE);
            }
        }
        return data;
    }

    /**
     * Creates a lock named syncName_seconds.tsl at the app folder root and returns its metadata.
     * For example syncName "main" at 12345 seconds since the epoch gives "main_12345.tsl"; path is
     * stored without the leading slash and fileName and displayName omit the extension. I/O and
     * unexpected errors stop the loop and return null when no lock was built.
     */
    @Override
    public WebDAVFileMetaData lockDirectory(String syncName) throws WebDAVException {
        if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging()))
            Log.debug(LOG_TAG, "lockDirectory Called by: " + new Throwable().fillInStackTrace().getStackTrace()[1].getMethodName() + "  Class: " + new Throwable().fillInStackTrace().getStackTrace()[1].getClassName());

        int retryCount = 0;
        boolean retry = true;
        WebDAVFileMetaData lockfile = null;

        while (retry) {
            try {
                if (tempDir == null) {
                    Log.error(LOG_TAG, "Could NOT create temporary directory!");
                    return lockfile;
                } else {
                    // Whole seconds since the epoch; two locks for the same sync name in the same
                    // second get the same name, and the overwrite mode then replaces the earlier
                    // upload.
                    long seconds = (new Date()).getTime() / 1000;
                    String lockName = String.format(Locale.ENGLISH, "%s_%d", syncName, seconds);
                    String localPath = String.format("%s%s%s.%s", tempDir.getAbsolutePath(), File.separator, lockName, "tsl");

                    File localPathFile = new File(localPath);

                    // If a file with the same filename exists locally,
                    // just delete it first
                    if (localPathFile.exists()) {
                        localPathFile.delete();
                    }

                    localPathFile.createNewFile();

                    PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(localPath)));
                    out.println(StringUtils.randomId());
                    out.close();

                    FileInputStream in = new FileInputStream(localPathFile);

                    FileMetadata metadata;
                    try {
                        // The lock sits at the top of the app folder. The upload uses the overwrite
                        // mode, autorename false and mute true options, the same as the other uploads.
                        metadata = getRestClient().files().uploadBuilder(String.format("%s%s.%s", "/", lockName, "tsl")).withMode(WriteMode.OVERWRITE).withAutorename(false).withMute(true).start().uploadAndFinish(in);
                    } catch (UploadErrorException ex) {
                        // An insufficient-space write error is reported as out of storage with code 507 and
                        // ends the retries.
                        if (ex.errorValue.isPath() && ex.errorValue.getPathValue().getReason().isInsufficientSpace()) {
                            retry = false;
                            throw new WebDAVException("Dropbox account has run out of storage space", 507);
                        } else {
                            // Other upload errors reach the DbxException handler and are retried.
                            throw ex;
                        }
                    } finally {
                        in.close();
                    }

                    // without metadata the upload is tried again
                    if (metadata != null) {
                        lockfile = new WebDAVFileMetaData();
                        lockfile.path = new NSString(String.format("%s.%s", lockName, "tsl"));
                        lockfile.fileName = new NSString(lockName);
                        lockfile.displayName = new NSString(lockName);
                        // uid carries the sync name, which getCurrentLockFile later recovers from
                        // the part of the name before the first underscore.
                        lockfile.uid = new NSString(syncName);

                        retry = false;
                    }
                }
            } catch (ServerException se) {
                // Each server error sleeps 500 ms; when the count is used up the failure becomes
                // HTTP 409.
                Log.error(LOG_TAG, "Locking directory dropbox server error: " + se.getMessage() + "  Error: " + se.toString());
                retryCount++;
                retry = (retryCount < MAX_RETRY_COUNT);
                if (retry) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    throw new WebDAVException(se.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            } catch (DbxException e) {
                Log.error(LOG_TAG, "Error locking directory: " + e.getMessage());
                e.printStackTrace();
                retryCount++;
                if (retryCount >= MAX_RETRY_COUNT) {
                    throw new WebDAVException(e.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            } catch (WebDAVException ex) {
                // Placed before the generic handler, which would otherwise swallow the 507 storage
                // error and return null.
                throw ex;
            } catch (IOException e) {
                // A local file failure stops the loop and the method returns null.
                Log.error(LOG_TAG, "Lock directory: " + e.getMessage());
                e.printStackTrace();
                retry = false;
            } catch (Exception e) {
                Log.error(LOG_TAG, "Lock directory: " + e.getMessage());
                e.printStackTrace();
                retry = false;
            }
        }

        return lockfile;
    }

    /**
     * Reports whether a live entry exists at "/" plus folderName by asking for its metadata; a
     * DeletedMetadata result does not count. Any non-deleted metadata is accepted, so a file at
     * that path also answers true.
     */
    @Override
    public boolean folderExists(String folderName) throws WebDAVException {
        int retryCount = 0;
        boolean retry = true;
        boolean exists = false;

        while (retry) {
            try {
                String remotePath;

                remotePath = String.format("%s%s", "/", folderName);

                Metadata md = null;

                try {
                    md = getRestClient().files().getMetadata(remotePath);
                    if ((md != null) && !(md instanceof DeletedMetadata)) {
                        exists = true;
                        retry = false;
                    }
                } catch (GetMetadataErrorException ex) {
                    // The not-file and not-folder lookup errors are treated the same as not found
                    // and answer false.
                    if (ex.errorValue.getPathValue().isNotFound() || ex.errorValue.getPathValue().isNotFile() || ex.errorValue.getPathValue().isNotFolder()) {
                        exists = false;
                        retry = false;
                    }
                }
            } catch (ServerException se) {
                se.printStackTrace();
                Log.error(LOG_TAG, "does folder exist server error: " + se.getMessage() + "  Error: " + se.toString());
                retryCount++;
                retry = (retryCount < MAX_RETRY_COUNT);

                if (retry) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    throw new WebDAVException(se.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            } catch (DbxException e) {
                // Other Dropbox errors retry at once and throw HTTP 409 once MAX_RETRY_COUNT
                // attempts have failed.
                Log.error(LOG_TAG, "does folder exist error: " + e.getMessage());
                e.printStackTrace();
                retryCount++;

                if (retryCount >= MAX_RETRY_COUNT) {
                    throw new WebDAVException(e.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            }
        }

        return exists;
    }

    /**
     * True when the last fetching getDeltaFileList call got a reset error for the passed cursor
     * and fell back to a full listing.
     */
    public boolean wasReset() {
        return reset;
    }

    /**
     * Null before any fetching delta listing, or when the latest one received no page.
     */
    public String getCursor() {
        return cursor;
    }

    /**
     * Returns the shared client, creating it on first use with the token from upgradeToken. The
     * upgrade check runs on every call, but once a client exists a newer token does not replace
     * it. With no token it returns null, even when a client was built earlier.
     */
    public DbxClientV2 getRestClient() {
        String token = upgradeToken(login, password);

        if (TextUtils.isEmpty(token))
            return null;

        if (client == null) {
            Log.debug(LOG_TAG, "getRestClient, creating rest client");
            client = new DbxClientV2(createRequestConfig(), token);
        }

        return client;
    }

    /**
     * Finds a lock file through a file-name search for ".tsl" across the whole app folder and
     * builds metadata from the match. When several locks match, each overwrites lockFile, so the
     * last match in result order is returned; with none it returns null. For "main_12345.tsl"
     * fileName is "main_12345", uid "main" and timestamp the server modification time in whole
     * seconds.
     */
    @Override
    public WebDAVFileMetaData getCurrentLockFile() throws WebDAVException {
        int retryCount = 0;
        boolean retry = true;
        WebDAVFileMetaData lockFile = null;

        while (retry) {
            try {
                String suffix = String.format(".%s", "tsl");
                // The empty path covers the whole app folder, and results are capped at five
                // matches.
                List<SearchMatch> matches = getRestClient().files().searchBuilder("", suffix).withMaxResults(5L).withMode(SearchMode.FILENAME).start().getMatches();

                // without results the search is tried again
                if (matches != null) {
                    if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging())) {
                        Log.debug(LOG_TAG, "Searched results for '" + suffix + "': " + matches.size());
                    }

                    for (SearchMatch match : matches) {
                        FileMetadata fileMetadata = (FileMetadata) match.getMetadata();

                        String remotePath = fileMetadata.getName();
                        // Only names ending in tsl are taken from the search results.
                        if (!remotePath.endsWith("tsl")) {
                            continue;
                        }

                        Date lastMod = fileMetadata.getServerModified();
                        // Integer division drops the milliseconds before the cast, so 12,345,678
                        // ms becomes 12,345.0.
                        double lastModDouble = lastMod != null ? (double) (lastMod.getTime() / 1000) : 0d;

                        if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging())) {
                            Log.debug(LOG_TAG, "   found Lock file: " + remotePath + ", Mod: " + lastMod);
                        }

                        String fileName = FileUtils.removeExtension(remotePath);
                        List<String> comps = FileUtils.split(fileName, "_");

                        lockFile = new WebDAVFileMetaData();

                        lockFile.path = new NSString(remotePath);
                        lockFile.fileName = new NSString(fileName);
                        lockFile.displayName = new NSString(fileName);
                        // Only the part before the first underscore becomes uid, so a sync name
                        // containing underscores yields just its first piece.
                        lockFile.uid = new NSString(comps.get(0));
                        lockFile.etag = null;
                        lockFile.modifiedDate = (lastMod != null ? new NSDate(lastMod) : null);
                        lockFile.timestamp = lastModDouble;
                    }

                    retry = false;
                }
            } catch (InvalidAccessTokenException re) {
                // Invalid tokens are not retried; they are reported as HTTP 401.
                Log.error(LOG_TAG, "Invalid token exception: " + re.getMessage() + "  Error: " + re.toString());
                retry = false;
                throw new WebDAVException(re.getMessage(), HttpURLConnection.HTTP_UNAUTHORIZED);
            } catch (RetryException re) {
                Log.error(LOG_TAG, "Rate limit exception: " + re.getMessage() + "  Error: " + re.toString());

                // do not retry if the wait is > 2 seconds
                if ((re.getBackoffMillis() != 0) && (re.getBackoffMillis() > 2000)) {
                    // Waits over 2 seconds end the call with status code 1901 instead of sleeping.
                    throw new WebDAVException(re.getMessage(), 1901);
                }
                retryCount++;
                if (retryCount < MAX_RETRY_COUNT) {
                    try {
                        Thread.sleep(re.getBackoffMillis());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    retry = true;
                } else {
                    // When rate-limited retries run out the loop ends and null is returned rather
                    // than an exception.
                    retry = false;
                }
            } catch (ServerException se) {
                Log.error(LOG_TAG, "Get current lock file error: " + se.getMessage() + "  Error: " + se.toString());
                retryCount++;
                retry = (retryCount < MAX_RETRY_COUNT);

                if (retry) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    throw new WebDAVException(se.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            } catch (DbxException e) {
                Log.error(LOG_TAG, "Dropbox exception getting lock file: " + e.getMessage());
                e.printStackTrace();
                retryCount++;

                if (retryCount >= MAX_RETRY_COUNT) {
                    throw new WebDAVException(e.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            }
        }

        return lockFile;
    }

    /**
     * Deletes "/" plus folderName and returns true, also when nothing was there. A full account
     * throws with status 507; other delete errors are rethrown as Dropbox errors and retried until
     * the count runs out.
     */
    @Override
    public boolean deleteFolder(String folderName) throws WebDAVException {
        int retryCount = 0;
        boolean retry = true;
        boolean success = false;
        while (retry) {
            try {
                String remotePath;
                remotePath = String.format("%s%s", "/", folderName);

                try {
                    getRestClient().files().delete(remotePath);
                } catch (DeleteErrorException ex) {
                    if (ex.errorValue.isPathLookup() && (ex.errorValue.getPathLookupValue().isNotFound() || ex.errorValue.getPathLookupValue().isNotFile() || ex.errorValue.getPathLookupValue().isNotFolder())) {
                        // already gone
                    } else if (ex.errorValue.isPathWrite() && ex.errorValue.getPathWriteValue().isInsufficientSpace()) {
                        throw new WebDAVException("Dropbox account has run out of storage space", 507);
                    } else {
                        throw ex;
                    }
                }
                retry = false;
                success = true;
            } catch (ServerException se) {
                // Server errors sleep 500 ms between attempts and become HTTP 409 when the count
                // is used up.
                Log.error(LOG_TAG, "delete folder server error: " + se.getMessage() + "  Error: " + se.toString());
                retryCount++;
                retry = (retryCount < MAX_RETRY_COUNT);
                if (retry) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    throw new WebDAVException(se.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            } catch (DbxException e) {
                Log.error(LOG_TAG, "Delete folder error: " + e.getMessage());
                e.printStackTrace();
                retryCount++;
                if (retryCount >= MAX_RETRY_COUNT) {
                    throw new WebDAVException(e.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            }
        }
        return success;
    }

    /**
     * Removes every lock whose name starts with syncName plus "_" and ends in ".tsl", found
     * through a file-name search, and returns true. Prefix "main_" matches "main_12345.tsl" and
     * "main_old_5.tsl" but not "mainx_1.tsl". Because lockDirectory names locks by the second they
     * were made, one sync name can own several locks, and all of them are deleted; a lock already
     * gone is ignored.
     */
    @Override
    public boolean unlockDirectory(String syncName) throws WebDAVException {
        boolean retry = true;
        int retryCount = 0;
        boolean success = false;

        while (retry) {
            try {
                String prefix = String.format("%s_", syncName);
                List<SearchMatch> matches = getRestClient().files().searchBuilder("", String.format(".%s", "tsl")).withMode(SearchMode.FILENAME).start().getMatches();
                for (SearchMatch match : matches) {
                    String name = match.getMetadata().getName();
                    if (!name.startsWith(prefix) || !name.endsWith(".tsl")) {
                        continue;
                    }
                    // Deletes at the root, where lockDirectory uploads locks, whatever folder the
                    // search found the match in.
                    String remotePath = String.format("%s%s", "/", name);
                    try {
                        getRestClient().files().delete(remotePath);
                    } catch (DeleteErrorException ex) {
                        if (!(ex.errorValue.isPathLookup() && (ex.errorValue.getPathLookupValue().isNotFound() || ex.errorValue.getPathLookupValue().isNotFile() || ex.errorValue.getPathLookupValue().isNotFolder()))) {
                            throw ex;
                        }
                    }
                }
                success = true;
                retry = false;
            } catch (ServerException se) {
                // Server errors sleep 500 ms and retry the whole search and delete pass, so locks
                // already removed are simply not found again.
                Log.error(LOG_TAG, "UnLock directory server error: " + se.getMessage() + "  Error: " + se.toString());
                retryCount++;
                retry = (retryCount < MAX_RETRY_COUNT);
                if (retry) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    throw new WebDAVException(se.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            } catch (DbxException e) {
                Log.error(LOG_TAG, "UnLock directory: " + e.getMessage());
                e.printStackTrace();
                retryCount++;
                if (retryCount >= MAX_RETRY_COUNT) {
                    throw new WebDAVException(e.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            }
        }
        return success;
    }

    /**
     * Returns true as soon as a search under underPath, or everywhere when it is null, finds a
     * match whose file name differs from exceptFile, compared without case. With exceptFile
     * "Lock.TSL" a match at "/x/lock.tsl" is skipped but any other match returns true; no match,
     * or only the excluded one, returns false.
     */
    @Override
    public boolean folderContainsFileExcept(String containsString, String underPath, String exceptFile) throws WebDAVException {
        boolean retry = true;
        int retryCount = 0;

        while (retry) {
            try {
                // An empty path makes the search cover the whole app folder.
                String remotePath = "";

                if (underPath != null) {
                    remotePath = String.format("%s%s", "/", underPath);
                }

                List<SearchMatch> matches = getRestClient().files().search(remotePath, containsString).getMatches();

                if (matches != null) {
                    String exceptFileLower = exceptFile != null ? exceptFile.toLowerCase() : "";

                    for (SearchMatch match : matches) {
                        Metadata fileMetadata = match.getMetadata();
                        String currentFileName = FileUtils.getFileName(fileMetadata.getPathLower()).toLowerCase();

                        // A null exceptFile means the first match of any name returns true.
                        if (exceptFile == null || !currentFileName.equals(exceptFileLower)) {
                            return true;
                        } else if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging()))
                            Log.debug(LOG_TAG, "...... checking if folder contains file, we found one but skipping as it matches excluded file: " + currentFileName + ", excluding: " + exceptFile);
                    }

                    retry = false;
                }
            } catch (ServerException se) {
                Log.error(LOG_TAG, "Checking if file exists error: " + se.getMessage() + "  Error: " + se.toString());
                retryCount++;
                retry = (retryCount < MAX_RETRY_COUNT);

                if (retry) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    throw new WebDAVException(se.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            } catch (DbxException e) {
                Log.error(LOG_TAG, "Dropbox exception getting lock file: " + e.getMessage());
                e.printStackTrace();
                retryCount++;

                if (retryCount >= MAX_RETRY_COUNT) {
                    throw new WebDAVException(e.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            }
        }
        return false;
    }

    /**
     * Deletes fileName under underFolder or at the root and returns true, treating a missing file
     * as success; other delete errors are retried until the count runs out.
     */
    @Override
    public boolean deleteArbitraryFile(String fileName, String underFolder) throws WebDAVException {
        int retryCount = 0;
        boolean retry = true;
        boolean success = false;

        while (retry) {
            try {
                String remotePath;

                if (underFolder != null) {
                    remotePath = String.format("%s%s%s%s", "/", underFolder, File.separator, fileName);
                } else {
                    remotePath = String.format("%s%s", "/", fileName);
                }

                try {
                    getRestClient().files().delete(remotePath);
                } catch (DeleteErrorException ex) {
                    if (!(ex.errorValue.isPathLookup() && (ex.errorValue.getPathLookupValue().isNotFound() || ex.errorValue.getPathLookupValue().isNotFile() || ex.errorValue.getPathLookupValue().isNotFolder()))) {
                        throw ex;
                    }
                }
                success = true;
                retry = false;
            } catch (ServerException se) {
                Log.error(LOG_TAG, "delete arbitrary file server error: " + se.getMessage() + "  Error: " + se.toString());
                retryCount++;
                retry = (retryCount < MAX_RETRY_COUNT);
                if (retry) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    throw new WebDAVException(se.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            } catch (DbxException e) {
                Log.error(LOG_TAG, "delete arbitrary file error: " + e.getMessage());
                e.printStackTrace();
                retryCount++;
                if (retryCount >= MAX_RETRY_COUNT) {
                    throw new WebDAVException(e.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            }
        }
        return success;
    }

    /**
     * Archives contents.data as a binary property list, gzips it and uploads it under a name that
     * encodes the change, returning the new metadata with the Dropbox revision. On success
     * contents.metaData is replaced by that metadata. A full account throws status 507; other
     * exceptions are rewrapped, keeping a WebDAVException's status and using HTTP 409 for the
     * rest.
     */
    @Override
    public WebDAVFileMetaData uploadFileWithObject(WebDAVFileContents contents, String underFolder, String overwriteExisting) throws WebDAVException {
        if (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging())
            Log.debug(LOG_TAG, "uploadFileWithObject");

        boolean retry = true;
        int retryCount = 0;
        WebDAVFileMetaData fileMetaData = null;

        while (retry) {
            try {
                String localPath, encodedFileName, remotePath;

                if (tempDir == null) {
                    Log.error(LOG_TAG, "Could NOT create temporary directory!");
                    return fileMetaData;
                } else {
                    String listId = contents.metaData.listId != null ? contents.metaData.listId.toString() : "";
                    String parentId = contents.metaData.parentId != null ? contents.metaData.parentId.toString() : "";
                    String uid = contents.metaData.uid != null ? contents.metaData.uid.toString() : "";
                    String dueDate = "";

                    // Alternates one-letter keys and values, so the values sit at the odd
                    // positions getDeltaFileList reads after splitting on underscores: opType
                    // "add", listId "7", parentId "3" and uid "42" give "o_add_k_7_p_3_i_42_d_".
                    // The d slot is always left empty here, and a value containing an underscore
                    // would shift the later positions.
                    encodedFileName = String.format("o_%s_k_%s_p_%s_i_%s_d_%s", contents.metaData.opType.toString(), listId, parentId, uid, dueDate);

                    // The local file adds the file type as its extension, and the same name is
                    // used remotely.
                    localPath = String.format("%s%s%s.%s", tempDir.getAbsolutePath(), File.separator, encodedFileName, contents.metaData.fileType.toString());
                    File localPathFile = new File(localPath);

                    // If a file with the same filename exists locally,
                    // just delete it first
                    if (localPathFile.exists()) {
                        localPathFile.delete();
                    }

                    if (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging())
                        Log.debug(LOG_TAG, "   local file: " + localPath + "   Encoded: " + String.format("%s.%s", encodedFileName, contents.metaData.fileType));

                    Date modDate = new Date();

                    fileMetaData = new WebDAVFileMetaData();
                    fileMetaData.parentPath = new NSString(underFolder);
                    fileMetaData.fileName = new NSString(String.format("%s.%s", encodedFileName, contents.metaData.fileType));
                    fileMetaData.displayName = new NSString(String.format("%s.%s", encodedFileName, contents.metaData.fileType));
                    fileMetaData.opType = contents.metaData.opType;
                    fileMetaData.listId = contents.metaData.listId;
                    fileMetaData.parentId = contents.metaData.parentId;
                    fileMetaData.uid = contents.metaData.uid;
                    // overwriteExisting is recorded only in the returned metadata; it is not part
                    // of the uploaded name.
                    fileMetaData.overwrittenFile = new NSString(overwriteExisting != null ? overwriteExisting : "");
                    // The date and timestamp come from the local clock at upload time, with
                    // timestamp in whole seconds.
                    fileMetaData.modifiedDate = new NSDate(modDate);
                    fileMetaData.timestamp = modDate.getTime() / 1000;

                    NSMutableDictionary archive;
                    if (contents.data != null) {
                        archive = contents.data;
                    } else {
                        // A missing payload is uploaded as an empty dictionary, so a reader still
                        // finds a dictionary under "data".
                        archive = new NSMutableDictionary();
                    }

                    // Archived under "data", which getFileContents unarchives and requires to be a
                    // dictionary.
                    PropertyListWriter.write(NSKeyArchiver.archiveRoot(archive, "data"), localPathFile, PropertyListFormat.BINARY);

                    // The gzipped copy is what gets uploaded, while the remote name keeps the
                    // plain extension.
                    String gzipPath = ZipUtils.gzip(localPathFile.getPath(), tempDir.getAbsolutePath());
                    localPathFile = new File(gzipPath);

                    if (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging())
                        Log.debug(LOG_TAG, "   Zipped path: " + gzipPath + " Exists? " + localPathFile.exists() + "  length: " + localPathFile.length());

                    if (underFolder != null) {
                        remotePath = String.format("%s%s%s%s", "/", underFolder, File.separator, fileMetaData.fileName.toString());
                    } else {
                        remotePath = String.format("%s%s", "/", fileMetaData.fileName.toString());
                    }

                    if (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging())
                        Log.debug(LOG_TAG, "  remote path: " + remotePath);

                    FileInputStream in = new FileInputStream(localPathFile);

                    FileMetadata metadata = null;
                    try {
                        metadata = getRestClient().files().uploadBuilder(remotePath).withMode(WriteMode.OVERWRITE).withAutorename(false).withMute(true).start().uploadAndFinish(in);
                    } catch (UploadErrorException ex) {
                        if (ex.errorValue.isPath() && ex.errorValue.getPathValue().getReason().isInsufficientSpace()) {
                            retry = false;
                            throw new WebDAVException("Dropbox account has run out of storage space", 507);
                        } else {
                            throw ex;
                        }
                    } finally {
                        in.close();
                    }

                    // A null result leaves retry set, so the loop builds and uploads the file
                    // again without counting an attempt.
                    if (metadata != null) {
                        if (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging())
                            Log.debug(LOG_TAG, "  UPLOADED SUCCESSFULLY: " + metadata.getName() + "  Parent: " + metadata.getPathLower() + "   (" + metadata.getPathDisplay() + ") size: " + metadata.getSize() + "  Rev: " + metadata.getRev());

                        // Only the revision comes from Dropbox; name, ids and dates stay as built
                        // locally.
                        fileMetaData.revision = new NSString(metadata.getRev());
                        contents.metaData = fileMetaData;
                        retry = false;
                    } else {
                        Log.error(LOG_TAG, "  UPLOAD FAILED: " + remotePath);
                    }
                }
            } catch (ServerException se) {
                Log.error(LOG_TAG, "Dropbox server update file error: " + se.getMessage() + "  Error: " + se.toString());
                retryCount++;
                retry = (retryCount < MAX_RETRY_COUNT);

                if (retry) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    throw new WebDAVException(se.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            } catch (DbxException e) {
                Log.error(LOG_TAG, "Dropbox update last mod date: " + e.getMessage());
                e.printStackTrace();
                retryCount++;

                if (retryCount >= MAX_RETRY_COUNT) {
                    throw new WebDAVException(e.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            } catch (Exception e) {
                // A WebDAVException reaching this handler, such as the storage error, is rethrown
                // with its status kept; any other exception becomes HTTP 409.
                Log.error(LOG_TAG, "Upload file error: " + e.getMessage());
                e.printStackTrace();
                retry = false;

                if (e instanceof WebDAVException) {
                    throw new WebDAVException(e.getMessage(), ((WebDAVException) e).statusCode);
                }

                throw new WebDAVException(e.getMessage(), HttpURLConnection.HTTP_CONFLICT);
            }
        }
        return fileMetaData;
    }

    /**
     * Searches for containsString under underPath or the root, deletes each match and returns true
     * once all are handled. A full account throws status 507, targets already gone are ignored,
     * and other delete errors restart the whole pass through the retry handlers.
     */
    @Override
    public boolean deleteFilesMatching(String containsString, String underPath) throws WebDAVException {
        boolean retry = true;
        int retryCount = 0;

        while (retry) {
            try {

                String remotePath;
                if (underPath != null) {
                    remotePath = String.format("%s%s", "/", underPath);
                } else remotePath = "/";

                List<SearchMatch> matches = getRestClient().files().search(remotePath, containsString).getMatches();

                if (matches != null) {
                    for (SearchMatch match : matches) {
                        Metadata fileMetadata = match.getMetadata();

                        String currentFileName;
                        if (underPath != null) {
                            currentFileName = String.format("%s%s%s%s", "/", underPath, File.separator, FileUtils.getFileName(fileMetadata.getPathLower()));
                        } else {
                            currentFileName = String.format("%s%s", "/", FileUtils.getFileName(fileMetadata.getPathLower()));
                        }

                        if (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging())
                            Log.debug(LOG_TAG, "Deleting remote file (matched pattern): " + currentFileName);

                        // The delete path is rebuilt from the searched folder and the file name
                        // taken from the match's lowercased path, so it points into underPath even
                        // when the match was found deeper.
                        try {
                            getRestClient().files().delete(currentFileName);
                        } catch (DeleteErrorException ex) {
                            if (ex.errorValue.isPathLookup() && (ex.errorValue.getPathLookupValue().isNotFound() || ex.errorValue.getPathLookupValue().isNotFile() || ex.errorValue.getPathLookupValue().isNotFolder())) {
                                // nothing
                            } else if (ex.errorValue.isPathWrite() && ex.errorValue.getPathWriteValue().isInsufficientSpace()) {
                                throw new WebDAVException("Dropbox account has run out of storage space", 507);
                            } else {
                                throw ex;
                            }
                        }
                    }

                    return true;
                }
            } catch (ServerException se) {
                Log.error(LOG_TAG, "Deletion of files that match " + containsString + " failed: " + se.getMessage() + "  Error: " + se.toString());
                retryCount++;
                retry = (retryCount < MAX_RETRY_COUNT);

                if (retry) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    throw new WebDAVException(se.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            } catch (DbxException e) {
                Log.error(LOG_TAG, "Dropbox exception getting lock file: " + e.getMessage());
                e.printStackTrace();
                retryCount++;

                if (retryCount >= MAX_RETRY_COUNT) {
                    throw new WebDAVException(e.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            }
        }

        return false;
    }

    /**
     * Archives data under "data" as a binary property list, gzips it and uploads it as fileName
     * under underFolder or at the root with overwrite, returning true once Dropbox returns
     * metadata. Null or invalid data returns false before any work; a full account throws status
     * 507, and local I/O or other unexpected errors return false.
     */
    @Override
    public boolean uploadArbitraryFile(String fileName, NSData data, String underFolder) throws WebDAVException {
        boolean retry = true;
        int retryCount = 0;

        if ((data == null) || (!data.isValid())) return false;

        boolean uploaded = false;
        while (retry) {
            try {
                String localPath;

                if (tempDir == null) {
                    Log.error(LOG_TAG, "Could NOT create temporary directory!");
                    return uploaded;
                } else {

                    // The remote copy also uses fileName unchanged even though its bytes are
                    // gzipped, which is what downloadArbitraryFile gunzips after download.
                    localPath = String.format("%s%s%s", tempDir.getAbsolutePath(), File.separator, fileName);

                    if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging()))
                        Log.debug(LOG_TAG, "Uploading arbitrary file: " + localPath);

                    File localPathFile = new File(localPath);

                    // If a file with the same filename exists locally,
                    // just delete it first
                    if (localPathFile.exists()) {
                        localPathFile.delete();
                    }

                    PropertyListWriter.write(NSKeyArchiver.archiveRoot(data, "data"), localPathFile, PropertyListFormat.BINARY);

                    String gzipPath = ZipUtils.gzip(localPathFile.getPath(), tempDir.getAbsolutePath());
                    localPathFile = new File(gzipPath);

                    if (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging())
                        Log.debug(LOG_TAG, "   Zipped path: " + gzipPath + " Exists? " + localPathFile.exists() + "  length: " + localPathFile.length());

                    String remotePath;
                    if (underFolder != null) {
                        remotePath = String.format("%s%s%s%s", "/", underFolder, File.separator, fileName);
                    } else {
                        remotePath = String.format("%s%s", "/", fileName);
                    }

                    if (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging())
                        Log.debug(LOG_TAG, "  remote path: " + remotePath);

                    FileInputStream in = new FileInputStream(localPathFile);

                    FileMetadata metadata = null;
                    try {
                        metadata = getRestClient().files().uploadBuilder(remotePath).withMode(WriteMode.OVERWRITE).withAutorename(false).withMute(true).start().uploadAndFinish(in);
                    } catch (UploadErrorException ex) {
                        if (ex.errorValue.isPath() && ex.errorValue.getPathValue().getReason().isInsufficientSpace()) {
                            retry = false;
                            throw new WebDAVException("Dropbox account has run out of storage space", 507);
                        } else {
                            throw ex;
                        }
                    } finally {
                        in.close();
                    }

                    if (metadata != null) {
                        uploaded = true;
                        retry = false;
                    } else {
                        Log.error(LOG_TAG, "UPLOAD FAILED (to path: " + remotePath + " as NO new meta data entry was returned!!");
                    }
                }
            } catch (ServerException se) {
                Log.error(LOG_TAG, "Dropbox server update arbitrary error: " + se.getMessage() + "  Error: " + se.toString());
                retryCount++;
                retry = (retryCount < MAX_RETRY_COUNT);

                if (retry) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    throw new WebDAVException(se.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            } catch (DbxException e) {
                Log.error(LOG_TAG, "Dropbox update last mod date: " + e.getMessage());
                e.printStackTrace();
                retryCount++;

                if (retryCount >= MAX_RETRY_COUNT) {
                    throw new WebDAVException(e.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            } catch (WebDAVException ex) {
                throw ex;
            } catch (IOException e) {
                Log.error(LOG_TAG, "Update last modification date: " + e.getMessage());
                e.printStackTrace();
                retry = false;
            } catch (Exception e) {
                Log.error(LOG_TAG, "Upload file error: " + e.getMessage());
                e.printStackTrace();
                retry = false;
            }
        }
        return uploaded;
    }

    /**
     * Always false; no remote state is checked.
     */
    @Override
    public boolean isSyncEnabled() throws WebDAVException {
        return false;
    }

    /**
     * Lists changed entries as change metadata. With includeAllFiles false it fetches: it clears
     * cursor, reset and the content flags, then pages through listFolderContinue from deltaCursor,
     * or a fresh listing when the cursor is empty or rejected, keeping raw entries in
     * deltaEntries. With includeAllFiles true it fetches nothing and filters the entries kept by
     * the last fetching call, so a fetching call must come first. Entries are kept only if their
     * extension matches ext (any when null), they sit directly in underFolder and their name
     * splits into at least eight parts.
     */
    @Override
    public ArrayList<WebDAVFileMetaData> getDeltaFileList(String underFolder, String deltaCursor, String ext, boolean includeAllFiles, boolean justCursor) throws WebDAVException {
        if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging()))
            Log.debug(LOG_TAG, "getDeltaFileList STARTED");

        String remotePath = "/";
        int retryCount = 0;
        boolean retry = true;
        ArrayList<WebDAVFileMetaData> metaDatas = new ArrayList<WebDAVFileMetaData>();

        while (retry) {
            try {
                if (underFolder != null) {
                    remotePath = String.format("%s%s", "/", underFolder);
                }

                if (!includeAllFiles) {
                    contentTypeFlags = new HashMap<String, Boolean>();

                    // Cleared before fetching, so when no page arrives getCursor returns null and
                    // wasReset false.
                    cursor = null;
                    reset = false;

                    // An empty or null deltaCursor starts with a full listing; otherwise the
                    // cursor is first tried with listFolderContinue.
                    boolean needsFullListing = TextUtils.isEmpty(deltaCursor);
                    // Replaced rather than appended to, so entries from an earlier fetch do not
                    // carry over.
                    deltaEntries = new ArrayList<Metadata>();
                    String cursorToPassToDropbox = deltaCursor;
                    boolean initialCall = true;
                    // True only until the first continue call with the caller's cursor; only on
                    // that call does a BadRequestException fall back to a full listing.
                    boolean initialCursorCall = true;

                    while (true) {
                        ListFolderResult lfrResult;

                        if (!needsFullListing) {
                            try {
                                lfrResult = getRestClient().files().listFolderContinue(cursorToPassToDropbox);
                            } catch (ListFolderContinueErrorException lfceex) {
                                // a reset cursor means all files have to be listed again
                                needsFullListing = lfceex.errorValue.isReset();
                                reset = needsFullListing;
                                lfrResult = null;
                            } catch (BadRequestException bad_request_exception) {
                                Log.error(LOG_TAG, "Cursor possible didn't work [" + cursorToPassToDropbox + "]: " + bad_request_exception.getMessage() + ", " + bad_request_exception.toString());
                                // After the first continue call the cursor came from Dropbox, and
                                // a bad request on it is rethrown instead of starting over.
                                if (!initialCursorCall) {
                                    throw bad_request_exception;
                                }
                                lfrResult = null;
                                needsFullListing = true;
                            } catch (DbxException dbx_exception) {
                                Log.error(LOG_TAG, "Exception while trying to get delta changes for cursor [" + cursorToPassToDropbox + "]: " + dbx_exception.getMessage() + ", " + dbx_exception.toString());
                                // Propagates to the outer handlers, which retry the whole method
                                // and rebuild the cursor state from deltaCursor.
                                throw dbx_exception;
                            }

                            initialCursorCall = false;
                        } else {
                            lfrResult = null;
                        }

                        // the full listing is requested at most once
                        if (needsFullListing && initialCall) {
                            // Recursive listing of the root is requested when a cursor was passed
                            // in or a sync folder is given, so a reset cursor rebuilds the whole tree.
                            // Deleted entries are included, so removals reach the caller as
                            // DeletedMetadata.
                            lfrResult = getRestClient().files().listFolderBuilder("").withRecursive(underFolder != null || !TextUtils.isEmpty(cursorToPassToDropbox)).withIncludeDeleted(true).start();
                            initialCall = false;
                        }

                        // With an empty deltaCursor and null underFolder, the first pass lists the
                        // root without recursion; if hasMore is true the next pass calls
                        // listFolderContinue with the returned cursor, and the loop ends on the
                        // first page with hasMore false.
                        boolean hasMore = false;

                        if (lfrResult != null) {
                            hasMore = lfrResult.getHasMore();
                            // The field keeps the cursor of the latest page even when it is empty,
                            // while the next request only switches to a non-empty cursor.
                            cursor = lfrResult.getCursor();

                            if (!TextUtils.isEmpty(lfrResult.getCursor())) {
                                cursorToPassToDropbox = cursor;
                            }

                            // With justCursor the pages only advance the cursor, so no entries are
                            // kept and the returned list is empty.
                            if (!justCursor) deltaEntries.addAll(lfrResult.getEntries());

                            if (hasMore && TextUtils.isEmpty(cursorToPassToDropbox)) {
                                Log.error(LOG_TAG, "Dropbox has more changes to send but cursor is nil!!");
                            } else {
                                Log.verbose(LOG_TAG, "Dropbox delta, more changes [" + hasMore + "] passed cursor [" + deltaCursor + "] cursor to use [" + cursorToPassToDropbox + ", received cursor: " + cursor + "] total tuples [" + deltaEntries.size() + "] got all files [" + includeAllFiles + "]");
                            }

                            // Force garbage collection
                            System.gc();
                            // Cleared so the next pass continues with the new cursor instead of
                            // requesting another full listing.
                            needsFullListing = false;
                        }

                        // When a non-reset continue error left no page, hasMore is false and the
                        // loop stops with no entries and a null cursor.
                        if (!hasMore || cursor == null) {
                            break;
                        }
                    }
                } else if (deltaEntries != null) {
                    if (deltaEntries.size() == 0) {
                        return new ArrayList<WebDAVFileMetaData>();
                    } else if ((ext != null) && (contentTypeFlags.containsValue(ext))) {
                        if (!contentTypeFlags.get(ext)) {
                            return new ArrayList<WebDAVFileMetaData>();
                        }
                    }
                }

                int counter = 0;
                for (Metadata fileMetadata : deltaEntries) {
                    String mdExt = FileUtils.getExtension(fileMetadata.getPathLower());

                    // determine if a file of a certain extension actually exists if
                    // we are presorting
                    if (!includeAllFiles) {
                        if ((mdExt != null) && (mdExt.length() > 0)) {
                            if (!contentTypeFlags.containsValue(ext) || !contentTypeFlags.get("cal")) {
                                contentTypeFlags.put("cal", mdExt.equals("cal"));
                            }

                            if (!contentTypeFlags.containsValue(ext) || !contentTypeFlags.get("col")) {
                                contentTypeFlags.put("col", mdExt.equals("col"));
                            }

                            if (!contentTypeFlags.containsValue(ext) || !contentTypeFlags.get("cag")) {
                                contentTypeFlags.put("cag", mdExt.equals("cag"));
                            }

                            if (!contentTypeFlags.containsValue(ext) || !contentTypeFlags.get("cat")) {
                                contentTypeFlags.put("cat", mdExt.equals("cat"));
                            }

                            if (!contentTypeFlags.containsValue(ext) || !contentTypeFlags.get("loc")) {
                                contentTypeFlags.put("loc", mdExt.equals("loc"));
                            }

                            if (!contentTypeFlags.containsValue(ext) || !contentTypeFlags.get("tod")) {
                                contentTypeFlags.put("tod", mdExt.equals("tod"));
                            }
                        }
                    }

                    if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging()))
                        Log.debug(LOG_TAG, "path: " + fileMetadata.getPathLower() + ", has deleted? " + (fileMetadata instanceof DeletedMetadata));

                    // A null ext accepts every extension; otherwise the extension, taken from the
                    // lowercased path, must equal ext.
                    if (ext == null || ext.equals(mdExt)) {
                        String entryPath = fileMetadata.getPathLower();

                        // With underFolder null, remotePath is "/" and every entry passes this
                        // check.
                        if (!entryPath.startsWith(remotePath)) {
                            if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging()))
                                Log.debug(LOG_TAG, "   ignoring " + entryPath + ", not under wanted path: " + remotePath);
                            continue;
                        }

                        String origFileName = fileMetadata != null ? fileMetadata.getPathDisplay() : fileMetadata.getPathLower();
                        String thisRemotePath = FileUtils.getFileName(origFileName);
                        // The path the file would have directly inside remotePath; nested files
                        // fail the check below. With remotePath "/items", an entry
                        // "/items/sub/a.tod" gives expected "/items/a.tod", which is not its
                        // prefix, so it is skipped, while "/items/a.tod" itself passes.
                        String thisRemotePathExpected = String.format("%s%s%s", remotePath, remotePath.endsWith(File.separator) ? "" : File.separator, thisRemotePath);

                        if (!origFileName.startsWith(thisRemotePathExpected)) {
                            Log.verbose(LOG_TAG, "   ignoring file as path " + origFileName + ", not constructed as wanted path: " + thisRemotePathExpected);
                            continue;
                        }

                        // ignore files that have a space in them...
                        if (thisRemotePath.contains(" ")) {
                            Log.verbose(LOG_TAG, "   ignoring file as path " + origFileName + " has an invalid character");
                            continue;
                        }

                        String fn = FileUtils.removeExtension(thisRemotePath);

                        List<String> comps = FileUtils.split(fn, "_");
                        // Fewer than eight parts cannot supply the values at positions 1, 3, 5 and
                        // 7 read below; names built by uploadFileWithObject provide them.
                        if ((comps == null) || (comps.size() < 8)) {
                            if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging()))
                                Log.debug(LOG_TAG, "    ignoring file as does not have correct comps: " + fn);
                            continue;
                        }

                        // Deleted entries have no modification time and no rev, so they get 0
                        // seconds and an empty rev, and deleted marks them as deletions.
                        Date clientMtime = (fileMetadata == null || (fileMetadata instanceof DeletedMetadata)) ? null : ((FileMetadata) fileMetadata).getServerModified();
                        double clientMtimeDbl = clientMtime != null ? (double) (clientMtime.getTime() / 1000) : 0;

                        if ((clientMtime == null) && !(fileMetadata instanceof DeletedMetadata))
                            Log.error(LOG_TAG, "    modification date not found for: " + fn);

                        if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging()))
                            Log.debug(LOG_TAG, "    USING FILE: " + fn);

                        WebDAVFileMetaData metaData = new WebDAVFileMetaData();

                        metaData.fileName = new NSString(thisRemotePath);
                        metaData.displayName = new NSString(fn);
                        metaData.opType = new NSString(comps.get(1));
                        metaData.listId = new NSString(comps.get(3));
                        metaData.parentId = new NSString(comps.get(5));
                        metaData.uid = new NSString(comps.get(7));

                        // A tenth part, when present, is kept as overwrittenFile.
                        if (comps.size() >= 10) {
                            metaData.overwrittenFile = new NSString(comps.get(9));
                        }

                        metaData.etag = null;
                        metaData.timestamp = clientMtimeDbl;

                        String rev = !(fileMetadata instanceof DeletedMetadata) ? ((FileMetadata) fileMetadata).getRev() : "";
                        metaData.revision = new NSString(rev);
                        metaData.deleted = (fileMetadata instanceof DeletedMetadata);

                        metaDatas.add(metaData);

                        counter++;

                        // Force garbage collection
                        if ((counter % 1000) == 0) {
                            System.gc();
                        }
                    } else if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging())) {
                        Log.debug(LOG_TAG, "    ignoring " + fileMetadata.getPathLower() + ", extension does not match");
                    }
                }

                if (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging())
                    Log.verbose(LOG_TAG, "get delta changes: success");

                retry = false;
            } catch (RetryException re) {
                Log.error(LOG_TAG, "Rate limit exception: " + re.getMessage() + "  Error: " + re.toString());

                // do not retry if the wait is > 2 seconds
                if ((re.getBackoffMillis() != 0) && (re.getBackoffMillis() > 2000)) {
                    // A requested wait above 2 seconds aborts with status code 1901; shorter waits
                    // sleep and then rerun the whole listing.
                    throw new WebDAVException(re.getMessage(), 1901);
                }
                // Once MAX_RETRY_COUNT rate-limited attempts fail, the loop ends and the list
                // gathered so far is returned without an error.
                retryCount++;
                if (retryCount < MAX_RETRY_COUNT) {
                    try {
                        Thread.sleep(re.getBackoffMillis());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else retry = false;
            } catch (ServerException se) {
                Log.error(LOG_TAG, "Getting delta changes from server error: " + se.getMessage() + "  Error: " + se.toString());
                retryCount++;
                retry = (retryCount < MAX_RETRY_COUNT);
                if (retry) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    throw new WebDAVException(se.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            } catch (DbxException e) {
                Log.error(LOG_TAG, "get delta file listing error: " + e.getMessage() + " => " + e.toString());
                e.printStackTrace();
                retryCount++;

                if (retryCount >= MAX_RETRY_COUNT) {
                    throw new WebDAVException(e.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            }
        }

        if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging()))
            Log.debug(LOG_TAG, "getDeltaFileList ENDED");

        return metaDatas;
    }

    /**
     * Lists the folder without recursion, following every page, and returns change metadata for
     * entries whose extension is in extensions (any when null), whose name has at least eight
     * underscore parts and whose server time is not before modifiedSinceDate. The result is sorted
     * by modification date, oldest first.
     */
    @Override
    public ArrayList<WebDAVFileMetaData> getFileListFromPath(String underFolder, Date modifiedSinceDate, ArrayList<String> extensions) throws WebDAVException {
        String remotePath = "/";
        int retryCount = 0;
        boolean retry = true;
        ArrayList<WebDAVFileMetaData> metaDatas = null;

        while (retry) {
            try {
                if (underFolder != null) {
                    remotePath = String.format("%s%s", "/", underFolder);
                }

                ListFolderResult lfrResult = getRestClient().files().listFolder(remotePath);
                // without a result the listing is tried again
                if (lfrResult != null) {
                    List<Metadata> entries = new ArrayList<Metadata>(lfrResult.getEntries());
                    ListFolderResult page = lfrResult;
                    // Every page is gathered, each fetched with the cursor of the one before,
                    // before any filtering happens.
                    while (page.getHasMore()) {
                        page = getRestClient().files().listFolderContinue(page.getCursor());
                        entries.addAll(page.getEntries());
                    }
                    metaDatas = new ArrayList<WebDAVFileMetaData>();

                    // Zero keeps every dated entry when no date is given.
                    long compareTime = 0;
                    if (modifiedSinceDate != null) {
                        // Both sides are whole seconds: a date of 10,500 ms gives 10, and a file
                        // modified at 10,999 ms also gives 10, so it is kept.
                        compareTime = modifiedSinceDate.getTime() / 1000;
                        if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging()))
                            Log.debug(LOG_TAG, "Finding files modified after GMT: " + modifiedSinceDate + " (" + compareTime + ")");
                    }

                    for (Metadata fileMetadata : entries) {
                        String origFileName = fileMetadata.getName();
                        String ext = FileUtils.getExtension(origFileName);

                        if ((extensions == null) || (extensions.contains(ext))) {
                            String fileName = FileUtils.removeExtension(origFileName);
                            List<String> comps = FileUtils.split(fileName, "_");

                            if ((comps == null) || (comps.size() < 8)) {
                                if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging()))
                                    Log.debug(LOG_TAG, "    ignoring file as does not have correct comps: " + fileName);
                                continue;
                            }

                            Date lastMod = !(fileMetadata instanceof DeletedMetadata) ? ((FileMetadata) fileMetadata).getServerModified() : null;
                            double lastModDouble = lastMod != null ? (double) (lastMod.getTime() / 1000) : 0;
                            // An entry without a date is logged but still added, with a null
                            // modifiedDate.
                            if (lastMod == null) {
                                Log.error(LOG_TAG, "    modification date not found for: " + fileName);
                            } else if (lastModDouble < compareTime) {
                                if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging()))
                                    Log.debug(LOG_TAG, "    ignoring " + origFileName + ", modified earlier");
                                continue;
                            }

                            WebDAVFileMetaData metaData = new WebDAVFileMetaData();

                            metaData.fileName = new NSString(origFileName);
                            metaData.displayName = new NSString(fileName);
                            metaData.opType = new NSString(comps.get(1));
                            metaData.listId = new NSString(comps.get(3));
                            metaData.parentId = new NSString(comps.get(5));
                            metaData.uid = new NSString(comps.get(7));

                            if (comps.size() >= 10)
                                metaData.overwrittenFile = new NSString(comps.get(9));

                            metaData.etag = null;
                            metaData.modifiedDate = (lastMod != null ? new NSDate(lastMod) : null);
                            metaData.timestamp = lastModDouble;

                            metaDatas.add(metaData);
                        } else if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging())) {
                            Log.debug(LOG_TAG, "    ignoring '" + origFileName + "', extension does not match");
                        }
                    }
                    // The sort uses the NSDate in modifiedDate. An entry with no date reaches this
                    // sort with modifiedDate null and would throw here.
                    Collections.sort(metaDatas, new Comparator<WebDAVFileMetaData>() {
                        @Override
                        public int compare(WebDAVFileMetaData lhs, WebDAVFileMetaData rhs) {
                            return lhs.modifiedDate.getDate().compareTo(rhs.modifiedDate.getDate());
                        }
                    });

                    retry = false;
                }
            } catch (ServerException se) {
                Log.error(LOG_TAG, "get file list from path server error: " + se.getMessage() + "  Error: " + se.toString());
                retryCount++;
                retry = (retryCount < MAX_RETRY_COUNT);
                if (retry) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    throw new WebDAVException(se.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            } catch (DbxException e) {
                Log.error(LOG_TAG, "get file list from path error: " + e.getMessage());
                e.printStackTrace();
                retryCount++;

                if (retryCount >= MAX_RETRY_COUNT) {
                    throw new WebDAVException(e.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            }
        }

        return metaDatas;
    }

    /**
     * Filters an existing list without contacting Dropbox: entries whose extension is outside
     * extensions are dropped (null keeps all), and dated entries need a timestamp at or after
     * modifiedSinceDate in whole seconds, so timestamp 10 passes a date of 10,900 ms.
     * modifiedSinceDate must not be null.
     */
    @Override
    public ArrayList<WebDAVFileMetaData> filterFilesModifiedAfter(ArrayList<WebDAVFileMetaData> files, Date modifiedSinceDate, ArrayList<String> extensions) {
        ArrayList<WebDAVFileMetaData> filteredFiles = new ArrayList<>();
        long compareTime = modifiedSinceDate.getTime() / 1000;

        if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging()))
            Log.debug(LOG_TAG, "Finding files modified after GMT: " + modifiedSinceDate + " (" + compareTime + ")");

        for (WebDAVFileMetaData fileMetadata : files) {
            String ext = FileUtils.getExtension(fileMetadata.fileName.toString());

            if (extensions != null && !extensions.contains(ext)) {
                continue;
            }

            // files without a modification date are always kept
            if (fileMetadata.modifiedDate == null) {
                filteredFiles.add(fileMetadata);
            } else if (fileMetadata.timestamp >= compareTime) {
                filteredFiles.add(fileMetadata);
            }
        }

        return filteredFiles;
    }

    /**
     * Always true; nothing is checked.
     */
    @Override
    public boolean isReady() throws WebDAVException {
        return true;
    }

    /**
     * Always null; no search for a latest file is made.
     */
    @Override
    public WebDAVFileMetaData findLatestFile() throws WebDAVException {
        return null;
    }

    /**
     * Downloads the file named by fileMetadata from underPath or the root, gunzips and parses it,
     * and returns the given metadata with the dictionary archived under "data". A missing or empty
     * remote file returns null, a non-dictionary archive throws with INTERNAL_ERROR_CODE, and
     * local I/O or other unexpected errors return null rather than throwing.
     */
    @Override
    public WebDAVFileContents getFileContents(WebDAVFileMetaData fileMetadata, String underPath) throws WebDAVException {
        WebDAVFileContents lastModel = null;

        boolean retry = true;
        int retryCount = 0;

        while (retry) {
            try {
                String localPath;

                if (tempDir == null) {
                    Log.error(LOG_TAG, "Could NOT create temporary directory! getAllOldDevices");
                    return lastModel;
                } else {
                    String remotePath;

                    if (underPath != null) remotePath = String.format("%s%s%s%s", "/", underPath, File.separator, fileMetadata.fileName.toString());
                    else remotePath = String.format("%s%s", "/", fileMetadata.fileName.toString());

                    // Saved as fileName plus ".gz", matching the gzipped bytes
                    // uploadFileWithObject stored under the plain name.
                    localPath = String.format("%s%s%s.gz", tempDir.getAbsolutePath(), File.separator, fileMetadata.fileName.toString());
                    File localPathFile = new File(localPath);

                    // If a file with the same filename exists locally,
                    // just delete it first
                    if (localPathFile.exists()) {
                        localPathFile.delete();
                    }

                    FileOutputStream outputStream = new FileOutputStream(localPath);
                    FileMetadata fmdMetadata = null;

                    try {
                        fmdMetadata = (FileMetadata) getRestClient().files().download(remotePath).download(outputStream);
                    } catch (DownloadErrorException dee) {
                        // Only path errors meaning nothing usable is there become null; other
                        // download errors are rethrown and counted as retries by the DbxException
                        // handler.
                        if (dee.errorValue.isPath() && (dee.errorValue.getPathValue().isNotFound() || dee.errorValue.getPathValue().isNotFile() || dee.errorValue.getPathValue().isNotFolder())) {
                            fmdMetadata = null;
                        } else {
                            throw dee;
                        }
                    } finally {
                        // A failed close is only printed, so it does not replace the download
                        // result or error.
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    localPathFile = new File(localPath);
                    if (!localPathFile.exists() || (fmdMetadata == null) || (fmdMetadata.getSize() == 0)) {
                        Log.verbose(LOG_TAG, "No file could be downloaded");
                        return null;
                    }

                    if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging()))
                        Log.debug(LOG_TAG, "Unzipping contents file: " + localPath);

                    // A null gunzip result leaves the downloaded path to be parsed directly.
                    String unziped = ZipUtils.gunzip(localPath, tempDir.getAbsolutePath());
                    if (unziped != null) {
                        localPath = unziped;
                    }

                    if (Log.debugEnabled && (DEBUG_LOGGING || A2DOApplication.getSettings().isSyncVerboseLogging()))
                        Log.debug(LOG_TAG, "unzipped to file: " + localPath);

                    // Create file and parse...
                    File unzippedFile = new File(localPath);

                    if (!unzippedFile.exists()) {
                        Log.error(LOG_TAG, "unzipped file does NOT exist!?");
                        throw new WebDAVException("Internal error, could not extract downloaded file", INTERNAL_ERROR_CODE);
                    }

                    BinaryParser bp = new BinaryParser(unzippedFile);
                    NSMutableDictionary result = (NSMutableDictionary) bp.parse();
                    NSObject decodedDictionary = NSKeyArchiver.unarchiveRoot(result, "data");

                    if ((decodedDictionary != null) && (decodedDictionary instanceof NSMutableDictionary)) {
                        lastModel = new WebDAVFileContents();
                        // The metadata passed in is stored as is alongside the parsed dictionary.
                        lastModel.metaData = fileMetadata;
                        lastModel.data = (NSMutableDictionary) decodedDictionary;
                    } else
                        throw new WebDAVException("Could not loadAllColumns dictionary, unknown archive: " + decodedDictionary, INTERNAL_ERROR_CODE);
                }
                retry = false;
            } catch (ServerException se) {
                Log.error(LOG_TAG, "Get contents of file server error: " + se.getMessage() + "  Error: " + se.toString());
                retryCount++;
                retry = (retryCount < MAX_RETRY_COUNT);

                if (retry) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    throw new WebDAVException(se.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            } catch (DbxException e) {
                Log.error(LOG_TAG, "Get contents of file error: " + e.getMessage());
                e.printStackTrace();
                retryCount++;

                if (retryCount >= MAX_RETRY_COUNT) {
                    throw new WebDAVException(e.getMessage(), HttpURLConnection.HTTP_CONFLICT);
                }
            } catch (IOException e) {
                // Local file failures stop the loop and the method returns null.
                e.printStackTrace();
                retry = false;
            } catch (WebDAVException ex) {
                // Rethrown before the generic handler, which would otherwise turn it into a null
                // result.
                throw ex;
            } catch (Exception e) {
                e.printStackTrace();
                retry = false;
            }
        }
        return lastModel;
    }

    /**
     * Always false.
     */
    public boolean isTracing() {
        return false;
    }

    /**
     * Always null; no sync date is kept.
     */
    @Override
    public Date getLastSyncDate() throws WebDAVException {
        return null;
    }

    /**
     * Always true whatever the arguments; no remote check is made.
     */
    @Override
    public boolean isFileUpToDate(String filename, String itemsFolder, Date dateModified, boolean isDeleted, boolean isDeviceFile) throws WebDAVException {
        return true;
    }

    /**
     * Always true without looking at the file.
     */
    @Override
    public boolean isNewerThan(Date compareDate, String filename) {
        return true;
    }

    /**
     * Always null; no devices are tracked.
     */
    @Override
    public WebDAVDevice getDevice(String deviceID) {
        return null;
    }

    /**
     * Always true for any device, null included.
     */
    @Override
    public boolean isDeviceAvailable(WebDAVDevice device) throws WebDAVException {
        return true;
    }

    /**
     * Always null.
     */
    @Override
    public String getDeviceName(String deviceID) throws WebDAVException {
        return null;
    }

    /**
     * Does nothing.
     */
    @Override
    public void debug() {

    }

}
