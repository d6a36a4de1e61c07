/* Stand-in for dav4android (not served): HTTP 501. */
package at.bitfire.dav4android.exception;

public class ServiceNotImplementedException extends HttpException {

    public ServiceNotImplementedException(String message) {
        super(501, message);
    }
}
