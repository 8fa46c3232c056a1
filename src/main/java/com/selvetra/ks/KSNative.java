package com.selvetra.ks;

import android.support.annotation.NonNull;

import java.io.IOException;

/**
 * Facade over the native core library. Every native method below runs only after the static block
 * has loaded that library, and the wrappers turn native failures into negative error codes instead
 * of throwing.
 */
@Deprecated
public class KSNative {
    //-- Variable Section

    // Singleton object
    private static KSNative instance = null;

    // Signature algorithm
    private static final int SIGN_ALGID_SHA1RSA = 2;
    private static final int SIGN_ALGID_SHA1KCDSA = 6;
    private static final int SIGN_ALGID_SHA256KCDSA = 9;
    private static final int SIGN_ALGID_SHA256RSA = 20;

    private static final int BRIEF_SIGN_BUF = 512;

    ///////////////////////////
    //-- Method Section

    static {
        // A configured path loads that exact file with System.load. A null or empty path falls
        // back to the library name resolved by System.loadLibrary.
        if (KSCertificateManager.InnerNativeLibraryPath == null
                || KSCertificateManager.InnerNativeLibraryPath.equals(""))
            System.loadLibrary("KeySharp_Android_Core");
        else
            System.load(KSCertificateManager.InnerNativeLibraryPath);
    }

    /**
     * Lazy singleton without synchronization. Two threads calling this at the same time can each
     * create an instance, but the class holds no per-instance state, so either one works.
     */
    public static KSNative getInstance() {
        if (KSNative.instance == null)
            KSNative.instance = new KSNative();

        return KSNative.instance;
    }


    //-- Prevent creating instance.
    private KSNative() {
    }

    //--------------------------------------------------------------------------------

    /**
     * 인증서 발급 요청을 위한 CertReq와 키를 생성합니다.
     *
     * @param realName 실명
     * @param phone 전화번호
     * @param javaKey 키
     * @param email 이메일
     * @param department 부서
     * @param juminNo 주민번호
     * @param keySize 키 길이
     * @return 실패시 null
     */
    public CertReq pkcs10_CertReq(String realName, String phone, String javaKey,
                                  String email, String department, String juminNo, int keySize) {
        // Fixed 20 KB output buffer for the request. The native call must keep its result within
        // this size.
        byte[] certReqDER = new byte[1024 * 20];
        // Key buffer is sized from keySize, for example 2048 gives 16384 bytes.
        byte[] keyDER = new byte[keySize * 8];

        // The result array holds the status in [0], the request length in [1] and the key length
        // in [2]. Both outputs are copied out at those lengths.
        int[] iRet = PKCS10CertReq(certReqDER, 1, keyDER, 1, realName, phone,
                javaKey, email, department, juminNo, keySize);

        // Any negative status means failure, and the caller gets null rather than a partial
        // request.
        if (iRet[0] < 0)
            return null;

        CertReq certReq = new CertReq();
        certReq.CertRequest = new byte[iRet[1]];
        certReq.Key = new byte[iRet[2]];

        System.arraycopy(certReqDER, 0, certReq.CertRequest, 0, iRet[1]);
        System.arraycopy(keyDER, 0, certReq.Key, 0, iRet[2]);

        return certReq;
    }

    /**
     * RSA 또는 KCDSA 서명을 검증합니다. byte[]를 입력받습니다.
     *
     * @param data 원문
     * @param sign 서명 데이터
     * @return int 오류시 음수 반환
     */
    public int checkSign(byte[] data, byte[] sign) {
        // The native overload takes the whole arrays here. A null argument throws
        // NullPointerException before the native call.
        return checkSign(data, data.length, sign, sign.length);
    }

    /**
     * RSA 또는 KCDSA 서명을 검증합니다.
     *
     * @param data 원문
     * @param signData 원문에 대한 서명값
     * @param priKey 검증에 사용되는 데이터
     * @return int 오류시 음수 반환
     */
    public int pkcs1Verify(byte[] data, byte[] signData, byte[] priKey) {
        // Passes full array lengths. A null array throws NullPointerException, not a negative
        // code.
        return pkcs1Verify(data, data.length, signData, signData.length,
                priKey, priKey.length);
    }

    /**
     * KCDSA 또는 RSA 서명 알고리즘을 추출합니다.
     *
     * @param certificate 인증서
     * @return 오류시 -1102 반환, int 서명 알고리즘
     */
    public int getSignAlg(byte[] certificate) {
        // -1102 is returned on a parse failure and also for an RSA certificate whose algorithm is
        // neither sha1RSA nor sha256RSA.
        int iRet = KSException.KS_ERR_SIGN_NOT_SUPPORTED_ALG_ID;

        try {
            KSX509Util x509crt = new KSX509Util(certificate);

            // KCDSA인 경우
            if (KSDer.byteCompare(x509crt.subjectPublicKeyID, 0,
                    KSOid.publickeyIDKCDSA, 0, KSOid.publickeyIDKCDSA.length) == 0) {
                // For KCDSA the key size picks the hash. An integer of 256 or 257 bytes selects
                // SHA1KCDSA, and any other length selects SHA256KCDSA.
                KSDerType derType = KSDer.dINTEGER(x509crt.subjectPublicKey, 0);
                if (derType.len == 257 || derType.len == 256) {

                    iRet = SIGN_ALGID_SHA1KCDSA;
                } else {
                    iRet = SIGN_ALGID_SHA256KCDSA;
                }
            }
            // RSA인 경우
            else {
                // For RSA the choice rests only on the certificate's signature algorithm name,
                // compared case-sensitively.
                if (x509crt.signatureAlgorithm.equals("sha1RSA"))
                    iRet = SIGN_ALGID_SHA1RSA;
                else if (x509crt.signatureAlgorithm.equals("sha256RSA"))
                    iRet = SIGN_ALGID_SHA256RSA;
            }
        } catch (KSException e) {
            iRet = KSException.KS_ERR_SIGN_NOT_SUPPORTED_ALG_ID;
        }

        return iRet;
    }

    /**
     * RSA 서명 알고리즘을 추출합니다.
     * -코스콤 서명(약식,일반) 에서 사용
     *
     * @param signCert 서명 인증서
     * @return 오류시 -1102 반환, int 서명 알고리즘
     */
    private int getRSASignAlg(byte[] signCert) {
        // Unlike getSignAlg, this never checks for KCDSA, so a KCDSA certificate yields -1102
        // unless its algorithm name matches.
        int iRet = KSException.KS_ERR_SIGN_NOT_SUPPORTED_ALG_ID;

        try {
            KSX509Util x509crt = new KSX509Util(signCert);

            if (x509crt.signatureAlgorithm.equals("sha1RSA"))
                iRet = SIGN_ALGID_SHA1RSA;
            else if (x509crt.signatureAlgorithm.equals("sha256RSA"))
                iRet = SIGN_ALGID_SHA256RSA;
        } catch (KSException e) {
            iRet = KSException.KS_ERR_SIGN_NOT_SUPPORTED_ALG_ID;
        }

        return iRet;
    }

    /**
     * Returns null when decryption fails, after printing the stack trace, so callers must check
     * for null.
     */
    public byte[] getPureKey(byte[] keyPEM, byte[] password) {
        byte[] keyDER = null;
        KSPkcs8Util pkcs8 = new KSPkcs8Util();

        try {
            keyDER = pkcs8.getDecryptedPrivateKey(keyPEM, password);
        } catch (KSException e) {
            e.printStackTrace();
        }

        return keyDER;
    }

    /**
     * Reads the certificate and key files derived from certName. A missing or unreadable file maps
     * to -3003.
     */
    private CertificateSet readCertificateSet(String certName) throws KSException {
        byte[] signKeyPEM;

        byte[] cert;
        try {
            cert = KSUtil.readFile(KSUtil.makeSignCertFilePath(certName));

            if (cert == null)
                throw new KSException(KSException.FAIL_PKCS_IO);

            signKeyPEM = KSUtil.readFile(KSUtil.makeKeyFilePath(certName));

            if (signKeyPEM == null)
                throw new KSException(KSException.FAIL_PKCS_IO);

        } catch (IOException e) {
            throw new KSException(KSException.FAIL_PKCS_IO);
        }

        return new CertificateSet(cert, signKeyPEM);
    }

    /**
     * 코스콤 약식 전자서명을 생성합니다. byte[] to byte[]입니다.
     *
     * @param plainText 원문
     * @param retBuf 출력
     * @param signCertPEMPath 서명 인증서 경로
     * @param signKeyPEM 서명 개인키 패스워드
     * @return 오류시 음수 반환. Data를 사용하는 부분에서는 error처리가 필요함. 리턴값이 음수일때 Data를 사용할 경우 버퍼
     *         오버플로우 발생가능
     */
    public int KoscomByteBriefSign(byte[] plainText, byte[] retBuf,
                                   String signCertPEMPath, byte[] signKeyPEM) {
        // The finally block wipes the certificate, the encrypted key and any decrypted key, even
        // when signing fails.
        CertificateSet certificateSet = null;

        try {
            certificateSet = readCertificateSet(signCertPEMPath);

            return KoscomBriefSign(plainText, retBuf, certificateSet.getCert(),
                    certificateSet.getDecryptedPri(signKeyPEM));
        } catch (KSException e) {
            return e.errorCode;
        } finally {
            if (certificateSet != null)
                certificateSet.clear();
        }
    }

    /**
     * 코스콤 약식 전자서명을 생성합니다.
     *
     * @param plainText 원문
     * @param retBuf 출력
     * @param signCertPEM 서명 인증서
     * @param signKeyPEM 서명 개인키
     * @return 오류시 음수 반환
     */
    public int KoscomBriefSign(byte[] plainText,
                               byte[] retBuf,
                               byte[] signCertPEM,
                               byte[] signKeyPEM) {
        // A null key yields -1001 before any native call.
        if (signKeyPEM == null)
            return KSException.KS_INVALID_PASSWORD;

        int ret;

        try {
            // The algorithm comes from the RSA-only lookup, so -1102 can reach the native code as
            // signAlg.
            ret = KoscomBriefSign(plainText, retBuf, signKeyPEM,
                    getRSASignAlg(signCertPEM));
        } catch (Exception e) {
            return KSException.FAIL_PKCS_BUFFER_OVERFLOW;
        }

        // Every native failure collapses to -1101, so the native code's own error code is lost.
        if (ret < 0)
            ret = KSException.KS_ERR_SIGN_FAIL;

        return ret;
    }

    /**
     * 일반 전자서명을 생성합니다. byte[] to byte[]입니다.
     *
     * @param plainText 원문
     * @param retBuf 출력
     * @param signCertPEMPath 서명 인증서 경로
     * @param signKeyPEM 서명 개인키 패스워드
     * @return 오류시 음수 반환. Data를 사용하는 부분에서는 error처리가 필요함. 리턴값이 음수일때 Data를 사용할 경우 버퍼
     *         오버플로우 발생가능
     */
    public int KoscomByteSign(byte[] plainText, byte[] retBuf,
                              String signCertPEMPath, byte[] signKeyPEM) {
        CertificateSet certificateSet = null;

        try {
            certificateSet = readCertificateSet(signCertPEMPath);

            return KoscomSign(plainText, retBuf, certificateSet.getCert(),
                    certificateSet.getDecryptedPri(signKeyPEM));
        } catch (KSException e) {
            return e.errorCode;
        } finally {
            if (certificateSet != null)
                certificateSet.clear();
        }
    }

    /**
     * 일반 전자서명을 생성합니다. byte[]를 입력받습니다.
     *
     * @param plainText 원문
     * @param retBuf 출력
     * @param signCertPEM 서명 인증서
     * @param signKeyPEM 서명 개인키
     * @return 오류시 음수 반환
     */
    public int KoscomSign(byte[] plainText, byte[] retBuf, byte[] signCertPEM,
                          byte[] signKeyPEM) {
        int ret;

        try {
            // Any exception, including a null-argument NullPointerException, becomes -3004.
            ret = KoscomSign(plainText, retBuf, signCertPEM, signKeyPEM,
                    getRSASignAlg(signCertPEM));
        } catch (Exception e) {
            return KSException.FAIL_PKCS_BUFFER_OVERFLOW;
        }

        if (ret < 0)
            ret = KSException.KS_ERR_SIGN_FAIL;

        return ret;
    }

    /**
     * 일반 전자서명을 생성합니다. byte[] to byte[]입니다.
     *
     * @param signedData 원문
     * @param retBuf 출력
     * @param signCertPEMPath 서명 인증서 경로
     * @param signKeyObj 서명 개인키 패스워드
     * @return 오류시 음수 반환
     */
    public int CMSByteSign(byte[] signedData, byte[] retBuf,
                           String signCertPEMPath, byte[] signKeyObj) {
        CertificateSet certificateSet = null;

        try {
            certificateSet = readCertificateSet(signCertPEMPath);

            return CMSSign(signedData, retBuf, certificateSet.getCert(),
                    certificateSet.getDecryptedPri(signKeyObj));
        } catch (KSException e) {
            return e.errorCode;
        } finally {
            if (certificateSet != null)
                certificateSet.clear();
        }
    }

    /**
     * 일반 전자서명을 생성합니다. byte[]를 입력받습니다.
     *
     * @param signedData 원문
     * @param retBuf 출력
     * @param signCertPEM 서명 인증서
     * @param signKeyPEM 서명 개인키
     * @return 오류시 음수 반환
     */
    public int CMSSign(@NonNull byte[] signedData, byte[] retBuf, @NonNull byte[] signCertPEM,
                       @NonNull byte[] signKeyPEM) {
        int ret;

        try {
            // Uses getSignAlg, so both KCDSA and RSA certificates are accepted here, unlike the
            // Koscom variants.
            ret = CmsSign(signedData, retBuf, signCertPEM, signKeyPEM,
                    getSignAlg(signCertPEM));
        } catch (Exception e) {
            return KSException.FAIL_PKCS_BUFFER_OVERFLOW;
        }

        if (ret < 0)
            ret = KSException.KS_ERR_SIGN_FAIL;

        return ret;
    }

    /**
     * 일반 전자서명을 생성합니다. byte[] to byte[]입니다.
     *
     * @param signedData 일반전자서명 생성할 PlainText
     * @param retBuf 생성된 결과물이 저장될 endPos
     * @param signCertPEMPath 전자서명에 사용되는 인증서 경로
     * @param signKeyPEM 전자서명에 사용되는 키 패스워드
     * @param signingTime 전자서명 생성 날짜/시간
     * @return 전자서명 성공 -> >0, 전자서명 실패 -> <0
     */
    @Deprecated
    public int CMSByteSignWithSigningTime(byte[] signedData, byte[] retBuf,
                                          String signCertPEMPath, byte[] signKeyPEM, byte[] signingTime) {
        return CMSSignWithSigningTime(signedData, retBuf, signCertPEMPath,
                signKeyPEM, signingTime);
    }

    /**
     * 일반 전자서명을 생성합니다. byte[]를 입력받습니다.
     *
     * @param signedData 일반전자서명 생성할 PlainText
     * @param retBuf 생성된 결과물이 저장될 endPos
     * @param signCertPEM 전자서명에 사용되는 인증서 PEM
     * @param signKeyPEM 전자서명에 사용되는 개인키
     * @param signingTime 전자서명 생성 날짜/시간
     * @return 전자서명 성공 -> >0, 전자서명 실패 -> <0
     */
    @Deprecated
    public int CMSByteSignWithSigningTime(byte[] signedData, byte[] retBuf,
                                          byte[] signCertPEM, byte[] signKeyPEM, byte[] signingTime) {
        return CMSSignWithSigningTime(signedData, retBuf, signCertPEM,
                signKeyPEM, signingTime);
    }

    /**
     * The path overload reads the files, decrypts the key with the password and then wipes all
     * three buffers in finally.
     */
    public int CMSSignWithSigningTime(@NonNull byte[] signedData,
                                      byte[] retBuf,
                                      String signCertPEMPath,
                                      @NonNull byte[] signKeyPEM,
                                      @NonNull byte[] signingTime) {
        CertificateSet certificateSet = null;
        try {
            certificateSet = readCertificateSet(signCertPEMPath);

            return CMSSignWithSigningTime(signedData, retBuf, certificateSet.getCert(),
                    certificateSet.getDecryptedPri(signKeyPEM), signingTime);
        } catch (KSException e) {
            return e.errorCode;
        } finally {
            if (certificateSet != null)
                certificateSet.clear();
        }
    }

    /**
     * 일반 전자서명을 생성합니다. byte[]를 입력받습니다.
     * CMSSignWithSigningTime - SigningTime 추가된 일반 전자서명
     *
     * @param signedData 일반전자서명 생성할 PlainText
     * @param retBuf 생성된 결과물이 저장될 endPos
     * @param signCertPEM 전자서명에 사용되는 인증서
     * @param signKeyPEM 전자서명에 사용되는 개인키
     * @param signingTime 전자서명 생성 날짜/시간
     * @return 전자서명 성공 -> >0, 전자서명 실패 -> <0
     */
    public int CMSSignWithSigningTime(@NonNull byte[] signedData, byte[] retBuf, @NonNull byte[] signCertPEM,
                                      @NonNull byte[] signKeyPEM,
                                      @NonNull byte[] signingTime) {
        int ret;

        try {
            // signingTime is passed straight through without any format check.
            ret = CmsSignWithSigningTime(signedData, retBuf, signCertPEM,
                    signKeyPEM, signingTime, getSignAlg(signCertPEM));
        } catch (Exception e) {
            return KSException.FAIL_PKCS_BUFFER_OVERFLOW;
        }

        if (ret < 0)
            ret = KSException.KS_ERR_SIGN_FAIL;

        return ret;
    }

    public int CMSSignFile(byte[] szSrc,
                           String signCertPEMPath,
                           byte[] signKey,
                           byte[] signedCert,
                           byte[] szPath,
                           byte[] szDInfo) {
        // Here signKey is the password. A null password gives -3603.
        if (signKey == null)
            return KSException.PASSWORD_IS_NULL;

        byte[] signKeyPEM;
        byte[] signCertPEM;
        try {
            signCertPEM = KSUtil.readFile(KSUtil.makeSignCertFilePath(signCertPEMPath));
            // Unlike readCertificateSet, a missing file returns null instead of an error code. The
            // null then surfaces as -3602 or -3607 in the overload below.
            signKeyPEM = KSUtil.readFile(KSUtil.makeKeyFilePath(signCertPEMPath));
        } catch (IOException e) {
            return KSException.FAIL_PKCS_IO;
        }

        // getPureKey returns null when the password is wrong, and the next overload reports that
        // as -3607.
        return CMSSignFile(szSrc, signCertPEM, getPureKey(signKeyPEM, signKey),
                signedCert, szPath, szDInfo);
    }

    public int CMSSignFile(byte[] szSrc, byte[] signCertPEM, byte[] signKey,
                           byte[] signedCert, byte[] szPath, byte[] szDInfo) {
        // Each null argument has its own error code, so a caller can tell which input was missing.
        int nRet = 0;

        if (signCertPEM == null)
            return KSException.KSCERTIFICATE_IS_NULL;
        if (signKey == null)
            return KSException.PRIVATE_KEY_IS_NULL;
        if (signedCert == null)
            return KSException.FILEINFO_IS_NULL;
        if (szPath == null)
            return KSException.HASH_IS_NULL;
        if (szDInfo == null)
            return KSException.SIGNING_TIME_IS_NULL;

        // A signAlg of -1102 is not rejected here and goes straight to the native call.
        int signAlg = getSignAlg(signCertPEM);

        try {
            nRet = CmsSignFile(szSrc, signCertPEM, signCertPEM.length, signKey,
                    signKey.length, signedCert, signedCert.length, szPath,
                    szPath.length, szDInfo, szDInfo.length, signAlg);
        } catch (Exception e) {
            return KSException.FAIL_PKCS_BUFFER_OVERFLOW;
        }

        if (nRet < 0)
            nRet = KSException.KS_ERR_SIGN_FAIL;

        return nRet;
    }

    /**
     * 약식 전자서명을 생성합니다. byte[] to byte[]입니다.
     *
     * @param RaPkcsMsg 전자서명 생성할 PlainText.
     * @param retBuf 생성된 결과물이 저장될 endPos.
     * @param signKeyCerPEMPath 전자서명에 사용되는 인증서 경로.
     * @param signKeyPriPEM 전자서명에 사용되는 개인키 패스워드.
     * @return 전자서명 성공 -> >0, 전자서명 실패 -> <0.
     */
    public int BriefByteSign(byte[] RaPkcsMsg, byte[] retBuf,
                             String signKeyCerPEMPath, byte[] signKeyPriPEM) {
        CertificateSet certificateSet = null;

        try {
            certificateSet = readCertificateSet(signKeyCerPEMPath);

            return BriefSign(RaPkcsMsg, retBuf, certificateSet.getCert(),
                    certificateSet.getDecryptedPri(signKeyPriPEM));
        } catch (KSException e) {
            return e.errorCode;
        } finally {
            if (certificateSet != null)
                certificateSet.clear();
        }
    }

    /**
     * Routing step: KCDSA signing needs the certificate as well as the key, while RSA signing
     * needs only the key.
     */
    private int BriefSign(byte[] RaPkcsMsg,
                          byte[] retBuf,
                          byte[] signKeyCerPEM,
                          byte[] signKeyPriPEM,
                          int signAlg) {
        int nRet;

        // KCDSA 인증서는 GpkiBriefSign을 사용한다.
        if (signAlg == SIGN_ALGID_SHA1KCDSA || signAlg == SIGN_ALGID_SHA256KCDSA) {
            nRet = GpkiBriefSign(RaPkcsMsg, retBuf, signKeyCerPEM,
                    signKeyPriPEM, signAlg);
        } else {
            nRet = BriefSign(RaPkcsMsg, retBuf, signKeyPriPEM, signAlg);
        }

        // Negative native results become -1101, the same convention the public wrappers use.
        if (nRet < 0)
            return KSException.KS_ERR_SIGN_FAIL;

        return nRet;
    }

    /**
     * 약식 전자서명을 생성합니다. byte[]를 입력받습니다.
     *
     * @param RaPkcsMsg 전자서명 생성할 PlainText.
     * @param retBuf 생성된 결과물이 저장될 endPos.
     * @param signKeyCerDER 전자서명에 사용되는 인증서.
     * @param signKeyPriDER 전자서명에 사용되는 개인키.
     * @return 전자서명 성공 -> >0, 전자서명 실패 -> <0.
     */
    public int BriefSign(@NonNull byte[] RaPkcsMsg,
                         byte[] retBuf,
                         @NonNull byte[] signKeyCerDER,
                         @NonNull byte[] signKeyPriDER) {
        int nRet;

        try {
            // A failed algorithm lookup (-1102) takes the RSA branch.
            int signAlg = getSignAlg(signKeyCerDER);

            nRet = BriefSign(RaPkcsMsg, retBuf, signKeyCerDER, signKeyPriDER,
                    signAlg);
        } catch (Exception e) {
            return KSException.FAIL_PKCS_BUFFER_OVERFLOW;
        }

        return nRet;
    }

    // for Crypto
    public int SEED_encrypt(byte[] in, byte[] key, int keyLen, byte[] out,
                            int outLen, byte[] iv, int ivLen) {
        // Copies the IV so that changes the native CBC code makes to it never reach the caller's
        // array. Throws if iv is shorter than ivLen.
        byte[] d_iv = new byte[ivLen];
        System.arraycopy(iv, 0, d_iv, 0, ivLen);

        return SEEDCBCencrypt(in, key, keyLen, out, outLen, d_iv, ivLen);
    }

    public int SEED_decrypt(byte[] in, byte[] key, int keyLen, byte[] out,
                            int outLen, byte[] iv, int ivLen) {
        byte[] d_iv = new byte[ivLen];
        System.arraycopy(iv, 0, d_iv, 0, ivLen);

        return SEEDCBCdecrypt(in, key, keyLen, out, outLen, d_iv, ivLen);
    }

    public int TDES_decrypt(byte[] in, byte[] key, int keyLen, byte[] out,
                            int outLen, byte[] iv, int ivLen) {
        byte[] d_iv = new byte[ivLen];
        System.arraycopy(iv, 0, d_iv, 0, ivLen);

        return TDESCBCdecrypt(in, key, keyLen, out, outLen, d_iv, ivLen);
    }

    /**
     * Holds one certificate and its key for a single signing call, and clear() wipes them all
     * afterwards.
     */
    private class CertificateSet {
        private byte[] cert;
        private byte[] pri;

        private byte[] decryptedPri;

        CertificateSet(byte[] cert, byte[] pri) {
            this.cert = cert;
            this.pri = pri;

            decryptedPri = null;
        }

        public byte[] getCert() {
            return cert;
        }

        byte[] getDecryptedPri(byte[] password) throws KSException {
            // Decrypts once and caches the result, so a second call ignores its password argument.
            if (decryptedPri == null) {
                try {
                    KSPkcs8Util pkcs8 = new KSPkcs8Util();
                    decryptedPri = pkcs8.getDecryptedPrivateKey(pri, password);

                    if (decryptedPri == null)
                        throw new KSException(KSException.KS_INVALID_PASSWORD);
                } catch (KSException e) {
                    // Any decryption failure, including a wrong password, is reported as -1001.
                    throw new KSException(KSException.KS_INVALID_PASSWORD);
                }
            }

            return decryptedPri;
        }

        void clear() {
            KSUtil.removeBytes(cert);
            KSUtil.removeBytes(pri);
            KSUtil.removeBytes(decryptedPri);
        }
    }
    //-- Native methods

    public native int[] PKCS10CertReq(byte[] certReqDER, int certReqDER_Len, byte[] keyDER,
                                      int keyDER_Len, String name, String tel,
                                      String enterprise, String email, String department,
                                      String jumin_no, int key_size);
    /*Native methods - Sign*/
    public native int checkSign(byte[] plainText, int plainText_offset,
                                byte[] signedData, int signedData_offset);
    public native int pkcs1Verify(byte[] plainText, int plainText_offset,
                                  byte[] signedData, int signedData_offset, byte[] signCertPEM,
                                  int signCertPEM_offset);
    public native int KoscomBriefSign(byte[] plainText, byte[] retBuf,
                                      byte[] signKeyPEM, int signAlg);
    public native int KoscomSign(byte[] plainText, byte[] retBuf,
                                 byte[] signCertPEM, byte[] signKeyPEM, int signAlg);
    public native int CmsSign(byte[] signedData, byte[] retBuf,
                              byte[] signCertPEM, byte[] signKeyPEM, int signAlg);
    public native int CmsSignWithSigningTime(byte[] signedData, byte[] retBuf,
                                             byte[] signCertPEM, byte[] signKeyPEM, byte[] signingTime,
                                             int signAlg);
    public native int CmsSignFile(byte[] szSrc, byte[] signCertPEM,
                                  int signCertPEMlen, byte[] signKeyPEM, int signKeylen,
                                  byte[] signedCert, int signedCertlen, byte[] szPath, int szPathlen,
                                  byte[] szDInfo, int szDInfolen, int SignAlgID);

    public native int BriefSign(byte[] plainText, byte[] retBuf,
                                byte[] signKeyPriDER, int signAlg);
    //-------------------------------------------------------------------
    public native int GpkiBriefSign(byte[] plainText, byte[] retBuf,
                                    byte[] signKeyCertDER, byte[] signKeyPriDER, int signAlg);

    /*for KSVerifyChain*/
    public native int KSVerifyChain(byte[] cert, int cert_len, byte[] caCert, int keyLength);
    public native int qrdecrypt(byte[] in, byte[] out, int outLen);
    public native int MD5(byte[] domainUnitOID, byte[] Sign_cert, int derLen);

    public native int EnvIDNandRandom(byte[] rip, byte[] result, int nResultLen,
                                      byte[] strRandom, int strRandomlen, byte[] strIdn, int strIdnlen);

    public native int SEEDCBCencrypt(byte[] in, byte[] key, int keyLen, byte[] out,
                                     int outLen, byte[] iv, int ivLen);
    public native int SEEDCBCdecrypt(byte[] in, byte[] key, int keyLen, byte[] out,
                                     int outLen, byte[] iv, int ivLen);
    public native int TDESCBCdecrypt(byte[] in, byte[] key, int keyLen, byte[] out,
                                     int outLen, byte[] iv, int ivLen);
	public native int AESencrypt(byte[] in, byte[] key, int keyLen, byte[] iv,
								 int ivLen, byte[] out, int outLen, byte mode);
	public native int AESdecrypt(byte[] in, byte[] key, int keyLen, byte[] iv,
								 int ivLen, byte[] out, int outLen, byte mode);
	public native int SHA1(byte[] in, byte[] iv, int ivLen);
	public native int SHA256(byte[] in, byte[] iv, int ivLen);
    public native int afkdf1(byte[] password, byte[] email, int passwordLen);
    public native int afkdf2(byte[] afkdf_nonce, byte[] red_nonce, int afkdf_nonceLen);
    public native int afkdf3(byte[] afkdf_nonce, byte[] red_nonce, int afkdf_nonceLen);

    /*for icrpcore*/
    public native int icrpcore(byte[] in_value, byte[] iv, byte[] key,
                               byte[] out_value, int out_value_len);
    public native int icrpcore2(byte[] in_value, byte[] iv, byte[] key,
                                byte[] out_value, int out_value_len);

    public native int EnvIDNandRandomWhitoutIDN(byte[] rip, byte[] result,
                                                int nResultLen, byte[] strRandom, int strRandomlen);

	public native int cmpIssueInit(String policy, String key, byte[] plainRA_V,
								   int plainRA_Vlen, int keylen, int iURLflag);
	public native int cmpIssue1(byte[] acState, int acStateLen);
	public native int cmpIssue2(byte[] acState, byte[] pPolicyInfo,
								int acStateLen, int pPolicyInfoLen);
	public native int cmpIssue3(byte[] acState, byte[] pOption, int acStateLen,
								int pOptionLen);
	public native int cmpIssueFinal();
	public native int cmpIssueInitBill(String policy, String key,
									   byte[] plainRA_V, int plainRA_Vlen, int keylen, int iURLflag);

	public native int cmpUpdateInit(byte[] acPriKey, byte[] acUss, byte[] bill,
									int uesr_dn_len, int iURLflag);
	public native int cmpUpdate1(byte[] acState);
	public native int cmpUpdate2(byte[] acState, byte[] pPolicyInfo,
								 int pPolicyInfolen);
	public native int cmpUpdate3(byte[] acState, byte[] pOption, int pOptionlen);

	public native int cmpUpdateFinal();
	public native int cmpUpdateInitBill(byte[] acPriKey, byte[] acUss,
										byte[] bill, int uesr_dn_len, int iURLflag);
	public native int cmpRevokeInit(int reason, byte[] acCert,
									byte[] acPriKey, byte[] acUss, byte[] bill);
	public native int cmpRevoke1(byte[] acState);
	public native int cmpRevoke2(byte[] acState);
	public native void cmpRevokeFinal();

	public native void cmpGetErrMsg(byte[] pbuf);
	public native int cmpGetKmCert(byte[] pbuf);
	public native int cmpGetKmKey(byte[] pbuf);
	public native int cmpGetUserCert(byte[] pbuf);
	public native int cmpGetUserKey(byte[] pbuf);
	
	public native int getDHPubKey(byte[] pak);
	public native int getDHK(byte[] pak, byte[] skip);
}
