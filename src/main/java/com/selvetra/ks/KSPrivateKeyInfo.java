package com.selvetra.ks;

/**
 * 복호화한 PKCS#8 PrivateKeyInfo: 개인키(PKCS#1)와 본인확인용 난수(VID random) 속성.
 */
public class KSPrivateKeyInfo {
	/** 본인확인 난수 속성 OID (1.2.410.200004.10.1.1.3) */
	static final byte[] RANDOM_NUM = KSOid.tlv("1.2.410.200004.10.1.1.3");

	private final byte[] privateKey;
	private byte[] random;

	public KSPrivateKeyInfo(byte[] der) throws KSException {
		KSDerType seq = KSDer.dSEQUENCE(der, 0);
		int pos = seq.ret;
		int end = pos + seq.len;
		pos += KSDer.dINTEGER(der, pos).ret;
		KSDerType alg = KSDer.dSEQUENCE(der, pos);
		pos += alg.ret + alg.len;
		KSDerType key = KSDer.dOCTETSTRING(der, pos);
		privateKey = key.dest;
		pos += key.ret;
		if (pos < end) {
			KSDerType attributes = KSDer.dCONTEXTSPECIFIC(der, pos);
			int apos = pos + attributes.ret;
			int aend = apos + attributes.len;
			while (apos < aend) {
				KSDerType attribute = KSDer.dSEQUENCE(der, apos);
				int p = apos + attribute.ret;
				if (KSDer.byteCompare(der, p, RANDOM_NUM, 0, RANDOM_NUM.length) == 0) {
					KSDerType set = KSDer.dSET(der, p + RANDOM_NUM.length);
					KSDerType bits = KSDer.primitiveAny(der, p + RANDOM_NUM.length + set.ret);
					random = new byte[bits.len - 1];
					System.arraycopy(bits.dest, 1, random, 0, random.length);
				}
				apos += attribute.ret + attribute.len;
			}
		}
	}

	public byte[] getPrivateKey() {
		return privateKey;
	}

	/** 난수 속성이 없으면 null */
	public byte[] getRandom() {
		return random;
	}
}
