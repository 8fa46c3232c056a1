/*
 * Stand-in for kobjects' Base64 (shipped with ksoap2, not served here): standard Base64 without
 * line breaks, handed on to the JDK.
 */
package org.kobjects.base64;

public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
