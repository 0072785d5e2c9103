/*
 * One section of an action list, kept as an ordered list of actions. The ArrayList keeps the
 * display order: addAction appends, and addAfter and addBefore insert next to an anchor found by
 * id-based equals. getAction scans the list in order and compares ids. Both serializers write the
 * actions in list order.
 */
package com.lanvebex.search_navigate.delegation.utils;

import com.lanvebex.search_navigate.json.SnnJson;
import com.matrixone.json.JSONArray;

import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import matrix.util.MatrixException;

class SearchActionListSection {

    private List<SearchAction> _actions = null;

    SearchActionListSection() {
        // we use an ArrayList to keep the "sort" order,
        // which can be changed by the addAfter() and add Before() methods.
        _actions = new ArrayList<SearchAction>();
    }

    void addAction(SearchAction action) {
        this._actions.add(action);
    }

    boolean contains(SearchAction action) {
        return _actions.contains(action);
    }

    void addAfter(SearchAction anchor, SearchAction action) {
        // action added right after the anchor
        int index = _actions.indexOf(anchor);
        // For example, with [A,B,C] and the anchor B at index 1, the new action X goes in at index
        // 2, giving [A,B,X,C]. If the anchor is missing, indexOf returns -1 and X goes in at index
        // 0.
        _actions.add(index + 1, action);
    }

    void addBefore(SearchAction anchor, SearchAction action) {
        // action added right before the anchor
        int index = _actions.indexOf(anchor);
        // With [A,B,C] and the anchor B, X goes in at index 1, giving [A,X,B,C].
        _actions.add(index, action);
    }

    void remove(SearchAction action) {
        // The match uses equals, so this removes the first action whose id matches, even when it
        // is a different object.
        _actions.remove(action);
    }

    SearchAction getAction(String id) {
        SearchAction searchaction = null;
        Iterator<SearchAction> it = _actions.iterator();
        while (it.hasNext()) {
            SearchAction act = it.next();
            if (act.get_id().equals(id)) {
                searchaction = act;
                break;
            }
        }

        return searchaction;
    }

    public JsonArray toJsonArray() throws MatrixException {
        JsonArrayBuilder r = SnnJson.createArrayBuilder();

        if (null != _actions) {
            for (int i = 0; i < _actions.size(); i++) {
                r.add(_actions.get(i).toJson());
            }
        }
        return r.build();

    }

    public JSONArray toJSONArray() throws MatrixException {
        JSONArray r = new JSONArray();
        for (int i = 0; i < _actions.size(); i++) {
            r.put(_actions.get(i).toJSON());
        }
        return r;
    }

    @Override
    public String toString() {
        return _actions.toString();
    }

    public List<SearchAction> getActions() {
        // Returns the live list, not a copy, so changes a caller makes change this section.
        return _actions;
    }

}
