/*
 * Walks a saved-search collection by its id key set and turns each id back into its search object;
 * remove deletes the current id from that same key set.
 */
package com.lanvebex.search_navigate.savedsearch;

import java.util.Iterator;

public class SNSavedSearchIterator implements Iterator<SNSavedSearch> {

	SNSavedSearches savedSearches = null;
	Iterator itr = null;
	
	SNSavedSearchIterator(SNSavedSearches savedSearchObjects) {
		savedSearches = savedSearchObjects;
		itr = savedSearchObjects.searchIds().iterator();
	}

	@Override
	public boolean hasNext() {
		return itr.hasNext();
	}

	@Override
	public SNSavedSearch next() {
		return savedSearches.get((String)itr.next());
	}

	@Override
	public void remove() {
		itr.remove();
	}

	
	
}
