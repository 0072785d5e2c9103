/*
 * Declares one delegate operation that receives a search actions delegate together with an
 * ActionsHelper.
 */
package com.lanvebex.search_navigate.delegation.utils.impl;

import com.lanvebex.search_navigate.delegation.ISearchActionsDelegation;
import com.lanvebex.search_navigate.delegation.utils.ActionsHelper;

public interface DelegationHelper {
	public void delegate(ISearchActionsDelegation searchDelegate, ActionsHelper actionsHelper);
}
