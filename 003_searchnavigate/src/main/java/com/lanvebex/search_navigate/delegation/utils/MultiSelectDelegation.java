/*
 * Single shared DelegationHelper that runs a delegation's getAllActions with the given helper. Any
 * exception it throws is logged at SEVERE instead of being passed on, so the caller continues as
 * if the delegation had returned.
 */
package com.lanvebex.search_navigate.delegation.utils;

import com.lanvebex.search_navigate.delegation.ISearchActionsDelegation;
import com.lanvebex.search_navigate.delegation.utils.impl.DelegationHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MultiSelectDelegation implements DelegationHelper {

    private final Logger _log = Logger.getLogger("com.lanvebex.search_navigate.delegation.utils.MultiSelectDelegation");

    /**
     * Created eagerly when the class loads; getDelegationHelper always returns this one object.
     */
    private static DelegationHelper INSTANCE = new MultiSelectDelegation();

    private MultiSelectDelegation() {
    	// singleton
    }

    @Override
    public void delegate(ISearchActionsDelegation _instanceOfImplClass, ActionsHelper helper) {
		try {
			_instanceOfImplClass.getAllActions(helper);
		} catch (Exception e) {
			// catching exception thrown from the delegation
			_log.log(Level.SEVERE, "Exception from delegation:", e);
		}
    }
    
	public static DelegationHelper getDelegationHelper() {
		return INSTANCE;
	}

}
