package com.quadalix.SORM;

/**
 * Unchecked error of the ORM: a bad mapping, or a database or reflection failure.
 */
public class SORMException extends RuntimeException {

	public SORMException(String message) {
		super(message);
	}

	public SORMException(String message, Throwable cause) {
		super(message, cause);
	}
}
