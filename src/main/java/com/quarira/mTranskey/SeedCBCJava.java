package com.quarira.mTranskey;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED-128 CBC (BouncyCastle). 한 번에 len 바이트(16의 배수)를 처리한다.
 */
public class SeedCBCJava {
	private byte[] key;

	public void SeedContext_SetKey(byte[] key) {
		this.key = key.clone();
	}

	public void SeedContext_EncryptCbc(byte[] iv, byte[] in, int len, byte[] out) {
		process(true, iv, in, len, out);
	}

	public void SeedContext_DecryptCbc(byte[] iv, byte[] in, int len, byte[] out) {
		process(false, iv, in, len, out);
	}

	private void process(boolean encrypt, byte[] iv, byte[] in, int len, byte[] out) {
		CBCBlockCipher cipher = new CBCBlockCipher(new SEEDEngine());
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
		for (int i = 0; i + 16 <= len; i += 16) {
			cipher.processBlock(in, i, out, i);
		}
	}
}
