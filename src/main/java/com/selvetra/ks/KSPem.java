package com.selvetra.ks;

/**
 * PEM(-----BEGIN label-----) 변환
 */
public class KSPem {
	public static byte[] decode(String pem) {
		String body = pem.replaceAll("-----[^-]*-----", "");
		return KSBase64.decode(body.trim());
	}

	public static String encode(String label, byte[] der) throws KSException {
		if (der == null) {
			throw new KSException("Input is null");
		}
		String body = java.util.Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der);
		return "-----BEGIN " + label + "-----\n" + body + "\n-----END " + label + "-----\n";
	}
}
