/*
 * Parses a DER SEQUENCE of two INTEGERs, modulus then public exponent, into word arrays. The outer
 * length must match the input exactly. getParam strips leading zero octets, enforces the 64-word
 * limit, and passes the consumed byte count and word count back through mTmpPos and mTmpSize.
 */
package com.selvetra.ks;

class KSPkcs1PublicKey
{
    public static final int RSA_INT_SIZE = 64;

    public int nWordSize;
    public int[] n = new int[RSA_INT_SIZE + 1];

    public int[] e = new int[RSA_INT_SIZE / 2 + 1];
    
    private int mTmpPos;
    private int mTmpSize;

    public KSPkcs1PublicKey()
    {
    }

    public KSPkcs1PublicKey(byte[] pub)  throws KSException
    {
        getKeyFromDer(pub);
    }
    public void getKeyFromDer(byte value[]) throws KSException
    {
        if (value == null)
            throw new KSException("Input is null");

        KSDerType s = KSDer.dSEQUENCE(value, 0);

        int sp = s.ret;

        if (s.len + sp != value.length)
            throw new KSException("Invalid input length");

        n = getParam(value, sp);
        nWordSize = mTmpSize;
        sp += mTmpPos;

        // Only the modulus word count is stored; RSAEP takes the exponent length from e.length.
        e = getParam(value, sp);
    }


    /**
     * Reads one RSA integer parameter
     * @param value
     * @param sp
     * @return
     * @throws KSException
     */
    public int[] getParam(byte[] value, int sp) throws KSException
    {
        int rsa_int_size;
        int begin;

        begin=sp;

        KSDerType d;
        d = KSDer.dINTEGER(value, sp);
        sp += d.ret;

        int lead0 = 0;
        // Leading zero octets are skipped before the word count is computed, so a sign octet does
        // not add a word.
        while (d.dest[lead0] == 0)
            lead0++;

        rsa_int_size = d.len - lead0;
        rsa_int_size = (rsa_int_size + 3) / 4;
        if (rsa_int_size > RSA_INT_SIZE)
            throw new KSException("RSA key too large : " + rsa_int_size);

        mTmpPos = sp - begin;
        mTmpSize = rsa_int_size;
        return KSPkcs1.OS2IP(d.dest, lead0);
    }



}
