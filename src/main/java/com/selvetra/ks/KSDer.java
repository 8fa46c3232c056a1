package com.selvetra.ks;

import java.io.ByteArrayOutputStream;

/**
 * DER(X.690) 인코딩과 디코딩.
 * 디코딩 결과: 구조형(SEQUENCE, SET, [n])은 ret = 헤더 길이, len = 내용 길이이고,
 * 단순형은 ret = TLV 전체 길이, dest = 내용, len = 내용 길이이다.
 */
public class KSDer {
	public static final int TAG_BOOLEAN = 0x01;
	public static final int TAG_INTEGER = 0x02;
	public static final int TAG_OCTETSTRING = 0x04;
	public static final int TAG_OBJECTIDENTIFIER = 0x06;
	public static final int TAG_IA5STRING = 0x16;
	public static final int TAG_SEQUENCE = 0x30;
	public static final int TAG_SET = 0x31;

	public KSDer() {}

	public static int cint(byte b) {
		return b & 0xff;
	}

	public static int byteCompare(byte[] a, int aOff, byte[] b, int bOff, int len) {
		if (a == null || b == null || aOff + len > a.length || bOff + len > b.length) {
			return -1;
		}
		for (int i = 0; i < len; i++) {
			if (a[aOff + i] != b[bOff + i]) {
				return cint(a[aOff + i]) - cint(b[bOff + i]) < 0 ? -1 : 1;
			}
		}
		return 0;
	}

	public static int byteCompare(byte[] a, byte[] b) {
		if (a == null || b == null || a.length != b.length) {
			return -1;
		}
		return byteCompare(a, 0, b, 0, a.length);
	}

	/** 태그와 길이를 읽는다: ret = 헤더 길이, len = 내용 길이 */
	private static KSDerType header(byte[] in, int off, int tag) throws KSException {
		if (in == null || off < 0 || off + 2 > in.length) {
			throw new KSException("Invalid parse");
		}
		if (tag >= 0 && cint(in[off]) != tag) {
			throw new KSException("Tag mismatch: " + Integer.toHexString(cint(in[off])));
		}
		KSDerType d = new KSDerType();
		int first = cint(in[off + 1]);
		int pos = off + 2;
		if (first < 0x80) {
			d.len = first;
		} else {
			int count = first & 0x7f;
			if (count == 0 || count > 4 || pos + count > in.length) {
				throw new KSException("Invalid length");
			}
			for (int i = 0; i < count; i++) {
				d.len = (d.len << 8) | cint(in[pos++]);
			}
		}
		d.ret = pos - off;
		if (d.len < 0 || off + d.ret + d.len > in.length) {
			throw new KSException("Invalid length");
		}
		return d;
	}

	private static KSDerType primitive(byte[] in, int off, int tag) throws KSException {
		KSDerType d = header(in, off, tag);
		d.dest = new byte[d.len];
		System.arraycopy(in, off + d.ret, d.dest, 0, d.len);
		d.ret += d.len;
		return d;
	}

	/** 태그를 가리지 않고 단순형 하나를 읽는다. */
	static KSDerType primitiveAny(byte[] in, int off) throws KSException {
		return primitive(in, off, -1);
	}

	public static KSDerType dSEQUENCE(byte[] in, int off) throws KSException {
		return header(in, off, TAG_SEQUENCE);
	}

	public static KSDerType dSET(byte[] in, int off) throws KSException {
		return header(in, off, TAG_SET);
	}

	/** 문맥 태그 [n]: spec = n */
	public static KSDerType dCONTEXTSPECIFIC(byte[] in, int off) throws KSException {
		if (in == null || off >= in.length || (cint(in[off]) & 0xc0) != 0x80) {
			throw new KSException("Tag is not context specific");
		}
		KSDerType d = header(in, off, -1);
		d.spec = cint(in[off]) & 0x1f;
		return d;
	}

	public static KSDerType dOCTETSTRING(byte[] in, int off) throws KSException {
		return primitive(in, off, TAG_OCTETSTRING);
	}

	public static KSDerType dOBJECTIDENTIFIER(byte[] in, int off) throws KSException {
		return primitive(in, off, TAG_OBJECTIDENTIFIER);
	}

	public static KSDerType dIA5STRING(byte[] in, int off) throws KSException {
		return primitive(in, off, TAG_IA5STRING);
	}

	public static KSDerType dBOOLEAN(byte[] in, int off) throws KSException {
		KSDerType d = primitive(in, off, TAG_BOOLEAN);
		d.bool = d.len > 0 && d.dest[0] != 0;
		return d;
	}

	/** INTEGER: num 은 작은 값일 때의 정수값 */
	public static KSDerType dINTEGER(byte[] in, int off) throws KSException {
		KSDerType d = primitive(in, off, TAG_INTEGER);
		for (int i = 0; i < d.len && i < 4; i++) {
			d.num = (d.num << 8) | cint(d.dest[i]);
		}
		return d;
	}

	static byte[] tlv(int tag, byte[] content) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(content.length + 6);
		out.write(tag);
		int len = content.length;
		if (len < 0x80) {
			out.write(len);
		} else {
			int count = len > 0xffffff ? 4 : len > 0xffff ? 3 : len > 0xff ? 2 : 1;
			out.write(0x80 | count);
			for (int i = count - 1; i >= 0; i--) {
				out.write((len >>> (8 * i)) & 0xff);
			}
		}
		out.write(content, 0, content.length);
		return out.toByteArray();
	}

	public static byte[] SEQUENCE(byte[] content) {
		return tlv(TAG_SEQUENCE, content);
	}

	public static byte[] SET(byte[] content) {
		return tlv(TAG_SET, content);
	}

	public static byte[] OCTETSTRING(byte[] content) {
		return tlv(TAG_OCTETSTRING, content);
	}

	/** 구조형 문맥 태그 [n] */
	public static byte[] CONTEXTSPECIFIC(byte[] content, byte n) {
		return tlv(0xa0 | n, content);
	}

	/** 단순형 문맥 태그 [n] */
	public static byte[] CONTEXTSPECIFIC0(byte[] content, byte n) {
		return tlv(0x80 | n, content);
	}
}
