package com.lanvebex.search_navigate.delegation.utils;

import com.lanvebex.search_navigate.delegation.ActionAlreadyAddedException;
import com.lanvebex.search_navigate.delegation.ActionNotFoundException;
import com.lanvebex.search_navigate.delegation.InvalidActionException;
import com.lanvebex.search_navigate.json.SnnJson;
import com.matrixone.json.JSONArray;

import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import matrix.util.MatrixException;

/**
 * Actions are grouped in sections that keep insertion order, and output puts a separator between
 * non-empty sections. The map is created on the first addAction, so every reader checks it for
 * null.
 */
public class SearchActionList {
    private final Logger _log = Logger.getLogger("com.lanvebex.search_navigate.delegation.utils.SearchActionList");

    // we use a predefined section ID fo the default action
    // (if no other sections are added, we have only this one)
    private static final String ID_DEFAULT_SECTION = "--default--section--id--";

    private Map<String, SearchActionListSection> _sectionsMap = null;
    private SearchActionListHelper _actionListHelper;

    /**
     * Membership goes through SearchAction.equals, so it matches by id only.
     */
    private boolean contains(SearchAction action) {
        SearchActionListSection section = getSection(action);
        return (section != null);
    }

    public void setActionsHelper(ActionsHelper helper) {
        _actionListHelper = new SearchActionListHelper(helper);
    }

    public SearchActionListHelper getSearchActionListHelper() {
        return _actionListHelper;
    }

    private SearchActionListSection getDefaultSection() {
        SearchActionListSection section = null;
        if (_sectionsMap != null) {
            section = _sectionsMap.get(SearchActionList.ID_DEFAULT_SECTION);
        }

        return section;
    }

    /**
     * Returns the first section, in insertion order, that holds an action with the same id, or
     * null.
     */
    private SearchActionListSection getSection(SearchAction action) {
        SearchActionListSection searchsection = null;
        if (_sectionsMap != null) {
            Iterator<SearchActionListSection> it = _sectionsMap.values().iterator();
            while (it.hasNext()) {
                SearchActionListSection section = it.next();
                if (section.contains(action)) {
                    searchsection = section;
                    break;
                }
            }
        }
        return searchsection;
    }

    /**
     * Does nothing when the anchor is in no section.
     */
    private void addAfter(SearchAction anchor, SearchAction action) {
        SearchActionListSection section = getSection(anchor);
        if (section != null) {
            section.addAfter(anchor, action);
        }
    }

    private void addBefore(SearchAction anchor, SearchAction action) {
        SearchActionListSection section = getSection(anchor);
        if (section != null) {
            section.addBefore(anchor, action);
        }
    }

    private void remove(SearchAction action) {
        SearchActionListSection section = getSection(action);
        if (section != null) {
            section.remove(action);
        }
    }

    /**
     * Add a new action to the list.
     * 
     * @throws ActionAlreadyAddedException
     *             if an action already exist with the same id.
     */
    public void addAction(SearchAction action) throws ActionAlreadyAddedException {
        _log.entering(this.getClass().getName(), "addAction");
        this.addAction(SearchActionList.ID_DEFAULT_SECTION, action);
        _log.exiting(this.getClass().getName(), "addAction");
    }

    /**
     * Add a new action to the list in a given section.
     * 
     * @throws ActionAlreadyAddedException
     *             if an action already exist with the same id.
     */
    public void addAction(String sectionId, SearchAction action) throws ActionAlreadyAddedException {
        _log.entering(this.getClass().getName(), "addAction");

        // The default section is put in first, so it always comes out ahead of any named section,
        // even if actions are added to it later.
        if (null == _sectionsMap) {
            _sectionsMap = new LinkedHashMap<String, SearchActionListSection>();

            _sectionsMap.put(SearchActionList.ID_DEFAULT_SECTION, new SearchActionListSection());
        }

        // check if the action already exist is this list
        if (contains(action)) {
            // A duplicate is rejected only when the helper recorded the same id for its current
            // type. Otherwise the older action is removed and the new one is added, possibly to
            // another section. Without a helper, a duplicate always replaces the older action.
            _log.warning("Action [" + action.get_id() + "] already added");
            if (_actionListHelper != null && _actionListHelper.contains(action)) {
                // the action already exist for the current type
                throw new ActionAlreadyAddedException("Action [id=" + action.get_id() + "] already added");
            }
            // otherwise the previous action is replaced by the new one
            try {
                // Any failure here is printed and ignored; the add goes on regardless.
                removeAction(action.get_id());
            } catch (ActionNotFoundException e) {
                e.printStackTrace();
            }
        }

        // get the section identified.
        SearchActionListSection section = _sectionsMap.get(sectionId);
        // An unknown section id creates a new section at the end of the section order.
        if (section == null) {
            section = new SearchActionListSection();
            _sectionsMap.put(sectionId, section);
        }

        section.addAction(action);

        // Records the id against the current type; the duplicate check above reads this on the
        // next add.
        if (_actionListHelper != null) {
            _actionListHelper.addAction(this, action);
        }

        _log.exiting(this.getClass().getName(), "addAction");
    }

    /**
     * Add the given action to the list of actions defined by this object right after the action having the given id.
     * 
     * @param id
     *            is the id of the action after which we want to insert the new one
     * @param action
     *            is the new action to add
     * @throws ActionNotFoundException
     *             if the action identified by id is not present in the list
     */
    public void addAfter(String id, SearchAction action) throws ActionNotFoundException {
        // A null action is ignored before the anchor is looked up, so an unknown id then raises
        // nothing. The action goes into the anchor's section, with no duplicate check and no
        // helper record, unlike addAction.
        _log.entering(this.getClass().getName(), "addActionAfter");
        if (null != action) {
            SearchAction anchor = getAction(id);
            if (anchor != null) {
                addAfter(anchor, action);
            } else {
                throw new ActionNotFoundException("Action with id=" + id + " not found");
            }
        }
        _log.exiting(this.getClass().getName(), "addActionAfter");
    }

    /**
     * Add the given action to the list of actions defined by this object right before the action having the given id.
     * 
     * @param id
     *            is the id of the action before which we want to insert the new one
     * @param action
     *            is the new action to add
     * @throws ActionNotFoundException
     *             if the action identified by id is not present in the list
     */
    public void addBefore(String id, SearchAction action) throws ActionNotFoundException {
        // Same rules as addAfter, but the action goes in front of the anchor.
        _log.entering(this.getClass().getName(), "addBefore");
        if (null != action) {
            SearchAction anchor = getAction(id);
            if (anchor != null) {
                addBefore(anchor, action);
            } else {
                throw new ActionNotFoundException("Action with id=" + id + " not found");
            }
        }
        _log.exiting(this.getClass().getName(), "addBefore");
    }

    /**
     * Remove the action with the given identifier from this object.
     * 
     * @param id
     *            is the id of the action to remove from this object
     * @throws ActionNotFoundException
     *             if the action identified by id is not found in our list.
     */
    public void removeAction(String id) throws ActionNotFoundException {
        // Removes the first action found by id, searching sections in insertion order.
        SearchAction action = getAction(id);
        if (action != null) {
            remove(action);
        } else {
            throw new ActionNotFoundException("action with id=" + id + " not found");
        }
    }

    /**
     * Return the action identified by the given id.
     * 
     * @param id
     *            is the id of the action to return
     * @return the action identified by the given id if it exist in this object, else return null.
     */
    public SearchAction getAction(String id) {
        // Sections are searched in insertion order and the first match wins.
        SearchAction action = null;
        if (_sectionsMap != null) {
            Iterator<SearchActionListSection> it = _sectionsMap.values().iterator();
            while (it.hasNext() && action == null) {
                SearchActionListSection section = it.next();
                action = section.getAction(id);
            }
        }

        return (action);
    }

    /**
     * Return the list of actions defined by this object.
     * 
     * @return the list of actions defined by this object.
     */
    private List<SearchAction> getActions() {
        // Builds a new flat list in section order. Changing it does not change the sections.
        _log.entering(this.getClass().getName(), "getActions");
        List<SearchAction> list = new ArrayList<SearchAction>();
        if (_sectionsMap != null) {
            for (SearchActionListSection section : _sectionsMap.values()) {
                list.addAll(section.getActions());
            }
        }

        _log.exiting(this.getClass().getName(), "getActions");

        return list;
    }

    public JSONArray toJSONArray() throws MatrixException {
        JSONArray r = new JSONArray();

        // separatorDone becomes true once a non-empty section has been written. For example,
        // sections [A,B], [], [C] give A, B, separator, C. Empty sections add nothing, not even a
        // separator.
        boolean separatorDone = false;
        if (_sectionsMap != null) {
            for (SearchActionListSection section : _sectionsMap.values()) {
                JSONArray jsonSection = section.toJSONArray();
                if (jsonSection != null && jsonSection.length() > 0) {
                    if (separatorDone == true) {
                        // add a separator
                        try {
                            // The separator is an ordinary action with a fixed id and title. Its
                            // title is non-empty, so the constructor does not throw here.
                            r.put(new SearchAction("action-id-separator", "", "Separator").toJSON());
                        } catch (InvalidActionException e) {
                            // we don't expect a failure here...
                        }
                    }
                    for (int i = 0; i < jsonSection.length(); i++) {
                        r.put(jsonSection.get(i));
                    }
                    separatorDone = true;
                }
            }
        }
        return r;
    }

    /**
     * Builds the same layout as toJSONArray with the jakarta types. Keep the two in step.
     */
    public JsonArray toJsonArray() throws MatrixException {
        JsonArrayBuilder r = SnnJson.createArrayBuilder();

        boolean separatorDone = false;
        if (_sectionsMap != null) {
            for (SearchActionListSection section : _sectionsMap.values()) {
                JsonArray jsonSection = section.toJsonArray();
                if (jsonSection != null && jsonSection.size() > 0) {
                    if (separatorDone == true) {
                        // add a separator
                        try {
                            r.add(new SearchAction("action-id-separator", "", "Separator").toJson());
                        } catch (InvalidActionException e) {
                            // we don't expect a failure here...
                        }
                    }
                    for (int i = 0; i < jsonSection.size(); i++) {
                        r.add(jsonSection.get(i));
                    }
                    separatorDone = true;
                }
            }
        }
        return r.build();
    }

    @Override
    public String toString() {

        StringBuilder buf = new StringBuilder();
        if (_sectionsMap != null) {
            for (SearchActionListSection section : _sectionsMap.values()) {
                buf.append(section);
            }
        }
        // Joins each section's list with no separators.
        return "[" + buf + "]";
    }

}
