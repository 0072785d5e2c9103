/*
 * Reads and creates BI rule business objects in a Matrix database and returns them as JSON.
 * getBIRules runs a MatrixSearch narrowed by type and revision and collects the matching object
 * ids. It then fetches id, name and both rule attributes in one batch select, and getBIRuleJson
 * turns each row into a rule object. createBIRule first checks through an MQL print query that no
 * rule with the same type, name and group exists, then creates the rule and sets its attributes in
 * one update transaction. getBIRule reads one rule by id into the same JSON shape.
 */
package com.lanvebex.search_navigate.birule;

import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;
import com.matrixone.search.AttributeRefinement;
import com.matrixone.search.MatrixSearch;
import com.matrixone.search.SearchRecord;
import com.matrixone.search.SearchRefinement;
import com.matrixone.search.SearchResult;

import java.util.HashMap;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class SNBIRuleServices {

	/**
	 * Used as the search type refinement, as the type of created objects and as the first key of
	 * the existence query, so all three stay in step.
	 */
	private static final String SN_BI_RULE_TYPE = "BIRule";
	private static final String SN_BI_RULE_DEFAULT_REVISION = "-";
	/******************************************
	*
	* CHANGE VALUES BELOW FOR GLOBAL BI Rule Services
	*
	*/

    private static final String ATTRIBUTE_BI_EXPRESSION = "BIExpression";
    private static final String ATTRIBUTE_BI_PREDICATES = "BIPredicates";
    private static final String SELECT_ATTRIBUTE_BI_EXPRESSION = "attribute[" + ATTRIBUTE_BI_EXPRESSION + "]";
    private static final String SELECT_ATTRIBUTE_BI_PREDICATES = "attribute[" + ATTRIBUTE_BI_PREDICATES + "]";
    /**
     * Stands in for a null group in both createBIRule and biRuleExists, so a rule created without
     * a group is found again by the same null.
     */
    private static final String SN_BI_RULE_GLOBAL_GROUP = "-";
    private static final String SN_BI_RULE_POLICY = "BIRule";
    public static final String BI_RULE_PREDICATE_SEPARATOR = ",";

	/**
	 * Returns {"birules":[...]}. A null revision becomes "*" and matches every revision.
	 * createObject stores the group as the revision, so passing a group name returns only that
	 * group's rules.
	 */
	public JSONObject getBIRules(Context context, String revision) throws MatrixException {

		JSONObject jsonResult = new JSONObject();

		if (revision == null) {
			revision = "*";
		}

		AttributeRefinement typesRefinement = new AttributeRefinement("TYPE", SN_BI_RULE_TYPE);

		AttributeRefinement revisionRefinement = new AttributeRefinement("REVISION", revision);

		SearchResult searchResult = getMatrixSearchResult(context, new SearchRefinement[] { typesRefinement, revisionRefinement });

		SearchRecord[] searchedBIRules = searchResult.getRecords();

		// Ids keep the order of the search records and feed the batch select below.
		String[] biRuleOids = new String[searchedBIRules.length];

		for (int i = 0; i < biRuleOids.length; i++) {
			biRuleOids[i] = searchedBIRules[i].getMXId();
		}

		StringList select = new StringList();
		select.add("id");
		select.add("name");
		select.add(SELECT_ATTRIBUTE_BI_EXPRESSION);
		select.add(SELECT_ATTRIBUTE_BI_PREDICATES);

		JSONArray jsonArray = new JSONArray();

		// Fetches all four selectables for every id in one call, not one object at a time.
		BusinessObjectWithSelectList buslist = BusinessObject.getSelectBusinessObjectData(context, biRuleOids, select);

		for (int i = 0; i < buslist.size(); i++) {

			BusinessObjectWithSelect bws = buslist.get(i);

			jsonArray.put(getBIRuleJson(bws.getSelectData("id"), bws.getSelectData("name"), bws.getSelectData(SELECT_ATTRIBUTE_BI_EXPRESSION), bws.getSelectData(SELECT_ATTRIBUTE_BI_PREDICATES)));
			// This put sits inside the loop, so an empty search never adds the key and the result
			// is an empty object.
			jsonResult.put("birules", jsonArray);
		}

		return jsonResult;
	}

	/**
	 * predicates must not be null, because split is called on it directly; the expression is
	 * stored as given.
	 */
	private JSONObject getBIRuleJson(String id, String name, String expression, String predicates) throws MatrixException {

		JSONObject jsonRule = new JSONObject();
		jsonRule.put("id", id);
		jsonRule.put("name", name);
		jsonRule.put("biexpression", expression);

		JSONArray jsonPredicates = new JSONArray();

		// Splits on BI_RULE_PREDICATE_SEPARATOR, a comma. String.split drops trailing
		// empty entries, so "a,b," gives ["a","b"], while "" gives [""].
		String[] split = predicates.split(BI_RULE_PREDICATE_SEPARATOR);
		for (int i = 0; i < split.length; i++) {
			jsonPredicates.put(split[i]);
		}

		jsonRule.put("bipredicates", jsonPredicates);

		return jsonRule;
	}

	/**
	 * Setting Integer.MAX_VALUE as both page size and find limit, with offset 0, makes every match
	 * come back on a single page.
	 */
	private static SearchResult getMatrixSearchResult(Context context, SearchRefinement[] searchRefinements) throws MatrixException {

		int maxlimit = Integer.MAX_VALUE;
		int offset = 0;

		SearchResult sres = null;

		try {
			// Read-only transaction. On any exception it is aborted and the exception rethrown.
			ContextUtil.startTransaction(context, false);
			MatrixSearch mxSearch = new MatrixSearch();
			mxSearch.setPageSize(maxlimit);
			mxSearch.setFindLimit(maxlimit);
			sres = mxSearch.search(context, searchRefinements, offset);
			ContextUtil.commitTransaction(context);
		} catch (Exception e) {
			ContextUtil.abortTransaction(context);
			e.printStackTrace();
			throw e;
		}

		return sres;

	}

    /**
     * Throws SNBIRuleException if type, name and group already exist. Otherwise it creates the
     * rule with the group, or "-", as its revision and returns the new object id. Only a
     * MatrixException aborts the transaction.
     */
    public String createBIRule(Context context, String biRuleName, String biRuleExpression, String biPredicates, String group) throws SNBIRuleException, MatrixException {
        if(biRuleExists(context, biRuleName, group)) {
            throw new SNBIRuleException("BI Rule with name " + biRuleName + " Group " + group + " already exists");
        }

        try {
            ContextUtil.startTransaction(context, true);
            DomainObject biRule = DomainObject.newInstance(context);
            biRule.createObject(context, SN_BI_RULE_TYPE, biRuleName, group == null ? SN_BI_RULE_GLOBAL_GROUP: group, SN_BI_RULE_POLICY, null);
            Map<String, String> attrs = new HashMap<>();
            attrs.put(ATTRIBUTE_BI_EXPRESSION, biRuleExpression);
            attrs.put(ATTRIBUTE_BI_PREDICATES, biPredicates);
            biRule.setAttributeValues(context, attrs);
            ContextUtil.commitTransaction(context);
            return biRule.getObjectId(context);
        } catch (MatrixException e) {
            ContextUtil.abortTransaction(context);
            throw e;
        }
    }

    private boolean biRuleExists(Context context, String biRuleName, String group) throws FrameworkException {

        String command = "print bus $1 $2 $3 select exists dump";
        // $1 to $3 bind type, name and revision. "select exists dump" prints only TRUE or FALSE,
        // which parseBoolean reads without regard to case.
        String exists = MqlUtil.mqlCommand(context, command, new String[] { SN_BI_RULE_TYPE, biRuleName, group == null ? SN_BI_RULE_GLOBAL_GROUP : group });
        return Boolean.parseBoolean(exists);
    }

    /**
     * Attribute values are looked up by plain name in getAttributeMap, not through the
     * attribute[...] selectables that getBIRules uses.
     */
    public JSONObject getBIRule(Context context, String id) throws MatrixException {
        DomainObject biRule = DomainObject.newInstance(context, id);
        Map<String, String> attributes = biRule.getAttributeMap(context);
        String name = biRule.getName();
        return getBIRuleJson(biRule.getObjectId(), name, attributes.get(ATTRIBUTE_BI_EXPRESSION), attributes.get(ATTRIBUTE_BI_PREDICATES));
    }

	/**
	 * Only gets an anonymous context and resets its user; it calls none of the services.
	 */
	public static void main(String[] args) throws MatrixException {

		Context context = ContextUtil.getAnonymousContext();
		context.resetContext("Test Everything", "1", "");
	}

}
