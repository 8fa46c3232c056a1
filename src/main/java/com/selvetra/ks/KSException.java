/*
 * A checked exception that carries a negative integer error code, an optional message, or both,
 * along with public constants for the codes and a few fixed message strings. Callers elsewhere
 * throw it with the native or helper result code when that code is below zero. getMessage decides
 * the text at read time. It returns the message stored by the String constructor as given.
 * Otherwise it asks the translator from KSUtil.getTranslator() for the code's text and appends the
 * code in brackets. That translator must therefore be usable whenever a code-only exception's
 * message is read.
 */
package com.selvetra.ks;

/**
 * Exception Class
 *
 */
public class KSException extends java.lang.Exception {
    public static final boolean IS_NEW = true;

    //에러코드
    public static final int SUCC = 0;
    /**
     * Codes are grouped by value range, so the range usually shows the area that failed. The -1000
     * block holds server, password and envelope steps, -1100 holds signing, -3000 holds PKCS and
     * key deletion, and -3500 holds crypto arguments. Every value is distinct, so a code maps back
     * to exactly one constant.
     */
    public static final int KS_INVALID_CERTIFICATE = -101;

    public static final int KS_FAIL_CONNECT_SERVER = -1000;
    public static final int KS_INVALID_PASSWORD = -1001;
    public static final int KS_FAIL_TO_CHANGE_PASSWORD = -1002;
    public static final int KS_FAIL_TO_GET_VIDRANDOM = -1003;
    public static final int KS_FAIL_TO_SELF_VERIFY = -1004;
    public static final int KS_FAIL_TO_CRL_VERIFY = -1005;
    public static final int KS_FAIL_TO_GET_RANDOM = -1006;
    public static final int KS_FAIL_TO_GET_ENVELOPE = -1007;

    public static final int KS_ERR_SIGN_FAIL = -1101;
    public static final int KS_ERR_SIGN_NOT_SUPPORTED_ALG_ID = -1102;

    public static final int KS_ERR_CMP_FAIL_TO_UPDATE = -1201;

    public static final int KS_FAIL_EXCHANGE_KEY = -2000;

    public static final int FAIL_PKCS_DEC_PRIKEY = -3001;
    public static final int FAIL_PKCS_VERIFY = -3002;
    public static final int FAIL_PKCS_IO = -3003;
    public static final int FAIL_PKCS_BUFFER_OVERFLOW = -3004;
    public static final int FAIL_PKCS_ETC = -3005;

    public static final int FAIL_CERT_INVALID_INPUT = -3006;
    public static final int FAIL_CERT_DELETE = -3007;
    public static final int FAIL_KEY_DELETE = -3008;

    /**
     * This block sits at -210 to -217, outside the thousands ranges used by the other groups. A
     * new code must not reuse any of these values, because the translator is keyed only by the
     * number.
     */
    public static final int KS_ERR_FAIL_TO_CONNECT = -210;
    public static final int KS_ERR_FAIL_TO_HANDSHAKE = -211;
    public static final int KS_ERR_FAIL_TO_KEY_SHARING = -212;
    public static final int KS_ERR_FAIL_TO_DECODE_CERT = -213;
    public static final int KS_ERR_FAIL_TO_READ_MSG = -214;
    public static final int KS_ERR_FAIL_TO_WRITE_MSG = -215;
    public static final int KS_ERR_FAIL_TO_ENC_MSG = -216;
    public static final int KS_ERR_FAIL_TO_DEC_MSG = -217;

    public static final int FAIL_MAKECERTLIST = -3604;
    public static final int FAIL_HSA_READ_CERT = -3201;
    public static final int FAIL_HSA_ENCRYPTION = -3202;
    public static final int FAIL_HSA_DECRYPTION = -3203;
    public static final int FAIL_HSA_KEY_INIT = -3204;
    public static final int FAIL_HSA_KEY_FINAL = -3205;
    public static final int FAIL_HSA_NOT_MATCHED = -3206;
    public static final int FAIL_HSA_NETWORK_READ = -3207;
    public static final int FAIL_HSA_NETWORK_WRITE = -3208;
    public static final int FAIL_HSA_NETWORK_CONNECTION = -3209;
    public static final int FAIL_HSA_HANDSHAKE = -3210;
    public static final int FAIL_HSA_PUTIDV = -3211;
    public static final int FAIL_HSA_PUT_PHONENUM = -3212;

    public static final int PATH_NATIVE_INIT_SUCC = -3702;
    public static final int SYSTEM_NATIVE_INIT_SUCC = -3701;
    public static final int APP_NATIVE_INIT_SUCC = -3700;

    public static final int FAIL_NOT_EXIST_LIBRARY = -3703;

    public static final int EMPTY_PROTECTED_DATA = -3801;
    public static final int FAILED_TO_DECRYPT_PROTECTED_DATA = -3802;

    public static final int QR_READING_CERT_IS_FAILED = -3100;
    public static final int QR_SERVERCERT_IS_INVALID = -3101;
    public static final int QR_NO_SUCH_ALGORITHM = -3102;
    public static final int QR_KEY_MANAGEMENT = -3103;
    public static final int QR_KEY_STORE = -3104;
    public static final int QR_UNCOVERABLE_KEY = -3105;
    public static final int QR_UNSUPPORTED_ENCODING = -3106;
    public static final int QR_CLIENT_PROTOCOL = -3107;
    public static final int QR_NO_PEER_CERTIFICATE = -3108;
    public static final int QR_REQUEST_IS_FAILED = -3109;
    public static final int QR_RESPONSE_IS_FAILED = -3110;
    public static final int QR_PARSING_RESULT_IS_FAILED = -3111;
    public static final int QR_VALUE_IS_INVALID = -3112;
    public static final int QR_CODE_IS_INVALID = -3113;

    public static final int FAIL_TRANSKEY_DECRYPT = -3501;
    public static final int CRYPTO_BLOCKSIZE_IS_INVALID = -3502;
    public static final int CRYPTO_PLAINTEXT_IS_NULL = -3503;
    public static final int CRYPTO_IV_IS_NULL = -3504;
    public static final int CRYPTO_KEY_IS_NULL = -3505;
    public static final int CRYPTO_PADDING_IS_INVALID = -3506;
    public static final int CRYPTO_ENCRYPTING_IS_FAILED = -3507;
    public static final int CRYPTO_DECRYPTING_IS_FAILED = -3508;

    public static final int KS_INVALID_PWD_SHORT_LENGTH = -1501;
    public static final int KS_INVALID_PWD_NO_ALPHABET = -1502;
    public static final int KS_INVALID_PWD_NO_NUMERIC = -1503;
    public static final int KS_INVALID_PWD_NO_SPECIAL_CHAR = -1504;
    public static final int KS_INVALID_PWD_UNAVAILABLE_CHAR = -1505;
    public static final int KS_INVALID_PWD_REPEATED_SAME_CHARS = -1506;
    public static final int KS_INVALID_PWD_REPEATED_TWO_CHARS = -1507;
    public static final int KS_INVALID_PWD_REPEATED_THREE_CHARS = -1508;
    public static final int KS_INVALID_PWD_CONSECUTIVE_LETTERS = -1509;

    // certificate
    public static final int HASH_IS_NULL = -3605;
    public static final int FILEINFO_IS_NULL = -3606;
    public static final int SIGNING_TIME_IS_NULL = -3608;
    // crl
    public static final int KSCERTIFICATE_IS_NULL = -3602;
    public static final int PASSWORD_IS_NULL = -3603;
    public static final int PRIVATE_KEY_IS_NULL = -3607;

    // crl 메세지
    public static final String FAIL_CRL_CONNECT_SERVER = "CRL \uac80\uc99d \uc11c\ubc84\uc640 \uc5f0\uacb0\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
    /**
     * getMessage never reads these String constants. They are separate fixed texts, and callers
     * use them directly rather than through the error code.
     */
    public static final String FAIL_CRL_HANDSHAKE = "CRL \uac80\uc99d \uc11c\ubc84\uc640 \ud0a4\uad50\ud658\uc744 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.";
    public static final String FAIL_CRL_INVALID_CERT = "\ud574\ub2f9 \uc778\uc99d\uc11c\ub294 \uc720\ud6a8\ud558\uc9c0 \uc54a\uc740 \uc778\uc99d\uc11c\uc785\ub2c8\ub2e4.";
    public static final String FAIL_CRL_READ_CERT = "\uc778\uc99d\uc11c\ub97c \ub85c\ub4dc\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
    public static final String FAIL_CRL_RECV_SERVER = "CRL \uac80\uc99d \uc11c\ubc84\ub85c\ubd80\ud130 \uba54\uc2dc\uc9c0\ub97c \uc218\uc2e0\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
    public static final String FAIL_CRL_SEND_SERVER = "CRL \uac80\uc99d \uc11c\ubc84\ub85c \uba54\uc2dc\uc9c0\ub97c \uc804\uc1a1\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
    public static final String SUCC_CRL_VALID_CERT = "\ud574\ub2f9 \uc778\uc99d\uc11c\ub294 \uc720\ud6a8\ud55c \uc778\uc99d\uc11c\uc785\ub2c8\ub2e4.";

    /**
     * 에러코드
     */
    public int errorCode;

    /**
     *  에러메세지 내용을 담아둘 변수
     */
    private String Message = "";

    /**
     * A fixed value keeps the serialized form of this exception tied to one version id, instead of
     * one derived by the JVM from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * KSException 을 생성한다.
     */
    public KSException() {
        // errorCode stays at its default 0, which equals SUCC, and Message stays "". getMessage
        // therefore returns the translator's text for 0 followed by "[0]".
        super();
    }


    /**
     * KSException 을 생성한다.
     *
     * @param errorCode : 에러코드
     */
    public KSException(int errorCode) {

        super();
        // Message stays "", so getMessage always builds its text from this code. For example, new
        // KSException(-1001) yields the translated text for -1001 plus "[-1001]".
        this.errorCode = errorCode;

    }


    /**
     * KSException 을 생성한다.
     *
     * @param errorCode : 에러코드
     * @param s : 에러코드 설명
     */
    public KSException(int errorCode, String s) {
        // s goes only to the Throwable message, and Message stays "". getMessage therefore still
        // returns the translated code text, not s.
        super(s);
        this.errorCode = errorCode;
    }


    /**
     * KSException 을 생성한다.
     *
     * @param s : 에러메세지
     */
    public KSException(String s) {
        super(s);
        // Setting Message makes getMessage return s unchanged, and errorCode remains 0. Code that
        // branches on errorCode cannot tell this case apart from one built with code 0.
        this.Message = s;
    }


    /**
     * 에러메세지를 리턴한다. 지정된 메세지가 없으면 에러코드의 번역 메세지에 에러코드를 붙여 리턴한다.
     */
    @Override
    public String getMessage() {

        // Message is null only if the String constructor received null. In that case the Throwable
        // message, set from the same null, is returned.
        if(this.Message == null) return super.getMessage();
        // A non-empty stored message takes priority, and the translator is never consulted for it.
        if(this.Message.length() > 0) return Message;

        String errString = "";

        // Every listed case and the default make the same call, so any code, known or not, gets
        // whatever text the translator returns for it. The case list changes nothing today.
        switch ( this.errorCode ) {
            case KS_FAIL_EXCHANGE_KEY:          // -2000
            case KS_ERR_CMP_FAIL_TO_UPDATE:     // -1201

            case FAIL_PKCS_DEC_PRIKEY:          // -3001
            case FAIL_PKCS_VERIFY:              // -3002
            case FAIL_PKCS_IO:                  // -3003
            case FAIL_PKCS_BUFFER_OVERFLOW:     // -3004
            case FAIL_PKCS_ETC:                 // -3005
            case FAIL_CERT_INVALID_INPUT:       // -3006
            case FAIL_CERT_DELETE:              // -3007
            case FAIL_KEY_DELETE:               // -3008

            case KS_INVALID_PWD_SHORT_LENGTH:       // -1501
            case KS_INVALID_PWD_NO_ALPHABET:        // -1502
            case KS_INVALID_PWD_NO_NUMERIC:         // -1503
            case KS_INVALID_PWD_NO_SPECIAL_CHAR:    // -1504
            case KS_INVALID_PWD_UNAVAILABLE_CHAR:   // -1505

            case KS_ERR_SIGN_FAIL:                  // -1101
            case KS_ERR_SIGN_NOT_SUPPORTED_ALG_ID:  // -1102

            case KS_FAIL_CONNECT_SERVER:        // -1000
            case KS_INVALID_PASSWORD:           // -1001
            case KS_FAIL_TO_CHANGE_PASSWORD:    // -1002
            case KS_FAIL_TO_GET_VIDRANDOM:      // -1003
            case KS_FAIL_TO_SELF_VERIFY:        // -1004
            case KS_FAIL_TO_CRL_VERIFY:         // -1005
            case KS_FAIL_TO_GET_RANDOM:         // -1006
            case KS_FAIL_TO_GET_ENVELOPE:       // -1007
                errString = com.selvetra.ks.KSUtil.getTranslator().TranslateKSExceptionErrorMessage(this.errorCode);
                break;
            default:
                errString = com.selvetra.ks.KSUtil.getTranslator().TranslateKSExceptionErrorMessage(this.errorCode);
                break;
        }
        // The numeric code is always appended. For example, code -2000 with translated text T
        // gives "T[-2000]", and an empty translation gives just "[-2000]".
        return errString + "[" + String.valueOf(this.errorCode) + "]";
    }
}
