package com.selvetra.ks;

import java.math.BigInteger;

/**
 * 큰 정수 연산. 수는 int[] 로 아래 자리 워드가 앞에 오며(리틀 엔디언 워드), 계산은 BigInteger 에 맡긴다.
 * add/sub 는 결과를 mBigIntAddResult/mBigIntSubResult 에 두고 워드 수를 돌려준다.
 */
public class KSBigInt {
	public int[] mBigIntAddResult;
	public int[] mBigIntSubResult;

	static BigInteger toBig(int[] a, int words) {
		BigInteger v = BigInteger.ZERO;
		for (int i = Math.min(words, a.length) - 1; i >= 0; i--) {
			v = v.shiftLeft(32).or(BigInteger.valueOf(a[i] & 0xffffffffL));
		}
		return v;
	}

	static int[] toWords(BigInteger v) {
		int words = Math.max(1, (v.bitLength() + 31) / 32);
		int[] out = new int[words];
		for (int i = 0; i < words; i++) {
			out[i] = v.shiftRight(32 * i).intValue();
		}
		return out;
	}

	/** 수의 유효 바이트 수 */
	public static int getByteLength(int[] a, int words) {
		return (toBig(a, words).bitLength() + 7) / 8;
	}

	public int compare(int[] a, int aLen, int[] b, int bLen) {
		return toBig(a, aLen).compareTo(toBig(b, bLen));
	}

	public int add(int[] a, int aLen, int[] b, int bLen) {
		mBigIntAddResult = toWords(toBig(a, aLen).add(toBig(b, bLen)));
		return mBigIntAddResult.length;
	}

	public int sub(int[] a, int aLen, int[] b, int bLen) {
		mBigIntSubResult = toWords(toBig(a, aLen).subtract(toBig(b, bLen)));
		return mBigIntSubResult.length;
	}

	public int[] mult(int[] a, int aLen, int[] b, int bLen) {
		return toWords(toBig(a, aLen).multiply(toBig(b, bLen)));
	}

	/** a + 1 */
	public int[] increments(int[] a) {
		return toWords(toBig(a, a.length).add(BigInteger.ONE));
	}

	public int[] modReduction(int[] a, int aLen, int[] m, int mLen) {
		return toWords(toBig(a, aLen).mod(toBig(m, mLen)));
	}

	public int[] modExp(int[] b, int[] e, int[] m) {
		return modExpWindowMont(b, b.length, e, e.length, m, m.length);
	}

	public int[] modExpWindowMont(int[] b, int bLen, int[] e, int eLen, int[] m, int mLen) {
		return toWords(toBig(b, bLen).modPow(toBig(e, eLen), toBig(m, mLen)));
	}
}
