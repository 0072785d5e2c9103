/*
 * Checked exception that carries only a message string, with no wrapped cause.
 */
package com.lanvebex.search_navigate.birule;

public class SNBIRuleException extends Exception {

	/**
	 * Serial UID
	 */
	private static final long serialVersionUID = 1L;

	public SNBIRuleException(String message) {
        super(message);
    }
}
