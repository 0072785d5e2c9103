/*
 * Holds one user's saved searches keyed by id in a map created by the first add; lookups by id,
 * name checks and iteration all read that map.
 */
package com.lanvebex.search_navigate.savedsearch;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

public class SNSavedSearches {

	private Map<String,SNSavedSearch> searches = null;

	public boolean isEmpty() {
		// True only while nothing has ever been added; a collection emptied by remove still
		// reports false.
		return searches == null;
	}

	public String getQueryNameFromId(Context context, String sID) {
		return searches.get(sID).getName();
	}

	// strips the saved search query prefix from the query name
	public String getSearchNameFromId(Context context, String sID) {
		return getQueryNameFromId(context, sID).substring(4);
	}


	public void remove(String sID) {
		searches.remove(sID);
	}
	
	public Map getSearches() {
		// Callers get a read-only view, or an empty map before the first add.
		return searches == null ? Collections.emptyMap() : Collections.unmodifiableMap(searches);		
	}

	public SNSavedSearch get(String sID) {
		return searches.get(sID);
	}

	public boolean doesSearchExists(Context context, String sName) {
		String sSearchName = SNSavedSearchUtil.getQueryNameForSearch(context, sName);
		for (Iterator itr = searches.values().iterator(); itr.hasNext();) {
			SNSavedSearch sns = (SNSavedSearch)itr.next();
			if (sSearchName.equals(sns.getName()))
					return true;
		}
		return false;
	}


	public void add(SNSavedSearch savedSearchObject) {
		if (searches == null)
			searches = new HashMap<String, SNSavedSearch>();
		// The key is the search's own id, so adding a search whose id is already present replaces
		// the old entry.
		searches.put(savedSearchObject.getId(), savedSearchObject);
	}

	public boolean isValidSearchId(String searchId) {
		return searches.get(searchId) != null;
	}

	public Iterator iterator() {
		return new SNSavedSearchIterator(this);
	}

	public Set searchIds() {
		return searches.keySet();
	}

}
