/*
 * Checked exception for protocol failures in this package, carrying an optional message or a
 * numeric code stored as its decimal string.
 */
package com.selvetra.icrp;

public class KSICRProtocolException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public KSICRProtocolException() {
		super();
	}
	
	public KSICRProtocolException(String message) {
		super(message);
	}
	
	public KSICRProtocolException(int errorCode) {
		super(Integer.toString(errorCode));
	}

}
