/*
 * Gives callers a non-null type hierarchy list for a type name, falling back to a list holding
 * just that type. When _isTH is true the ODT lookup is tried first and its result, if non-null, is
 * returned as is. Otherwise the dictionary lookup is used, and a null result, an empty result or a
 * MatrixException each yield a list holding only the given type.
 */
package com.lanvebex.search_navigate.delegation;

import com.lanvebex.search_navigate.delegation.utils.SNDictionaryTypeMgt;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import matrix.db.Context;
import matrix.util.MatrixException;

public class SearchDelegationUtils {
	private static final Logger _log = Logger.getLogger(SearchDelegationUtils.class.getName());

	/**
	 * One instance, shared across all calls.
	 */
	private static final SNDictionaryTypeMgt snDictionaryType=new SNDictionaryTypeMgt();

	/**
	 * Read once when the class loads; it is true when the system property 3ds.testharness is set.
	 */
	private static final boolean _isTH=(null!=System.getProperty("3ds.testharness"));

	/**
	 * Returns the type hierarchy of the given type; falls back to a list
	 * holding only the type itself when no hierarchy can be computed.
	 * 
	 * @param context
	 * @param type
	 * @return lst
	 */
	
	@SuppressWarnings("unused")
	public static List<String> getTypeHierarchy(Context context, String type) {
		_log.entering(SearchDelegationUtils.class.getName(), "getTypeHierarchy");
		List<String> lst = null;
		if ( _isTH ) {
			_log.fine("SNDictionaryTypeMgt::getTypeHierarchy, test harness ODT detected");
			lst=SNDictionaryTypeMgt.getTypeHierarchy_ODT(context, type);
		} 

		// Reached when _isTH is false or the ODT lookup returned null.
		if ( null == lst) {
			try {
				lst = snDictionaryType.getTypeHierarchy(context, type);
				if ( null == lst ) {
					_log.finer("getTypeHierarchy returns null");
					lst = new ArrayList<String>();
				}
				// Adding the type itself means callers such as addOpenWith still match the type
				// against their lists.
				if (lst.size() == 0) {
					_log.finer("type hierarchy is empty, adding the exact type");
					lst.add(type);
				}
			} catch (MatrixException mx) {
				_log.warning("ERROR during type hierarchy computation for type: "+type);
				_log.warning("ERROR="+mx.toString());
				// Errors are logged as warnings and not rethrown, so callers never see a
				// MatrixException from this method.
				lst = new ArrayList<String>();
				lst.add(type);
			}
		}
		_log.exiting(SearchDelegationUtils.class.getName(), "getTypeHierarchy");
		return lst;
	}
}
