package com.meltarix.portal.android.lib;

/**
 * A request to a server failed; the cause tells why (an IOException when the server could not be
 * reached).
 */
public class RequestException extends Exception {

    /**
     * Without a message, getMessage() returns the cause's toString().
     */
    public RequestException(Throwable cause) {
        super(cause);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
