/* Stand-in for dav4android (not served): WebDAV protocol error (a response the client cannot use). */
package at.bitfire.dav4android.exception;

public class DavException extends RuntimeException {

    public DavException(String message) {
        super(message);
    }

    public DavException(String message, Throwable cause) {
        super(message, cause);
    }
}
