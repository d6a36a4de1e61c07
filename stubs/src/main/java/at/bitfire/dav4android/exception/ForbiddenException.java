/* Stand-in for dav4android (not served): HTTP 403. */
package at.bitfire.dav4android.exception;

public class ForbiddenException extends HttpException {

    public ForbiddenException(String message) {
        super(403, message);
    }
}
