/*
 * Result holder for DER decoding: length, bytes consumed, value bytes and flags.
 */
package com.selvetra.ks;

class KSDerType {
	public boolean bool;
	public int len;
	public int num;
	public int ret;
	public byte[] dest;
	public int spec;
	public int unusedBit;

	public KSDerType() {}

	public KSDerType(int length) {
		dest = new byte[length];
	}
}
