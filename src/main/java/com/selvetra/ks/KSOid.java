package com.selvetra.ks;

import java.io.ByteArrayOutputStream;

/**
 * 객체 식별자. 확장, PKCS#7, 알고리즘 값은 TLV 전체이고, 인증서 정책(Policy*) 값은 OID 내용 바이트만이다.
 */
public class KSOid {
	/** 점으로 구분한 OID 의 내용 바이트 (X.690 8.19) */
	static byte[] content(String dotted) {
		String[] arcs = dotted.split("\\.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long first = Long.parseLong(arcs[0]) * 40 + Long.parseLong(arcs[1]);
		for (int i = 1; i < arcs.length; i++) {
			long arc = i == 1 ? first : Long.parseLong(arcs[i]);
			int shift = 63 - Long.numberOfLeadingZeros(arc | 1);
			for (int s = shift / 7 * 7; s > 0; s -= 7) {
				out.write((int) (0x80 | ((arc >>> s) & 0x7f)));
			}
			out.write((int) (arc & 0x7f));
		}
		return out.toByteArray();
	}

	static byte[] tlv(String dotted) {
		return KSDer.tlv(KSDer.TAG_OBJECTIDENTIFIER, content(dotted));
	}

	/** AlgorithmIdentifier: SEQUENCE { OID, NULL } */
	static byte[] algorithm(String dotted) {
		byte[] oid = tlv(dotted);
		byte[] body = new byte[oid.length + 2];
		System.arraycopy(oid, 0, body, 0, oid.length);
		body[oid.length] = 0x05;
		return KSDer.SEQUENCE(body);
	}

	public static final byte[] authorityKeyIdentifier = tlv("2.5.29.35");
	public static final byte[] subjectKeyIdentifier = tlv("2.5.29.14");
	public static final byte[] keyUsage = tlv("2.5.29.15");
	public static final byte[] certificatePolicies = tlv("2.5.29.32");
	public static final byte[] subjectAltName = tlv("2.5.29.17");
	public static final byte[] issuerAltName = tlv("2.5.29.18");
	public static final byte[] crlDistributionPoint = tlv("2.5.29.31");
	public static final byte[] authorityInfoAccess = tlv("1.3.6.1.5.5.7.1.1");

	public static final byte[] pkcs7Data = tlv("1.2.840.113549.1.7.1");
	public static final byte[] pkcs7SignedData = tlv("1.2.840.113549.1.7.2");
	public static final byte[] pkcs7EnvelopedData = tlv("1.2.840.113549.1.7.3");
	public static final byte[] pkcs7SignedAndEnvelopedData = tlv("1.2.840.113549.1.7.4");
	public static final byte[] pbeWithSHA1AndSEED = tlv("1.2.410.200004.1.15");

	public static final byte[] digestAlgorithmSha1 = algorithm("1.3.14.3.2.26");
	public static final byte[] digestAlgorithmSha2 = algorithm("2.16.840.1.101.3.4.2.1");
	public static final byte[] RSAEncryption = algorithm("1.2.840.113549.1.1.1");
	public static final byte[] publickeyIDKCDSA = tlv("1.2.410.200004.1.21");

	public static final byte[] PolicyYessignPersonal = content("1.2.410.200005.1.1.1");
	public static final byte[] PolicyYessignBankBiz = content("1.2.410.200005.1.1.2");
	public static final byte[] PolicyYessignBankInsur = content("1.2.410.200005.1.1.4");
	public static final byte[] PolicyYessignLimitedUsage = content("1.2.410.200005.1.1.6.1");
	public static final byte[] PolicyYessignCreditCard = content("1.2.410.200005.1.1.6.2");

	public static final byte[] PolicySignkoreaPubPerson = content("1.2.410.200004.5.1.1.5");
	public static final byte[] PolicySignkoreaPubBiz = content("1.2.410.200004.5.1.1.7");
	public static final byte[] PolicySignkoreaBankInsur = content("1.2.410.200004.5.1.1.9");
	public static final byte[] PolicySignkoreaCreditCard = content("1.2.410.200004.5.1.1.9.2");
	public static final byte[] PolicySignkoreaSpecialPerson = content("1.2.410.200004.5.1.1.10");
	public static final byte[] PolicySignkoreaSilverPerson = content("1.2.410.200004.5.1.1.12");

	public static final byte[] PolicySigngatePubBiz = content("1.2.410.200004.5.2.1.1");
	public static final byte[] PolicySigngatePubPerson = content("1.2.410.200004.5.2.1.2");
	public static final byte[] PolicySigngateBankPerson = content("1.2.410.200004.5.2.1.7.1");
	public static final byte[] PolicySigngateBankLow = content("1.2.410.200004.5.2.1.7.2");
	public static final byte[] PolicySigngateCreditCard = content("1.2.410.200004.5.2.1.7.3");

	public static final byte[] PolicyCrossCertPubPerson = content("1.2.410.200004.5.4.1.1");
	public static final byte[] PolicyCrossCertPubBiz = content("1.2.410.200004.5.4.1.2");
	public static final byte[] PolicyCrossCertPubServer = content("1.2.410.200004.5.4.1.3");
	public static final byte[] PolicyCrossCertLimitedBank = content("1.2.410.200004.5.4.1.101");
	public static final byte[] PolicyCrossCertLimitedStock = content("1.2.410.200004.5.4.1.102");
	public static final byte[] PolicyCrossCertLimitedClaim = content("1.2.410.200004.5.4.1.103");
	public static final byte[] PolicyCrossCertLimitedPerson = content("1.2.410.200004.5.4.1.104");
	public static final byte[] PolicyCrossCertLimitedBiz = content("1.2.410.200004.5.4.1.105");

	public static final byte[] PolicyTradeSignPubPerson = content("1.2.410.200012.1.1.1");
	public static final byte[] PolicyTradeSignPubBiz = content("1.2.410.200012.1.1.3");
	public static final byte[] PolicyTradeSignPubServer = content("1.2.410.200012.1.1.5");
	public static final byte[] PolicyTradeSignSpecialPerson = content("1.2.410.200012.1.1.7");
	public static final byte[] PolicyTradeSignSpecialBiz = content("1.2.410.200012.1.1.9");
	public static final byte[] PolicyTradeSignSpecialServer = content("1.2.410.200012.1.1.11");
	public static final byte[] PolicyTradeSignLimitedBank = content("1.2.410.200012.1.1.101");
	public static final byte[] PolicyTradeSignLimitedStock = content("1.2.410.200012.1.1.103");
	public static final byte[] PolicyTradeSignLimitedCreditCard = content("1.2.410.200012.1.1.105");
	public static final byte[] PolicyTradeSignLimitedTradePerson = content("1.2.410.200012.1.1.107");
	public static final byte[] PolicyTradeSignLimitedTradeBiz = content("1.2.410.200012.1.1.109");
	public static final byte[] PolicyTradeSignLimitedTradeServer = content("1.2.410.200012.1.1.111");

	public static final byte[] PolicyGpki = content("1.2.410.100001.2.2.1");
}
