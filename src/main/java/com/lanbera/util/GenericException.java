/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package com.lanbera.util;

public class GenericException extends RuntimeException {
    public GenericException(String message) {
        super(message);
    }
}
