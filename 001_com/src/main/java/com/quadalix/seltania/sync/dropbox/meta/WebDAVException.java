/*
 * Checked WebDAV failure carrying a status code, either an HTTP status or a code above the HTTP
 * range such as 1900 or 1901.
 */
package com.quadalix.seltania.sync.dropbox.meta;

public class WebDAVException extends Exception {

	public static final int HTTP_UNAUTHORIZED = 401;
	public static final int ERROR_NOT_MODIFIED = 1901;
	public static final int ERROR_INVALID_RESPONSE = 1900;
	public static final int HTTP_CONFLICT = 409;
	
	public static final int HTTP_INSUFFICIENT_STORAGE = 507;
	
	public int statusCode;
	
	public WebDAVException(String detailMessage, int statusCode) {
		super(detailMessage);
		this.statusCode = statusCode;
	}

}
