/*
 * Message-only ActionsException subtype with no cause or extra fields, only the message it passes
 * up.
 */
package com.lanvebex.search_navigate.delegation;

public class InvalidActionException extends ActionsException {
    public InvalidActionException(String message) {
        super(message);
    }
}
