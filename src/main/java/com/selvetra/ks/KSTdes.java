package com.selvetra.ks;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES(DESede) CBC (패딩 없음). JDK 를 쓴다.
 */
public class KSTdes {
	public byte[] decryptCBC(byte[] data, byte[] iv, byte[] key) throws KSException {
		try {
			Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
			byte[] iv8 = new byte[8];
			System.arraycopy(iv, 0, iv8, 0, 8);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv8));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new KSException(e.getMessage());
		}
	}
}
