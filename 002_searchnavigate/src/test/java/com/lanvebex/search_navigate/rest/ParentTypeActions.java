/*
 * Adds one "explore" action to every object of the helper, labelled with the type it was computed
 * for, e.g. "Explore VPMReference", so tests can see which type the delegation ran for.
 */
package com.lanvebex.search_navigate.rest;

import com.lanvebex.search_navigate.delegation.ActionsException;
import com.lanvebex.search_navigate.delegation.SearchActionDelegationAdp;
import com.lanvebex.search_navigate.delegation.utils.ActionsHelper;
import com.lanvebex.search_navigate.delegation.utils.ObjectInfo;
import com.lanvebex.search_navigate.delegation.utils.SearchAction;

/**
 * A delegation configured for VPMReference alone, whose action names the type it was computed for.
 */
public class ParentTypeActions extends SearchActionDelegationAdp {

	@Override
	public void computeActions(ActionsHelper helper) {
		for (ObjectInfo object : helper.getObjects()) {
			try {
				object.getActionObject().addAction(new SearchAction("explore", "tree", "Explore " + helper.getCurrentType(), "DS/Explore"));
			} catch (ActionsException e) {
				// computeActions declares no checked exception, so ActionsException is rethrown
				// unchecked and fails the request.
				throw new IllegalStateException(e);
			}
		}
	}
}
