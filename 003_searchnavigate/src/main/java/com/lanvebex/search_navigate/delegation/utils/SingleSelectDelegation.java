/*
 * A singleton delegation helper for single selection. It passes the actions helper to the
 * delegate's computeActions once, and it logs any exception at SEVERE level instead of passing it
 * on.
 */
package com.lanvebex.search_navigate.delegation.utils;

import com.lanvebex.search_navigate.delegation.ISearchActionsDelegation;
import com.lanvebex.search_navigate.delegation.utils.impl.DelegationHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SingleSelectDelegation implements DelegationHelper {

    private final Logger _log = Logger.getLogger("com.lanvebex.search_navigate.delegation.utils.SingleSelectDelegation");

    /**
     * Created once when the class loads. The private constructor leaves this as the only instance.
     */
    private static DelegationHelper INSTANCE = new SingleSelectDelegation();

    private SingleSelectDelegation() {

    }

    @Override
    public void delegate(ISearchActionsDelegation searchDelegate, ActionsHelper actionsHelper) {
        // Any exception is logged and not rethrown, so actions that computeActions added before
        // the failure stay in place.
        try {
            searchDelegate.computeActions(actionsHelper);
        } catch (Exception e) {
            _log.log(Level.SEVERE, "Exception from delegation:", e);
        }
    }

    /**
     * Return a delegation helper for the SingleSelection delegation mode.
     * 
     * @return a delegation helper for the SingleSelection delegation mode.
     */
    public static DelegationHelper getDelegationHelper() {
        return INSTANCE;
    }

}
