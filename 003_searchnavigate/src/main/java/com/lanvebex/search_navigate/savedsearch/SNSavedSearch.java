/*
 * Holds one saved search as five string fields kept in a map under fixed keys, filled once by the
 * constructor through private setters and read back through getters.
 */
package com.lanvebex.search_navigate.savedsearch;

import java.util.HashMap;
import java.util.Map;

public class SNSavedSearch {

	/**
	 * Keys are id, name, query, originated and modified; a null argument is stored as null and its
	 * getter then returns null.
	 */
	Map<String,String> searchMap = new HashMap<String, String>();

	public SNSavedSearch(String sID, String sName, String sQuery, String sOriginated, String sModified) {
		setId(sID);
		setName(sName);
		setQuery(sQuery);
		setOriginated(sOriginated);
		setModified(sModified);
	}

	private void setId(String sID) {
		searchMap.put("id", sID);
	}

	public String getId() {
		return searchMap.get("id");
	}

	private void setName(String sName) {
		searchMap.put("name", sName);
	}

	public String getName() {
		return searchMap.get("name");
	}
	
	private void setQuery(String sQuery) {
		searchMap.put("query", sQuery);
	}

	public String getQuery() {
		return searchMap.get("query");
	}
	
	private void setOriginated(String sOriginated) {
		searchMap.put("originated", sOriginated);
	}
	
	private void setModified(String sModified) {
		searchMap.put("modified", sModified);
	}

	public String getModified() {
		return searchMap.get("modified");
	}

	
}
