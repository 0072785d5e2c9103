/*
 * Message-only ActionsException subtype, distinguishable by type from the other action exceptions.
 */
package com.lanvebex.search_navigate.delegation;

public class InvalidObjectException extends ActionsException {
    public InvalidObjectException(String message) {
        super(message);
    }
}
