/*
 * Parses a DER RSAPrivateKey SEQUENCE into the word arrays and word counts that KSPkcs1's private
 * operations read. getKeyFromDer skips the version, then reads eight INTEGERs in fixed order: n,
 * e, d, p, q, dP, dQ, qInv. getParam returns each value and reports the bytes it consumed and the
 * value's word count through mTmpPos and mTmpSize, which the caller reads right after each call.
 * The arrays allocated on the fields are replaced by getParam results, so their lengths follow the
 * key.
 */
package com.selvetra.ks;

class KSPkcs1PrivateKey
{
    public static final int RSA_INT_SIZE = 64;

    public int nWordSize;
    public int eWordSize;
    public int dWordSize;
    public int pWordSize;
    public int qWordSize;
    public int dPWordSize;
    public int dQWordSize;
    public int qInvWordSize;
    
    //n = p*q
    public int n[] = new int[RSA_INT_SIZE + 1];

    public int e[] = new int[RSA_INT_SIZE / 2 + 1];

    public int qInv[] = new int[RSA_INT_SIZE / 2 + 1];
    
    public int d[] = new int[RSA_INT_SIZE + 1];

    public int p[] = new int[RSA_INT_SIZE / 2 + 1];
    public int q[] = new int[RSA_INT_SIZE / 2 + 1];

    public int dP[] = new int[RSA_INT_SIZE / 2 + 1];
    public int dQ[] = new int[RSA_INT_SIZE / 2 + 1];

    // position and word size of the last parsed parameter
    private int mTmpPos;
    private int mTmpSize;


    public KSPkcs1PrivateKey()
    {
    }

    public KSPkcs1PrivateKey(byte[] privateKey) throws KSException
    {
        getKeyFromDer(privateKey);
    }

    /**
     * Reads the key from a DER encoded RSAPrivateKey
     * @param value
     * @throws KSException
     */
    public void getKeyFromDer(byte value[]) throws KSException
    {
        if (value == null)
            throw new KSException("Input is null");

        KSDerType s = KSDer.dSEQUENCE(value, 0);

        int sp = s.ret;

        // The outer SEQUENCE must span the whole input exactly, so trailing bytes are rejected.
        if (s.len + sp != value.length)
            throw new KSException("Invalid input length");

        // version
        KSDerType version = KSDer.dINTEGER(value, sp);
        // The version INTEGER is only skipped; its value is not checked.
        sp += version.ret;

        n = getParam(value, sp);
        nWordSize = mTmpSize;
        sp += mTmpPos;

        e = getParam(value, sp);
        eWordSize = mTmpSize;
        sp += mTmpPos;

        d = getParam(value, sp);
        dWordSize = mTmpSize;
        sp += mTmpPos;

        p = getParam(value, sp);
        pWordSize = mTmpSize;
        sp += mTmpPos;

        q = getParam(value, sp);
        qWordSize = mTmpSize;
        sp += mTmpPos;

        dP = getParam(value, sp);
        dPWordSize = mTmpSize;
        sp += mTmpPos;

        dQ = getParam(value, sp);
        dQWordSize = mTmpSize;
        sp += mTmpPos;

        qInv = getParam(value, sp);
        qInvWordSize = mTmpSize;
        sp += mTmpPos;

        return;
    }

    /**
     * Reads one RSA integer parameter
     * @param value
     * @param sp : offset of the DER integer
     * @return
     * @throws KSException
     */
    public int[] getParam(byte[] value, int sp) throws KSException
    {
        int rsa_int_size;
        int begin;

        begin = sp;
        KSDerType d;
        d = KSDer.dINTEGER(value, sp);
        sp += d.ret;

        // skip leading zero octets
        int lead0 = 0;
        // lead0 counts leading zero octets, such as the sign octet DER adds when the top bit is
        // set.
        while (d.dest[lead0] == 0)
            lead0++;

        rsa_int_size = d.len - lead0;
        // Rounds up to 32-bit words: 129 bytes with one leading zero leave 128 bytes, which is 32
        // words.
        rsa_int_size = (rsa_int_size + 3) / 4;

        // The limit of 64 words is 2048 bits.
        if (rsa_int_size > RSA_INT_SIZE)
            throw new KSException("RSA key too large : " + rsa_int_size);

        // mTmpPos is the full size of the INTEGER including its tag and length, and the caller
        // adds it to its offset.
        mTmpPos = sp - begin;
        mTmpSize = rsa_int_size;

        return KSPkcs1.OS2IP(d.dest, lead0);
    }


}
