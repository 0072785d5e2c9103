/*
 * Keeps a cache of saved searches, grouped by tenant and then by user, and serves create, modify,
 * delete and listing calls against it. Each public call first gets the caller's collection through
 * getUserSearches, which reads it from the database on first use. Writes go through UISearch, and
 * the search is then read back and put into the cache under its id. The JSON details are read back
 * from the query description on load. Listings are sorted by modified date, newest first, and can
 * be paged.
 */
package com.lanvebex.search_navigate.savedsearch;

import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.StringUtil;
import com.matrixone.apps.framework.ui.UISearch;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class SNSavedSearchManager {

	/**
	 * The JVM initialises INSTANCE once, on the first access from getSavedSearchManager, so the
	 * singleton needs no explicit locking.
	 */
	static class SNSavedSearchManagerHolder {
	        static final SNSavedSearchManager INSTANCE = new SNSavedSearchManager();
	}

	/**
	 * The tenant name maps to an inner map, and that inner map maps each user name to that user's
	 * SNSavedSearches.
	 */
	private Map searchCache = new HashMap();
	
	// returns the cached searches of the current user, loading them on first access
	private SNSavedSearches getUserSearches(Context context) throws Exception {
			
		Map tenantMap = null;
		SNSavedSearches savedSearches = null;
			
	    String sTenantName = getTenantName(context);
		String sUserName = context.getUser();
	
		// Each level is created under its own lock: this one for the tenant entry, the inner map
		// for the user entry, and the user's collection for the load. Two first calls for the same
		// user therefore share one collection.
		synchronized (searchCache) {
			tenantMap = (Map)searchCache.get(sTenantName);
			if (tenantMap == null) {
				tenantMap = new HashMap();
				searchCache.put(sTenantName, tenantMap);
			}
		}

		synchronized (tenantMap) {
			savedSearches = (SNSavedSearches)tenantMap.get(sUserName);
			if (savedSearches == null) {
				savedSearches = new SNSavedSearches();
				tenantMap.put(sUserName, savedSearches);
			}
		}
		
		synchronized (savedSearches) {
			initializeSavedSearches(context, savedSearches);
		}
		
		return savedSearches;
	}

	private static String getTenantName(Context context) {
		String sTenantName = context.getTenant();
		// Users with a null or empty tenant all share one fixed bucket and are kept apart only by
		// user name.
		if (sTenantName == null || "".equals(sTenantName)) {
			sTenantName = "_GLOBAL_NO_TENANT_";
		}
		return sTenantName;
	}
	
	
	private void initializeSavedSearches(Context context, SNSavedSearches savedSearchObjects) throws Exception {
		// isEmpty is true only while nothing has been added, so the database is read once per user
		// and later removals do not trigger a reload.
		if (savedSearchObjects.isEmpty()) {
			// load from DB for the first time
			loadSearchesFromDB(context, savedSearchObjects);
		}
	}			

	private void loadSearchesFromDB(Context context, SNSavedSearches savedSearchObjects) throws IOException, MatrixException {
		StringList slSearchNames;
		String sSearchName;
		
		// list query $1 --> $1 is search query
		String sResult = MqlUtil.mqlCommand(context, "list query $1", new String[] {SNSavedSearchUtil.getSNSearchQueryPrefix(context)+"*"});
		// Each output line names one query that matches the prefix pattern, and each query is then
		// printed in full.
		slSearchNames = StringUtil.split(sResult, "\n");		
		for (Iterator itrt = slSearchNames.iterator(); itrt.hasNext();) {
			sSearchName = (String)itrt.next();
			SNSavedSearch savedSearchObject = getSavedSearchFromDB(context, sSearchName);
			savedSearchObjects.add(savedSearchObject);
		}
	}

	private SNSavedSearch getSavedSearchFromDB(Context context, String sSearchName) throws IOException,
			MatrixException {

		// print query $1 select $2 $3 $4 --1 is query name, 2 is description, 3
		// is last modified time, 4 is originated time
		StringReader oSR = null;
		BufferedReader oBR = null;
		String sResult = null;
		String sDescription = null;
		String sName = null;
		String sModified = null;
		String sOriginated = null;
		String sID = null;
		String sQuery = null;
		sResult = MqlUtil.mqlCommand(
				context,
				"print query $1 select $2 $3 $4",
				new String[] { sSearchName, "description", "modified",
						"originated" });

		oSR = new StringReader(sResult);
		oBR = new BufferedReader(oSR);

		// The description line holds the JSON details; its id key becomes the cache key, and its
		// full text becomes the query.
		while ((sResult = oBR.readLine()) != null) {
			sResult = sResult.trim();
			if (sResult.startsWith("description =")) {
				sDescription = sResult.substring(sResult.indexOf('=')+1);
				sQuery = sDescription;
				JSONObject queryDetails = new JSONObject(sDescription);
				sID = queryDetails.getString("id");
			} else if (sResult.startsWith("originated =")) {
				sOriginated = sResult.substring(sResult.indexOf('=') + 1)
						.trim();
			} else if (sResult.startsWith("modified =")) {
				sModified = sResult.substring(sResult.indexOf('=') + 1).trim();
			} else {
				// Any other line sets the name to the text after its first space, so a line "query
				// abc" gives "abc"; the last such line wins.
				sName = sResult.substring(sResult.indexOf(' ') + 1).trim();
			}
		}

		
		
		return (new SNSavedSearch(sID, sName, sQuery, sOriginated, sModified));
	}
			
		
	private SNSavedSearchManager() {
	}

	public static SNSavedSearchManager getSavedSearchManager() {
        return SNSavedSearchManagerHolder.INSTANCE;
	}
	
	// updates cache and reloads search from DB
	private void updateSearchCache(Context context, String searchId) throws Exception {
		// Re-reads the search by its current query name, and add replaces the cached entry because
		// both carry the same id.
		SNSavedSearches userSearches = getUserSearches(context);
		
		SNSavedSearch savedSearchObject;
		savedSearchObject = getSavedSearchFromDB(context, userSearches.getQueryNameFromId(context, searchId));	
		userSearches.add(savedSearchObject);
	}
	
	public String saveSearch(Context context, String sName, String sQuery, String sTaggerQuery) throws Exception {
					
		String sID = SNSavedSearchUtil.generateIdForSearch(context, sName); 
		saveSearchWithId(context, sID, sName, sQuery, sTaggerQuery);
		return sID;
	}

	/**
	 * Writes the JSON under the query name derived from the display name, then reads it back so
	 * the cache holds the database's modified and originated times. moveSearch calls this with an
	 * existing id, and the new entry then replaces the old one in the cache.
	 */
	private String saveSearchWithId(Context context, String sID, String sName, String sQuery,
			String sTaggerQuery) throws Exception {
		JSONObject queryDetails = new JSONObject();
		String sSearchName = null;
		
		sSearchName = SNSavedSearchUtil.getQueryNameForSearch(context, sName);
		queryDetails.put("name", sName);
		queryDetails.put("searchstring", sQuery);
		queryDetails.put("taggerstring", sTaggerQuery);
		queryDetails.put("id", sID);
		UISearch.saveSearch(context, sSearchName, queryDetails.toString());
		
		
		SNSavedSearches userSearches;
		userSearches =  getUserSearches(context); 
		
		SNSavedSearch savedSearchObject = getSavedSearchFromDB(context, sSearchName);
		userSearches.add(savedSearchObject);
		return sID;
	}

	public void modifySearch(Context context, String sID, String sName, String sQuery, String sTaggerQuery) throws Exception {
		SNSavedSearches userSearches;

		userSearches =  getUserSearches(context);
	
  	    // Unknown ids are ignored. A non-null name that differs from the current display name
  	    // renames the search; otherwise the details are rewritten under the old name and the cache
  	    // entry is reloaded.
  	    if(userSearches.isValidSearchId(sID)) {
  	    	String sOldSearchName = userSearches.getSearchNameFromId(context, sID);
  	    	if(sName != null && !sName.equals(sOldSearchName)) {
  	    		moveSearch(context, sID, sName, sQuery, sTaggerQuery);
  	    	} else {
  	    		JSONObject queryDetails = new JSONObject();
  	    	
				queryDetails.put("name", sOldSearchName);
  	    		queryDetails.put("searchstring", sQuery);
  	    		queryDetails.put("taggerstring", sTaggerQuery);
  	    		queryDetails.put("id", sID);
  	    		UISearch.updateSearch(context, userSearches.getQueryNameFromId(context, sID), queryDetails.toString());
  	    		updateSearchCache(context, sID);
  	    	}
  	    }
	}

	/**
	 * The new query with the same id is saved before the old one is deleted; the save has already
	 * replaced the cache entry, so only the database needs the delete.
	 */
	private void moveSearch(Context context, String sID, String sName,
			String sQuery, String sTaggerQuery) throws Exception {
		
		SNSavedSearches userSearches; 
		
		userSearches = getUserSearches(context);
		String sOldQueryName = userSearches.getQueryNameFromId(context, sID);
		saveSearchWithId(context, sID, sName, sQuery, sTaggerQuery); 
		UISearch.deleteSearch(context, sOldQueryName);
	}

	/**
	 * Deletes the database query first and the cached entry second; unknown ids are ignored.
	 */
	public void deleteSearch(Context context, String sID) throws Exception {
		SNSavedSearches userSearches = getUserSearches(context);
		if(userSearches.isValidSearchId(sID)) {
			UISearch.deleteSearch(context, userSearches.getQueryNameFromId(context, sID));
			userSearches.remove(sID);
		}
	}

	private JSONObject getSavedSearchAsJson(SNSavedSearch sns) throws MatrixException {
		// Parses the full description JSON, so the result carries the name, searchstring,
		// taggerstring and id written on save.
		return new JSONObject(sns.getQuery());
	}
	
	private JSONObject getSearches(Context context) throws Exception {
		SNSavedSearches userSearches = getUserSearches(context);
		
		JSONObject searchesObject = new JSONObject();
		JSONArray searches = new JSONArray();
		
		// Each search is wrapped in a map with its modified string so that MapList can sort the
		// entries by date.
		MapList  sortedMapList = new MapList();
		
		for (Iterator itrt = userSearches.iterator(); itrt.hasNext(); ) {
			SNSavedSearch sns = (SNSavedSearch)itrt.next();
			Map map = new HashMap();
			map.put("search", sns);
			map.put("modified", sns.getModified());
			sortedMapList.add(map);
		}
		
		sortedMapList.sort("modified","descending","date");

		for (Iterator itrt = sortedMapList.iterator(); itrt.hasNext(); ) {
			Map map = (Map)itrt.next();
			searches.put(getSavedSearchAsJson((SNSavedSearch)map.get("search")));
		}
		
		searchesObject.put("searches", searches);
		return searchesObject;
	}

	public JSONObject getSavedSearches(Context context, int iOffset, int iCount) throws Exception {
		JSONObject rootObject = new JSONObject();
		
		JSONObject allSearches = getSearches(context);
		JSONArray allSearchesJArray = allSearches.getJSONArray("searches");
		
		JSONArray searchesJArray = new JSONArray();
		// Paging applies only when both values are positive, and the offset counts pages: offset 2
		// with count 10 returns entries 20 to 29, clipped to the array length. Any other values
		// return every search.
		if (iOffset > 0 && iCount > 0) {
			int iStart = iOffset*iCount;
			int iEnd = iStart+iCount;
			if (iEnd > allSearchesJArray.length())
				iEnd = allSearchesJArray.length();
			for (int i = iStart; i < iEnd; i++) {
				searchesJArray.put(allSearchesJArray.get(i));
			}
		} else {
			searchesJArray = allSearchesJArray;
		}
			
		rootObject.put("searches", searchesJArray);
		return rootObject;
	}

	public JSONObject getSavedSearches(Context context) throws Exception {
		return getSavedSearches(context, -1, -1);
	}

	public boolean doesSearchExists(Context context,
			String sName) throws Exception {
				return getUserSearches(context).doesSearchExists(context, sName);
	}

	public JSONObject getSavedSearch(Context context, String sID) throws Exception {
		JSONObject json = null;
		SNSavedSearches userSearches = getUserSearches(context);
		
        // Returns null when the id is not in the caller's cache.
        if(userSearches.isValidSearchId(sID)) {
        	json = getSavedSearchAsJson(userSearches.get(sID));
        }
        return json;
	}

	
	
}
