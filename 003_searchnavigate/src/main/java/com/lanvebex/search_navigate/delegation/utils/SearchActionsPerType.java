/*
 * Links a type name to its ordered list of available actions. The list is created on the first
 * addAction. A second action with an id already in the list, judged by SearchAction equality, is
 * logged and rejected with a MatrixException. addAllActions copies another instance's actions
 * through the same path, logging each rejected one instead of stopping. Both serializers produce
 * an empty array when no action was ever added.
 */
package com.lanvebex.search_navigate.delegation.utils;

import com.lanvebex.search_navigate.json.SnnJson;
import com.matrixone.json.JSONArray;

import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import matrix.util.MatrixException;

/**
 * This class associate a type and a list of available actions.
 */
@Deprecated
public class SearchActionsPerType {

    private final Logger _log = Logger.getLogger("com.lanvebex.search_delegation");
    private String _type_name = null;
    /**
     * Stays null until the first addAction, so get_available_actions returns null for a new
     * object.
     */
    private List<SearchAction> _available_action = null;

    public SearchActionsPerType(String itype) {
        this._type_name = itype;
    }

    public String get_type_name() {
        return _type_name;
    }

    public void addAction(SearchAction action) throws MatrixException {
        _log.entering(this.getClass().getName(), "addAction");
        if (null == _available_action) {
            _available_action = new ArrayList<SearchAction>();
        }
        // contains uses SearchAction.equals, which compares only ids.
        if (_available_action.contains(action) == false) {
            _available_action.add(action);
        } else {
            // The warning and the exception both carry the full JSON of the rejected action.
            _log.warning("Action [" + action.toJson().toString() + "] already added");
            throw new MatrixException("Action [" + action.toJson().toString() + "] already added");
        }
        _log.exiting(this.getClass().getName(), "addAction");
    }

    public List<SearchAction> get_available_actions() {
        return _available_action;
    }

    @Deprecated
    public void addAllActions(SearchActionsPerType sa) {
        _log.entering(this.getClass().getName(), "addAllActions");
        if (null != sa._available_action) {
            for (int i = 0; i < sa._available_action.size(); i++) {
                try {
                    // Each add is caught on its own, so one duplicate does not block the rest. For
                    // example, if this object has A and the other has A and B, A is logged and B
                    // is added.
                    addAction(sa._available_action.get(i));
                } catch (MatrixException e) {
                    _log.warning("Cannot add action\n" + sa._available_action.get(i).toString() + "\n with error \n" + e.getMessage());
                }
            }
        }
        _log.exiting(this.getClass().getName(), "addAllActions");
    }

    public JsonArray toJson() throws MatrixException {
        JsonArrayBuilder r = SnnJson.createArrayBuilder();

        // A null list gives an empty array, not an error.
        if (null != _available_action) {
            for (int i = 0; i < _available_action.size(); i++) {
                r.add(_available_action.get(i).toJson());
            }
        }

        return r.build();
    }

    public JSONArray toJSON() throws MatrixException {
        JSONArray r = new JSONArray();

        if (null != _available_action) {
            for (int i = 0; i < _available_action.size(); i++) {
                r.put(_available_action.get(i).toJSON());
            }
        }
        return r;
    }

}
