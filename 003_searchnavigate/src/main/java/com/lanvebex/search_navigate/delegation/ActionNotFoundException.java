/*
 * Message-only ActionsException subtype; callers can catch it apart from the other action
 * exceptions.
 */
package com.lanvebex.search_navigate.delegation;

public class ActionNotFoundException extends ActionsException {
    public ActionNotFoundException(String message) {
        super(message);
    }
}
