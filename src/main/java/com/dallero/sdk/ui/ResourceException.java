/*
 * A checked exception that carries only a message and no cause.
 */
package com.dallero.sdk.ui;

public class ResourceException extends Exception {
    public ResourceException(String message) {
        super(message);
    }
}
