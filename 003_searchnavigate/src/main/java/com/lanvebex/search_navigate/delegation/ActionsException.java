/*
 * Checked base exception extended by the four action exceptions; it holds only a message.
 */
package com.lanvebex.search_navigate.delegation;

public class ActionsException extends Exception {
    public ActionsException(String message) {
        super(message);
    }
}
