/*
 * Holds the result a double-click delegation hands back: an action id and its JavaScript source.
 * Both are checked once at construction and only read afterwards. The service copies them into its
 * JSON reply as actionId and handlerJs.
 */
package com.lanvebex.search_navigate.delegation.doubleclick;

import com.lanvebex.search_navigate.delegation.utils.DoubleClickActionUtils;
import com.lanvebex.search_navigate.exceptions.DoubleClickActionException;

/**Class representing the returned DoubleClickAction from the delegation*/
public class DoubleClickAction {
	
	private String id; 
	private String sourceJs;
	
	/**
	 * Rejects a null or zero-length id or source with DoubleClickActionException, checking the id
	 * first.
	 */
	public DoubleClickAction(String id, String sourceJs) throws DoubleClickActionException {
		
		if(!DoubleClickActionUtils.isValidStrign(id))
		{
            throw new DoubleClickActionException("Action ID is not valid");
		}
		if(!DoubleClickActionUtils.isValidStrign(sourceJs))
		{
			 throw new DoubleClickActionException("source JS is not valid");
		}
		this.id = id;
		this.sourceJs = sourceJs;
	}

	public String getId() {
		return id;
	}

	public String getSourceJs() {
		return sourceJs;
	}

	@Override
	public String toString() {
		return "DoubleClickAction [id=" + id + ", sourceJs=" + sourceJs + "]";
	}

}
