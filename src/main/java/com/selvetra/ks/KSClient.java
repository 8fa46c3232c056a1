package com.selvetra.ks;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;

/**
 * CRL 채널의 키 교환과 암호화. ECDH (P-256) 로 키를 합의하고, SHA-256(공유값) 의 앞 16바이트를 SEED 키,
 * 뒤 16바이트를 IV 로 써서 SEED-CBC(PKCS#7 패딩)로 암호화한다.
 */
public class KSClient {
	/** 서버 키를 읽지 못했을 때: 키 교환을 다시 한다. */
	public static final int RETRY = -100;

	private KeyPair keyPair;
	private byte[] key;
	private byte[] iv;

	/** 새 키 쌍을 만들고 공개키(X.509 SubjectPublicKeyInfo)를 돌려준다. */
	public byte[] keyInit() throws Exception {
		keyPair = ecKeyPair();
		return keyPair.getPublic().getEncoded();
	}

	public int keyFinal(byte[] serverKey) {
		if (serverKey == null || keyPair == null) {
			return RETRY;
		}
		try {
			KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
			agreement.init(keyPair.getPrivate());
			agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(serverKey)), true);
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
			key = Arrays.copyOfRange(hash, 0, 16);
			iv = Arrays.copyOfRange(hash, 16, 32);
			return 0;
		} catch (Exception e) {
			return RETRY;
		}
	}

	public byte[] encrypt(byte[] data) throws KSException {
		if (key == null) {
			throw new KSException("Key exchange is not finished");
		}
		int pad = 16 - data.length % 16;
		byte[] padded = Arrays.copyOf(data, data.length + pad);
		Arrays.fill(padded, data.length, padded.length, (byte) pad);
		return new KSSeed().CBCEncrypt(padded, iv, key);
	}

	private static KeyPair ecKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(new ECGenParameterSpec("secp256r1"));
		return generator.generateKeyPair();
	}
}
