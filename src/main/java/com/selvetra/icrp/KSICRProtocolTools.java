/*
 * Builds and parses the byte frames of a request/response protocol. Requests start with a two-byte
 * type, a two-byte big-endian length and a 40-byte index, followed by type-specific fields. The S1
 * and S2 builders first call makeIndexFromUser, which passes a 12-character value to a native
 * routine that fills the index, secret key and IV, and then pad and CBC-encrypt the payload
 * through SeedEncryption. Responses hold a length-prefixed code, message and encrypted bundle:
 * pickCertPlusKey checks their offsets and decrypts the bundle, and pickCert, pickKey, pickKmCert
 * and pickKmKey walk its fields.
 */
package com.selvetra.icrp;

import com.selvetra.ks.KSException;
import com.selvetra.ks.KSHex;
import com.selvetra.ks.KSNative;
import com.selvetra.ks.KSSeed;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Hashtable;

/**
 * Instances keep no fields of their own, so callers may use one instance for many frames; the only
 * mutable state is the static hashFlag, which all instances share.
 */
public class KSICRProtocolTools {
    
    /* code */
    public static final String CODE_ERR_NET_CONNECTION_FAIL             = "NT110";
    public static final String CODE_ERR_NET_READ                        = "NT301";
    public static final String CODE_ERR_NET_WRITE                       = "NT302";
    
    /**
     * Codes thrown when a required argument, decoded value or map entry is null, or the user value
     * has the wrong length.
     */
    public static final String CODE_ERR_NULL_CERTPLUSKEY                = "NL100";
    public static final String CODE_ERR_NULL_DATA                       = "NL101";
    public static final String CODE_ERR_NULL_CERT                       = "NL102";
    public static final String CODE_ERR_NULL_IV                         = "NL103";
    public static final String CODE_ERR_NULL_KEY                        = "NL104";
    public static final String CODE_ERR_NULL_RANDOMVALUE                = "NL105";
    public static final String CODE_ERR_NULL_PRIKEY                     = "NL106";
    public static final String CODE_ERR_NULL_USERRANDOMINPUT            = "NL107";
    public static final String CODE_ERR_NULL_INDEX                      = "NL108";
    
    public static final String CODE_ERR_CL_SAVE_CERT_AND_KEY_FAIL   = "CL400";
    
    /**
     * Codes thrown when encryption, decryption or frame-length checks fail while building or
     * parsing frames.
     */
    public static final String CODE_ERR_PT_ENCRYPTION                   = "PT200";
    public static final String CODE_ERR_PT_DECRYPTION                   = "PT201";
    public static final String CODE_ERR_PT_INVALID_TYPE                 = "PT202";
    public static final String CODE_ERR_PT_LENGTH                       = "PT203";
    public static final String CODE_ERR_PT_MAKE_INDEX                   = "PT204";
    public static final String CODE_ERR_PT_PICK_LENGTH                  = "PT205";
    public static final String CODE_ERR_PT_PICK_CERTPLUSKEY             = "PT206";

    /* param */
    public static boolean                                                  hashFlag        = false;
    /**
     * Upper bound on the two-byte length field that pickLengthWithoutIndexLength accepts; larger
     * values are rejected with PT203.
     */
    public static final int                                                MAX_PROTOCOL_DATA_LENGTH             = 8192;

    
    
	/**
     * R 타입 요청 데이터 생성
     */
    protected byte[] makeRequestData_R(String type, byte[] index, byte[] data) throws KSICRProtocolException {
        // Builds the R frame: type at bytes 0-1, length at 2-3, index at 4-43, a one-byte data
        // length at 44 and the raw, unencrypted data from 45 on.
        if(index == null) { throw new KSICRProtocolException(CODE_ERR_NULL_INDEX); }
        
        // header layout assumes a 40-byte index
        byte[] request = new byte[45+data.length];
        // The request array starts zeroed, so += copies the first two type bytes; a type shorter
        // than two bytes throws ArrayIndexOutOfBoundsException.
        byte[] t = type.getBytes();
		for(int i = 0; i < 2; i++)
			request[i] += t[i];
        
        //length
        request[2] = (byte) (((index.length+1+data.length)>>>8)&0xff);
        request[3] = (byte) (((index.length+1+data.length) & 0xff));
        //index
        System.arraycopy(index, 0, request, 4, index.length);
        //data
        request[44] =   (byte)((data.length & 0xff));
        // The single byte at 44 holds only the low eight bits of data.length, so it states the
        // data length exactly only for data up to 255 bytes.
        System.arraycopy(data, 0, request, 45, data.length);
        
        return request;
    }
    
    /**
     * Packs cert and private key as two big-endian two-byte-length-prefixed fields; pickCert and
     * pickKey read this layout back.
     */
    protected byte[] makeCertPlusKey(byte[] cert, byte[] prikey) {
        byte[] tempCert  = new byte[2 + cert.length + 2 + prikey.length];
        
        // A 300-byte cert gives prefix bytes 0x01, 0x2C, and the key prefix then starts at offset
        // 302.
        tempCert[0] = (byte) (((cert.length) >>> 8) & 0xff);
        tempCert[1] = (byte) ((cert.length) & 0xff);
        System.arraycopy(cert, 0, tempCert, 2, cert.length);
        
        tempCert[2 + cert.length] =    (byte) (((prikey.length) >>> 8) & 0xff);
        tempCert[2 + cert.length + 1] = (byte) ((prikey.length) & 0xff);
        System.arraycopy(prikey, 0, tempCert, 2 + cert.length + 2, prikey.length);
        
        return tempCert;
    }
    
    /**
     * Same layout as makeCertPlusKey with two more fields appended; pickKmCert and pickKmKey
     * locate the third and fourth fields by skipping the earlier prefixes.
     */
    protected byte[] makeCertPlusKeyPlusKmCertPlusKmKey(byte[] cert, byte[] prikey, byte[] kmCert, byte[] kmKey) {
        byte[] tempCert  = new byte[   2 + cert.length
                                     + 2 + prikey.length
                                     + 2 + kmCert.length
                                     + 2 + kmKey.length
                                   ];
        
        tempCert[0] = (byte) (((cert.length) >>> 8) & 0xff);
        tempCert[1] = (byte) ((cert.length) & 0xff);
        System.arraycopy(cert, 0, tempCert, 2, cert.length);
        
        tempCert[2 + cert.length] =    (byte) (((prikey.length) >>> 8) & 0xff);
        tempCert[2 + cert.length + 1] = (byte) ((prikey.length) & 0xff);
        System.arraycopy(prikey, 0, tempCert, 2 + cert.length + 2, prikey.length);
        
        // Each prefix sits right after the previous field's data, so its offset is the sum of all
        // earlier prefixes and lengths.
        tempCert[2 + cert.length + 2 + prikey.length] =     (byte) (((kmCert.length) >>> 8) & 0xff);
        tempCert[2 + cert.length + 2 + prikey.length + 1] = (byte) ((kmCert.length) & 0xff);
        System.arraycopy(kmCert, 0, tempCert, 2 + cert.length + 2 + prikey.length + 2, kmCert.length);
        
        tempCert[2 + cert.length + 2 + prikey.length + 2 + kmCert.length] =     (byte) (((kmKey.length) >>> 8) & 0xff);
        tempCert[2 + cert.length + 2 + prikey.length + 2 + kmCert.length + 1] = (byte) ((kmKey.length) & 0xff);
        System.arraycopy(kmKey, 0, tempCert, 2 + cert.length + 2 + prikey.length + 2 + kmCert.length + 2, kmKey.length);
        
        return tempCert;
    }
    
    /**
     * S1 타입 요청 데이터 생성
     */
    protected byte[] makeRequestData_S1(String type, String userRandomInput, byte[] data) throws KSICRProtocolException, KSException {

        /* init */
        byte[] request;
        // The empty table made here is replaced by the table that makeIndexFromUser returns.
        Hashtable<String, Object> tIndex = new Hashtable<String, Object>();
        
        /* index 생성 */
        tIndex = makeIndexFromUser(userRandomInput, 0);        
        byte[] index = (byte[]) tIndex.get("INDEX");
            
        /* [1] 데이터 암호화     */
        byte[] seedCBCEncData = null;
        // makeIndexFromUser stores the key under "SEED_SKEY"; tables from makeIndex hold it under
        // "SEED_SECRETKEY" instead.
        byte[] seedKey = (byte[]) tIndex.get("SEED_SKEY");
        seedCBCEncData = SeedEncryption(data, (byte[]) tIndex.get("SEED_IV"), seedKey);
        
        // 46 is 2 type + 2 length + 40 index + 2 ciphertext-length bytes, so this size assumes a
        // 40-byte index.
        request = new byte[46+seedCBCEncData.length];


        byte[] t = type.getBytes();
        for(int i = 0; i < 2; i++)
			request[i] += t[i];

        //length
        request[2] = (byte) (((index.length+2+seedCBCEncData.length)>>>8)&0xff);
        // Length covers the index, the two-byte ciphertext length and the ciphertext, e.g. 40 + 2
        // + 32 = 74.
        request[3] = (byte) (((index.length+2+seedCBCEncData.length) & 0xff));
                
        //index
        System.arraycopy(index, 0, request, 4, index.length);
        
        //data   
        
        request[index.length+4] = (byte) (((seedCBCEncData.length)>>>8)&0xff);
        // A two-byte big-endian ciphertext length follows the index directly, unlike the one-byte
        // length in the R frame.
        request[index.length+4+1] = (byte) (((seedCBCEncData.length)& 0xff));
                
        //cadata
        System.arraycopy(seedCBCEncData, 0, request, index.length+4+2, seedCBCEncData.length);
        
        return request;
    }
    
    /**
     * S2 타입 요청 데이터 생성
     */
    protected byte[] makeRequestData_S2(String type, String userRandomInput, byte[] crc, int optionFlag, byte[] encryptedOptionData, byte[] data) throws KSICRProtocolException, KSException {
        
        
        /* init */
        byte[] request;
        Hashtable<String, Object> tIndex = new Hashtable<String, Object>();
        
        /* index 생성 */
        tIndex = makeIndexFromUser(userRandomInput, optionFlag);        
        // optionFlag both goes into the frame and chooses which native routine derives the index,
        // key and IV.
        byte[] index = (byte[]) tIndex.get("INDEX");

        /* [1] 데이터 암호화     */
        byte[] seedCBCEncData = null;
        byte[] seedKey = (byte[]) tIndex.get("SEED_SKEY");        
        seedCBCEncData = SeedEncryption(data, (byte[]) tIndex.get("SEED_IV"), seedKey);
        
        // Size is header 45 (type, length, 40-byte index, crc-length byte) plus crc, option flag,
        // option length, option data, two ciphertext-length bytes and the ciphertext.
        request = new byte[crc.length + 45 +1+1+encryptedOptionData.length+2+seedCBCEncData.length];
        
        byte[] t = type.getBytes();
        for(int i = 0; i < 2; i++)
			request[i] += t[i];
        
        //length
        request[2] = (byte) (((index.length+1+ crc.length +1+1+encryptedOptionData.length+2+seedCBCEncData.length)>>>8)&0xff);
        // The length field counts everything after byte 3, so it equals the total size minus 4.
        request[3] = (byte) (((index.length+1+ crc.length +1+1+encryptedOptionData.length+2+seedCBCEncData.length) & 0xff));
        
        //index
        System.arraycopy(index, 0, request, 4, index.length);
        
        
        //crc
        request[44] = (byte) ((crc.length & 0xff));
        
        // Position 44 is written as a constant while the crc copy uses index.length + 5; the two
        // agree only for a 40-byte index.
        System.arraycopy(crc, 0, request, index.length +4+1, crc.length);
        
        //옵션 구분자
        request[index.length+4+1+crc.length]     =  (byte) (optionFlag & 0xff);
        //옵션 데이터 길이
        request[index.length+4+1+crc.length+1]   =  (byte) (encryptedOptionData.length & 0xff);
        //옵션 데이터
        System.arraycopy(encryptedOptionData, 0, request, index.length+4+1+crc.length+1+1, encryptedOptionData.length);
        
        //data
        request[index.length+4+1+crc.length+1+1+encryptedOptionData.length] = (byte) (((seedCBCEncData.length)>>>8)&0xff);
        // After the option flag and the one-byte option length comes a two-byte big-endian
        // ciphertext length, e.g. 48 stored as 0x00, 0x30.
        request[index.length+4+1+crc.length+1+1+encryptedOptionData.length+1] =  (byte) (((seedCBCEncData.length) & 0xff));
        
        //cadata
        System.arraycopy(seedCBCEncData, 0, request, index.length+4+1+crc.length+1+1+encryptedOptionData.length+2, seedCBCEncData.length);
        
        
        return request;
    }

    
    /**
     * 데이터 암호화
     */
    protected byte[] SeedEncryption(byte[] data, byte[] iv, byte[] secretKey) throws KSICRProtocolException, KSException {
        
        // A null data argument is reported with the NL100 code here.
        if(data == null) { throw new KSICRProtocolException(CODE_ERR_NULL_CERTPLUSKEY); }
        if(iv == null) { throw new KSICRProtocolException(CODE_ERR_NULL_IV); }
        if(secretKey == null) { throw new KSICRProtocolException(CODE_ERR_NULL_KEY); }
        
        /* Seed Padding  Start*/
        
        int m = data.length;
        // n is always 1 to 16, so at least one pad byte is added, e.g. 20 bytes gives n = 12 and
        // 32 bytes, while 32 bytes gives n = 16 and 48 bytes.
        int n = 16 - m%16;
        byte[] padding = new byte[m + n];

        System.arraycopy(data, 0, padding, 0, data.length);
        
        // Every pad byte holds the pad count, which SeedDecryption reads from the last byte to
        // strip the padding.
        for(int i=0;i<n;i++){
            padding[m+i] = (byte)(n);
        }
        
       /* Seed Padding  End*/
        

        KSSeed kseed = new KSSeed();
        // The padded length is a multiple of 16, as CBC encryption over 16-byte blocks requires.
        byte[] encryImei = kseed.CBCEncrypt(padding, iv, secretKey);

        return encryImei;
    }
    
    /**
     * 데이터 복호화
     */
    protected byte[] SeedDecryption(byte[] data, byte[] iv, byte[] secretKey) throws KSICRProtocolException, KSException {
       
        
        // A null data argument is reported with the NL100 code here as well.
        if(data == null) { throw new KSICRProtocolException(CODE_ERR_NULL_CERTPLUSKEY); }
        if(iv == null) { throw new KSICRProtocolException(CODE_ERR_NULL_IV); }
        if(secretKey == null) { throw new KSICRProtocolException(CODE_ERR_NULL_KEY); }
        
                KSSeed kseed = new KSSeed();
                // An empty or null result is rejected before the last byte is read, avoiding an
                // out-of-range index.
                byte[] tempDecrRes = kseed.CBCDecrypt(data, iv, secretKey);
                
                if(tempDecrRes == null || tempDecrRes.length == 0) {
                    throw new KSICRProtocolException(CODE_ERR_PT_DECRYPTION);
                }
                // As a signed byte, any value from 0x80 up is negative and fails the n < 1 check,
                // like 0 or anything above 16.
                byte n = (byte) tempDecrRes[tempDecrRes.length-1];
                if(n < 1 || n > 16 || n > tempDecrRes.length){
                    throw new KSICRProtocolException(CODE_ERR_PT_DECRYPTION);
                }
                // Removes n bytes from the end, e.g. 32 decrypted bytes ending in 0x0C leave 20.
                byte[] decrRes = new byte[tempDecrRes.length - n];
                System.arraycopy(tempDecrRes, 0, decrRes, 0, tempDecrRes.length - n);
                
                return decrRes;
    }
    
    /**
     * TYPE 추출
     */
    protected String pickTypeToString(byte[] protocolData) {

        // Decodes the first two bytes with the platform charset; data shorter than two bytes
        // throws ArrayIndexOutOfBoundsException.
        byte[] type = new byte[2];
        
        for(int i=0;i<2;i++){
            type[i]=protocolData[i];
        }
        return new String(type);
    }
    
    
    /**
     * 길이값 추출
     */
    protected int pickLengthWithoutIndexLength(byte[] protocolData) throws KSICRProtocolException {

        // Reads bytes 2-3 as a big-endian value from 0 to 65535, which is then checked against the
        // 8192 limit.
        int length = (int)(((protocolData[2]&0xff)*256) + (protocolData[3]&0xff));
        
        if(length < 0 || length > MAX_PROTOCOL_DATA_LENGTH) {
            throw new KSICRProtocolException(CODE_ERR_PT_LENGTH);}
        
        // Subtracts the 40-byte index, e.g. a field of 51 yields 11; a field below 40 yields a
        // negative result.
        length = length-40;
        
        return length;
    }
    
    
    
    /**
     * Code 추출
     */
    protected byte[] pickCode(byte[] protocalData) {

        // The code length is one signed byte, so a value of 0x80 or more makes the new array's
        // size negative and throws.
        byte length = (byte) protocalData[0];
        byte[] code = new byte[length];
        System.arraycopy(protocalData, 0+1, code, 0, length);
        return code;
    }
    
    /**
     * Code 추출 (String)
     */
    protected String pickCodeToString(byte[] protocalData) {

        return new String(pickCode(protocalData));
    }
    
    /**
     * Message 추출
     */
    protected byte[] pickMessage(byte[] protocalData) {
        // The message length sits right after the code, at offsets cdLen + 1 and cdLen + 2, and
        // the message itself starts at cdLen + 3.
        int cdLen = pickCode(protocalData).length; 
        int firstLength = 0+1+cdLen;       
        int secondLength = (int)(((protocalData[(cdLen+1)]&0xff)*256) + (protocalData[(cdLen+2)]&0xff));
        byte[] message = new byte[secondLength];
        System.arraycopy(protocalData, firstLength+2, message, 0, message.length);
        return message;        
    }
    
    /**
     * Message 추출 (String)
     */
    protected String pickMessageToString(byte[] protocalData) {

        return new String(pickMessage(protocalData));
    }
    
    /**
     * CertPlusKey 추출
     */
    protected byte[] pickCertPlusKey(byte[] protocalData, byte[] iv, byte[] secretKey) throws KSICRProtocolException, KSException {
        
        // Response layout: one code-length byte, code, two-byte message length, message, two-byte
        // bundle length and the encrypted bundle.
        if(protocalData == null) { throw new KSICRProtocolException(CODE_ERR_NULL_DATA); }
        if(iv == null) { throw new KSICRProtocolException(CODE_ERR_NULL_IV); }
        if(secretKey == null) { throw new KSICRProtocolException(CODE_ERR_NULL_KEY); }
        
        // An empty array gives -1, and a code-length byte of 0x80 or more reads as negative; both
        // are rejected before any indexing.
        int cdLen = protocalData.length > 0 ? protocalData[0] : -1;
        // Checks that the code plus the two message-length bytes fit after offset 1.
        if(cdLen < 0 || !isRangeValid(protocalData, 1, cdLen + 2)) {
            throw new KSICRProtocolException(CODE_ERR_PT_PICK_LENGTH);
        }
        int msgLen = (int)(((protocalData[(cdLen+1)]&0xff)*256) + (protocalData[(cdLen+2)]&0xff));
        // Checks the message and the two bundle-length bytes after it, so headerLength + 1 is
        // known to be in range below.
        if(!isRangeValid(protocalData, cdLen + 3, msgLen + 2)) {
            throw new KSICRProtocolException(CODE_ERR_PT_PICK_LENGTH);
        }
        
        // headerLength is the offset of the bundle length, e.g. a 5-byte code and a 10-byte
        // message give 5 + 1 + 10 + 2 = 18.
        int headerLength = pickCode(protocalData).length + 1 + pickMessage(protocalData).length + 2;
        // With that example the bundle length is read from bytes 18-19 and the ciphertext starts
        // at 20.
        int firstLength = (int)(((protocalData[headerLength]&0xff)*256) + (protocalData[headerLength+1]&0xff));
        if(!isRangeValid(protocalData, headerLength + 2, firstLength)) {
            throw new KSICRProtocolException(CODE_ERR_PT_PICK_CERTPLUSKEY);
        }
        byte[] encCertPlusKey = new byte[firstLength];
        byte[] tempSeedDecrPlusKey = new byte[firstLength];
        System.arraycopy(protocalData, headerLength+2, encCertPlusKey, 0, firstLength);
        // The decrypted result is the makeCertPlusKey layout, ready for pickCert and pickKey.
        return SeedDecryption(encCertPlusKey, iv, secretKey);
    }
    
    private static boolean isRangeValid(byte[] data, int offset, int length) {
        // Comparing length with data.length - offset, instead of adding offset + length, keeps the
        // check from overflowing int for large lengths.
        return offset >= 0 && length >= 0 && offset <= data.length && length <= data.length - offset;
    }
    
    /**
     * Cert 추출   
     */
    protected byte[] pickCert(byte[] certPlusKey) {
        // Reads the first two-byte big-endian prefix and copies that many bytes starting at offset
        // 2.
        int firstLength = (int)(((certPlusKey[0]&0xff)*256) + (certPlusKey[0+1]&0xff));
        byte[] cert = new byte[firstLength];
        System.arraycopy(certPlusKey, 2, cert, 0, firstLength);
        return cert;
    }

    /**
     * 개인키 추출   
     */
    protected byte[] pickKey(byte[] certPlusKey) {
        // The key prefix follows the cert field, so it starts at cert length + 2.
        int secondLineStart = pickCert(certPlusKey).length+2;
        int secondLength = (int)(((certPlusKey[secondLineStart]&0xff)*256) + (certPlusKey[secondLineStart+1]&0xff));
        byte[] prikey = new byte[secondLength];
        System.arraycopy(certPlusKey, secondLineStart+2, prikey, 0, secondLength);
        return prikey;
    }
    
    
    /**
     * KM 인증서 추출   
     */
    protected byte[] pickKmCert(byte[] certPlusKey) {
        int secondLineStart = pickCert(certPlusKey).length+2;
        // The third field starts after the cert and key fields, each preceded by its two-byte
        // prefix.
        int thirdLineStart =secondLineStart+2+ (int)(((certPlusKey[secondLineStart]&0xff)*256) + (certPlusKey[secondLineStart+1]&0xff));
        int thirdLength = (int)(((certPlusKey[thirdLineStart]&0xff)*256) + (certPlusKey[thirdLineStart+1]&0xff));
        byte[] kmCert = new byte[thirdLength];
        System.arraycopy(certPlusKey, thirdLineStart+2, kmCert, 0, thirdLength);
        return kmCert;
    }
    
    /**
     * KM 개인키 추출   
     */
    protected byte[] pickKmKey(byte[] certPlusKey) {
        int secondLineStart = pickCert(certPlusKey).length+2;
        int thirdLineStart =secondLineStart+2+ (int)(((certPlusKey[secondLineStart]&0xff)*256) + (certPlusKey[secondLineStart+1]&0xff));
        // Skips the third field's prefix and data to reach the fourth; each call re-walks the
        // earlier prefixes from the start.
        int fourthLineStart = thirdLineStart+2+ (int)(((certPlusKey[thirdLineStart]&0xff)*256) + (certPlusKey[thirdLineStart+1]&0xff));
        int fourthLength = (int)(((certPlusKey[fourthLineStart]&0xff)*256) + (certPlusKey[fourthLineStart+1]&0xff));
        byte[] kmKey= new byte[fourthLength];
        System.arraycopy(certPlusKey, fourthLineStart+2, kmKey, 0, fourthLength);
        return kmKey;
    }
    
    /**
     * 인덱스 추출
     */
    protected byte[] pickIndex(Hashtable<String, Object> index) {
        
        // Hashtable.get returns null when no "INDEX" entry exists; a null table throws
        // NullPointerException.
        return (byte[]) index.get("INDEX");
    }
    
    /**
     * userRandomValue 추출
     */
    protected String pickUserRandomValue(Hashtable<String, Object> index) throws KSICRProtocolException {
        
        /* param check */
        if(index == null) { throw new KSICRProtocolException(CODE_ERR_NULL_DATA); }
        
        // A missing entry returns null from the table and is turned into an NL105 exception.
        String rv = (String) index.get("USERRANDOMVALUE");
        
        if(rv == null) {
            throw new KSICRProtocolException(CODE_ERR_NULL_RANDOMVALUE);
        }
        return rv;
    }
    
    /**
     * 인덱스 생성
     */
    protected Hashtable<String, Object> makeIndex(){
        
        // Output buffers that the native routine fills: a 20-byte index, a 16-byte secret key and
        // a 16-byte IV.
        byte[] index = new byte[20];
        byte[] secretKey = new byte[16];
        byte[] iv = new byte[16];
        Hashtable<String, Object> resultHt = new Hashtable<String, Object>();

        SecureRandom random = null;
        
        try {
            random = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] randomBytes;
        
        // generateSeed returns exactly 12 bytes, which the loop below turns into digit characters.
        randomBytes = random.generateSeed(12);
        
        for (int i = 0; i < 12; i++) {
        	// Each byte becomes an ASCII digit: 200 % 10 = 0 gives '0', and 43 % 10 = 3 gives '3'.
        	randomBytes[i] = (byte) ((randomBytes[i] & 0xff) % 10 + 0x30);
        }
        String tmpStr = new String(randomBytes,0,12);
        
        // The static hashFlag, shared by all instances, picks icrpcore when false and icrpcore2
        // when true.
        if(!hashFlag) {
        	KSNative.getInstance().icrpcore(index, secretKey, iv, randomBytes, randomBytes.length);
        }
        else if(hashFlag) {
        	KSNative.getInstance().icrpcore2(index, secretKey, iv, randomBytes, randomBytes.length);
        }

        // The stored index is the byte form of the lower-case hex encoding of the 20 derived
        // bytes, the 40-byte index the frame builders expect.
        resultHt.put("INDEX", KSHex.encodeLower(index).getBytes());
        resultHt.put("USERRANDOMVALUE", tmpStr);
        resultHt.put("SEED_SECRETKEY", secretKey);
        resultHt.put("SEED_IV", iv);
        
        return resultHt;
    }
    
    /**
     * 유저 값으로 인덱스 생성
     * @throws KSICRProtocolException 
     */
    protected Hashtable<String, Object> makeIndexFromUser(String userRandomInput, int optionFlag) throws KSICRProtocolException{
        // The value must be exactly 12 characters; a null value throws NullPointerException on
        // length().
        if(userRandomInput.length() != 12) { throw new KSICRProtocolException(CODE_ERR_NULL_USERRANDOMINPUT); }
        byte[] index = new byte[20];
        byte[] iv = new byte[16];
        byte[] secretKey = new byte[16];
        Hashtable<String, Object> initHashtable = new Hashtable<String, Object>();
        
        byte[] randomBytes;
        randomBytes = userRandomInput.getBytes();
	    // The string is rebuilt from the first 12 bytes of the platform encoding, which match the
	    // input only when each character encodes to one byte.
	    String tmpStr = new String(randomBytes,0,12);
        
	    // Flags 0 and 1 use icrpcore and 2 and 3 use icrpcore2, the same choice that hashFlag
	    // makes in makeIndex.
	    if(optionFlag == 0 || optionFlag == 1) {
	    	KSNative.getInstance().icrpcore(index, secretKey, iv, randomBytes, randomBytes.length);
	    }
	    else if(optionFlag == 2 || optionFlag == 3) {
	    	KSNative.getInstance().icrpcore2(index, secretKey, iv, randomBytes, randomBytes.length);
	    }
	    
		
        // Same table layout as makeIndex, except the key is stored under "SEED_SKEY", the name the
        // S1 and S2 builders read.
        initHashtable.put("INDEX", KSHex.encodeLower(index).getBytes());
        initHashtable.put("USERRANDOMVALUE", tmpStr);
        initHashtable.put("SEED_SKEY", secretKey);
        initHashtable.put("SEED_IV", iv);
        return initHashtable;
    }
}
