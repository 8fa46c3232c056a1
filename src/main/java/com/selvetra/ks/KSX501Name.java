/*
 * Parses a DER Name by walking each SET and each AttributeTypeAndValue inside it, matching the OID
 * against six known TLVs and keeping the value bytes. A repeated cn, o, c, l or st keeps only the
 * last one, every ou is kept in order, and other types are skipped.
 */
package com.selvetra.ks;

import java.util.ArrayList;

/**
 * X.501 Name 의 속성값 (cn, ou, o, c, l, st). ou 는 인증서에 나온 순서대로 담는다.
 */
public class KSX501Name {
	/**
	 * Whole OID TLVs, since the parser copies the OID with its tag and length before comparing.
	 */
	private static final byte[] CN = KSOid.tlv("2.5.4.3");
	private static final byte[] C = KSOid.tlv("2.5.4.6");
	private static final byte[] L = KSOid.tlv("2.5.4.7");
	private static final byte[] ST = KSOid.tlv("2.5.4.8");
	private static final byte[] O = KSOid.tlv("2.5.4.10");
	private static final byte[] OU = KSOid.tlv("2.5.4.11");

	public byte[] cn;
	public byte[] o;
	public byte[] c;
	public byte[] l;
	public byte[] st;
	/**
	 * Empty, not null, after the default constructor or when no ou is present; after parsing,
	 * ouCount equals ou.length.
	 */
	public byte[][] ou = new byte[0][];
	public int ouCount;

	public KSX501Name() {}

	/** Name(SEQUENCE OF SET OF AttributeTypeAndValue) 를 읽는다. */
	public KSX501Name(byte[] in, int off) throws KSException {
		KSDerType seq = KSDer.dSEQUENCE(in, off);
		int pos = off + seq.ret;
		int end = pos + seq.len;
		ArrayList<byte[]> ous = new ArrayList<byte[]>();
		while (pos < end) {
			KSDerType set = KSDer.dSET(in, pos);
			int setPos = pos + set.ret;
			int setEnd = setPos + set.len;
			while (setPos < setEnd) {
				KSDerType atv = KSDer.dSEQUENCE(in, setPos);
				int p = setPos + atv.ret;
				KSDerType oid = KSDer.dOBJECTIDENTIFIER(in, p);
				byte[] type = new byte[oid.ret];
				System.arraycopy(in, p, type, 0, oid.ret);
				KSDerType value = KSDer.primitiveAny(in, p + oid.ret);
				if (KSDer.byteCompare(type, CN) == 0) cn = value.dest;
				else if (KSDer.byteCompare(type, O) == 0) o = value.dest;
				else if (KSDer.byteCompare(type, C) == 0) c = value.dest;
				else if (KSDer.byteCompare(type, L) == 0) l = value.dest;
				else if (KSDer.byteCompare(type, ST) == 0) st = value.dest;
				else if (KSDer.byteCompare(type, OU) == 0) ous.add(value.dest);
				// Advances by the whole AttributeTypeAndValue, header plus content, so any bytes
				// after the value inside it are skipped.
				setPos += atv.ret + atv.len;
			}
			pos = setEnd;
		}
		ou = ous.toArray(new byte[0][]);
		ouCount = ou.length;
	}

	public byte[] getO() {
		return o;
	}

	public byte[] getCn() {
		return cn;
	}
}
