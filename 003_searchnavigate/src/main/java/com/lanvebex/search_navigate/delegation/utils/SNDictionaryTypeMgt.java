/*
 * Builds lists of type names for a type in two ways. One is a static lookup in a properties
 * resource that stores each hierarchy as pipe-separated text. The other is a recursive walk up the
 * parent types reported by BusinessType.getParents, whose answers are cached per instance.
 */
package com.lanvebex.search_navigate.delegation.utils;

import com.lanvebex.search_navigate.services.util.SearchNavigateServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import matrix.db.BusinessType;
import matrix.db.Context;
import matrix.db.Vault;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class SNDictionaryTypeMgt {

    private static final Logger _log = Logger.getLogger("com.lanvebex.search_delegation.SNDictionaryTypeMgt");

    /**
     * Cache from type name to hierarchy list; each instance starts with an empty map.
     */
    public Map<String, List<String>> _map_type_info = null;

    public SNDictionaryTypeMgt()
    {
        _map_type_info = new HashMap<String, List<String>>();
    }

    public static List<String> getTypeHierarchy_ODT(Context context, String type)
    {
        _log.entering("com.lanvebex.search_delegation.SNDictionaryTypeMgt", "getTypeHierarchy_ODT");

        List<String> typeHierarchy 			= null;
        String stringHierarchy 				= null;
        String[] stringHierarchyTable 		= null;

        Properties properties = SearchNavigateServiceUtil.getPropertiesFile("ODTSpecificTypeHierarchy.properties");
        stringHierarchy = properties.getProperty(type);

        if(null != stringHierarchy){
            // A value A|B|C becomes the list [A, B, C]; a type with no entry yields null instead
            // of an empty list.
            stringHierarchyTable = stringHierarchy.split("\\|");

            typeHierarchy = new ArrayList<String>();

            for (int i = 0; i < stringHierarchyTable.length; i++) {
                typeHierarchy.add(stringHierarchyTable[i]);
            }
        }

        _log.exiting("com.lanvebex.search_delegation.SNDictionaryTypeMgt", "getTypeHierarchy_ODT");

        return typeHierarchy;
    }


    public List<String> getTypeHierarchy(Context context, String type) throws MatrixException
    {
        _log.entering(this.getClass().getName(), "getTypeHierarchy");

        // The cached list itself is returned, so a caller that changes it changes later answers
        // for that type.
        List<String> typeHierarchy = _map_type_info.get(type);

        if (null == typeHierarchy) {
            _log.fine("Search the type hierarchy for " + type);

            typeHierarchy = new ArrayList<String>();

            _log.fine("This type is not Unicorn ==> Retrieve the parent with ADK");

            Vault vault = new Vault("");
            BusinessType bt = new BusinessType(type, vault);
            if(null != bt)
            {
                StringList stringListPType    = bt.getParents(context);
                if(stringListPType.size() > 0)
                {
                    _log.fine("Parent class name [" + stringListPType.get(0) + "]");
                    // Only the first parent is followed: the parent's full hierarchy comes first
                    // and the type itself is appended. So if C's parent is B and B's parent is A,
                    // the result is [A, B, C].
                    typeHierarchy.addAll(getTypeHierarchy(context, stringListPType.get(0)));
                }
                else
                {
                    _log.fine("No parent found");
                }
            }

            typeHierarchy.add(type);
            _log.fine("Type hierarchy for [" + type + "]" + "\n" + typeHierarchy);
            // Every type visited during the recursion is cached too, so a later call for B reuses
            // the list built while resolving C.
            _map_type_info.put(type, typeHierarchy);
        }

        _log.exiting(this.getClass().getName(), "getTypeHierarchy");

        return typeHierarchy;

    }
}
