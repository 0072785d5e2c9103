package com.lanvebex.search_navigate.delegation.doubleclick;

import com.lanvebex.search_navigate.exceptions.DoubleClickActionException;

/**
 * Interface listing the method that needs to be implemented in order to provide the double click action
 * This is implemented by the desired type
 */
public interface ISearchDoubleClickActionDelgation {
	
	/**
	 * Implementations report their action by calling helper.setDoubleClickAction; leaving it unset
	 * yields a null response.
	 */
	void getDoubleClickAction(DoubleClickActionHelper helper) throws DoubleClickActionException;
}
