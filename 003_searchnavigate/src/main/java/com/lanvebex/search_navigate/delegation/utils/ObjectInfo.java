/*
 * Describes one selected object, with its id, type and optional type hierarchy, and owns the list
 * of actions computed for it. Linking it to an ActionsHelper passes that helper on to its action
 * list.
 */
package com.lanvebex.search_navigate.delegation.utils;

import com.lanvebex.search_navigate.delegation.InvalidObjectException;

import java.util.List;

public class ObjectInfo {
    private String                _type;
    private String                _id;
    private List<String>        _typeHierarchy;
    private ActionsPerObject    _actions;

    public ObjectInfo(String iId, String iType, List<String> iTypeHierarchy) throws InvalidObjectException{
        // The action list is created before validation, so every object that constructs
        // successfully has a non-null list.
        _actions = new ActionsPerObject();
        // Checks run in the order id, type, hierarchy; a null or empty value fails with an
        // InvalidObjectException naming the first bad field.
        if (null != iId && !iId.isEmpty()) {
            _id = iId;
            if (null != iType && !iType.isEmpty()) {
                _type = iType;
                if (null != iTypeHierarchy && iTypeHierarchy.size() != 0) {
                    _typeHierarchy = iTypeHierarchy;
                } else {
                    throw new InvalidObjectException("invalid type hierarchy for the object");
                }
            } else {
                throw new InvalidObjectException("invalid type for the object");
            }
        } else {
            throw new InvalidObjectException("invalid id for the object");
        }
    }

    /**
     * Leaves the type hierarchy null, so get_typeHierarchy returns null for objects built this
     * way.
     */
    public ObjectInfo(String iId, String iType) throws InvalidObjectException{
        _actions = new ActionsPerObject();
        if (null != iId && !iId.isEmpty()) {
            _id = iId;
            if (null != iType && !iType.isEmpty()) {
                _type = iType;
            } else {
                throw new InvalidObjectException("invalid type for the object");
            }
        } else {
            throw new InvalidObjectException("invalid id for the object");
        }
    }

    public String get_type() {
        return _type;
    }

    public String get_id() {
        return _id;
    }
    
    public List<String> get_typeHierarchy() {
        return _typeHierarchy;
    }
    
    public ActionsPerObject getActionObject() {
        return _actions;
    }
    
    public void setActionsHelper(ActionsHelper helper) {
    	_actions.setActionsHelper(helper);
    }

}
