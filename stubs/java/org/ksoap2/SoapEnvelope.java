/*
 * Stand-in for ksoap2's SoapEnvelope (not served by any registry here): the SOAP version
 * constants and the body objects that the transport writes and reads.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER12 = 120;
    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

    public Object bodyOut;
    public Object bodyIn;

    /**
     * Ignores the version, unlike ksoap2, which keeps it and picks the envelope namespaces by it.
     */
    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
