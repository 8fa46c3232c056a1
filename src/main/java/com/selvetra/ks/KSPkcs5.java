/*
 * Derives symmetric keys from a password and salt, then encrypts or decrypts in CBC mode with
 * SEED, ARIA or triple DES, using padding in which each pad byte holds the pad length. The field
 * mAlgorithmId picks the key-derivation and cipher branch. The field mIv holds the IV that every
 * cipher call reads. For the two SEED ids and the ARIA id, PBKDF1 overwrites mIv as a side effect,
 * so key derivation must run before mIv is read. PBKDF2 leaves mIv alone, so those paths use the
 * IV passed to the array constructor. The PKCS12_KDF branch derives its IV itself.
 */
package com.selvetra.ks;

import java.util.Arrays;

/**
 * PKCS#5 password-based encryption and key derivation
 *
 */
public class KSPkcs5 {

    /**
     * Chooses the branch taken by PBKDF1 and the two decrypt methods; set by the constructors or
     * by setAlgorithmId.
     */
    private int mAlgorithmId;
    /**
     * Stays null after the no-argument constructor until PBKDF1 assigns it.
     */
    private byte[] mIv;

    public static final int PKCS5OID_PBKDF2 = 12;
    /**
     * Shares the value 12 with PKCS5OID_PBKDF2, so either id selects the PKCS12_KDF branch in
     * Pbes1Decrypt.
     */
    public static final int PKCS5OID_PKCS12KDF = 12;
    public static final int PKCS5OID_PBES2= 13;
    public static final int PKCS5OID_PBEWithSHA1AndSEED =  4;
    public static final int PKCS5OID_PBEWithSHA1AndSEED1 = 15;
    public static final int PKCS5OID_PBEWithSHA1AndARIA =   20;
    public static final int PKCS5OID_PBEWithSHA1AndTDES =   3;

    /**
     * USIZE is the SHA-1 digest length in bytes. VSIZE is the 64-byte block length that PKCS12_KDF
     * uses for D and for each half of I2.
     */
    public static final int USIZE = 20;
    public static final int VSIZE = 64;

    /**
     * The SEED1 id makes PBKDF1 derive the IV from the final digest instead of using a fixed
     * value.
     */
    public KSPkcs5() {
        mAlgorithmId = PKCS5OID_PBEWithSHA1AndSEED1;
    }
    
    public KSPkcs5(byte I[]) {
        mAlgorithmId = PKCS5OID_PBEWithSHA1AndSEED;
        
        mIv = new byte[I.length];
        System.arraycopy(I, 0, mIv, 0, I.length);
    }
    
    /**
     * PBES1 SEED Encryption
     * @param M
     * @param P
     * @param I
     * @return
     * @throws KSException
     */
    public byte[] Pbes1Encrypt(byte[]M, byte[] P, byte[]I) throws KSException {

        // Uses a default iteration count of 1024.
        return Pbes1Encrypt(M, P, I, 1024);
    }
    
    /**
     *  PBES1 SEED Encryption
     * @param M
     * @param P
     * @param I
     * @param C
     * @return
     * @throws KSException
     */
    public byte[] Pbes1Encrypt(byte[]M, byte[] P, byte[]I, int C) throws KSException {

        // Must precede the read of mIv, because PBKDF1 rewrites mIv for the SEED and ARIA ids.
        byte K[] = PBKDF1(P,I,C,16);
        byte V[] = mIv;
        // Rounds down to a 16-byte multiple and adds one block, so the padding is always 1 to 16
        // bytes. For example, 20 bytes become 32 with twelve 0x0C bytes, and 32 bytes become 48
        // with sixteen 0x10 bytes.
        byte N[] = new byte[M.length/16*16+16];

        System.arraycopy(M, 0, N, 0, M.length);
        for(int i=0;i<N.length-M.length;i++) {
            N[i+M.length] = (byte)(N.length-M.length);
        }

        // SEED Encrypt
        KSSeed seed = new KSSeed();
        // Encrypts with SEED whatever mAlgorithmId holds; only the decrypt methods switch cipher
        // by id.
        byte C1[] = seed.CBCEncrypt(N, V, K);
        KSUtil.removeBytes(N);
        return C1;
    }
    
    /**
     * PBES2의 SEED 암호화
     * @param M
     * @param P
     * @param I
     * @return
     * @throws KSException
     */
    public byte[] Pbes2Encrypt(byte[]M, byte[] P, byte[]I) throws KSException {

        return Pbes2Encrypt(M, P, I, 1024);
    }
    
    /**
     * PBES2의 SEED 암호화
     * @param M
     * @param P
     * @param I
     * @param C
     * @return
     * @throws KSException
     */
    public byte[] Pbes2Encrypt(byte[]M, byte[] P, byte[]I, int C) throws KSException {

        // PBKDF2 does not touch mIv, so V is whatever IV the constructor stored.
        byte K[] = PBKDF2(P,I,C,16);
        byte V[] = mIv;
        // Uses the same padding rule as Pbes1Encrypt.
        byte N[] = new byte[M.length/16*16+16];

        System.arraycopy(M, 0, N, 0, M.length);
        for(int i=0;i<N.length-M.length;i++) {
            N[i+M.length] = (byte)(N.length-M.length);
        }

        // SEED Encrypt
        KSSeed seed = new KSSeed();
        byte C1[] = seed.CBCEncrypt(N, V, K);
        KSUtil.removeBytes(N);
        return C1;
    }

    /**
     * PBES1 복호화
     * @param C1
     * @param P
     * @param I
     * @param C
     * @return
     * @throws KSException
     */
    public byte[] Pbes1Decrypt(byte[] C1, byte[]P, byte[] I, int C) throws KSException {

        byte K[] = null;
        byte M[] = null;
        int size = 0;

        // PBKDF1 also sets mIv here, so V must be read after it.
        if(mAlgorithmId == PKCS5OID_PBEWithSHA1AndSEED || mAlgorithmId == PKCS5OID_PBEWithSHA1AndSEED1){
            K = PBKDF1(P,I,C,16);
            byte V[] = mIv;
            KSSeed seed = new KSSeed();
            M = seed.CBCDecrypt(C1, V, K);
            size = M.length;
        }  else if(mAlgorithmId == PKCS5OID_PKCS12KDF) {
            // ID byte 1 yields the key and ID byte 2 the IV, each derived separately from the same
            // password, salt and count; mIv is ignored.
            byte KEY[] = PKCS12_KDF(P,(byte)1,I,C,16);
            byte V[] = PKCS12_KDF(P,(byte)2,I,C,16);
            KSSeed seed = new KSSeed();
            M = seed.CBCDecrypt(C1, V, KEY);
            size = M.length;
        }else if(mAlgorithmId == PKCS5OID_PBEWithSHA1AndARIA){
            K = PBKDF1(P,I,C,16);
            byte V[] = mIv;
            KSAria aria = new KSAria(128);
            M = aria.decryptCBC(C1, V, K);
            size = M.length;
        }else {
            // Ids other than the two SEED ids and the ARIA id reach PBKDF1, which throws
            // KSException for them.
            K = PBKDF1(P,I,C,16);
            byte V[] = mIv;
            KSAria aria = new KSAria(128);
            M = aria.decryptCBC(C1, V, K);
            size = M.length;
        }

        int nCheckPadding = 0;
        // The last byte gives the pad length (0 to 255). A first byte other than 0x30, or any of
        // the last n bytes differing from n, returns null instead of throwing. For example, a
        // plaintext ending in 04 04 04 04 loses 4 bytes.
        nCheckPadding = M[size-1]&0xFF;
        if(M[0] != (byte)0x30) return null;
        for(int i=0;i<nCheckPadding;i++) {
            if(M[size-1-i] != (byte)nCheckPadding) {
                return null;
            }
        }

        byte M0[] = new byte[size-nCheckPadding];
        System.arraycopy(M, 0, M0, 0, M0.length);
        KSUtil.removeBytes(M);

        return M0;
    }
    
    /**
     * PBES2 복호화
     * @param C1
     * @param P
     * @param I
     * @param C
     * @return
     * @throws KSException
     */
    public byte[] Pbes2Decrypt(byte[] C1, byte[]P, byte[] I, int C) throws KSException {

        byte K[] = null;
        byte M[] = null;
        int size = 0;

        // Read once before branching, because PBKDF2 never changes mIv.
        byte V[] = mIv;

        if(mAlgorithmId == PKCS5OID_PBEWithSHA1AndSEED || mAlgorithmId == PKCS5OID_PBEWithSHA1AndSEED1){
            K = PBKDF2(P,I,C,16);
            KSSeed seed = new KSSeed();
            M = seed.CBCDecrypt(C1, V, K);
            size = M.length;
        }else if(mAlgorithmId == PKCS5OID_PBEWithSHA1AndARIA){ //ARIA:20
            K = PBKDF2(P,I,C,16);
            KSAria aria = new KSAria(128);
            M = aria.decryptCBC(C1, V, K);
            size = M.length;
        }else if(mAlgorithmId == PKCS5OID_PBEWithSHA1AndTDES){  // TDES:3
            // Triple DES takes a 24-byte key; SEED and ARIA take 16.
            K = PBKDF2(P,I,C,24);
            KSTdes tdes = new KSTdes();
            M = tdes.decryptCBC(C1, V, K);
            size = M.length;
        }

        // Applies the same 0x30 check and padding check as Pbes1Decrypt.
        int nCheckPadding = 0;
        nCheckPadding = M[size-1]&0xFF;
        if(M[0] != (byte)0x30) return null;
        for(int i=0;i<nCheckPadding;i++) {
            if(M[size-1-i] != (byte)nCheckPadding) {
                return null;
            }
        }

        byte M0[] = new byte[size-nCheckPadding];
        System.arraycopy(M, 0, M0, 0, M0.length);
        KSUtil.removeBytes(M);

        return M0;
    }

    /**
     * PKCS#5 Password KDF (<=SHA-1)
     * @param P the password used in the derivation
     * @param I a salt
     * @param C iteration count
     * @param dKeyLen the length of the derived key in octets
     * @return the derived key
     * @throws KSException
     */
    public byte[] PBKDF1(byte[] P, byte[] I, int C, int dKeyLen) throws KSException {
        // One SHA-1 digest supplies at most 20 bytes, so a longer key is rejected for these ids.
        if((dKeyLen>20 && mAlgorithmId == PKCS5OID_PBEWithSHA1AndSEED)||
               (dKeyLen>20 && mAlgorithmId ==  PKCS5OID_PBEWithSHA1AndSEED1)||
               (dKeyLen>20 && mAlgorithmId ==  PKCS5OID_PBEWithSHA1AndARIA))

        {
            throw new KSException("derived key too long");
        }
        if((mAlgorithmId != PKCS5OID_PBEWithSHA1AndSEED)&&
               (mAlgorithmId != PKCS5OID_PBEWithSHA1AndSEED1)&&
               (mAlgorithmId != PKCS5OID_PBEWithSHA1AndARIA)) {
            throw new KSException("not supported algorithm");
        }

        // Hashes the password followed by the salt to give T_0. A count C of 1 or less leaves that
        // single digest.
        byte[] PS = new byte[P.length + I.length];
        System.arraycopy(P, 0, PS, 0, P.length);
        System.arraycopy(I, 0, PS, P.length, I.length);

        KSSha1 sha1 = new KSSha1();

        // T_0
        byte[] T = sha1.digest(PS);

        // T_i = SHA1(T_{i-1}), 1 <= i < C
        for(int i = 1; i < C;i++) {
            T = sha1.digest(T);
        }

        byte[] DK = new byte[dKeyLen];
        // The key is the first dKeyLen bytes of the last digest.
        System.arraycopy(T, 0, DK, 0, dKeyLen);

        // Sets mIv as a side effect. The SEED id gets a fixed 16-byte ASCII string. SEED1 and ARIA
        // get the first 16 bytes of the SHA-1 of digest bytes 16 to 19; with dKeyLen 16, those
        // four bytes are exactly the ones left out of the key.
        if(mAlgorithmId == PKCS5OID_PBEWithSHA1AndSEED){
            mIv = new byte[16];
            System.arraycopy("0123456789012345".getBytes(), 0, mIv, 0, 16);
        }else if((mAlgorithmId == PKCS5OID_PBEWithSHA1AndSEED1)||
                     (mAlgorithmId == PKCS5OID_PBEWithSHA1AndARIA)) {
            byte[] foo = new byte[4];
            System.arraycopy(T, 16, foo, 0, foo.length);
            foo = sha1.digest(foo);

            mIv = new byte[16];
            System.arraycopy(foo, 0, mIv, 0, mIv.length);
        }else {
            throw new KSException("Not supported AlgorithmId");
        }

        // erase PS
        for(int i = 0;i < PS.length;i++) {
            PS[i] = 0;
        }

        return DK;
    }
    
    /**
     * PKCS#5 PBKDF2 with HMAC-SHA1 as PRF.
     *
     * @param P
     * @param I
     * @param C
     * @param dKeyLen
     * @return
     */
    public byte[] PBKDF2(byte[] P, byte[] I, int C, int dKeyLen) throws KSException {

        // Builds the key from 20-byte blocks, where block j hashes the salt followed by a 4-byte
        // big-endian j starting at 1. For example, dKeyLen 24 takes all of block 1 and 4 bytes of
        // block 2, while 16 takes the first 16 bytes of block 1.
        byte[] DK = new byte[dKeyLen];
        byte[] L = new byte[4];
        byte[] T = new byte[USIZE];
        int j    = 1;
        int from = 0;

        while (dKeyLen>0) {
            L[0] = (byte) (j >>> 24);
            L[1] = (byte) (j >>> 16);
            L[2] = (byte) (j >>> 8);
            L[3] = (byte) (j >>> 0);
            j++;

            // apply HMAC-SHA1 : f(P, STL, C)
            KSHmacSha sha = new KSHmacSha(P);
            sha.update(I);
            sha.update(L);

            byte[] tmpT = sha.doFinal();
            // U_1 seeds the XOR accumulator T.
            System.arraycopy(tmpT, 0, T, 0, USIZE);

            // T = (U)^i ^ (U)^{i-1} ^ ... ^ (U)^1
            for (int i = 2; i <= C; i++) {

                sha = new KSHmacSha(P);
                sha.update(tmpT);
                System.arraycopy(sha.doFinal(), 0, tmpT, 0, USIZE);

                // XOR Operation
                for (int k = 0; k < USIZE; k++) {
                    T[k] = (byte)(T[k] ^ tmpT[k]);
                }
            }

            // copy T to derived key
            if (dKeyLen < USIZE) {
                // copy from T to DK(output)

                System.arraycopy(T, 0, DK, from, dKeyLen);
                from += dKeyLen;
                dKeyLen = 0;

            } else {
                // still more than 20
                System.arraycopy(T, 0, DK, from, USIZE);
                from    += USIZE;
                dKeyLen -= USIZE;
            }
        }
        return DK;
    }

    /**
     * Treats the two octet strings as big integers, adds them plus one, keeps at most nSize/4
     * words of the sum, and encodes the result back to bytes.
     */
    public byte[] PKCS12_INT_ModAddInc(byte[] a, byte[] b, final int nSize) throws KSException {
        if (a == null || b == null) throw new KSException("input is invalid");

        int[] a0 = KSPkcs1.OS2IP(a);
        int[] b0 = KSPkcs1.OS2IP(b);

        KSBigInt bigInt = new KSBigInt();

        int[] result = null;
        if (bigInt.add(a0, a0.length, b0, b0.length)!=0)
            result = bigInt.increments(bigInt.mBigIntAddResult);

        if (result.length>nSize/4) {
            int[] result2 = new int[nSize/4];
            System.arraycopy(result, 0, result2, 0, result2.length);
            result = result2;
        }

        return KSPkcs1.I2OSP(result, KSBigInt.getByteLength(result, result.length));
    }
    
    /**
     * Fills D with 64 copies of ID, and fills I2 with 64 bytes of repeated salt followed by 64
     * bytes of repeated encoded password. It then hashes D followed by I2, rehashes C-1 times, and
     * replaces each 64-byte half of I2 with that half plus the repeated digest plus one.
     */
    byte[] PKCS12_KDF (byte[] P, byte ID, byte[] I, int C, int dKeySize) throws KSException {
        if (P == null || I == null) throw new KSException("input is invalid");

        // Caps the output at 16 bytes.
        if (dKeySize > 16 || dKeySize  > 16) throw new KSException("derivedKeysize is invalid");

        // 1. converting Password to two-byte characters
        byte[] pKeyPassWordText = P;
        // Precedes each password byte with 0x00 and ends with two zero bytes, so a 3-byte password
        // becomes 8 bytes.
        byte[] pKeyPassWordByte = new byte[2 + pKeyPassWordText.length * 2];
        int j = 0;
        for (int i = 0; i < pKeyPassWordText.length; i++) {
            pKeyPassWordByte[j++] = (byte) 0x00;
            pKeyPassWordByte[j++] = pKeyPassWordText[i];
        }
        pKeyPassWordByte[j++] = (byte) 0x00;  // null terminator
        pKeyPassWordByte[j] = (byte) 0x00;     // null terminator

        // 2. expanding ID
        byte[] D = new byte[VSIZE];
        Arrays.fill(D, ID);

        // 3. converting Salt to I
        // 3.1 initialization
        byte[] saltValue;
        saltValue = I;
        byte[] I2 = new byte[VSIZE*2];

        // 3.2 Salt value converting process
        for (int i = 0; i < VSIZE; i += saltValue.length) {
            int min = ((VSIZE - i) > saltValue.length) ? saltValue.length : (VSIZE - i);
            System.arraycopy(saltValue, 0, I2, i, min);
        }

        // 4. converting Password to make I
        // 4.1 initialization
        byte[] passwordByte = pKeyPassWordByte;

        // 4.2 Password value  converting process
        for (int i = VSIZE; i < VSIZE*2; i += passwordByte.length) {
            int min = ((VSIZE*2 - i) > passwordByte.length) ? passwordByte.length
                    : (VSIZE*2 - i);
            System.arraycopy(passwordByte, 0, I2, i, min);
        }

        // 7. calculate variables to use hash (SHA-1)
        int iterationA = dKeySize / USIZE + 1;
        byte[] result = new byte[dKeySize];
        byte[] gatheredHashsB;
        byte[] hashResult = new byte[USIZE];

        KSSha1 shAlgo = new KSSha1();

        for (int i = 0; i < iterationA; i++) {

            shAlgo.update(D, 0 , D.length);
            shAlgo.update(I2 , 0 , I2.length);
            shAlgo.doFinal(hashResult, 0);
            byte[] SHAResult = hashResult;

            // 8. iterate the hash C times
            for (int n = 1; n < C; n++) {
                SHAResult = shAlgo.digest(SHAResult);
            }

            // 9. rehashing and make a new hash value to XOR
            // 9.0 initializing
            gatheredHashsB = new byte[VSIZE];

            // 9.1 concatenation only the size of USIZE
            // hash result from step 8
            for (int k = 0; k < VSIZE; k += USIZE) {
                int minLength = (VSIZE - k) > USIZE ? USIZE : VSIZE - k;
                System.arraycopy(SHAResult, 0, gatheredHashsB, k, minLength);
            }

            // 10. final process of I in iteration
            // 10.0 initializing
            byte[] targetResult = new byte[VSIZE];

            // 10.1. adding I with I+Hashb
            for (int m = 0; m < I2.length; m += VSIZE) {
                System.arraycopy(I2, m, targetResult, 0, VSIZE);
                byte[] preI = PKCS12_INT_ModAddInc(targetResult, gatheredHashsB, VSIZE);
                System.arraycopy(preI, 0, I2, m, preI.length);
            }

            // 11. make a key in each loop
            if (i < iterationA - 1) {
                System.arraycopy(SHAResult, 0, result, i * hashResult.length, hashResult.length);
            } else {
                System.arraycopy(SHAResult, 0, result, (i * hashResult.length),
                        hashResult.length > dKeySize ? dKeySize
                                : (dKeySize - hashResult.length));
            }
        }

        // 12. ready to return value
        return result;

    }

    /**
     * Changes the branch for later calls but leaves mIv as it is.
     */
    public void setAlgorithmId(int alg) {
        mAlgorithmId = alg;
    }
    
    public int getAlgorithmId() {
        return mAlgorithmId;
    }
}
