package com.selvetra.ks;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 해시 (JDK). KSSha2 는 같은 일을 SHA-256 으로 한다.
 */
public class KSSha1 {
	private final MessageDigest md;

	public KSSha1() {
		this("SHA-1");
	}

	KSSha1(String algorithm) {
		try {
			md = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] digest(byte[] data) {
		md.reset();
		return md.digest(data);
	}

	public void update(byte[] data, int off, int len) {
		md.update(data, off, len);
	}

	/** 결과를 out[off] 부터 쓰고 상태를 초기화한다. */
	public void doFinal(byte[] out, int off) {
		byte[] hash = md.digest();
		System.arraycopy(hash, 0, out, off, hash.length);
	}
}
