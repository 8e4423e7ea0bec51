/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package com.zentetix.easyble.exception;

/**
 * A device the easyble library cannot serve, e.g. no adapter factory knows its name.
 */
public class EasyBleException extends Exception {

    public EasyBleException(String message) {
        super(message);
    }
}
