/*
 * Checked exception for search settings failures; each constructor passes its arguments straight
 * to the matching Exception constructor.
 */
package com.lanvebex.search_navigate.exceptions;

public class SearchSettingsException extends Exception {

	private static final long serialVersionUID = -842243890585814874L;

	public SearchSettingsException() {
		super();
	}

	public SearchSettingsException(String message) {
		super(message);
	}

	public SearchSettingsException(Throwable cause) {
		super(cause);
	}

	public SearchSettingsException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * With enableSuppression false, addSuppressed records nothing; with writableStackTrace false,
	 * the stack trace is not filled in.
	 */
	public SearchSettingsException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
