/*
 * Stores, lists, renames, deletes and shares a user's saved searches as business objects of type
 * SavedSearch, identified by the search name with the current user as revision. Each saved search
 * keeps three attributes, searchstring, taggerstring and searchoptions, which the getters turn
 * into JSON through SnnJson. The id-based write methods wrap their work in a ContextUtil
 * transaction and abort it on failure. The comma-separated ByName variants resolve each name to an
 * id first and call the id-based method once per name, so each name gets its own transaction.
 * Kernel errors from save and update are reduced to a numeric code and, when the message names
 * them, the rejected characters.
 */
package com.lanvebex.search_navigate.savedsearch;

import com.lanvebex.search_navigate.json.SnnJson;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.search.AttributeRefinement;
import com.matrixone.search.MatrixSearch;
import com.matrixone.search.SearchRecord;
import com.matrixone.search.SearchRefinement;
import com.matrixone.search.SearchResult;

import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class SNSavedSearchServices {
    /**
     * The type and policy names are used when a saved search is created; the type is also the
     * first key of every by-name lookup and the TYPE refinement of the listing.
     */
    private static final String SN_SAVED_SEARCH_TYPE = "SavedSearch";
    private static final String SN_SAVED_SEARCH_POLICY = "SavedSearch";
    /**
     * These state names are passed to changeMaturity by shareSearch and unshareSearch.
     */
    private static final String SN_SAVED_SEARCH_SHARED_STATE_NAME = "RELEASED";
    private static final String SN_SAVED_SEARCH_UNSHARED_STATE_NAME = "PRIVATE";

    public String saveSearch(Context context, String searchName, String searchString, String tagger) throws SNSavedSearchException, MatrixException {
        // Stores an empty JSON object as the options, so both getters later emit an empty
        // searchOptions object for this search.
        return this.saveSearch(context, searchName, searchString, tagger, "{}");
    }

    public String saveSearch(Context context, String searchName, String searchString, String tagger, String searchOptions) throws SNSavedSearchException{
      try {
        // The update transaction covers both the creation and the attribute write, so the abort
        // below rolls back whichever part already ran.
        ContextUtil.startTransaction(context, true);
        DomainObject obj = DomainObject.newInstance(context);
        // The name is the search name, the revision is the logged-in user and the vault is passed
        // as null; doesSearchExists and getSearchIdFromName look the object up again by this same
        // type, name and user.
        obj.createObject(context, SN_SAVED_SEARCH_TYPE, searchName, context.getUser(), 
                SN_SAVED_SEARCH_POLICY, null);
        Map<String, String> attributes = new HashMap<String, String>();
        // These attribute names must match the selectables read in getSavedSearches and the keys
        // read in getSavedSearch.
        attributes.put("searchstring", searchString);
        attributes.put("taggerstring", tagger);
        attributes.put("searchoptions", searchOptions);
        obj.setAttributeValues(context, attributes);
        ContextUtil.commitTransaction(context);
        // The id is read after the commit and returned as the handle the id-based methods expect.
        return obj.getObjectId(context);
    	}catch (MatrixException e1) {
			e1.printStackTrace();
			// The abort comes first, so the transaction opened above is closed before the
			// translated exception leaves the method.
			ContextUtil.abortTransaction(context);
			String message=e1.getMessage();
			// A message containing, for example, "invalid character(s): '@'" yields "@" and
			// selects SNSavedSearchInvalidInputException; otherwise only the parsed error code is
			// carried.
			String invalidChar=getInvalidCharacter(message);
			if (null != invalidChar && !invalidChar.isEmpty()) {
				throw new SNSavedSearchInvalidInputException("Exception thrown from kernel", getCodeForKernelError(message), invalidChar);
			}else {
				throw new SNSavedSearchException("Exception thrown from kernel", getCodeForKernelError(message));
			}
		}
    }

    private boolean doesSearchExists(Context context, String searchName) throws FrameworkException {		
        // The lookup covers only the current user's revision, so another user's search with the
        // same name does not count. Dump prints the bare value, and parseBoolean accepts "true" in
        // any case and treats everything else as false.
        String savedSearchExists = MqlUtil.mqlCommand(context, "print bus $1 $2 $3 select exists dump", 
                new String[] {SN_SAVED_SEARCH_TYPE, searchName, context.getUser()});
        return Boolean.parseBoolean(savedSearchExists);
    }

    private String getSearchIdFromName(Context context, String searchName) throws FrameworkException {		
        // Dump prints only the selected id, and the callers pass this printed value straight on as
        // an object id.
        return MqlUtil.mqlCommand(context, "print bus $1 $2 $3 select $4 dump", 
                new String[] {SN_SAVED_SEARCH_TYPE, searchName, context.getUser(), DomainObject.SELECT_ID});
    }

    public String updateSearchByName(Context context, String searchName, String searchString, String tagger) throws MatrixException, SNSavedSearchException {
        // Null options tell updateSearch to keep the stored searchoptions.
        return this.updateSearchByName(context, searchName, searchString, tagger, null);
    }

    public String updateSearchByName(Context context, String searchName, String searchString, String tagger, String searchOptions) throws MatrixException, SNSavedSearchException {
        // The id is resolved before updateSearch runs, so a rename through this path gets the same
        // duplicate-name check as the id variant.
        String searchId = getSearchIdFromName(context, searchName);
        this.updateSearch(context, searchId, searchName, searchString, tagger, searchOptions);
        return searchId;
    }

    /**
     * Saved search name can be updated from this API. If new name is same as old name then no change will be done. If new name is already exist then it will give error.
     * @throws SNSavedSearchException 
     * */
    public void updateSearch(Context context, String searchId, String searchName, String searchString, String tagger) throws SNSavedSearchException {
        // Null options keep the stored searchoptions.
        this.updateSearch(context, searchId, searchName, searchString, tagger, null);
    }
    /**
     * Saved search name can be updated from this API. If new name is same as old name then no change will be done. If new name is already exist then it will give error.
     * @throws SNSavedSearchException 
     * */  
    public void updateSearch(Context context, String searchId, String searchName, String searchString, String tagger, String searchOptions) throws SNSavedSearchException {
    	try {
    		ContextUtil.startTransaction(context, true);
    		DomainObject obj = DomainObject.newInstance(context, searchId);
    		// The current name is read inside the transaction, so the rename check compares
    		// against the stored name.
    		String currentSearchName = obj.getInfo(context, DomainObject.SELECT_NAME);
    		// A null or unchanged name skips renaming entirely; for example, renaming "Parts" to
    		// "Parts" issues no mod command.
    		if(null != searchName && !searchName.equals(currentSearchName)) {
    			// The duplicate check only looks among the current user's searches, and the
    			// transaction is aborted explicitly before the exception is thrown.
    			if(this.doesSearchExists(context, searchName)) {
    				ContextUtil.abortTransaction(context);
    				throw new SNSavedSearchException("Search With name " + searchName + " already Exists");
    			} 
    			// The rename runs in the same transaction as the attribute write below, so a later
    			// failure and abort also undo the rename.
    			MqlUtil.mqlCommand(context, "mod bus $1 name $2", new String[] {searchId, searchName});
    		}

    		Map<String, String> attributes = new HashMap<String, String>();
    		// Each null argument leaves its attribute as stored; when all three are null, no
    		// attribute write happens and only a rename, if any, is committed.
    		if(null != searchString) { attributes.put("searchstring", searchString); }
    		if(null != tagger) { attributes.put("taggerstring", tagger); }
    		if(null != searchOptions) { attributes.put("searchoptions", searchOptions); }
    		if(!attributes.isEmpty()) { obj.setAttributeValues(context, attributes); }
    		ContextUtil.commitTransaction(context);
    	} catch (MatrixException e) {
    		// Errors are translated the same way as in saveSearch: a message naming invalid
    		// characters gives SNSavedSearchInvalidInputException, anything else gives
    		// SNSavedSearchException with the parsed code.
    		ContextUtil.abortTransaction(context);
    		String message=e.getMessage();
			String invalidChar=getInvalidCharacter(message);
			if (null != invalidChar && !invalidChar.isEmpty()) {
				throw new SNSavedSearchInvalidInputException("Exception thrown from kernel", getCodeForKernelError(message), invalidChar);
			}else {
				throw new SNSavedSearchException("Exception thrown from kernel", getCodeForKernelError(message));
			}
		}
    }

    public JsonObject getSavedSearches(Context context, int pageNo, int pageSize) throws Exception {
        // The refinements limit hits to SavedSearch objects owned by the current user, so searches
        // owned by others are not listed even when released.
        AttributeRefinement isSearchType = new AttributeRefinement("TYPE", SN_SAVED_SEARCH_TYPE);
        AttributeRefinement isOwner = new AttributeRefinement("OWNER", context.getUser());
        SearchResult result = getMatrixSearchResult(context, new SearchRefinement[]{isSearchType, isOwner}, pageNo, pageSize);
        SearchRecord[] records = result.getRecords();
        // The search records only supply ids; the fields shown to the caller are fetched in one
        // batch select below.
        String[] objectIds = new String[records.length];
        for (int i = 0; i < records.length; i++) {
            objectIds[i] = records[i].getMXId();
        }

        StringList selectables = new StringList();
        selectables.add(DomainObject.SELECT_ID);
        selectables.add(DomainObject.SELECT_NAME);
        selectables.add("attribute[searchstring]");
        selectables.add("attribute[taggerstring]");
        selectables.add("attribute[searchoptions]");

        // A single call loads the id, the name and the three attributes for every record on the
        // page.
        BusinessObjectWithSelectList bolist = BusinessObject.getSelectBusinessObjectData(context, objectIds, selectables);
        JsonArrayBuilder allSearches = SnnJson.createArrayBuilder();
        for(int i=0; i<bolist.size(); i++) {
            BusinessObjectWithSelect  bo = bolist.get(i);
            String id = bo.getSelectData(DomainObject.SELECT_ID);
            String name = bo.getSelectData(DomainObject.SELECT_NAME);
            String searchString = bo.getSelectData("attribute[searchstring]");
            String tagger = bo.getSelectData("attribute[taggerstring]");
            String searchOptions = bo.getSelectData("attribute[searchoptions]");
            JsonObjectBuilder job = SnnJson.createObjectBuilder();
            job.add("id", id);
            job.add("name", name);
            job.add("searchstring", searchString);
            job.add("taggerstring", tagger);
            // Options are parsed into a nested JSON object under the camel-case key searchOptions,
            // unlike the lower-case attribute name. A blank value omits the key, and since
            // SnnJson.parse reads an object, a stored value that is not a JSON object makes it
            // throw.
            if (null != searchOptions && searchOptions.trim().length() > 0) {
                job.add("searchOptions", SnnJson.parse(searchOptions));
            }
            allSearches.add(job.build());
        }

        JsonObjectBuilder jsonObjects = SnnJson.createObjectBuilder();
        // The result has the shape {"searches": [ {id, name, searchstring, taggerstring,
        // searchOptions?}, ... ]}, and an empty page gives an empty array.
        jsonObjects.add("searches", allSearches.build());

        return jsonObjects.build();
    }

    public void deleteSearch(Context context, String searchIds) throws Exception {
        try {
            // All ids share one transaction, so a failed delete aborts it, rolling back the
            // deletions already made in this call, and the exception is rethrown as is.
            ContextUtil.startTransaction(context, true);
            // StringTokenizer drops empty tokens, so "id1,,id2" deletes two objects, but it does
            // not trim them, so in "id1, id2" the second id keeps its leading space.
            StringTokenizer tokenizer = new StringTokenizer(searchIds, ",");
            while (tokenizer.hasMoreTokens()) {
                String searchId = tokenizer.nextToken();
                DomainObject obj = DomainObject.newInstance(context, searchId);
                obj.deleteObject(context);
            }
            ContextUtil.commitTransaction(context);
        } catch (Exception e) {
            ContextUtil.abortTransaction(context);
            throw e;
        }
    }

    public void deleteSearchByName(Context context, String searchNames) throws Exception {
        StringTokenizer tokenizer = new StringTokenizer(searchNames, ",");
        while (tokenizer.hasMoreTokens()) {
            String searchName = tokenizer.nextToken();
            String searchId = getSearchIdFromName(context, searchName);
            // Each name is resolved and deleted in its own deleteSearch transaction, so a failure
            // on a later name leaves the earlier ones deleted.
            this.deleteSearch(context, searchId);
        }
    }

    public JsonObject getSavedSearch(Context context, String searchId) throws MatrixException, IOException {
        JsonObjectBuilder job = SnnJson.createObjectBuilder();
        // Unlike the listing path, this read starts no transaction.
        DomainObject obj = DomainObject.newInstance(context, searchId);
        Map<String, String> attributes = obj.getAttributeMap(context);
        String name = obj.getName();
        String id = obj.getObjectId();
        String tagger = attributes.get("taggerstring");
        String searchString = attributes.get("searchstring");

        job.add("id", id);
        job.add("name", name);
        job.add("searchstring", searchString);
        job.add("taggerstring", tagger);

        String searchOptions = attributes.get("searchoptions");
        // Options are handled as in getSavedSearches: omitted when blank, otherwise parsed into a
        // nested object under searchOptions.
        if (null != searchOptions && searchOptions.trim().length() > 0) {
            job.add("searchOptions", SnnJson.parse(searchOptions));
        }
        return job.build();
    }

    private static SearchResult getMatrixSearchResult(Context context, SearchRefinement[] refinements, int pageNo, int pageSize) throws MatrixException {
        SearchResult result = null;
        try {
            // Opens a read-only transaction; on any failure it is aborted and the exception rethrown.
            ContextUtil.startTransaction(context, false);
            MatrixSearch matrixSearch = new MatrixSearch();

            // A page size of 0 falls back to 100; any other value is used as given.
            if (pageSize == 0)
                pageSize = 100;

            matrixSearch.setPageSize(pageSize);
            // The find limit caps how many hits are collected: for example, pageNo 2 with pageSize
            // 100 gives 300, enough to reach the third page when pages count from zero.
            int offset = (pageNo + 1) * pageSize;
            matrixSearch.setFindLimit(offset);

            result = matrixSearch.search(context, refinements, pageNo);
            ContextUtil.commitTransaction(context);
        } catch (Exception e) {
            // Catching Exception and rethrowing it still fits the narrower throws clause, because
            // Java's precise rethrow only lets the checked exceptions of the try block through.
            ContextUtil.abortTransaction(context);
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public void changeMaturity(Context context, String searchIds, String maturity) throws MatrixException{
        try {
            // All ids share one transaction, which is aborted on the first MatrixException before
            // that exception is rethrown.
            ContextUtil.startTransaction(context, true);
            StringTokenizer tokenizer = new StringTokenizer(searchIds, ",");
            while (tokenizer.hasMoreTokens()) {
                String searchId = tokenizer.nextToken();
                DomainObject obj = DomainObject.newInstance(context, searchId);
                // setState takes maturity as a state name of the object's policy; shareSearch and
                // unshareSearch pass RELEASED and PRIVATE.
                obj.setState(context, maturity);
            }
            ContextUtil.commitTransaction(context);
        } catch (MatrixException e) {
            ContextUtil.abortTransaction(context);
            throw e;
        }
    }

    public void changeMaturityByName(Context context, String searchNames, String maturity) throws MatrixException{
        StringTokenizer tokenizer = new StringTokenizer(searchNames, ",");
        while (tokenizer.hasMoreTokens()) {
            String searchName = tokenizer.nextToken();
            String searchId = getSearchIdFromName(context, searchName);
            // Each name goes through changeMaturity in a transaction of its own, so names handled
            // before a failure keep their new state.
            this.changeMaturity(context, searchId, maturity);
        }
    }

    public void shareSearch(Context context, String searchIds) throws MatrixException {
        try {
            ContextUtil.startTransaction(context, true);
            StringTokenizer tokenizer = new StringTokenizer(searchIds, ",");
            while (tokenizer.hasMoreTokens()) {
                String searchId = tokenizer.nextToken();
                // Each id goes alone to changeMaturity, which starts and ends its own transaction
                // while the one opened above is still active.
                this.changeMaturity(context, searchId, SN_SAVED_SEARCH_SHARED_STATE_NAME);
            }

            ContextUtil.commitTransaction(context);
        } catch (MatrixException e) {
            ContextUtil.abortTransaction(context);
            throw e;
        }
    }

    public void shareSearchByName(Context context, String searchNames) throws MatrixException {
        StringTokenizer tokenizer = new StringTokenizer(searchNames, ",");
        while (tokenizer.hasMoreTokens()) {
            String searchName = tokenizer.nextToken();
            String searchId = getSearchIdFromName(context, searchName);
            this.shareSearch(context, searchId);
        }
    }

    public void unshareSearch(Context context, String searchIds) throws MatrixException {
        try {
            ContextUtil.startTransaction(context, true);
            StringTokenizer tokenizer = new StringTokenizer(searchIds, ",");
            while (tokenizer.hasMoreTokens()) {
                String searchId = tokenizer.nextToken();
                // This mirrors shareSearch, moving each id to PRIVATE through its own
                // changeMaturity call.
                this.changeMaturity(context, searchId, SN_SAVED_SEARCH_UNSHARED_STATE_NAME);
            }

            ContextUtil.commitTransaction(context);
        } catch (MatrixException e) {
            ContextUtil.abortTransaction(context);
            throw e;
        }
    }

    public void unshareSearchByName(Context context, String searchNames) throws MatrixException {
        StringTokenizer tokenizer = new StringTokenizer(searchNames, ",");
        while (tokenizer.hasMoreTokens()) {
            String searchName = tokenizer.nextToken();
            String searchId = getSearchIdFromName(context, searchName);
            // Each name is resolved and unshared separately, so an earlier name stays unshared if
            // a later one fails.
            this.unshareSearch(context, searchId);
        }
    }

    public static boolean hasAccess(Context context, String objectId, String accessName) throws MatrixException {
        // Builds an expression such as current.access[modify]==true and evaluates it on the
        // object; only a result of "true", ignoring case, returns true.
        StringBuilder accessExpression = new StringBuilder("current.access[");
        accessExpression.append(accessName);
        accessExpression.append("]==true");
        String result = MqlUtil.mqlCommand(context, "eval expression $1 on bus $2", 
                new String[] {accessExpression.toString(), objectId});
        if ("true".equalsIgnoreCase(result)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasRenameAccess(Context context, String objectId) throws MatrixException {
        return hasAccess(context, objectId, "changename");
    }

    public static boolean hasDeleteAccess(Context context, String objectId) throws MatrixException {
        return hasAccess(context, objectId, "delete");
    }

    public static boolean hasShareAccess(Context context, String objectId) throws MatrixException {
        // Share is checked as promote access, and hasUnshareAccess below checks unshare as demote
        // access.
        return hasAccess(context, objectId, "promote");
    }

    public static boolean hasUnshareAccess(Context context, String objectId) throws MatrixException {
        return hasAccess(context, objectId, "demote");
    }

    public static boolean hasEditAccess(Context context, String objectId) throws MatrixException {
        return hasAccess(context, objectId, "modify");
    }
    
    /**
     * The message is trimmed and every space is deleted first, so "Error Code: 12" and
     * "ErrorCode:12" match alike; a null or unrecognised message gives "9999999".
     */
    private static String getCodeForKernelError(String errorMessage){
    	if(null != errorMessage){
    		String message = errorMessage.trim().replace(" ", "");
    		if(message.contains("ErrorCode")){
    			// "ErrorCode:" is ten characters long, and everything after its last occurrence is
    			// returned up to the end of the message; for example, "...ErrorCode:1500029" gives
    			// "1500029".
    			int startPos = message.lastIndexOf("ErrorCode:") + 10;
    			return message.substring(startPos);
    		}else if(message.contains("Error:#")){
                // "Error:#" is seven characters long, and exactly seven characters after it are
                // taken; for example, "SystemError:#1900068:..." gives "1900068".
                int startPos = message.lastIndexOf("Error:#") + 7;
                return message.substring(startPos, startPos + 7);
    		}else{
    			return "9999999";
    		}
    	} else{
    		return "9999999";
    	}
    }
    
    /**
     * Returns the characters the kernel quoted as invalid, or null when the message names none;
     * the callers treat null or empty as no invalid input.
     */
    private static String getInvalidCharacter(String errorMessage) {
		String message = errorMessage.trim().replace(" ", "");
		if (message.contains("invalidcharacter(s):")) {
			// The marker with its opening quote is 21 characters long, and the result runs to the
			// next quote. For example, "invalid character(s): '@#'" becomes
			// "invalidcharacter(s):'@#'" and yields "@#"; because spaces are removed first, a
			// space never appears in the result.
			int startPos = message.lastIndexOf("invalidcharacter(s):'") + 21;
			int endPos = message.indexOf("'", startPos);
			return message.substring(startPos, endPos);
		} else {
			return null;
		}
	}

}
