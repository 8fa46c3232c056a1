/*
 * Stand-in for ksoap2's SoapPrimitive: a leaf element's text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    /**
     * Drops namespace and name, unlike ksoap2's SoapPrimitive, which keeps them for getNamespace
     * and getName.
     */
    public SoapPrimitive(String namespace, String name, String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
