// Stand-in for the Windchill host class com.ptc.windchill.instassm.ReleaseIdException.
package com.ptc.windchill.instassm;

/** The installed release cannot be read. */
public class ReleaseIdException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReleaseIdException(String message) {
        super(message);
    }
}
