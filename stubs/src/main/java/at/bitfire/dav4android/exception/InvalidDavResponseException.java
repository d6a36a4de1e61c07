/* Stand-in for dav4android (not served): a multi-status body that cannot be parsed. */
package at.bitfire.dav4android.exception;

public class InvalidDavResponseException extends DavException {

    public InvalidDavResponseException(String message) {
        super(message);
    }

    public InvalidDavResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
