/*
 * Holds a certificate request and a key in shared, mutable static byte arrays.
 */
package com.selvetra.ks;

public class CertReq
{
	public static byte[] CertRequest = null;
	public static byte[] Key = null;
}
