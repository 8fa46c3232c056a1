package com.selvetra.ks;

/**
 * SHA-256 해시 (JDK)
 */
public class KSSha2 extends KSSha1 {
	public KSSha2() {
		super("SHA-256");
	}
}
