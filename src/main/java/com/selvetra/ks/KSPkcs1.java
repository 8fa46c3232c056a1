/*
 * Implements RSA encryption, decryption, signing and verification on multiword integers held as
 * little-endian int arrays, together with the PKCS #1 v1.5 and OAEP block encodings. Each
 * operation takes k as the byte length of the modulus and encodes the message into k-1 octets. It
 * converts them with OS2IP, runs the RSA primitive through KSBigInt, and writes the result back
 * with I2OSP as k bytes; decryption and verification follow the same path in reverse.
 * algorithmFlag selects SHA-1 or SHA-2 for signature digests, while MGF1 always hashes with KSSha1
 * using hLen 20 and the fixed lHash table.
 */
package com.selvetra.ks;

import java.io.Serializable;
import java.util.Arrays;

class KSPkcs1 implements Serializable
{
    public static final int RSA_INT_SIZE = 65;

    public static final int DIGEST_SHA1 = 1;
    public static final int DIGEST_SHA2 = 2;
    /**
     * The no-argument constructor leaves this at SHA-2.
     */
    int algorithmFlag = DIGEST_SHA2;

    /**
     * hLen is used as the OAEP seed length, the MGF1 block size and in the OAEP message length
     * limit.
     */
    int hLen = 20;
    /**
     * The OAEP encoder copies this table into the start of DB, and the decoder compares the first
     * 20 bytes of the unmasked DB against it.
     */
    byte[] lHash = {	
        (byte) 0xda, (byte) 0x39, (byte) 0xa3, (byte) 0xee, 0x5e	   , 0x6b	   , 0x4b	    , 0x0d, 
        0x32    , 0x55	   , (byte) 0xbf,(byte)  0xef, (byte) 0x95, 0x60	   , 0x18, (byte) 0x90, 
        (byte) 0xaf,(byte) 0xd8, 0x07    , 0x09               
    };

    public KSPkcs1()
    {
    }
    
    public KSPkcs1(int algorithm)
    {
        // Any value other than DIGEST_SHA1 selects the SHA-2 branches in EmsaPkcs1V15Encode.
        algorithmFlag = algorithm;
    }

    /**
     * RSAES-PKCS1-v1_5 encryption
     * @param pubKey
     * @param m
     * @return
     * @throws KSException
     */
    public byte[] RsaesPkcs1V15Encrypt(KSPkcs1PublicKey pubKey, byte[] m) throws KSException
    {
        int k = KSBigInt.getByteLength(pubKey.n, pubKey.nWordSize);

        // The block is one octet shorter than the modulus, so the 00 octet that leads a standard
        // block is implicit: it adds nothing to the integer value, and I2OSP to k bytes emits it
        // as the top zero byte.
        byte[] em = EmePkcs1V15Encode(m, k - 1);

        int[] c = RSAEP(pubKey, OS2IP(em));

        return I2OSP(c, k);
    }

    /**
     * RSAES-PKCS1-v1_5 decryption
     * @param privKey
     * @param c
     * @return
     * @throws KSException
     */
    public byte[] RsaesPkcs1V15Decrypt(KSPkcs1PrivateKey privKey, byte[] c) throws KSException
    {
        int k = KSBigInt.getByteLength(privKey.n, privKey.nWordSize);
        // The ciphertext must be exactly k bytes, and it is checked before any private-key
        // arithmetic.
        if (k != c.length)
            throw new KSException("decryption error");

        int[] m = RSADP(privKey, OS2IP(c));

        // Converting back to k-1 bytes gives the encoder's length, so a valid block begins with 02
        // here.
        byte[] em = I2OSP(m, k - 1);

        return EmePkcs1V15Decode(em);
    }

    /**
     * RSA encryption primitive
     * @param pubKey
     * @param m
     * @return
     * @throws KSException
     */
    public int[] RSAEP(KSPkcs1PublicKey pubKey, int[] m) throws KSException
    {
        KSBigInt bi = new KSBigInt();
        
        // The check compares word counts only, so m may have up to nWordSize words.
        if (m.length > pubKey.nWordSize)
            throw new KSException("message representative out of range : m.length = "
                    + m.length + ", pubKey.nWordSize = " + pubKey.nWordSize);
        // This computes m^e mod n, with every length taken from the array lengths.
        int[] ret = bi.modExpWindowMont(m, m.length, pubKey.e, pubKey.e.length, pubKey.n, pubKey.n.length);
        
        return ret;
    }

    /**
     * RSA signature primitive
     * @param privKey
     * @param m
     * @return
     * @throws KSException
     */
    public int[] RSASP1(KSPkcs1PrivateKey privKey, int[] m) throws KSException
    {
        KSBigInt bi = new KSBigInt();
        
        // Signing uses the same exponentiation as decryption, after a word-count check against the
        // modulus.
        if (m.length > privKey.nWordSize)
        	throw new KSException("message representative out of range : m.length = " + m.length);
        	
        return RSADP(privKey, m);
    }
    
    /**
     * RSA decryption primitive
     * @param privKey
     * @param c
     * @return
     * @throws KSException
     */
    public int[] RSADP(KSPkcs1PrivateKey privKey, int[] c) throws KSException
    {
        KSBigInt bi = new KSBigInt();
        
        if (c.length > privKey.nWordSize)
            throw new KSException("ciphertext representative out of range : c.length = " + c.length);

        int[] m;
        
        // Falls back to a plain c^d mod n when any CRT component has word size 0, for example on a
        // key built with the no-argument constructor, where all sizes stay 0.
        if ((privKey.dPWordSize == 0) || (privKey.dQWordSize == 0) || (privKey.qInvWordSize == 0))
        {
            m = bi.modExp(c, privKey.d, privKey.n);
        }
        else
        {
            int[] m1, m2, t;
            int[] ci, ctmp;

            ctmp = new int[c.length];
            // Copying c again before the reduction mod q means each reduction starts from the
            // original ciphertext, even if modReduction alters its input array.
            System.arraycopy(c, 0, ctmp, 0, c.length);
            ci = bi.modReduction(ctmp, ctmp.length, privKey.p, privKey.pWordSize);
            // m1 = c^dP mod p; the line after the second copy gives m2 = c^dQ mod q.
            m1 = bi.modExpWindowMont(ci, ci.length, privKey.dP, privKey.dPWordSize, privKey.p, privKey.pWordSize);
                                                
            System.arraycopy(c, 0, ctmp, 0, c.length);
            ci = bi.modReduction(ctmp, ctmp.length, privKey.q, privKey.qWordSize);
            m2 = bi.modExpWindowMont(ci, ci.length, privKey.dQ, privKey.dQWordSize, privKey.q, privKey.qWordSize);

            // CRT recombination: h = ((m1 - m2) * qInv) mod p, m = m2 + h * q
            // (p is added to m1 until it is not less than m2)
            int m1Len, m2Len, subLen;
            m1Len = m1.length;
            m2Len = m2.length;
            // add and sub leave their results in the shared fields mBigIntAddResult and
            // mBigIntSubResult of this bi instance, so each result is read before the next add or
            // sub. For example, m1 = 3, m2 = 9, p = 5: 3+5 = 8 is still below 9, 8+5 = 13, and the
            // difference is 4.
            if (bi.compare(m1, m1Len, m2, m2Len) < 0)
            {
                m1Len = bi.add(m1, m1Len, privKey.p, privKey.pWordSize);
                while (bi.compare(bi.mBigIntAddResult, m1Len, m2, m2Len) < 0)
                {
                    m1Len = bi.add(bi.mBigIntAddResult, m1Len, privKey.p, privKey.pWordSize);
                }
                subLen = bi.sub(bi.mBigIntAddResult, m1Len, m2, m2Len);
            }
            else
            {
                subLen = bi.sub(m1, m1Len, m2, m2Len);
            }
            
            // h is the difference times qInv reduced mod p; it is then multiplied by q.
            t = bi.mult(bi.mBigIntSubResult, subLen, privKey.qInv, privKey.qInvWordSize);
            t = bi.modReduction(t, t.length, privKey.p, privKey.pWordSize);

            t = bi.mult(t, t.length, privKey.q, privKey.qWordSize);
            
            // Only mLen words are copied out of the shared add buffer, so m has exactly the length
            // of m2 + h*q.
            int mLen = bi.add(m2, m2Len, t, t.length);
            m = new int[mLen];
            System.arraycopy(bi.mBigIntAddResult, 0, m, 0, mLen);
        }
    
        return m;
    }

    /**
     * OS2IP
     * @param s
     * @return
     */
    public static int[] OS2IP(byte[] s)
    {
        // Converts big-endian bytes to little-endian 32-bit words, rounding the word count up. For
        // example, bytes 01 02 03 04 05 give ret[0] = 0x02030405 and ret[1] = 0x01. The XOR into a
        // zeroed array acts as an OR.
        int[] ret = new int[(s.length + 3) / 4];

        for (int i = 0; i < s.length; i++)
        {
            ret[i >>> 2] ^= (s[s.length-i-1] & 0xff) << ((i & 3) * 8);
        }
        return ret;
    }

    /**
     * OS2IP
     * @param s
     * @param signByte
     * @return
     */
    public static int[] OS2IP(byte[] s, int signByte)
    {
        // Ignores the first signByte bytes and converts only the rest; key parsing uses this to
        // drop leading zero octets.
        int[] ret = new int[(s.length - signByte + 3) / 4];

        for (int i = 0; i < s.length - signByte; i++)
        {
            ret[i >>> 2] ^= (s[s.length - i -1] & 0xff) << ((i & 3) * 8);
        }
        return ret;
    }

    /**
     * I2OSP
     * @param s
     * @param length
     * @return
     */
    public static byte[] I2OSP(int[] s, int length)
    {
        // Writes the low length bytes of s big-endian and ignores any higher words; s must hold at
        // least (length+3)/4 words. For example, [0x02030405, 0x01] with length 5 gives 01 02 03
        // 04 05.
        byte[] ret = new byte[length];

        for (int i = 0; i < length; i++)
        {
            ret[length - i - 1] = (byte)((s[i >>> 2] >>> ((i & 3) << 3)) & 0xff);
        }
        return ret;
    }

    /**
     * RSAES-OAEP encryption
     * @param pubKey
     * @param m
     * @return
     * @throws KSException
     */
    public byte[] RsaesOaepEncrypt(KSPkcs1PublicKey pubKey, byte[] m) throws KSException
    {
        int k = KSBigInt.getByteLength(pubKey.n, pubKey.nWordSize);
        int mLen = m.length;

        // With hLen 20 and k = 128, the longest message is 86 bytes.
        if (mLen > k - 2 * hLen - 2)
            throw new KSException("message too long : " + mLen);

        // The k-1 byte block is maskedSeed (20 bytes) followed by maskedDB (k-21 bytes).
        byte[] em = EmeOaepEncode(m, k-1);

        int[] s = RSAEP(pubKey, OS2IP(em));
        byte[] res = I2OSP(s, k);

        return res;
    }

    /**
     * RSAES-OAEP decryption
     * @param privKey
     * @param c
     * @return
     * @throws KSException
     */
    public byte[] RsaesOaepDecrypt(KSPkcs1PrivateKey privKey, byte[] c) throws KSException
    {
        int k = KSBigInt.getByteLength(privKey.n, privKey.nWordSize);
        if (k != c.length)
            throw new KSException("decryption error");

        int[] m = RSADP(privKey, OS2IP(c));

        byte[] em = I2OSP(m, k - 1);

        return EmeOaepDecode(em);
    }

    /**
     * EME-PKCS1-v1_5 encoding
     * 
     * @param   m           message to encrypt
     * @param   emLen       length of the encoded message
     * @return
     * @throws  KSException
     */
    public byte[] EmePkcs1V15Encode(byte[] m, int emLen) throws KSException
    {
        int mLen = m.length;

        // Requiring mLen <= emLen-10 guarantees that psLen = emLen-mLen-2 is at least 8. For
        // example, emLen 127 allows at most 117 message bytes, which leaves 8 bytes of PS.
        if (mLen > emLen - 10)
            throw new KSException("message too long : mLen = " + mLen + ", emLen = " + emLen);

        int psLen = emLen - mLen - 2;
        
        // PS: random octets, none of them zero
        KSRand rand = new KSRand((short) 1);
        byte[] ps = rand.getRandByte(psLen);
        int     i;
        
        for (i = 0; i < psLen; i++)
        {
        	// Each zero byte is redrawn until it is nonzero, because a zero inside PS would be
        	// taken by the decoder as the end of PS.
        	if (ps[i] == 0x00)
        	{
        		do {
            		ps[i] = rand.getRandByte(1)[0];
            	} while(ps[i] == 0x00);
        	}
        }

        byte[]  em;
        int     line = 0;

        em = new byte[emLen];        

        // The layout 02 || PS || 00 || M fills exactly 1+psLen+1+mLen = emLen bytes.
        em[0] = (byte) 0x02;
        line = 1;
        
        System.arraycopy(ps, 0, em, line, ps.length);
        line += ps.length;

        em[line++] = (byte) 0x00;

        System.arraycopy(m, 0, em, line, m.length);

        return em;
    }
    
    /**
     * EME-PKCS1-v1_5 decoding
     * 
     * @param	em
     * @return
     * @throws KSException
     */
    public byte[] EmePkcs1V15Decode(byte[] em) throws KSException
    {
        // |00|02| |ps|00|  m   |
    	// |02| |ps|00|  m   |
        if (em.length < 10)
            throw new KSException("decryption error");
        
        // A block that begins with 02 is the k-1 form and the scan starts at index 1. Any other
        // first byte is treated as the 00 02 form, the scan starts at index 2, and the two-byte
        // prefix must match.
        int     line = (em[0] == (byte) 0x02) ? 1 : 2;
        boolean bad = (line == 2) && (em[0] != (byte) 0x00 || em[1] != (byte) 0x02);
        
        // find the 00 octet that ends PS (the whole block is always scanned)
        int     i;
        int     sep = -1;
        
        for (i = line; i < em.length; i++)
        {
        	// sep keeps the first zero octet only; later zeros belong to the message.
        	if (sep < 0 && em[i] == (byte) 0x00)
        	{
        		sep = i;
        	}
        }
        
        if (sep < 0)
        {
        	bad = true;
        	line = em.length;
        }
        else
        {
        	line = sep + 1;
        }
        
        if (line < 8)
        	bad = true;
        
        // Every decoding failure reaches this one throw with the same message.
        if (bad)
        	throw new KSException("decryption error");
        
        byte[] m;
        m = new byte[em.length - line];
        
        System.arraycopy(em, line, m, 0, em.length - line);        

        return m;
    }
    
    /**
     * RSASSA-PKCS1-v1_5-SIGN
     * @param privKey
     * @param m
     * @return
     * @throws KSException
     */
    public byte[] RsassaPkcs1V15Sign(KSPkcs1PrivateKey privKey, byte[] m) throws KSException
    {
        int k = KSBigInt.getByteLength(privKey.n, privKey.nWordSize);
        // A signature block is k-1 bytes and begins with 01; I2OSP restores the full k-byte
        // length.
        byte[] em = EmsaPkcs1V15Encode(m, k - 1);
        int[] s = RSASP1(privKey, OS2IP(em));

        return I2OSP(s, k);
    }

    /**
     * Signs a message with a DER encoded private key; returns null on failure
     * @param privateKey
     * @param m
     * @return
     */
    public byte[] pkcs1Sign(byte[] privateKey, byte[] m)
    {
        // Parse and sign failures print a stack trace and return null, so callers must check for
        // null.
        KSPkcs1PrivateKey privKey;
        try
        {
            privKey = new KSPkcs1PrivateKey(privateKey);
        }
        catch (KSException e)
        {
            e.printStackTrace();
            return null;
        }

        try
        {
            return RsassaPkcs1V15Sign(privKey, m);
        }
        catch (KSException e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * RSASSA-PKCS1-v1_5-VERIFY
     * 
     * @param	pubKey
     * @param   m           message
     * @param   s           signature
     * @return  result of comparing the recovered and the expected encoded messages
     * @throws  KSException
     */
    public int RsassaPkcs1V15Verify(KSPkcs1PublicKey pubKey, byte[] m, byte[] s) throws KSException
    {
        int k = KSBigInt.getByteLength(pubKey.n, pubKey.nWordSize);

        // The signature must be exactly k bytes long.
        if (s.length != k)
            throw new KSException("ivalid siganture");

        int[] sip = RSAVP1(pubKey, OS2IP(s));

        // Verification recovers the block with the public exponent, re-encodes m the same way, and
        // compares the two.
        byte[] em1 = I2OSP(sip, k - 1);

        byte[] em2 = EmsaPkcs1V15Encode(m, k - 1);

        // The int comes straight from KSDer.byteCompare, which defines what counts as a match.
        return new KSDer().byteCompare(em1, em2);
    }

    /**
     * RSA verification primitive
     * @param pubKey
     * @param s
     * @return
     * @throws KSException
     */
    public int[] RSAVP1(KSPkcs1PublicKey pubKey, int[] s) throws KSException
    {
        KSBigInt bi = new KSBigInt();
                
        // The word-count check against n is the same as in RSAEP, which then does the
        // exponentiation.
        if (s.length > pubKey.nWordSize)
        	throw new KSException("siganture representative out of range");
        	
        return RSAEP(pubKey, s);
    }
    
    /**
     * EMSA-PKCS1-V1.5-ENCODE
     * 
     * @param   m
     * @param   emLen
     * @return
     * @throws  KSException
     */
    public byte[] EmsaPkcs1V15Encode(byte[] m, int emLen) throws KSException
    {
        // hash of m: sha1 or sha256
        byte[] digest;
        // SHA-1 fills a 20-byte digest; every other flag value uses KSSha2 into 32 bytes.
        if (algorithmFlag == DIGEST_SHA1)
        {
            digest = new byte[20];
            KSSha1 hash = new KSSha1();
            hash.update(m, 0, m.length);
            hash.doFinal(digest, 0);
        }
        else
        {
            // sha2
            digest = new byte[32];
            KSSha2 hash = new KSSha2();
            hash.update(m, 0, m.length);
            hash.doFinal(digest, 0);
        }

        // DigestInfo ::= SEQUENCE { digestAlgorithm, digest OCTET STRING }
        byte[] tmp;
        // DigestInfo is assembled as 30 len || the algorithm identifier bytes from KSOid || 04 len
        // || digest. Two bytes are reserved in front of the identifier and two after it for these
        // headers, and the OCTET STRING length octets 0x14 and 0x20 equal the digest sizes 20 and
        // 32.
        if (algorithmFlag == DIGEST_SHA1)
        {
            tmp = new byte[KSOid.digestAlgorithmSha1.length + digest.length + 2 + 2];
            System.arraycopy(KSOid.digestAlgorithmSha1, 0, tmp, 2, KSOid.digestAlgorithmSha1.length);
            int sp = KSOid.digestAlgorithmSha1.length + 2;
            
            tmp[sp++] = (byte)0x04;
            tmp[sp++] = (byte)0x14;

            System.arraycopy(digest, 0, tmp, sp, digest.length);
        }
        else
        {
            tmp = new byte[KSOid.digestAlgorithmSha2.length + digest.length + 2 + 2];
            System.arraycopy(KSOid.digestAlgorithmSha2, 0, tmp, 2, KSOid.digestAlgorithmSha2.length);
            int sp = KSOid.digestAlgorithmSha2.length + 2;
            
            tmp[sp++] = (byte)0x04;
            tmp[sp++] = (byte)0x20;

            System.arraycopy(digest, 0, tmp, sp, digest.length);
        }
        
        tmp[0] = (byte)0x30;
        // The SEQUENCE length is written as one octet counting the bytes after the two-byte
        // header.
        tmp[1] = (byte)(tmp.length - 2);

        int tLen = tmp.length;

        // This ensures that PS = emLen - tLen - 2 is at least 8 bytes.
        if (emLen < tLen + 10)
            throw new KSException("intended encoded message length too short : " + emLen);

        int psLen = emLen - tLen - 2;

        // PS filled with 0xff
        byte[] ps = new byte[psLen];

        for (int i = 0; i < psLen; i++)
            ps[i] = (byte)0xff;

        byte[] em = new byte[emLen];

        // The layout is 01 || FF..FF || 00 || T; there is no leading 00 because emLen is k-1.
        em[0] = (byte)0x01;
        System.arraycopy(ps, 0, em, 1, psLen);
        em[psLen + 1] = (byte)0x00;

        System.arraycopy(tmp, 0, em, psLen + 2, tLen);

        return em;
    }
    
    /**
     * EME-OAEP encoding
     * @param m
     * @param emLen
     * @return
     * @throws KSException
     */
    public byte[] EmeOaepEncode(byte[] m, int emLen) throws KSException
    {
        int dbLen = emLen - hLen;

        // DB is lHash || PS of zeros || 01 || M, with length emLen-20. For example, emLen 127 and
        // a 10-byte message give psLen 127-10-40-1 = 76 and DB 20+76+1+10 = 107 bytes. The new
        // array is zero-filled, which supplies PS.
        int psLen = emLen - m.length - hLen * 2 - 1;
        byte[] ps = new byte[psLen];

        byte[] db = new byte[emLen - hLen];
        int line = 0;

        System.arraycopy(lHash, 0, db, line, lHash.length);
        line += lHash.length;

        System.arraycopy(ps, 0, db, line, ps.length);
        line += ps.length;

        db[line++] = (byte)0x01;

        System.arraycopy(m, 0, db, line, m.length);

        KSRand rand = new KSRand((short) 2);
        byte[] seed = rand.getRandByte(hLen);

        // The DB mask comes from the seed, and the seed mask from maskedDB, so this order of steps
        // is required.
        byte[] dbMask = MGF(seed, dbLen);

        byte[] maskedDB = xor(db, dbMask);

        byte[] seedMask = MGF(maskedDB, hLen);

        byte[] maskedSeed = xor(seed, seedMask);

        // EM = maskedSeed || maskedDB
        byte[] em = new byte[emLen];
        line = 0;

        System.arraycopy(maskedSeed, 0, em, line, maskedSeed.length);
        line += maskedSeed.length;

        System.arraycopy(maskedDB, 0, em, line, maskedDB.length);

        return em;
    }

    /**
     * EME-OAEP decoding
     * @param em
     * @return
     * @throws KSException
     */
    public byte[] EmeOaepDecode(byte[] em) throws KSException
    {
        int emLen = em.length;

        // The first 20 bytes are maskedSeed and the rest maskedDB. Unmasking runs in reverse: the
        // seed mask is derived from maskedDB first, then the DB mask from the recovered seed.
        byte[] maskedSeed = new byte[20];

        System.arraycopy(em, 0, maskedSeed, 0, 20);

        byte[] maskedDB = new byte[em.length - 20];

        System.arraycopy(em, 20, maskedDB, 0, em.length - 20);

        byte[] seedMask = MGF(maskedDB, hLen);

        byte[] seed = xor(maskedSeed, seedMask);

        byte[] dbMask = MGF(seed, maskedDB.length);

        byte[] db = xor(maskedDB, dbMask);

        int line = 0;
        int t;

        // Skips the zero PS after the 20-byte lHash region; the first nonzero byte must be 01, and
        // the lHash prefix must match.
        for (t = 20; t < db.length; t++)
        {
            if (db[t] != (byte)0x00)
                break;
        }

        if (t >= db.length || db[t] != (byte)0x01 || !Arrays.equals(Arrays.copyOf(db, 20), lHash))
            throw new KSException("decryption error");

        line = t + 1;
        byte[] m = new byte[db.length - line];

        System.arraycopy(db, line, m, 0, db.length - line);

        return m;
    }

    /**
     * The result takes the length of str1, so str2 must be at least that long.
     */
    public byte[] xor(byte[] str1, byte[] str2)
    {
        byte[] ret = new byte[str1.length];

        for (int i = 0; i < str1.length; i++)
        {
            ret[i] = (byte)(str1[i] ^ str2[i]);
        }

        return ret;
    }

    /**
     *
     * @param mgfSeed
     * @param maskLen
     * @return
     */
    public byte[] MGF(byte[] mgfSeed, int maskLen)
    {
        // mgf 1
        return MGF1(mgfSeed, maskLen);
    }

    /**
     *
     * @param mgfSeed
     * @param maskLen
     * @return
     */
    public byte[] MGF1(byte[] mgfSeed, int maskLen)
    {
        // hashlength = 160 bits
        // c    : an octet string of length 4
        byte[] c = new byte[4];

        // n is maskLen/hLen rounded up, and each block is SHA-1(seed || 4-byte big-endian
        // counter). For example, maskLen 107 gives n = 6, with the last block supplying 107-100 =
        // 7 bytes.
        int n = (hLen + maskLen - 1) / hLen;
        byte[] H = new byte[20];

        byte[] t = new byte[maskLen];

        KSSha1 hash;
        int len = 0;

        for (int i = 0; i < n; i++)
        {
            // counter as 4 byte big endian
            c[0] = (byte)(i >>> 24 & 0xff);
            c[1] = (byte)(i >>> 16 & 0xff);
            c[2] = (byte)(i >>> 8 & 0xff);
            c[3] = (byte)(i & 0xff);

            hash = new KSSha1();
            hash.update(mgfSeed, 0, mgfSeed.length);
            hash.update(c, 0, c.length);
            hash.doFinal(H, 0);

            len = (i < n - 1 ? hLen : maskLen - hLen * i);
            System.arraycopy(H, 0, t, hLen * i, len);
        }

        return t;
    }

}
