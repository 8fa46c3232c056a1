package com.selvetra.ks;

/**
 * Hash-based Message Authentication Code(HMAC)_SHA-1 <br>
 *
 */
class KSHmacSha {
	
	public static final int HMACSHA_MAXCBLOCK = 64;
	private byte mKey[] = new byte[HMACSHA_MAXCBLOCK];
	private int mKeyLen;
	
	private KSSha1 sha;
	
	
	/**
	 * Hmac Class 생성자
	 * 
	 * @param key : hmac을 수행하기 위해 사용되는 key
	 */
	public KSHmacSha(byte[] key) {
		// Keys longer than one 64-byte block are hashed first, as HMAC asks; shorter keys are
		// zero-padded by the fresh array.
		if (key.length > HMACSHA_MAXCBLOCK)
			key = new KSSha1().digest(key);
		mKeyLen = key.length > HMACSHA_MAXCBLOCK ? HMACSHA_MAXCBLOCK : key.length;
		System.arraycopy(key, 0, mKey, 0, mKeyLen);
		
		byte[] ipad = new byte[HMACSHA_MAXCBLOCK];
        for (int i = 0; i < HMACSHA_MAXCBLOCK; i++) {
            ipad[i] = (byte)(mKey[i] ^ 0x36);
        }
        
        sha = new KSSha1();
        // The inner pad is hashed at construction, so update() calls only add message bytes after
        // it.
        sha.update(ipad, 0, ipad.length);
	}

	/**
	 * 연산 input 추가 메소드
	 * 
	 * @param buf 연산 input buffer
	 */
	public void update(byte[] buf) {
		sha.update(buf, 0, buf.length);
	}
	
	/**
	 * hmac 연산 수행 후 결과 리턴 메소드
	 * 
	 * @return hmac 결과 버퍼
	 */
	public byte[] doFinal() {
		// 20 bytes is the SHA-1 digest length used for both the inner and the outer hash.
		byte[] in_md = new byte[20];
		this.sha.doFinal(in_md, 0);
		
		byte[] opad = new byte[HMACSHA_MAXCBLOCK];
        for (int i = 0; i < HMACSHA_MAXCBLOCK; i++) {
            opad[i] = (byte)(mKey[i] ^ 0x5c);
        }
		
		// A fresh digest is used for the outer hash because the inner one was consumed by doFinal.
		KSSha1 sha = new KSSha1();
		sha.update(opad, 0, opad.length);
        
		sha.update(in_md, 0, in_md.length);

		byte[] out_md = new byte[20];
		sha.doFinal(out_md, 0);

		// 사용한 키를 지운다
		for (int i = 0; i < mKey.length; i++)
			mKey[i] = 0;
        
        return out_md;
	}
}
