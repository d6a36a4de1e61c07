/* Stand-in for dav4android (not served): HTTP 404. */
package at.bitfire.dav4android.exception;

public class NotFoundException extends HttpException {

    public NotFoundException(String message) {
        super(404, message);
    }
}
