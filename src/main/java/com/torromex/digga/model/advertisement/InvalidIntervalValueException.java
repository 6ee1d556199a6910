/*
 * Package-private checked exception that carries only a message.
 */
package com.torromex.digga.model.advertisement;

class InvalidIntervalValueException extends Exception {
    InvalidIntervalValueException(String message) {
        super(message);
    }
}
