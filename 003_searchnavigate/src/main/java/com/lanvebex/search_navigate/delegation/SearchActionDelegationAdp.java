package com.lanvebex.search_navigate.delegation;

import com.lanvebex.search_navigate.delegation.utils.ActionsHelper;
import com.lanvebex.search_navigate.delegation.utils.SearchActionsPerType;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Default adapter for the search & navigation action delegation
 */
public class SearchActionDelegationAdp implements ISearchActionsDelegation {

	  
    
private final Logger _log = Logger.getLogger("com.lanvebex.search_navigate.delegation.SearchActionDelegationAdp");

    /**
     * @parm SearchActionsPerType the list of actions retrieve by the previous configuration implementations
     * @return The list of actions to be executed on the other implementations cascaded actionsPerTypeHelper.configurationSearch. It can be the list in parameter.
     * /!\ This "actionsPerTypeHelper" list must contains at the end the logical result of the actions cascade that
     * will be accessible by S&N client.
     * (This method is called by the search & Navigate dispatcher for each cotype of a scanned object AND all its parent recursively)
     * @deprecated
     */
    @Override
    @Deprecated
    public SearchActionsPerType retrieveSearchActions(SearchActionsPerType actionsPerTypeHelper) {
        _log.entering(getClass().getName(), "retrieveSearchActions");
        try {
            // A null helper is only logged and is returned as null.
            if (null == actionsPerTypeHelper) {
                _log.fine("No specific actions for this type and no action define on the parent type");
            } else {
                _log.fine("No specific actions for this type. Return its parents type actions:\n" + actionsPerTypeHelper.toJson().toString());
            }
        } catch (MatrixException e) {
            e.printStackTrace();
        }

        _log.exiting(getClass().getName(), "retrieveSearchActions");
        return actionsPerTypeHelper;
    }

    /**
     * @param ctx the caller user context
     * @param ids the caller ids
     * @param actionsPerIdHelper the list of actions ACCUMULATED in the previous configuration implementations. The
     *                            implementation must consider remove some actions.
     * @return The filtered initial list of actions
     * @deprecated
     */
    @Override
    @Deprecated
    public HashMap<String, SearchActionsPerType> validateActionForId(Context ctx, List<String> ids, SearchActionsPerType actionsPerIdHelper) {
        _log.entering(getClass().getName(), "validateActionForId");
        _log.fine("No id specific action needed on this type");
        HashMap<String,SearchActionsPerType> objectsActionsList = new HashMap<String,SearchActionsPerType>();
        // Every id maps to the same helper instance, so a change made through one id shows under
        // all of them. Duplicate ids collapse to one key, and a null list throws
        // NullPointerException.
        for (int i = 0; i < ids.size(); i++) {
            objectsActionsList.put(ids.get(i), actionsPerIdHelper);
        }
        _log.exiting(getClass().getName(), "validateActionForId");
        return objectsActionsList;
    }

    /**
     * No-op that leaves the helper as received, so subclasses override only the steps they change.
     */
    @Override
    public void computeActions(ActionsHelper actionsHelper) {
        _log.entering(getClass().getName(), "computeActions");
        _log.exiting(getClass().getName(), "computeActions");
    }

    @Override
    public void getAllActions(ActionsHelper actionsHelper) {
        _log.entering(getClass().getName(), "getAllActions");
        _log.exiting(getClass().getName(), "getAllActions");

    }

    /**
     * Matches the documented default of true.
     */
    @Override
    public boolean considerParentActions() {
        return true;
    }

    @Override
    public boolean considerParentTypesImplementations() {
        _log.entering(getClass().getName(), "considerParentTypesImplementations");
        _log.exiting(getClass().getName(), "considerParentTypesImplementations");
        return true;
    }
}
