package com.selvetra.ks;

import org.bouncycastle.crypto.engines.ARIAEngine;

/**
 * ARIA CBC (패딩 없음). BouncyCastle 의 ARIA 엔진을 쓴다.
 */
public class KSAria {
	private final int keyBits;

	public KSAria(int keyBits) {
		this.keyBits = keyBits;
	}

	public byte[] decryptCBC(byte[] data, byte[] iv, byte[] key) throws KSException {
		byte[] k = new byte[keyBits / 8];
		System.arraycopy(key, 0, k, 0, k.length);
		return KSSeed.cbc(new ARIAEngine(), false, data, iv, k);
	}
}
