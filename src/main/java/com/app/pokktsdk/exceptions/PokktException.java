package com.app.pokktsdk.exceptions;

/**
 * A failure inside the SDK, with a message that tells what went wrong.
 */
public class PokktException extends Exception {

    private static final long serialVersionUID = 1L;

    public PokktException(String message) {
        super(message);
    }

    public PokktException(String message, Throwable cause) {
        super(message, cause);
    }
}
