/*
 * Checked exception that carries a message, with an optional cause, for a failed double-click
 * action.
 */
package com.lanvebex.search_navigate.exceptions;

public class DoubleClickActionException extends Exception {

	private static final long serialVersionUID = 437473L;

	public DoubleClickActionException(String msg)	{
		super(msg);		
	}
	
	public DoubleClickActionException(String msg, Throwable cause) {
		super(msg,cause);
	}
}
