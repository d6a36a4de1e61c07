/* Stand-in for dav4android (not served): a managed attachment of a task, a plain resource at its URL. */
package at.bitfire.dav4android;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class DavAttachment extends DavResource {

    private String managedId = "";
    private String fmtType = "";

    public DavAttachment(OkHttpClient httpClient, HttpUrl location) {
        super(httpClient, location);
    }

    public String getManagedId() {
        return managedId;
    }

    public void setManagedId(String managedId) {
        this.managedId = managedId;
    }

    public String getFmtType() {
        return fmtType;
    }

    public void setFmtType(String fmtType) {
        this.fmtType = fmtType;
    }

    /** The last path segment of the attachment's URL. */
    public String getFileName() {
        return getId();
    }
}
