/*
 * Loads search-action delegation implementations named in properties files and hands them out by
 * type. A single lazily created instance reads a common file and a customisation file once, each
 * into a map from a property-key suffix to instantiated implementations, which getDSImpl,
 * getCustoImpl and getCustoImplForType read. getImplForType instead reads a per-type file on the
 * first request for that type and caches the list, so each per-type file is parsed at most once
 * for the life of the instance.
 */
package com.lanvebex.search_navigate.delegation;

import com.lanvebex.search_navigate.services.util.SearchNavigateServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * This class is used to load ISearchActionsDelegation implementations
 */

public final class SearchActionsDelegationFactory {
    private final Logger _log = Logger.getLogger("com.lanvebex.search_delegation");

    /**
     * Cache filled by getImplForType, keyed by the raw type name; an empty list is cached too, so
     * a type with nothing configured is not looked up again.
     */
    private Map<String, List<ISearchActionsDelegation>> implementationsPerType = null;
    /**
     * Implementations from the common file, keyed as getImplementationsListMap stores them.
     */
    private Map<String, List<ISearchActionsDelegation>> searchActionsDelegations = null;
    /**
     * Implementations from the customisation file, keyed the same way.
     */
    private Map<String, List<ISearchActionsDelegation>> custoSearchActionsDelegations = null;

    private static final String PROPERTIES_FILE_NAME_PREFIX = "SearchActionsDelegation_";
    private static final String IMPLEMENTATION_KEY = "SearchActionsDelegationImpl_ClassName";
    private static final String PROPERTIES_FILE_NAME = "SearchActionsDelegationCommon.properties";
    private static final String CUSTO_PROPERTIES_FILE_NAME = "SearchActionsDelegation_custo.properties";


    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialisation runs only once.
     */
    private static class FactoryHolder {
        private static final SearchActionsDelegationFactory INSTANCE = new SearchActionsDelegationFactory();
    }

    /**
     * The cache map is created first, and both files are loaded here, so their maps are filled
     * before getInstance returns.
     */
    private SearchActionsDelegationFactory() {
        this.implementationsPerType = new HashMap<String, List<ISearchActionsDelegation>>();
        loadDSSearchActionDelegation();
        loadCustoSearchActionDelegation();
    }

    public static SearchActionsDelegationFactory getInstance() {
        return FactoryHolder.INSTANCE;
    }

    /**
     * Return a name where spaces, dots and hyphens are replaced by underscore
     */
    private static String treatTypeName(String type) {
        // For example "My Type.v-2" becomes "My_Type_v_2"; a null type throws
        // NullPointerException.
        return type.replace(" ", "_").replace(".", "_").replace("-", "_");
    }

    /**
     * @param className The implementation class name
     * @return The instance of the class or null if the class name is not a valid implementation
     */
    private ISearchActionsDelegation instantiateImpl(String className) {

        ISearchActionsDelegation ret = null;
        // Any failure to find, create or cast the class, including a class not implementing the
        // interface (ClassCastException), lands in the catch, is logged and leaves null.
        try {
            final Class myClass = Class.forName(className);
            if (myClass != null) {
                ret = (ISearchActionsDelegation) myClass.newInstance();
            }
            if (ret == null) {
                _log.severe("Class " + className + " cannot be cast into ISearchActionsDelegation ==> Check the implementation file");
            } else {
                _log.fine("Class " + className + " has been SUCCESSFULLY instanciated");
            }
        } catch (Exception ex) {
            _log.severe("Class " + className + " has not been instanciated Class.forName exception ==> Check the implementation file \n" + ex.getMessage());
        }

        return ret;
    }

    /**
     * Each property value lists class names; names that fail to instantiate are dropped, so a key
     * can map to an empty list.
     */
    private Map<String, List<ISearchActionsDelegation>> getImplementationsListMap(String propertiesFileName) {
        Map<String, List<ISearchActionsDelegation>> ret = new HashMap<String, List<ISearchActionsDelegation>>();
        Properties propertiesFile = SearchNavigateServiceUtil.getPropertiesFile(propertiesFileName);


        String implNames = null;

        // The raw double cast is needed because Properties.keySet is typed as a set of Object.
        for (String key : (Set<String>) (Set) propertiesFile.keySet()) {
            implNames = propertiesFile.getProperty(key);
            List<ISearchActionsDelegation> impllist = new ArrayList<ISearchActionsDelegation>();

            if (null != implNames) {
                // Names are split on commas and trimmed, so "A, B" loads "A" and "B".
                String[] implNamesList = implNames.split(",");

                for (int i = 0; i < implNamesList.length; i++) {
                    ISearchActionsDelegation impl = instantiateImpl(implNamesList[i].trim());
                    if (null != impl) {
                        impllist.add(impl);
                    }
                }
            }

            // The bare key is stored under itself; any other key loses the key text plus one
            // underscore, so "SearchActionsDelegationImpl_ClassName_Part" is stored as "Part".
            if (key.equals(SearchActionsDelegationFactory.IMPLEMENTATION_KEY)) {
                ret.put(IMPLEMENTATION_KEY, impllist);
            } else {
                key = key.substring(IMPLEMENTATION_KEY.length() + 1); // 1 for the _
                ret.put(key, impllist);
            }
        }

        return ret;
    }

    private void loadDSSearchActionDelegation() {
        // The null check means the common file is read only once.
        if (this.searchActionsDelegations == null) {
            this.searchActionsDelegations = getImplementationsListMap(PROPERTIES_FILE_NAME);
        }

    }

    private void loadCustoSearchActionDelegation() {
        if (custoSearchActionsDelegations == null) {
            custoSearchActionsDelegations = getImplementationsListMap(CUSTO_PROPERTIES_FILE_NAME);
        }
    }


    /**
     * @param type The type
     * @return The list of implementations for the given type
     */
    public synchronized List<ISearchActionsDelegation> getImplForType(String type) {
        // Synchronized so that concurrent first calls for one type build and cache a single list.
        _log.entering(getClass().getName(), "getImplForType");
        List<ISearchActionsDelegation> ret = this.implementationsPerType.get(type);
        if (ret == null) {
            // The list is cached before it is filled; callers receive this same shared list on
            // every later call.
            ret = new ArrayList<ISearchActionsDelegation>();
            this.implementationsPerType.put(type, ret);

            // For example type "My Type" reads "SearchActionsDelegation_My_Type.properties".
            final String name = PROPERTIES_FILE_NAME_PREFIX + treatTypeName(type) + ".properties";

            // Only the bare implementation key is taken from the per-type file; suffixed keys in
            // it are ignored.
            List<ISearchActionsDelegation> typeImpls = getImplementationsListMap(name).get(IMPLEMENTATION_KEY);
            if (typeImpls != null) {
                ret.addAll(typeImpls);
            }
        } else {
            _log.fine("Implementation for type [" + type + "] already found");
        }
        _log.exiting(getClass().getName(), "getImplForType");
        return ret;
    }

    public List<ISearchActionsDelegation> getDSImpl() {
        // Null if the common file has no bare implementation key.
        return this.searchActionsDelegations.get(IMPLEMENTATION_KEY);
    }

    public List<ISearchActionsDelegation> getCustoImpl() {
        return this.custoSearchActionsDelegations.get(IMPLEMENTATION_KEY);
    }

    public List<ISearchActionsDelegation> getCustoImplForType(String type) {
        // No treatTypeName is applied, so the type must match a stored suffix exactly.
        return this.custoSearchActionsDelegations.get(type);
    }



}
