/* Stand-in for dav4android (not served): an HTTP status that is not a success. Unchecked, so that the
 * Java callers of the Kotlin kit (which declares no exceptions) can catch the subclasses. */
package at.bitfire.dav4android.exception;

import okhttp3.Response;

public class HttpException extends RuntimeException {

    public final int status;

    public HttpException(int status, String message) {
        super(status + " " + message);
        this.status = status;
    }

    public HttpException(Response response) {
        this(response.code(), response.message());
    }

    /** The exception for the response's status: 401, 403, 404, 406, 412 and 501 have their own classes. */
    public static HttpException forResponse(Response response) {
        switch (response.code()) {
            case 401: return new UnauthorizedException(response.message());
            case 403: return new ForbiddenException(response.message());
            case 404: return new NotFoundException(response.message());
            case 406: return new NotAcceptableException(response.message());
            case 412: return new PreconditionFailedException(response.message());
            case 501: return new ServiceNotImplementedException(response.message());
            default: return new HttpException(response);
        }
    }
}
