/*
 * Exception subtype for network errors; the int constructor passes the error code on as its
 * decimal string message.
 */
package com.selvetra.ks;

public class KSNetException extends KSException {
    private static final long serialVersionUID = 1L;

    public KSNetException() {
        super();
    }

    public KSNetException(String msg) {
        super(msg);
    }

    public KSNetException(int errorCode) {
        super(Integer.toString(errorCode));
    }
}
