/*
 * Stand-in for ksoap2's SoapFault: a SOAP fault reply, raised as an IOException.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public SoapFault(String reason) {
        super(reason);
    }
}
