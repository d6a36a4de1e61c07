package com.quaranex.orm;

/**
 * Exception class for known errors
 */
public class MojormException extends RuntimeException {
	/**
	 * Constructor - create a new exception instance
	 * 
	 * @param message
	 *            - message describing the exception
	 */
	public MojormException(String message) {
		// Unchecked, so callers need not declare or catch it.
		super(message);
	}

	/**
	 * Constructor - create a new exception with a cause
	 * 
	 * @param message
	 *            - description of this exception
	 * @param e
	 *            - exception cause
	 */
	public MojormException(String message, Throwable e) {
		super(message, e);
	}

	/**
	 * Constructor - Create a new exception using <code>Throwable</code>
	 * 
	 * @param t
	 *            - exception cause
	 */
	public MojormException(Throwable t) {
		super(t);
	}
}
