package com.selvetra.ks;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED-128 CBC (패딩 없음: 호출하는 쪽이 16바이트 단위로 맞춘다). BouncyCastle 의 SEED 엔진을 쓴다.
 */
public class KSSeed {
	public byte[] CBCEncrypt(byte[] data, byte[] iv, byte[] key) throws KSException {
		return cbc(new SEEDEngine(), true, data, iv, key);
	}

	public byte[] CBCDecrypt(byte[] data, byte[] iv, byte[] key) throws KSException {
		return cbc(new SEEDEngine(), false, data, iv, key);
	}

	/** 블록 암호 하나를 CBC 로 돌린다 (KSAria 도 쓴다). */
	static byte[] cbc(BlockCipher engine, boolean encrypt, byte[] data, byte[] iv, byte[] key) throws KSException {
		int size = engine.getBlockSize();
		if (data == null || data.length == 0 || data.length % size != 0) {
			throw new KSException("Invalid input length");
		}
		CBCBlockCipher cipher = new CBCBlockCipher(engine);
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv, 0, size));
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i += size) {
			cipher.processBlock(data, i, out, i);
		}
		return out;
	}
}
