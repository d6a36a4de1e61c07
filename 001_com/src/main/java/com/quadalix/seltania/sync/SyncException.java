/*
 * Unchecked exception for sync failures that carries a SyncErrorType; each constructor that takes
 * no type records UNKNOWN_ERROR.
 */
package com.quadalix.seltania.sync;

public class SyncException extends RuntimeException {

	private SyncErrorType errorType = SyncErrorType.UNKNOWN_ERROR;
	

	public SyncErrorType getErrorType() {
		return errorType;
	}

	public void setErrorType(SyncErrorType errorType) {
		this.errorType = errorType;
	}

	/**
	 * The type's toString becomes the detail message.
	 */
	public SyncException(SyncErrorType errorType) {
		super(errorType.toString());
		setErrorType(errorType);
	}

	public SyncException(String detailMessage) {
		super(detailMessage);
		setErrorType(SyncErrorType.UNKNOWN_ERROR);
	}

	public SyncException(String detailMessage, SyncErrorType errorType) {
		super(detailMessage);
		setErrorType(errorType);
	}
	
	/**
	 * With only a cause, Throwable takes the cause's toString as the message.
	 */
	public SyncException(Throwable throwable) {
		super(throwable);
		setErrorType(SyncErrorType.UNKNOWN_ERROR);
	}

	public SyncException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		setErrorType(SyncErrorType.UNKNOWN_ERROR);
	}

}
