package com.lanvebex.search_navigate.savedsearch;

/**
 * SNSavedSearchException is thrown when a saved search operation fails; the error code, when set,
 * is the one taken from the kernel error message.
 */
public class SNSavedSearchException extends Exception {

	private static final long serialVersionUID = 1L;

	private String errorCode;

	public SNSavedSearchException(String errorMessage) {
		super(errorMessage);
	}

	public SNSavedSearchException(String errorMessage, String errorCode) {
		super(errorMessage);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
