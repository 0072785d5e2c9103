/*
 * Message-only ActionsException subtype, catchable on its own or through its parent type.
 */
package com.lanvebex.search_navigate.delegation;

public class ActionAlreadyAddedException extends ActionsException {
    public ActionAlreadyAddedException(String message) {
        super(message);
    }


}
