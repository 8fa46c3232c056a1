package com.selvetra.ks;

import android.support.annotation.NonNull;

import com.signkorea.securedata.ProtectedData;

import java.io.IOException;

public class KSSign {
    static public final int KOSCOM = 0;
    static public final int KOSCOM_BRIEF = 1;
    static public final int CMS = 2;
    static public final int BRIEF = 3;

    /**
     * Runs one native signing call into a scratch buffer and returns a copy trimmed to the length
     * the call reports.
     */
    private static byte[] wrapByteArray(KoscomSignature sign, int size) throws KSException {
        byte[] result = null;
        // The scratch buffer is the message length plus 4096 bytes of room for the signature and
        // certificate data, so a 100-byte message gets a 4196-byte buffer.
        byte[] tempResult = new byte[size + 4096];
        int length;

        length = sign.sign(tempResult);

        // A negative result from the native layer is an error code and is thrown as it is; zero or
        // more is the count of bytes written.
        if(length < 0) {
            throw new KSException(length);
        }

        result = new byte[length];
        System.arraycopy(tempResult, 0, result, 0, length);

        return result;
    }

    /**
     * 사용자가 평문을 서명하는 함수입니다.
     * 인자 값 설명
     * @param type 서명 요청 타입. KOSCOM, KOSCOM_BRIEF, CMS, BRIEF 사용 가능.
     * @param cert 서명 요청하는 인증서
     * @param msg 서명할 평문
     * @param passwd 인증서에 대한 비밀번호 값
     * @return 서명 결과
     * @throws KSException 자세한 내용은 {@link KSException} 참조.
     */
    static public byte[] sign(int type, KSCertificate cert, byte[] msg, ProtectedData passwd) throws KSException {
        switch(type) {
            case KOSCOM:
                return KSSign.koscomSign(cert, msg, passwd);
            case KOSCOM_BRIEF:
                return KSSign.koscomBriefSign(cert, msg, passwd);
            case CMS:
                return KSSign.cmsSign(cert, msg, passwd);
            case BRIEF:
                return KSSign.briefSign(cert, msg, passwd);
            default:
                throw new IllegalArgumentException();
        }
    }

    static public byte[] sign(int type, KSCertificate cert, byte[] msg, byte[] passwd) throws KSException {
        switch(type) {
            case KOSCOM:
                return KSSign.koscomSign(cert, msg, passwd);
            case KOSCOM_BRIEF:
                return KSSign.koscomBriefSign(cert, msg, passwd);
            case CMS:
                return KSSign.cmsSign(cert, msg, passwd);
            case BRIEF:
                return KSSign.briefSign(cert, msg, passwd);
            default:
                throw new IllegalArgumentException();
        }
    }

    @Deprecated
    static public byte[] sign_T(int type, KSCertificate cert, byte[] msg, byte[] encPasswd, byte[] transkeyData) throws KSException {
        switch(type) {
            case KOSCOM:
                return KSSign.koscomSign_T(cert, msg, encPasswd, transkeyData);
            case KOSCOM_BRIEF:
                return KSSign.koscomBriefSign_T(cert, msg, encPasswd, transkeyData);
            case CMS:
                return KSSign.cmsSign_T(cert, msg, encPasswd, transkeyData);
            case BRIEF:
                return KSSign.briefSign_T(cert, msg, encPasswd, transkeyData);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * 사용자가 평문을 서명하는 함수입니다.
     * @param out 서명 결과값
     * @param msg 서명 할 평문
     * @param cert 서명하는데 사용하는 인증서
     * @param passwd 인증서에 대한 비밀번호 값
     * @return 0보다 작으면 에러 발생 크거나 같을 경우 out배열의 길이 값을 return 합니다.
     */
    @Deprecated
    static public int CMSSign(byte[] out,  byte[] msg, String cert, byte[] passwd) {
        return KSNative.getInstance().CMSByteSign(out, msg, cert, passwd);
    }

    /**
     * signedAttributes 중 signature_time_stamp를 입력한다.
     * @param out 서명 결과값
     * @param msg 서명 할 평문
     * @param cert 서명하는데 사용하는 인증서
     * @param passwd 인증서에 대한 비밀번호
     * @param in 서명 시점
     * @return out 배열의 길이 또는 0보다 작은 값으로 에러를 전달
     */
    @Deprecated
    static public int CMSSignWithSigningTime(byte[] out,  byte[] msg, String cert, byte[] passwd, byte[] in) {
        return KSNative.getInstance().CMSSignWithSigningTime(out, msg, cert, passwd, in);
    }

    /**
     * signedAttributes 중 signature_time_stamp를 입력한다.
     * @param out 서명 결과값
     * @param msg 서명 할 평문
     * @param cert 서명하는데 사용하는 인증서
     * @param passwd 인증서에 대한 비밀번호
     * @param in 서명 시점
     * @return out 배열의 길이 또는 0보다 작은 값으로 에러를 전달
     */
    @Deprecated
    static public int CMSSignWithSigningTime(byte[] out, byte[] msg, byte[] cert, byte[] passwd, byte[] in) {
        return KSNative.getInstance().CMSSignWithSigningTime(out, msg, cert, passwd, in);
    }

    /**
     * 화면보안에서 받은 인증서 암호 암호문을 가지고
     * 사용자가 평문을 서명하는 함수입니다.
     * @param out 서명 결과값
     * @param msg 서명 할 평문
     * @param cert 서명하는데 사용하는 인증서
     * @param transkey_pw 인증서에 대한 화면보안 키패드로 부터 입력 받은 암호
     * @param transkey_enc_data 화면보안 키패드 객체의 encData
     * @return 0보다 작으면 에러 발생 크거나 같을 경우 out배열의 길이 값을 return 합니다.
     */
    @Deprecated
    static public int CMSSign_T(byte[] out,  byte[] msg, String cert, byte[] transkey_pw, byte[] transkey_enc_data) {
        byte[] passwd = null;
        int result = 0;

        try {
            passwd = KSUtil.getPasswdFromTranskeyEncData(transkey_pw, transkey_enc_data);
        }catch(KSException e) {
            // -3501 is returned when the keypad ciphertext cannot be turned into a password, and
            // the signing call is never made.
            return KSException.FAIL_TRANSKEY_DECRYPT;
        }

        result = KSSign.CMSSign(out, msg, cert, passwd);
        // The recovered password is wiped only after signing returns; the early return above
        // leaves nothing to wipe.
        KSUtil.removeBytes(passwd);

        return result;
    }

    /**
     * 위 CMSSign() 함수와 동일하나 ProtectedData을 이용.
     * @param out 서명 결과값
     * @param msg 서명 할 평문
     * @param cert 서명하는데 사용하는 인증서
     * @param passwd 인증서에 대한 비밀번호 {@link ProtectedData}
     * @return out 배열의 길이 또는 0보다 작은 값으로 에러를 전달
     */
    @Deprecated
    static public int CMSSign(byte[] out,  byte[] msg, String cert, ProtectedData passwd) {
        int result;

        // getData failures come back as the exception's error code, so this int-returning form
        // never throws KSException.
        try{
            result = CMSSign(out, msg, cert, passwd.getData());
        } catch(KSException e) {
            result = e.errorCode;
        } finally {
            // The caller's ProtectedData is cleared whether signing succeeds or fails, so the same
            // object cannot be passed in a second time.
            passwd.clear();
        }

        return result;
    }

    /**
     * 인자값 설명
     * @param out 서명 결과값
     * @param msg 서명 할 평문
     * @param cert 서명하는데 사용하는 인증서
     * @param passwd 인증서에 대한 비밀번호값
     * @return 0보다 작으면 에러 발생 크거나 같을 경우 out배열의 길이 값을 return 합니다.
     */
    @Deprecated
    static public int CMSSign(byte[] out,  byte[] msg, byte[] cert, byte[] passwd) {
        return KSNative.getInstance().CMSSign(out, msg, cert, passwd);
    }

    /**
     * @param out 서명 결과값
     * @param msg 서명 할 평문
     * @param cert 서명하는데 사용하는 인증서
     * @param passwd 인증서에 대한 비밀번호값
     * @return 0보다 작으면 에러 발생 크거나 같을 경우 out배열의 길이 값을 return 합니다.
     */
    @Deprecated
    static public int CMSSign(byte[] out,  byte[] msg, String cert, String passwd) {
        // String.getBytes uses the platform default charset, so a non-ASCII password only matches
        // if the key was made with that same encoding.
        return KSSign.CMSSign(out, msg, cert, passwd.getBytes());
    }

    @Deprecated
    static public byte[] cmsSign(KSCertificate cert, String msg, String passwd) throws KSException {
        return KSSign.cmsSign(cert, msg.getBytes(), passwd);
    }

    @Deprecated
    static public byte[] cmsSign(KSCertificate cert, byte[] msg, String passwd) throws KSException {
        return KSSign.cmsSign(cert, msg, passwd.getBytes());
    }

    @Deprecated
    static public byte[] cmsSign(final KSCertificate cert, final byte[] msg, final byte[] passwd) throws KSException {
        return wrapByteArray(new KoscomSignature(){
            public int sign(byte[] outBuffer) {
                return KSSign.CMSSign(outBuffer, msg, cert.getCertPath(), passwd);
            }

        }, msg.length);
    }

    static public byte[] cmsSign(KSCertificate cert, byte[] msg, ProtectedData passwd) throws KSException {
        // Clearing happens in finally, so the ProtectedData is wiped even when signing throws.
        try {
            return cmsSign(cert, msg, passwd.getData());
        } finally {
            passwd.clear();
        }
    }

    @Deprecated
    static public byte[] cmsSign_T(KSCertificate cert, byte[] msg, byte[] transkey_pw, byte[] transkey_enc_data) throws KSException {
        byte[] passwd = KSUtil.getPasswdFromTranskeyEncData(transkey_pw, transkey_enc_data);

        // The decrypted password is wiped on both the normal and the exception path.
        try {
            return cmsSign(cert, msg, passwd);
        } finally {
            KSUtil.removeBytes(passwd);
        }
    }

    /**
     * signingTime goes into the signed attributes as given; this wrapper does no checking or
     * formatting of it.
     */
    static public byte[] cmsSignWithSigningTime(final KSCertificate cert, final byte[] msg, final byte[] passwd, final byte[] signingTime) throws KSException {
        return KSSign.wrapByteArray(new KoscomSignature(){
            public int sign(byte[] outBuffer) {
                return KSSign.CMSSignWithSigningTime(outBuffer, msg, cert.getCertPath(), passwd, signingTime);
            }
        }, msg.length);
    }

    //**************************************

    @Deprecated
    static public byte[] cmsByteSign(KSCertificate cert, byte[] msg, byte[] passwd) throws KSException {
        return cmsSign(cert, msg, passwd);
    }

    @Deprecated
    static public byte[] cmsByteSignWithSigningTime(KSCertificate cert, byte[] msg, byte[] passwd, byte[] signingTime) throws KSException {
        return cmsSignWithSigningTime(cert, msg, passwd, signingTime);
    }

    @Deprecated
    static public byte[] cmsByteSign_T(KSCertificate cert, byte[] msg, byte[] transkey_pw, byte[] transkey_enc_data) throws KSException {
        return cmsSign_T(cert, msg, transkey_pw, transkey_enc_data);
    }

    //**************************************

    /**
     * 사용자가 평문을 서명하는 함수입니다.
     * 인자값 설명 </br>
     * @param out 서명 결과값
     * @param msg 서명 할 평문
     * @param cert 서명하는데 사용하는 인증서
     * @param passwd 인증서에 대한 비밀번호
     * @return 0보다 작으면 에러 발생 크거나 같을 경우 out배열의 길이 값을 return 합니다.
     */
    @Deprecated
    static public int briefSign(byte[] out,  byte[] msg, String cert, String passwd) {
        return KSSign.briefSign(out, msg, cert, passwd.getBytes());
    }

    @Deprecated
    static public int briefSign(byte[] out,  byte[] msg, String cert, byte[] passwd) {
        return KSNative.getInstance().BriefByteSign(out, msg, cert, passwd);
    }

    /**
     * 화면보안 API를 이용한 사용자가 평문을 서명하는 함수입니다.
     * 인자 값 설명
     * @param out 서명 결과값
     * @param msg 서명 할 평문
     * @param cert 서명하는데 사용하는 인증서
     * @param transkey_pw 인증서에 대한 화면보안 키패드로 부터 입력 받은 암호
     * @param transkey_enc_data 화면보안 객체의 encData
     * @return 0보다 작으면 에러 발생 크거나 같을 경우 out배열의 길이 값을 return 합니다.
     */
    @Deprecated
    static public int briefSign_T(byte[] out,  byte[] msg, String cert, byte[] transkey_pw, byte[] transkey_enc_data) {
        byte[] passwd = null;
        int result = 0;

        try {
            passwd = KSUtil.getPasswdFromTranskeyEncData(transkey_pw, transkey_enc_data);
        }catch(KSException e) {
            return KSException.FAIL_TRANSKEY_DECRYPT;
        }

        result = KSSign.briefSign(out, msg, cert, passwd);
        KSUtil.removeBytes(passwd);

        return result;
    }

    /**
     * 사용자가 평문을 서명하는 함수입니다.
     * 인자 값 설명
     * @param out 서명 결과값
     * @param msg 서명 할 평문
     * @param cert 서명하는데 사용하는 인증서
     * @param passwd  {@link ProtectedData} 인증서에 대한 비밀번호
     * @return 0보다 작으면 에러 발생 크거나 같을 경우 out배열의 길이 값을 return 합니다.
     */
    @Deprecated
    static public int briefSign(byte[] out,  byte[] msg, String cert, ProtectedData passwd) {
        int result;

        try{
            result = briefSign(out, msg, cert, passwd.getData());
        } catch(KSException e) {
            result = e.errorCode;
        } finally {
            passwd.clear();
        }

        return result;
    }

    /**
     * 인자값 설명 </br>
     * @param out 서명 결과값
     * @param msg 서명 할 평문
     * @param cert 서명하는데 사용하는 인증서
     * @param passwd 인증서에 대한 비밀번호
     * @return 0보다 작으면 에러 발생 크거나 같을 경우 out배열의 길이 값을 return 합니다.
     */
    @Deprecated
    static public int briefSign(byte[] out,  byte[] msg, byte[] cert, byte[] passwd) {
        return KSNative.getInstance().BriefSign(out, msg, cert, passwd);
    }

    @Deprecated
    static public byte[] briefSign(KSCertificate cert, String msg, String passwd) throws KSException {
        return KSSign.briefSign(cert, msg.getBytes(), passwd);
    }

    @Deprecated
    static public byte[] briefSign(KSCertificate cert, byte[] msg, String passwd) throws KSException {
        return KSSign.briefSign(cert, msg, passwd.getBytes());
    }

    @Deprecated
    static public byte[] briefSign(final KSCertificate cert, final byte[] msg, final byte[] passwd) throws KSException {
        return wrapByteArray(new KoscomSignature(){
            public int sign(byte[] outBuffer) {
                return KSSign.briefSign(outBuffer, msg, cert.getCertPath(), passwd);
            }
        }, msg.length);
    }

    @Deprecated
    static public byte[] briefSign_T(KSCertificate cert, byte[] msg, byte[] transkey_pw, byte[] transkey_enc_data) throws KSException {
        byte[] passwd = KSUtil.getPasswdFromTranskeyEncData(transkey_pw, transkey_enc_data);
        try {
            return briefSign(cert, msg, passwd);
        } finally {
            KSUtil.removeBytes(passwd);
        }
    }

    static public byte[] briefSign(KSCertificate cert, byte[] msg, ProtectedData passwd) throws KSException {
        try {
            return briefSign(cert, msg, passwd.getData());
        } finally {
            passwd.clear();
        }
    }

    //**************************************

    @Deprecated
    static public byte[] briefByteSign(KSCertificate cert, byte[] msg, byte[] passwd) throws KSException {
        return briefSign(cert, msg, passwd);
    }

    @Deprecated
    static public byte[] briefByteSign(KSCertificate cert, byte[] msg, byte[] transkey_pw, byte[] transkey_enc_data) throws KSException {
        return briefSign_T(cert, msg, transkey_pw, transkey_enc_data);
    }

    //**************************************

    /**
     * 사용자가 평문을 전자서명 하는 함수입니다.
     * 인자 값 설명
     * @param out 전자서명 결과값
     * @param msg 전자서명 할 평문
     * @param cert 전자서명하는데 사용하는 인증서
     * @param passwd  인증서에 대한 비밀번호
     * @return 0보다 작으면 에러 발생 크거나 같을 경우 out배열의 길이 값을 return 합니다.
     */
    @Deprecated
    static public int koscomCMSSign(byte[] out,  byte[] msg, String cert, String passwd) {
        return KSSign.koscomCMSSign(out, msg, cert, passwd.getBytes());
    }

    @Deprecated
    static public int koscomCMSSign(byte[] out,  byte[] msg, String cert, byte[] passwd) {
        return KSNative.getInstance().KoscomByteSign(out, msg, cert, passwd);
    }

    /**
     * 화면보안 API를 이용한 사용자가 평문을 전자서명하는 함수입니다.
     * 인자 값 설명
     * @param out 전자서명 결과값
     * @param msg 서명 할 평문
     * @param cert  서명하는데 사용하는 인증서
     * @param transkey_pw 인증서에 대한 화면보안 키패드로 부터 입력 받은 암호
     * @param transkey_enc_data 화면보안 객체의 encData
     * @return 0보다 작으면 에러 발생 크거나 같을 경우 out배열의 길이 값을 return 합니다.
     */
    @Deprecated
    static public int koscomCMSSign_T(byte[] out,  byte[] msg, String cert, byte[] transkey_pw, byte[] transkey_enc_data) {
        byte[] passwd = null;
        int result = 0;

        try {
            passwd = KSUtil.getPasswdFromTranskeyEncData(transkey_pw, transkey_enc_data);
        }catch(KSException e) {
            return KSException.FAIL_TRANSKEY_DECRYPT;
        }

        result = KSSign.koscomCMSSign(out, msg, cert, passwd);
        KSUtil.removeBytes(passwd);

        return result;
    }

    /**
     * 사용자가 평문을 전자서명하는 함수입니다.
     * 인자 값 설명
     * @param out 전자서명 결과값
     * @param msg 전자서명할 평문
     * @param cert 전자서명하는데 사용하는 인증서
     * @param passwd 인증서에 대한 비밀번호
     * @return 0보다 작으면 에러 발생 크거나 같을 경우 out배열의 길이 값을 return 합니다.
     */
    @Deprecated
    static public int koscomCMSSign(byte[] out,  byte[] msg, String cert, ProtectedData passwd) {
        int result;

        try{
            result = KSSign.koscomCMSSign(out, msg, cert, passwd.getData());
        } catch(KSException e) {
            result = e.errorCode;
        } finally {
            passwd.clear();
        }

        return result;
    }

    /**
     * 사용자가 평문을 전자서명하는 함수입니다.
     * 인자 값 설명
     * @param out 전자서명 결과값
     * @param msg 전자서명할 평문
     * @param cert 전자서명하는데 사용하는 인증서
     * @param passwd 인증서에 대한 비밀번호
     * @return 0보다 작으면 에러 발생 크거나 같을 경우 out배열의 길이 값을 return 합니다.
     */
    @Deprecated
    static public int koscomCMSSign(byte[] out, byte[] msg, byte[] cert, byte[] passwd) {
        return KSNative.getInstance().KoscomSign(out, msg, cert, passwd);
    }

    /**
     * @param cert 서명하는데 사용하는 인증서
     * @param msg 전자서명 할 평문
     * @param passwd 인증서에 대한 비밀번호
     * @return 전자서명 결과
     */
    @Deprecated
    static public byte[] koscomSign(KSCertificate cert, String msg, String passwd) throws KSException {
        return KSSign.koscomSign(cert, msg.getBytes(), passwd);
    }

    @Deprecated
    static public byte[] koscomSign(KSCertificate cert, byte[] msg, String passwd) throws KSException {
        return KSSign.koscomSign(cert, msg, passwd.getBytes());
    }

    @Deprecated
    static public byte[] koscomSign(final KSCertificate cert, final byte[] msg, final byte[] passwd) throws KSException {
        return wrapByteArray(new KoscomSignature(){
            public int sign(byte[] outBuffer) {
                return KSSign.koscomCMSSign(outBuffer, msg, cert.getCertPath(), passwd);
            }
        }, msg.length);
    }

    static public byte[] koscomSign_T(KSCertificate cert, String msg, byte[] transkey_pw, byte[] transkey_enc_data) throws KSException {
        return KSSign.koscomSign_T(cert, msg.getBytes(), transkey_pw, transkey_enc_data);
    }

    static public byte[] koscomSign_T(KSCertificate cert, byte[] msg, byte[] transkey_pw, byte[] transkey_enc_data) throws KSException {
        byte[] passwd = KSUtil.getPasswdFromTranskeyEncData(transkey_pw, transkey_enc_data);
        try {
            return koscomSign(cert, msg, passwd);
        } finally {
            KSUtil.removeBytes(passwd);
        }
    }

    static public byte[] koscomSign(KSCertificate cert, byte[] msg, ProtectedData passwd) throws KSException {
        try {
            return koscomSign(cert, msg, passwd.getData());
        } finally {
            passwd.clear();
        }
    }
    //**************************************

    @Deprecated
    static public byte[] koscomByteSign(KSCertificate cert, byte[] msg, byte[] passwd) throws KSException {
        return koscomSign(cert, msg, passwd);
    }

    static public byte[] koscomByteSign_T(KSCertificate cert, byte[] msg, byte[] transkey_pw, byte[] transkey_enc_data) throws KSException {
        return koscomSign_T(cert, msg, transkey_pw, transkey_enc_data);
    }

    //**************************************

    /**
     *
     * 사용자가 평문을 전자서명하는 함수입니다.
     * 인자 값 설명
     * @param out 전자서명 결과값
     * @param msg 전자서명할 평문
     * @param cert 전자서명하는데 사용하는 인증서
     * @param passwd 인증서에 대한 비밀번호
     * @return 0보다 작으면 에러 발생 크거나 같을 경우 out배열의 길이 값을 return 합니다.
     */
    @Deprecated
    static public int koscomBriefSign(byte[] out,  byte[] msg, String cert, String passwd) {
        return KSSign.koscomBriefSign(out, msg, cert, passwd.getBytes());
    }

    @Deprecated
    static public int koscomBriefSign(byte[] out,  byte[] msg, String cert, byte[] passwd) {
        return KSNative.getInstance().KoscomByteBriefSign(out, msg, cert, passwd);
    }


    /**
     * 화면보안 API를 이용한 사용자가 평문을 전자서명하는 함수입니다.
     * @param out 전자서명 결과값
     * @param msg 전자서명할 평문
     * @param cert 전자서명하는데 사용하는 인증서
     * @param transkey_pw 인증서에 대한 화면보안 키패드로 부터 입력 받은 암호
     * @param transkey_enc_data 화면보안 객체의 encData
     * @return 0보다 작으면 에러 발생 크거나 같을 경우 out배열의 길이 값을 return 합니다.
     */
    static public int koscomBriefSign_T(byte[] out,  byte[] msg, String cert, byte[] transkey_pw, byte[] transkey_enc_data) {
        byte[] passwd = null;
        int result = 0;

        try {
            passwd = KSUtil.getPasswdFromTranskeyEncData(transkey_pw, transkey_enc_data);
        }catch(KSException e) {
            return KSException.FAIL_TRANSKEY_DECRYPT;
        }

        result = koscomBriefSign(out, msg, cert, passwd);
        KSUtil.removeBytes(passwd);

        return result;
    }

    @Deprecated
    static public int koscomBriefSign(byte[] out,  byte[] msg, String cert, ProtectedData passwd) {
        int result;

        try{
            result = koscomBriefSign(out, msg, cert, passwd.getData());
        } catch(KSException e) {
            result = e.errorCode;
        } finally {
            passwd.clear();
        }

        return result;
    }

    /**
     * 사용자가 평문을 전자서명하는 함수입니다.
     * 인자 값 설명
     * @param out 전자서명 결과값
     * @param msg 전자서명할 평문
     * @param cert 전자서명하는데 사용하는 인증서
     * @param passwd 인증서에 대한 비밀번호
     * @return 0보다 작으면 에러 발생 크거나 같을 경우 out배열의 길이 값을 return 합니다.
     */
    @Deprecated
    static public int koscomBriefSign(byte[] out, byte[] msg, byte[] cert, byte[] passwd) {
        return KSNative.getInstance().KoscomBriefSign(out, msg, cert, passwd);
    }

    @Deprecated
    static public byte[] koscomBriefSign(KSCertificate cert, String msg, String passwd) throws KSException {
        return KSSign.koscomBriefSign(cert, msg.getBytes(), passwd);
    }

    @Deprecated
    static public byte[] koscomBriefSign(KSCertificate cert, byte[] msg, String passwd) throws KSException {
        return KSSign.koscomBriefSign(cert, msg, passwd.getBytes());
    }

    @Deprecated
    static public byte[] koscomBriefSign(final KSCertificate cert, final byte[] msg, final byte[] passwd) throws KSException {
        return wrapByteArray(new KoscomSignature(){
            public int sign(byte[] outBuffer) {
                return KSSign.koscomBriefSign(outBuffer, msg, cert.getCertPath(), passwd);
            }
        }, msg.length);
    }

    static public byte[] koscomBriefSign_T(KSCertificate cert, byte[] msg, byte[] transkey_pw, byte[] transkey_enc_data) throws KSException {
        byte[] passwd = KSUtil.getPasswdFromTranskeyEncData(transkey_pw, transkey_enc_data);
        try {
            return koscomBriefSign(cert, msg, passwd);
        } finally {
            KSUtil.removeBytes(passwd);
        }
    }

    static public byte[] koscomBriefSign(KSCertificate cert, byte[] msg, ProtectedData passwd) throws KSException {
        try {
            return koscomBriefSign(cert, msg, passwd.getData());
        } finally {
            passwd.clear();
        }
    }

    //**************************************

    @Deprecated
    static public byte[] koscomByteBriefSign(KSCertificate cert, byte[] msg, byte[] passwd) throws KSException {
        return koscomBriefSign(cert, msg, passwd);
    }

    static public byte[] koscomByteBriefSign_T(KSCertificate cert, String msg, byte[] transkeyPasswd, byte[] encData) throws KSException {
        return koscomByteBriefSign_T(cert, msg.getBytes(), transkeyPasswd, encData);
    }

    static public byte[] koscomByteBriefSign_T(KSCertificate cert, byte[] msg, byte[] transkeyPasswd, byte[] encData) throws KSException {
        return koscomBriefSign_T(cert, msg, transkeyPasswd, encData);
    }

    //**************************************

    /**
     * GPKI 방식의 전자서명 방식입니다.
     * @param cert 서명하는데 사용하는 인증서
     * @param msg 전자서명 할 평문
     * @param passwd 인증서에 대한 비밀번호
     * @return 전자서명 결과
     */
    static public byte[] gpkiSign(KSCertificate cert, final byte[] msg, byte[] passwd) throws KSException {
        final byte[] signCert   = cert.getCertByteArray();
        byte[] encPriKey  = cert.getKeyByteArray();

        // -3003 is thrown when the certificate or the encrypted key is missing, before any
        // decryption is tried.
        if(signCert == null || encPriKey == null) {
            throw new KSException(KSException.FAIL_PKCS_IO);
        }

        KSPkcs8Util p8Util = new KSPkcs8Util();

        // The private key is decrypted in Java and then handed to the native layer in plain form,
        // together with the algorithm taken from the certificate.
        final byte[] decPriKey = p8Util.getDecryptedPrivateKey(encPriKey, passwd);

        try {
            return wrapByteArray(new KoscomSignature(){
                public int sign(byte[] outBuffer) {
                    return KSNative.getInstance().GpkiBriefSign(outBuffer, msg, signCert, decPriKey, KSNative.getInstance().getSignAlg(signCert));
                }
            }, msg.length);
        } finally {
            KSUtil.removeBytes(decPriKey);
        }
    }

    static public byte[] gpkiSign_T(KSCertificate cert, byte[] msg, byte[] transkeyPasswd, byte[] encData) throws KSException {
        byte[] passwd = KSUtil.getPasswdFromTranskeyEncData(transkeyPasswd, encData);
        try {
            return gpkiSign(cert, msg, passwd);
        } finally {
            KSUtil.removeBytes(passwd);
        }
    }

    static public byte[] gpkiSign(KSCertificate cert, byte[] msg, ProtectedData passwd) throws KSException {
        try {
            return gpkiSign(cert, msg, passwd.getData());
        } finally {
            passwd.clear();
        }
    }

    //**************************************

    /**
     * 복합 문서 전자서명 함수입니다.
     */
    static public int CMSSignFile(byte[] output, String dataSource, byte[] userCert, byte[] userKey, byte[] dataPath, byte[] mixDocInfo) {
        return KSNative.getInstance().CMSSignFile(output, dataSource, userCert, userKey, dataPath, mixDocInfo);
    }


    static public int CMSSignFile(byte[] output, byte[] userCert, byte[] userKey, byte[] dataPath, byte[] mixDocInfo, byte[] dataSource) {
        return KSNative.getInstance().CMSSignFile(output, userCert, userKey, dataPath, mixDocInfo, dataSource);
    }

    static public byte[] cmsByteSignFile(KSCertificate cert, byte[] passwd, byte[] dataPath, byte[] mixDocInfo, byte[] dataSource) throws KSException {
        // Output is capped at a fixed 4096 bytes whatever the size of the document, and a result
        // longer than that cannot be returned here.
        byte primaryOutput[] = new byte[4096];
        int primaryResult;

        byte[] result = null;

        String certPath = cert.getCertPath();
        byte signCert[] = null;
        byte encKey[] = null;

        try {
            // A failure to read either the certificate file or the key file comes back as -3003.
            signCert = KSUtil.readFile(KSUtil.makeSignCertFilePath(certPath));
            encKey = KSUtil.readFile(KSUtil.makeKeyFilePath(certPath));
        } catch(IOException e) {
            throw new KSException(KSException.FAIL_PKCS_IO);
        }

        // The decrypted key is wiped once signing is done, as on the other signing paths.
        final byte[] decKey = KSNative.getInstance().getPureKey(encKey, passwd);

        try {
            primaryResult = KSSign.CMSSignFile(primaryOutput, signCert, decKey, dataPath, mixDocInfo, dataSource);
        } finally {
            KSUtil.removeBytes(decKey);
        }

        if(primaryResult < 0) {
            throw new KSException(primaryResult);
        }

        result = new byte[primaryResult];
        System.arraycopy(primaryOutput, 0, result, 0, primaryResult);

        return result;
    }

    static public byte[] cmsByteSignFile_T(KSCertificate cert, byte[] transkeyPasswd, byte[] encData, byte[] dataPath, byte[] mixDocInfo, byte[] dataSource) throws KSException {
        byte primaryOutput[] = new byte[4096];
        int primaryResult;

        byte[] result = null;

        String certPath = cert.getCertPath();
        byte signCert[] = null;
        byte encKey[] = null;
        byte passwd[] = null;

        try {
            signCert = KSUtil.readFile(KSUtil.makeSignCertFilePath(certPath));
            encKey = KSUtil.readFile(KSUtil.makeKeyFilePath(certPath));
        } catch(IOException e) {
            throw new KSException(KSException.FAIL_PKCS_IO);

        }

        // A failure while recovering the password is thrown again unchanged, so the caller sees
        // the original error code.
        try {
            passwd = KSUtil.getPasswdFromTranskeyEncData(transkeyPasswd, encData);
        }catch(KSException e) {
            throw e;
        }

        byte[] decPriKey = KSNative.getInstance().getPureKey(encKey, passwd);

        // The password is wiped as soon as the key is decrypted, before signing; the decrypted key
        // is wiped once signing is done.
        KSUtil.removeBytes(passwd);

        try {
            primaryResult = KSSign.CMSSignFile(primaryOutput, signCert, decPriKey, dataPath, mixDocInfo, dataSource);
        } finally {
            KSUtil.removeBytes(decPriKey);
        }

        if(primaryResult < 0) {
            throw new KSException(primaryResult);
        }

        result = new byte[primaryResult];
        System.arraycopy(primaryOutput, 0, result, 0, primaryResult);

        return result;
    }

    /**
     * 사용자 식별번호와 랜덤값으로 xwVid 데이터를 생성합니다.
     */
    static public int envIDNandRandom(byte[] output, byte[] userIDN, int userIDNLen, byte[] randomNum, int randomNumLen, byte[] targetData, int targetDataLen) {
        return KSNative.getInstance().EnvIDNandRandom(output, userIDN, userIDNLen, randomNum, randomNumLen, targetData, targetDataLen);
    }

    /**
     * 사용자 식별번호 없이 랜덤값으로 xwVid 데이터를 생성합니다.
     */
    static public int envIDNandRandomWhitoutIDN(byte[] output, byte[] randomNum, int randomNumLen, byte[] targetData, int targetDataLen) {
        return KSNative.getInstance().EnvIDNandRandomWhitoutIDN(output, randomNum, randomNumLen, targetData, targetDataLen);
    }

    @Deprecated
    static public byte[] xwVid(@NonNull KSCertificate cert, @NonNull String passwd, String userIDN, byte[] targetData) throws KSException {
        return xwVid(cert, passwd.getBytes(), userIDN.getBytes(), targetData);
    }

    static public byte[] xwVid(@NonNull KSCertificate cert, @NonNull byte[] passwd, byte[] userIDN, byte[] targetData) throws KSException {
        // The result is capped at 10000 bytes and copied out trimmed to the length the native call
        // reports.
        final int MAX_XWVID_SIZE = 10000;

        // The random value comes from the certificate's key under this password, so a wrong
        // password fails here before any envelope is built.
        byte[] randNum = KSCertificateManager.getRandom(cert, passwd);

        byte[] primaryOutput = new byte[MAX_XWVID_SIZE];
        int primaryResult = 0;

        byte[] result = null;

        // A null userIDN selects the form that builds the data from the random value alone;
        // targetData must not be null on either path.
        if (userIDN == null) {
            primaryResult = KSSign.envIDNandRandomWhitoutIDN(primaryOutput, randNum, randNum.length, targetData, targetData.length);
        } else {
            primaryResult = KSSign.envIDNandRandom(primaryOutput, userIDN, userIDN.length, randNum, randNum.length, targetData, targetData.length);
        }

        if(primaryResult < 0) {
            // Here the error code goes through the String constructor, unlike the int constructor
            // used elsewhere in this class.
            throw new KSException(String.valueOf(primaryResult));
        }

        result = new byte[primaryResult];
        System.arraycopy(primaryOutput, 0, result, 0, primaryResult);

        return result;
    }

    static public byte[] xwVid_T(@NonNull KSCertificate cert, @NonNull byte[] transkeyPasswd, @NonNull byte[] encData, String userIDN, byte[] targetData) throws KSException {
        byte[] passwd = KSUtil.getPasswdFromTranskeyEncData(transkeyPasswd, encData);

        // A null userIDN goes on as null, as xwVid takes it; the recovered password is not wiped.
        return xwVid(cert, passwd, userIDN == null ? null : userIDN.getBytes(), targetData);
    }

    /**
     * The callback fills the given buffer and returns the byte count, or a negative error code;
     * wrapByteArray supplies the buffer.
     */
    private interface KoscomSignature {
        int sign(byte[] outBuffer);
    }
}
