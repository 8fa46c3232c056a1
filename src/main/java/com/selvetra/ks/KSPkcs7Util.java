/*
 * Encodes an identity string and random bytes into a DER-style record, pads it, and SEED-CBC
 * encrypts it under a fresh 16-byte random key. It then RSA-encrypts that key with the public key
 * from the server certificate and returns the RSA block followed by the ciphertext. The
 * four-argument overload first obtains the random bytes from private-key data and a password
 * through KSPkcs8Util.
 */
package com.selvetra.ks;

class KSPkcs7Util extends KSPkcs7 {

	public KSPkcs7Util() {
	}
	
    public byte[] encodeHashContent(byte idn[], byte R[]) {
    	// Lays out tag 0x30 and its length, then tag 0x13 with idn, then tag 0x03 with length
    	// R.length+1, a 0x00 byte and R. Every length is one byte, so longer values wrap. For
    	// example, a 13-byte idn and a 20-byte R give 40 bytes with an outer length of 38.
    	byte hashcontent[] = new byte[5+idn.length+R.length+2];
    	hashcontent[0] = 0x30;
    	hashcontent[1] = (byte)((hashcontent.length-2)&0xFF);
    	
    	hashcontent[2] = 0x13;
    	hashcontent[3] = (byte)(idn.length&0xFF);
    	
    	System.arraycopy(idn, 0, hashcontent, 4, idn.length);
    	
    	hashcontent[4+idn.length+0] = 0x03;
    	hashcontent[4+idn.length+1] = (byte)(R.length+1);

    	hashcontent[4+idn.length+1+1] = (byte)0x00;
    	
    	System.arraycopy(R, 0, hashcontent,4+idn.length+1+2, R.length);
    	
		return hashcontent;
	}
    
    public byte[] encodeEncryptedContent(byte content[], byte secure_bridge[], byte R[]) throws KSException {

    	// Always pads 1 to 16 bytes: 32 bytes gain sixteen 0x10 bytes, and 40 bytes gain eight
    	// 0x08 bytes.
    	int encrypt_size = 16-(content.length%16);
    	byte enc_src[] = new byte[content.length+encrypt_size];
    	
    	System.arraycopy(content, 0, enc_src, 0, content.length);
    	for(int i=content.length;i<enc_src.length;i++) {
    		enc_src[i] = (byte)encrypt_size;
    	}

    	
    	KSSeed seed = new KSSeed();
    	// Going by the CBCEncrypt argument order used in KSPkcs5, secure_bridge is the IV and R is
    	// the key.
    	byte enc[] = seed.CBCEncrypt(enc_src, secure_bridge, R);

    	return enc;
	}
    
    public byte[] envlopeIdAndRandom(String idn, byte random[], byte svrCert[]) throws KSException {
    	if(idn == null) {
    		throw new KSException("idn is null");
    	}
    	if(random == null) {
    		throw new KSException("random is null");
    	}
    	if(svrCert == null) {
    		throw new KSException("serverCert is null");
    	}
    	
    	byte content[] = this.encodeHashContent(idn.getBytes(), random);

    	// A new 16-byte SEED key is drawn on every call; idn.getBytes uses the platform default
    	// charset.
    	byte R[] = new KSRand().getRandByte(16);
    	byte estream[] = encodeEncryptedContent(content, new byte[16], R);
    	
        KSX509Util x509Util = new KSX509Util(svrCert);
        KSPkcs1PublicKey sPub = x509Util.getPkcs1PublicKey();
        
        KSPkcs1 pkcs1 = new KSPkcs1();
        // Places the RSA block first; its length equals the modulus size, which marks where the
        // SEED ciphertext begins.
        byte envlop[] = pkcs1.RsaesPkcs1V15Encrypt(sPub, R);
        byte deen[] = new byte[envlop.length+estream.length];
        System.arraycopy(envlop, 0, deen, 0, envlop.length);
        System.arraycopy(estream, 0, deen, 0+envlop.length, estream.length);
                    
    	return deen;
	}
    
    
    public byte[] envlopeIdAndRandom(String idn, byte svrCert[], byte priData[], String pwd) throws KSException {
    	KSPkcs8Util p8util = new KSPkcs8Util();
    	// The random bytes come from the private-key data via KSPkcs8Util.getRandom, not from a
    	// new draw.
    	byte R[] = p8util.getRandom(priData, pwd);
    	return this.envlopeIdAndRandom(idn, R, svrCert);
	}

}
