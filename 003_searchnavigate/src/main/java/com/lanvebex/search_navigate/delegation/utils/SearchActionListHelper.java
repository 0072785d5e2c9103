package com.lanvebex.search_navigate.delegation.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, for each action id, the type that was current when it was added. This lets addAction tell
 * a repeat within one type from a redefinition under another type.
 */
class SearchActionListHelper {
    private ActionsHelper _helper = null;

    // maps an action id to the type that was current when the action was added
    private Map<String, String> id2Type = new HashMap<String, String>();

    SearchActionListHelper(ActionsHelper helper) {
        _helper = helper;
    }

    private String getTypeForId(String id) {
        return this.id2Type.get(id);
    }

    /**
     * True only if the id was recorded and its recorded type equals the current type. A null id
     * never matches.
     */
    public boolean contains(SearchAction action) {
        String id = action.get_id();
        if (id != null) {
            String actionType = getTypeForId(id);
            if (actionType != null) {
                if (actionType.equals(_helper.getCurrentType())) {
                    // the same id was already added for the current type
                    return (true);
                }
            }
        }

        return (false);
    }

    public void addAction(SearchActionList list, SearchAction action) {
        String id = action.get_id();
        if (id != null) {
            // A later add of the same id overwrites the type recorded earlier.
            this.id2Type.put(id, _helper.getCurrentType());
        }
        SearchActionListHelper helper = action.getSearchActionListHelper();
        if (helper == null) {
            // no sub-action. do nothing
        }
    }

}
