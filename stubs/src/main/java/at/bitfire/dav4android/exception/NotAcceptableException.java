/* Stand-in for dav4android (not served): HTTP 406. */
package at.bitfire.dav4android.exception;

public class NotAcceptableException extends HttpException {

    public NotAcceptableException(String message) {
        super(406, message);
    }
}
