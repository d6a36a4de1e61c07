/* Stand-in for dav4android (not served): HTTP 412. */
package at.bitfire.dav4android.exception;

public class PreconditionFailedException extends HttpException {

    public PreconditionFailedException(String message) {
        super(412, message);
    }
}
