package com.meltarix.portal.android.lib.commands;

/**
 * A command failed; the cause tells why.
 */
public class CommandException extends Exception {

    /**
     * Only a cause is taken, so the message is the cause's toString().
     */
    public CommandException(Throwable cause) {
        super(cause);
    }
}
