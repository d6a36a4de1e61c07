/*
 * Lets other apps read one private log file through a content URI, and builds the share intent
 * that points at it. onCreate registers a wildcard pattern under AUTHORITY. Any URI with a single
 * path segment under it makes openFile open files/logs/diagnostics.log read-only, whatever the
 * segment or the mode asked for. query, getType, insert, update and delete return null or zero.
 * createSendLogsIntent builds a URI under the same AUTHORITY and grants read access to it, so the
 * app receiving the intent opens the stream through openFile.
 */
package com.quadalix.seltania.v2.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class LogFileProvider extends ContentProvider {
   /**
    * Built in onCreate; openFile switches on it.
    */
   private UriMatcher uriMatcher;
   /**
    * The matcher and createSendLogsIntent both use this value, so a URI built under it is one the
    * matcher accepts.
    */
   public static final String AUTHORITY = "com.quadalix.seltania.logprovider";

   @Override
   public boolean onCreate() {
      uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
      // Code 1 is the case openFile handles; '*' matches one path segment of any text, so a deeper
      // path or no segment falls to the default case.
      uriMatcher.addURI(AUTHORITY, "*", 1);
      return (true);
   }

   @Override
   public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      return (null);
   }

   @Override
   public String getType(Uri uri) {
      return (null);
   }

   @Override
   public Uri insert(Uri uri, ContentValues contentValues) {
      return (null);
   }

   @Override
   public int delete(Uri uri, String selection, String[] selectionArgs) {
      return (0);
   }

   @Override
   public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
      return (0);
   }

   @Override
   public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      Log.verbose("2Do Log Provider", "Called with uri: '" + uri);

      // Check incoming Uri against the matcher
      switch (uriMatcher.match(uri)) {
         // If it returns 1 - then it matches the Uri defined in onCreate
         case 1:

            // The logs sit in the app's private files directory, so the descriptor returned below
            // is how another app reaches them.
            File privateLogsFolder = new File(getContext().getFilesDir(), "logs");

            File catFile = new File(privateLogsFolder, "diagnostics.log");

            // The check only logs; the file is opened either way, and a missing file makes
            // ParcelFileDescriptor.open throw FileNotFoundException.
            if (catFile.exists() && catFile.canRead()) {
               Log.verbose("2Do Log Provider", "File exists and is readable: " + catFile);
            }

            // Create & return a ParcelFileDescriptor pointing to the file
            // Note: I don't care what mode they ask for - they're only getting READ_ONLY
            return ParcelFileDescriptor.open(catFile, ParcelFileDescriptor.MODE_READ_ONLY);

         // Otherwise unrecognised Uri
         default:
            android.util.Log.v("2Do Log Provider", "Unsupported uri: '" + uri + "'");
            // Throwing is how a provider reports an unknown URI to whoever tried to open it.
            throw new FileNotFoundException("Unsupported uri: " + uri.toString());
      }
   }

   public static Intent createSendLogsIntent(Context context, String text) {
      Intent i = new Intent(Intent.ACTION_SEND);
      i.setType("text/plain");
      i.putExtra(Intent.EXTRA_EMAIL, new String[]{"logs@support.example"});
      i.putExtra(Intent.EXTRA_SUBJECT, "Android Diagnostic Logs: " + AppTools.getVersionName());
      i.putExtra(Intent.EXTRA_TEXT, text);

      Uri streamUri;

      // The single last segment matches the '*' pattern registered in onCreate, so openFile serves
      // this URI.
      streamUri =
         Uri.parse("content://" + AUTHORITY + "/" + "diagnostics.log");

      i.putExtra(Intent.EXTRA_STREAM, streamUri);
      // Lets the app that handles ACTION_SEND read the stream URI for this intent.
      i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

      return (i);


   }
}
