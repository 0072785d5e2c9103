/*
 * Per-object list of search actions; both addAction forms only pass through to SearchActionList,
 * and toString adds an ActionsPerObject prefix to its text.
 */
package com.lanvebex.search_navigate.delegation.utils;

import com.lanvebex.search_navigate.delegation.ActionAlreadyAddedException;

public class ActionsPerObject extends SearchActionList {
    
    public ActionsPerObject() {
        super();
    }
    
    @Override
    public void addAction(SearchAction action) throws ActionAlreadyAddedException {
        super.addAction(action);
    }
    
    @Override
    public void addAction(String key, SearchAction action) throws ActionAlreadyAddedException {
        super.addAction(key, action);
    }
    
    @Override
    public String toString() {
        return "ActionsPerObject _actions=" + super.toString();
    }
}
