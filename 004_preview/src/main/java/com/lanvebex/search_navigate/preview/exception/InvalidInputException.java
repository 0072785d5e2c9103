/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.lanvebex.search_navigate.preview.exception;

public class InvalidInputException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidInputException(String message) {
		super(message);
	}
}
