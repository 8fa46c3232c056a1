/*
 * Decodes the TBSCertificate of a DER X.509 certificate in one forward pass, keeping decoded
 * values and raw DER copies of the serial, names and key OID. Each step reads the element at pos
 * and moves pos past it, so the fields must be read in certificate order. The signature algorithm
 * and signature that follow the TBSCertificate are not read.
 */
package com.selvetra.ks;

import java.math.BigInteger;

/**
 * X.509 인증서 구조체. 필드는 KSX509Util 과 라이브러리 안에서 바로 읽는다.
 */
public class KSX509 {
	int version;
	BigInteger serialNumber;
	byte[] serialNumberByte;
	/** serialNumber 의 INTEGER TLV */
	byte[] serialNumberDer;
	/** "sha1RSA", "sha256RSA" 등 (리터럴로 비교하므로 상수 문자열을 쓴다) */
	String signatureAlgorithm;
	/** UTCTime 문자열 (YYMMDDhhmmssZ) */
	byte[] notBefore;
	byte[] notAfter;
	KSX501Name issuer;
	KSX501Name subject;
	byte[] issuerDer;
	byte[] subjectDer;
	/** 공개키 BIT STRING 의 내용 (사용하지 않는 비트 수 바이트 제외) */
	byte[] subjectPublicKey;
	/** 공개키 알고리즘 OID 의 TLV */
	byte[] subjectPublicKeyID;
	KSX509Extension extension;

	public KSX509() {}

	public KSX509(byte[] input) throws KSException {
		CerificateStructure(input);
	}

	public void CerificateStructure(byte[] in) throws KSException {
		if (in == null) {
			throw new KSException("Input is null");
		}
		// For constructed types ret is the header length and len the content length, so ret + len
		// skips a whole element.
		KSDerType d = KSDer.dSEQUENCE(in, 0);
		int pos = d.ret;
		KSDerType tbs = KSDer.dSEQUENCE(in, pos);
		pos += tbs.ret;
		int tbsEnd = pos + tbs.len;

		// Without the explicit [0] field the certificate is v1; otherwise the stored INTEGER is
		// one less, e.g. 2 gives version 3.
		version = 1;
		if (KSDer.cint(in[pos]) == 0xa0) {
			KSDerType v = KSDer.dCONTEXTSPECIFIC(in, pos);
			version = KSDer.dINTEGER(in, pos + v.ret).num + 1;
			pos += v.ret + v.len;
		}
		KSDerType serial = KSDer.dINTEGER(in, pos);
		serialNumberByte = serial.dest;
		// BigInteger reads the content as two's complement, so a leading 0x00 keeps a high-bit
		// serial positive.
		serialNumber = new BigInteger(serial.dest);
		serialNumberDer = copy(in, pos, serial.ret);
		pos += serial.ret;

		KSDerType alg = KSDer.dSEQUENCE(in, pos);
		signatureAlgorithm = algorithmName(KSDer.dOBJECTIDENTIFIER(in, pos + alg.ret).dest);
		pos += alg.ret + alg.len;

		KSDerType name = KSDer.dSEQUENCE(in, pos);
		// Keeps the whole Name TLV, header included, alongside the parsed fields.
		issuerDer = copy(in, pos, name.ret + name.len);
		issuer = new KSX501Name(in, pos);
		pos += name.ret + name.len;

		KSDerType validity = KSDer.dSEQUENCE(in, pos);
		int vpos = pos + validity.ret;
		KSDerType time = KSDer.primitiveAny(in, vpos);
		notBefore = utcTime(time.dest);
		notAfter = utcTime(KSDer.primitiveAny(in, vpos + time.ret).dest);
		pos += validity.ret + validity.len;

		name = KSDer.dSEQUENCE(in, pos);
		subjectDer = copy(in, pos, name.ret + name.len);
		subject = new KSX501Name(in, pos);
		pos += name.ret + name.len;

		KSDerType spki = KSDer.dSEQUENCE(in, pos);
		int spos = pos + spki.ret;
		KSDerType keyAlg = KSDer.dSEQUENCE(in, spos);
		KSDerType keyOid = KSDer.dOBJECTIDENTIFIER(in, spos + keyAlg.ret);
		subjectPublicKeyID = copy(in, spos + keyAlg.ret, keyOid.ret);
		spos += keyAlg.ret + keyAlg.len;
		KSDerType bits = KSDer.primitiveAny(in, spos);
		// Skips the first content byte, the BIT STRING count of unused bits.
		subjectPublicKey = copy(bits.dest, 1, bits.len - 1);
		pos += spki.ret + spki.len;

		// The remaining optional fields are context-tagged; only [3], the extensions, is parsed,
		// and the others are stepped over.
		while (pos < tbsEnd) {
			KSDerType tagged = KSDer.dCONTEXTSPECIFIC(in, pos);
			if (tagged.spec == 3) {
				extension = new KSX509Extension(in, pos + tagged.ret);
			}
			pos += tagged.ret + tagged.len;
		}
	}

	private static byte[] copy(byte[] in, int off, int len) {
		byte[] out = new byte[len];
		System.arraycopy(in, off, out, 0, len);
		return out;
	}

	/** GeneralizedTime(YYYYMMDD...) 은 UTCTime 형식(YYMMDD...)으로 맞춘다. */
	private static byte[] utcTime(byte[] time) {
		// 15 or more bytes means GeneralizedTime: YYYYMMDDhhmmssZ (15 bytes) drops the century to
		// give YYMMDDhhmmssZ (13). Shorter values are returned as is.
		return time.length >= 15 ? copy(time, 2, time.length - 2) : time;
	}

	private static String algorithmName(byte[] oid) {
		// Compares the OID content bytes, without tag and length; any other OID gives unknown.
		if (KSDer.byteCompare(oid, KSOid.content("1.2.840.113549.1.1.5")) == 0) return "sha1RSA";
		if (KSDer.byteCompare(oid, KSOid.content("1.2.840.113549.1.1.11")) == 0) return "sha256RSA";
		if (KSDer.byteCompare(oid, KSOid.content("1.2.840.113549.1.1.12")) == 0) return "sha384RSA";
		if (KSDer.byteCompare(oid, KSOid.content("1.2.840.113549.1.1.13")) == 0) return "sha512RSA";
		if (KSDer.byteCompare(oid, KSOid.content("1.2.410.200004.1.22")) == 0) return "sha1KCDSA";
		return "unknown";
	}
}
