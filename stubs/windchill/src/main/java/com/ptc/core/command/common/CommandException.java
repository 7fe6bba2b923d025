// Stand-in for the Windchill host class com.ptc.core.command.common.CommandException.
package com.ptc.core.command.common;

import wt.util.WTException;

/** A command of the type system that cannot be run with the values given. */
public class CommandException extends WTException {

    private static final long serialVersionUID = 1L;

    public CommandException(String message) {
        super(message);
    }
}
