package com.selvetra.ks;

/**
 * Base64 변환
 */
public class KSBase64 {
	/** 잘못된 입력이면 null */
	public static byte[] decode(String text) {
		try {
			return java.util.Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}
}
