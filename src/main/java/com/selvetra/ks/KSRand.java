package com.selvetra.ks;

import java.security.SecureRandom;

/**
 * 난수 생성
 */
public class KSRand {
	private final SecureRandom random = new SecureRandom();

	public KSRand() {}

	/** kind 는 용도 구분값이며 생성 방식은 같다. */
	public KSRand(short kind) {}

	public byte[] getRandByte(int length) {
		byte[] out = new byte[length];
		random.nextBytes(out);
		return out;
	}
}
