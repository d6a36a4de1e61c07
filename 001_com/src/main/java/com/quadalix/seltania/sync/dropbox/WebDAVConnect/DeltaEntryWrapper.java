/*
 * Holds one entry's path, hash, revision, deleted flag and modification time as public mutable
 * fields.
 */
package com.quadalix.seltania.sync.dropbox.WebDAVConnect;

public class DeltaEntryWrapper {

    public String path;
    public String hash;
    public String revision;
    public boolean deleted;

    public long modified;
}
