package com.selvetra.ks;

import java.io.IOException;

/**
 * 암호화된 PKCS#8 개인키 파일(signPri.key, EncryptedPrivateKeyInfo)을 읽고 쓴다.
 * PBES1 pbeWithSHA1AndSEED, PBES2(PBKDF2 + SEED/ARIA/3DES-CBC) 를 KSPkcs5 로 푼다.
 */
public class KSPkcs8Util {
	static final byte[] PBES2 = KSOid.tlv("1.2.840.113549.1.5.13");
	static final byte[] PBKDF2 = KSOid.tlv("1.2.840.113549.1.5.12");
	static final byte[] SEED_CBC = KSOid.tlv("1.2.410.200004.1.4");
	static final byte[] PBE_SEED = KSOid.pbeWithSHA1AndSEED;
	static final byte[] PBE_ARIA = KSOid.tlv("1.2.410.200004.1.20");
	static final byte[] ARIA_CBC = KSOid.tlv("1.2.410.200046.1.1.2");
	static final byte[] TDES_CBC = KSOid.tlv("1.2.840.113549.3.7");

	private KSPrivateKeyInfo privateKeyInfo;
	private int iterationCount = 2048;

	public KSPkcs8Util() {}

	public KSPrivateKeyInfo getPrivateKeyInfo() {
		return privateKeyInfo;
	}

	public byte[] getDecryptedPrivateKey(byte[] keyFile, String pwd) throws KSException {
		return getDecryptedPrivateKey(keyFile, pwd == null ? null : pwd.getBytes());
	}

	/** 개인키(PKCS#1 DER)를 돌려준다. 비밀번호가 틀리면 KSException(-1001). */
	public byte[] getDecryptedPrivateKey(byte[] keyFile, byte[] pwd) throws KSException {
		if (keyFile == null || pwd == null) {
			throw new KSException(KSException.PASSWORD_IS_NULL);
		}
		privateKeyInfo = new KSPrivateKeyInfo(decrypt(keyFile, pwd));
		return privateKeyInfo.getPrivateKey();
	}

	/** EncryptedPrivateKeyInfo 를 풀어 PrivateKeyInfo DER 을 돌려준다. */
	byte[] decrypt(byte[] keyFile, byte[] pwd) throws KSException {
		if (keyFile.length > 0 && keyFile[0] == '-') {
			keyFile = KSPem.decode(new String(keyFile));
		}
		KSDerType d = KSDer.dSEQUENCE(keyFile, 0);
		int pos = d.ret;
		KSDerType alg = KSDer.dSEQUENCE(keyFile, pos);
		int apos = pos + alg.ret;
		KSDerType oid = KSDer.dOBJECTIDENTIFIER(keyFile, apos);
		byte[] algorithm = slice(keyFile, apos, oid.ret);
		apos += oid.ret;
		pos += alg.ret + alg.len;
		byte[] encrypted = KSDer.dOCTETSTRING(keyFile, pos).dest;

		byte[] plain;
		if (KSDer.byteCompare(algorithm, PBES2) == 0) {
			apos += KSDer.dSEQUENCE(keyFile, apos).ret;
			KSDerType kdf = KSDer.dSEQUENCE(keyFile, apos);
			int kpos = apos + kdf.ret;
			KSDerType kdfOid = KSDer.dOBJECTIDENTIFIER(keyFile, kpos);
			if (KSDer.byteCompare(slice(keyFile, kpos, kdfOid.ret), PBKDF2) != 0) {
				throw new KSException("not supported key derivation");
			}
			kpos += kdfOid.ret;
			kpos += KSDer.dSEQUENCE(keyFile, kpos).ret;
			KSDerType salt = KSDer.dOCTETSTRING(keyFile, kpos);
			iterationCount = KSDer.dINTEGER(keyFile, kpos + salt.ret).num;
			apos += kdf.ret + kdf.len;
			KSDerType scheme = KSDer.dSEQUENCE(keyFile, apos);
			int spos = apos + scheme.ret;
			KSDerType schemeOid = KSDer.dOBJECTIDENTIFIER(keyFile, spos);
			byte[] cipher = slice(keyFile, spos, schemeOid.ret);
			byte[] iv = KSDer.dOCTETSTRING(keyFile, spos + schemeOid.ret).dest;
			KSPkcs5 pkcs5 = new KSPkcs5(iv);
			if (KSDer.byteCompare(cipher, ARIA_CBC) == 0) {
				pkcs5.setAlgorithmId(KSPkcs5.PKCS5OID_PBEWithSHA1AndARIA);
			} else if (KSDer.byteCompare(cipher, TDES_CBC) == 0) {
				pkcs5.setAlgorithmId(KSPkcs5.PKCS5OID_PBEWithSHA1AndTDES);
			} else if (KSDer.byteCompare(cipher, SEED_CBC) != 0) {
				throw new KSException("not supported cipher");
			}
			plain = pkcs5.Pbes2Decrypt(encrypted, pwd, salt.dest, iterationCount);
		} else {
			apos += KSDer.dSEQUENCE(keyFile, apos).ret;
			KSDerType salt = KSDer.dOCTETSTRING(keyFile, apos);
			iterationCount = KSDer.dINTEGER(keyFile, apos + salt.ret).num;
			KSPkcs5 pkcs5 = new KSPkcs5();
			if (KSDer.byteCompare(algorithm, SEED_CBC) == 0) {
				pkcs5.setAlgorithmId(KSPkcs5.PKCS5OID_PBEWithSHA1AndSEED);
			} else if (KSDer.byteCompare(algorithm, PBE_ARIA) == 0) {
				pkcs5.setAlgorithmId(KSPkcs5.PKCS5OID_PBEWithSHA1AndARIA);
			} else if (KSDer.byteCompare(algorithm, PBE_SEED) != 0) {
				throw new KSException("not supported algorithm");
			}
			plain = pkcs5.Pbes1Decrypt(encrypted, pwd, salt.dest, iterationCount);
		}
		if (plain == null) {
			throw new KSException(KSException.KS_INVALID_PASSWORD);
		}
		return plain;
	}

	/** PrivateKeyInfo 를 pbeWithSHA1AndSEED 로 암호화한 EncryptedPrivateKeyInfo DER */
	public static byte[] encrypt(byte[] privateKeyInfo, byte[] pwd, int iterationCount) throws KSException {
		byte[] salt = new KSRand().getRandByte(8);
		byte[] encrypted = new KSPkcs5().Pbes1Encrypt(privateKeyInfo, pwd, salt, iterationCount);
		byte[] params = KSDer.SEQUENCE(concat(KSDer.OCTETSTRING(salt),
				KSDer.tlv(KSDer.TAG_INTEGER, new java.math.BigInteger("" + iterationCount).toByteArray())));
		return KSDer.SEQUENCE(concat(KSDer.SEQUENCE(concat(PBE_SEED, params)), KSDer.OCTETSTRING(encrypted)));
	}

	public boolean checkPwd(String path, String pwd) {
		return pwd != null && checkBytePwd(path, pwd.getBytes());
	}

	public boolean checkBytePwd(String path, byte[] pwd) {
		try {
			new KSPrivateKeyInfo(decrypt(KSUtil.readFile(path), pwd));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public int changePwd(String path, String oldPwd, String newPwd) {
		if (oldPwd == null || newPwd == null) {
			return oldPwd == null ? -3200 : -3201;
		}
		return changeBytePwd(path, oldPwd.getBytes(), newPwd.getBytes());
	}

	/** 0 = 성공, -3200/-3201 = 비밀번호 없음, -3205 = 기존 비밀번호 틀림, -3206 = 변경 실패 */
	public int changeBytePwd(String path, byte[] oldPwd, byte[] newPwd) {
		if (oldPwd == null || oldPwd.length == 0) return -3200;
		if (newPwd == null || newPwd.length == 0) return -3201;
		byte[] plain;
		try {
			plain = decrypt(KSUtil.readFile(path), oldPwd);
		} catch (Exception e) {
			return -3205;
		}
		try {
			KSUtil.saveFileAppend(path, encrypt(plain, newPwd, iterationCount), false);
			return 0;
		} catch (Exception e) {
			return -3206;
		} finally {
			KSUtil.removeBytes(plain);
		}
	}

	/** 비밀번호로 키를 열고, 인증서 주체 DN 이 dn 과 같으면 0. 비밀번호가 틀리면 -1001, 다르면 -1004. */
	public int selfUserVerify(String certPath, String keyPath, String dn, String pwd) {
		return selfUserByteVerify(certPath, keyPath, dn == null ? null : dn.getBytes(), pwd == null ? null : pwd.getBytes());
	}

	public int selfUserByteVerify(String certPath, String keyPath, byte[] dn, byte[] pwd) {
		try {
			getDecryptedPrivateKey(KSUtil.readFile(keyPath), pwd);
		} catch (Exception e) {
			return KSException.KS_INVALID_PASSWORD;
		}
		try {
			String subject = new KSX509Util(KSUtil.readFile(certPath)).getSubjectDn();
			return dn != null && subject.equalsIgnoreCase(new String(dn).trim()) ? 0 : KSException.KS_FAIL_TO_SELF_VERIFY;
		} catch (Exception e) {
			return KSException.KS_FAIL_TO_SELF_VERIFY;
		}
	}

	/** 키 파일의 본인확인 난수. 열 수 없으면 null. */
	public byte[] getRandom(String path, String pwd) {
		return pwd == null ? null : getRandom(path, pwd.getBytes());
	}

	public byte[] getRandom(String path, byte[] pwd) {
		try {
			return getRandom(KSUtil.readFile(path), pwd);
		} catch (IOException e) {
			return null;
		}
	}

	public byte[] getRandom(byte[] keyData, String pwd) {
		return pwd == null ? null : getRandom(keyData, pwd.getBytes());
	}

	private byte[] getRandom(byte[] keyData, byte[] pwd) {
		try {
			getDecryptedPrivateKey(keyData, pwd);
			return privateKeyInfo.getRandom();
		} catch (KSException e) {
			return null;
		}
	}

	private static byte[] slice(byte[] in, int off, int len) {
		byte[] out = new byte[len];
		System.arraycopy(in, off, out, 0, len);
		return out;
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}
}
