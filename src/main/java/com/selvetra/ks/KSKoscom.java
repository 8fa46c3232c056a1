package com.selvetra.ks;

import com.quarira.mTranskey.Crypto;

import java.io.IOException;

/**
 * Koscom 서명 및 TransKey 모드 서명 기능
 */
public class KSKoscom 
{
	/**
	 * 입력받은 이름과 같은 cer 파일에서 public key를 리턴한다.
	 * @param name ksc/cer 에있는 파일명(확장자는 제외). 인증서 아님
	 * @return public key 데이터. 파일을 읽지 못하면 null
	 * @throws KSException 
	 */
	public static byte[] getPubKey(String name) throws KSException
	{
		try {
			// Only IOException is caught here; a KSException from parsing the certificate
			// propagates, while a read failure returns null.
			byte[] certbytes = KSUtil.readFile(KSUtil.makeSignCertFilePath(name));
			return new KSX509Util(certbytes).getSubjectPublicKeyDer();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return null;
	}
	
	/**
	 * 입력받은 인증서 데이터에서 public key를 리턴한다.
	 * 
	 * @param certbytes
	 *            cer 데이터
	 * @return public key 데이터.
	 */
	public static byte[] getPubKey(byte[] certbytes) {
		try {
			return new KSX509Util(certbytes)
					.getSubjectPublicKeyDer();
		} catch (KSException e) {
			return null;
		}
	}

	/**
	 * 원문과 공인인증서 정보를 이용하여 Koscom 서명값 생성
	 *
	 * @param outSignData    out - 서명값
	 * @param inSignData    in - 원문 == 전자서명의 대상이 되는 데이터
	 * @param certPath    in - 인증서 정보
	 * @param password    in - 개인키 암호
	 */
	@Deprecated
	public static int koscomSign(byte[] outSignData, byte[] inSignData, String certPath, String password) {
		// The password is converted with the platform default charset, so non-ASCII passwords
		// depend on that setting.
		return KSNative.getInstance().KoscomByteSign(outSignData, inSignData, certPath, password.getBytes());
	} 

	/**
	 * 원문과 공인인증서 정보를 이용하여 Koscom 서명값을 생성
	 *
	 * @param cert  인증서
	 * @param msg   원문 
	 * @return 전자서명 값
	 * @throws KSException
	 */
	@Deprecated
	public static byte[] koscomSign(KSCertificate cert, String msg, String password) throws KSException
	{		
		// The output buffer is the message length in chars plus 4096 bytes of headroom;
		// msg.getBytes() can be longer than msg.length() for multibyte text, so the headroom must
		// cover both that and the signature structure.
		byte[] bSign = new byte[msg.length() + 4096];
		int nReulst = KSSign.koscomCMSSign(bSign,msg.getBytes(),cert.getPath(),password);
		// A negative native result is an error code and becomes the exception's errorCode; a
		// non-negative result is the signature length in bytes.
		if(nReulst < 0)	
			throw new KSException(nReulst);
		// The result is copied out so the caller gets exactly nReulst bytes, not the oversized
		// work buffer.
		byte[] send = new byte[nReulst];
		System.arraycopy(bSign,0,send,0,nReulst);
	
		return send;
	} 
	
	/**
	 * 원문과 공인인증서 정보를 이용하여 간략타입의 Koscom 서명값 생성
	 *
	 * @param outSignData    out - 서명값
	 * @param inSignData    in - 원문 == 전자서명의 대상이 되는 데이터
	 * @param certPath    in - 인증서 정보
	 * @param password    in - 개인키 암호
	 */
	@Deprecated
	public static int koscomBriefSign(byte[] outSignData, byte[] inSignData, String certPath, String password) {
		return KSNative.getInstance().KoscomByteBriefSign(outSignData, inSignData, certPath, password.getBytes());
	} 
	
	/**
	 * 원문과 공인인증서 정보를 이용하여 Koscom 간략서명값을 생성
	 *
	 * @param cert  인증서
	 * @param msg   원문 
	 * @return 전자서명 값
	 * @throws KSException
	 */
	@Deprecated
	public static byte[] koscomBriefSign(KSCertificate cert, String msg, String password) throws KSException
	{		
		byte[] bSign = new byte[msg.length() + 4096];
		int nReulst = KSSign.koscomBriefSign(bSign,msg.getBytes(),cert.getPath(),password);
		if(nReulst < 0)	{
			// Both branches throw with the same code, so -1001 (invalid password) is handled the
			// same as any other failure.
			if(nReulst == KSException.KS_INVALID_PASSWORD)
				throw new KSException(KSException.KS_INVALID_PASSWORD);
			else
				throw new KSException(nReulst);
		}
		byte[] send = new byte[nReulst];
		System.arraycopy(bSign,0,send,0,nReulst);
	
		return send;
	} 
	
	/**
	 * 원문과 공인인증서 정보를 이용하여 PKCS#1 서명값 생성
	 *
	 * @param outSignData    out - 서명값
	 * @param inSignData    in - 원문 == 전자서명의 대상이 되는 데이터
	 * @param certPath    in - 인증서 정보
	 * @param password    in - 개인키 암호
	 */
	@Deprecated
	public static int cmsSign(byte[] outSignData, byte[] inSignData, String certPath, String password) {
		return KSNative.getInstance().CMSByteSign(outSignData, inSignData, certPath, password.getBytes());
	}
	
	/**
	 * 원문과 공인인증서 정보를 이용하여 PKCS#1 서명값 생성
	 *
	 * @param cert  인증서
	 * @param msg   원문 
	 * @return 전자서명 값
	 * @throws KSException
	 */
	@Deprecated
	public static byte[] cmsSign(KSCertificate cert, String msg, String password) throws KSException
	{		
		byte[] bSign = new byte[msg.length() + 4096];
		int nReulst = KSSign.CMSSign(bSign,msg.getBytes(),cert.getPath(),password);
		if(nReulst < 0)	{
			if(nReulst == KSException.KS_INVALID_PASSWORD)
				throw new KSException(KSException.KS_INVALID_PASSWORD);
			else
				throw new KSException(nReulst);
		}
		byte[] send = new byte[nReulst];
		System.arraycopy(bSign,0,send,0,nReulst);
		
		return send;
	} 
	
	/**
	 * 원문과 공인인증서 정보를 이용하여 간략타입의 PKCS#7 서명값 생성
	 *
	 * @param outSignData    out - 서명값
	 * @param inSignData    in - 원문 == 전자서명의 대상이 되는 데이터
	 * @param certPath    in - 인증서 정보
	 * @param password    in - 개인키 암호
	 */
	@Deprecated
	public static int briefSign(byte[] outSignData, byte[] inSignData, String certPath, String password) {
		return KSNative.getInstance().BriefByteSign(outSignData, inSignData, certPath, password.getBytes());
	}
	
	/**
	 * 원문과 공인인증서 정보를 이용하여 간략타입의 PKCS#7 서명값 생성
	 *
	 * @param cert  인증서
	 * @param msg   원문 
	 * @return 전자서명 값
	 * @throws KSException
	 */
	@Deprecated
	public static byte[] briefSign(KSCertificate cert, String msg, String password) throws KSException
	{		
		byte[] bSign = new byte[msg.length() + 4096];
		int nReulst = KSSign.briefSign(bSign,msg.getBytes(),cert.getPath(),password);
		if(nReulst < 0)	{
			if(nReulst == KSException.KS_INVALID_PASSWORD)
				throw new KSException(KSException.KS_INVALID_PASSWORD);
			else
				throw new KSException(nReulst);
		}
		byte[] send = new byte[nReulst];
		System.arraycopy(bSign,0,send,0,nReulst);
		
		return send;
	} 
	
	/**
	 * 원문과 공인인증서 정보를 이용하여 Koscom 간결타입 서명값 생성(TransKey모드)
	 *
	 * @param outSignData       out - 서명값
	 * @param inSignData    	in - 원문 == 전자서명의 대상이 되는 데이터
	 * @param certPath    		in - 인증서 정보
	 * @param cipherText	  	in - 보안키패드를 이용해서 암호화된 개인키 암호
	 * @param secureKey        	in - 보안키패드를 이용해서 암호화된 개인키 암호를 복호화 하는 키
	 * @param keyboardxSignUrl  in - 보안키패드를 이용해서 암호화된 개인키 암호를 복호화 하는 키의 url
	 * @return 0: 성공, 그 외: 실패
	 */
	@Deprecated
	public static int koscomBriefSignTransKey(byte[] outSignData, byte[] inSignData, String certPath, String cipherText, byte[] secureKey, String keyboardxSignUrl) {
		String password = getPwd(cipherText, secureKey, keyboardxSignUrl);
		// A null decrypted password is reported as -3501, the transkey decryption failure code,
		// before any signing is attempted.
		if(password == null) {
			return KSException.FAIL_TRANSKEY_DECRYPT;
		}
		return KSNative.getInstance().KoscomByteBriefSign(outSignData, inSignData, certPath, password.getBytes());
	} 
	
	/**
	 * 원문과 공인인증서 정보를 이용하여 Koscom 서명 값 생성(TransKey모드)
	 *
	 * @param outSignData       out - 서명값
	 * @param inSignData    	in - 원문 == 전자서명의 대상이 되는 데이터
	 * @param certPath    		in - 인증서 정보
	 * @param cipherText	  	in - 보안키패드를 이용해서 암호화된 개인키 암호
	 * @param secureKey        	in - 보안키패드를 이용해서 암호화된 개인키 암호를 복호화 하는 키
	 * @param keyboardxSignUrl  in - 보안키패드를 이용해서 암호화된 개인키 암호를 복호화 하는 키의 url
	 * @return 0: 성공, 그 외: 실패
	 */
	@Deprecated
	public static int koscomSignTransKey(byte[] outSignData, byte[] inSignData, String certPath, String cipherText, byte[] secureKey, String keyboardxSignUrl) {
		String password = getPwd(cipherText, secureKey, keyboardxSignUrl);
		if(password == null) {
			return KSException.FAIL_TRANSKEY_DECRYPT;
		}
		return KSNative.getInstance().KoscomByteSign(outSignData, inSignData, certPath, password.getBytes());
	}
	
	/**
	 * 원문과 공인인증서 정보를 이용하여 PKCS#1 서명값 생성(TransKey모드)
	 *
	 * @param outSignData    out - 서명값
	 * @param inSignData    in - 원문 == 전자서명의 대상이 되는 데이터
	 * @param certPath    in - 인증서 정보
	 * @param cipherText	  	in - 보안키패드를 이용해서 암호화된 개인키 암호
	 * @param secureKey        	in - 보안키패드를 이용해서 암호화된 개인키 암호를 복호화 하는 키
	 * @param keyboardxSignUrl  in - 보안키패드를 이용해서 암호화된 개인키 암호를 복호화 하는 키의 url
	 * @return 0: 성공, 그 외: 실패
	 */
	@Deprecated
	public static int koscomCMSSignTransKey(byte[] outSignData, byte[] inSignData, String certPath, String cipherText, byte[] secureKey, String keyboardxSignUrl) {
		String password = getPwd(cipherText, secureKey, keyboardxSignUrl);
		if(password == null) {
			return KSException.FAIL_TRANSKEY_DECRYPT;
		}
		return KSNative.getInstance().CMSByteSign(outSignData, inSignData, certPath, password.getBytes());
	}
	
	/**
	 * checkTransKey returns the decrypted password itself, exactly as getPwd does.
	 */
	@Deprecated
	public static String checkTransKey(String cipherText, byte[] secureKey, String keyboardxSignUrl) {
		Crypto crypto = new Crypto(keyboardxSignUrl);
		crypto.setSecureKey(secureKey);
		return crypto.getDecryptCipherData(cipherText);
	}
	
	private static String getPwd(String cipherText, byte[] secureKey, String keyboardxSignUrl) {
		// The decryptor is built from the given URL and key on every call, so no state is shared
		// between signing calls.
		Crypto crypto = new Crypto(keyboardxSignUrl);
		crypto.setSecureKey(secureKey);
		return crypto.getDecryptCipherData(cipherText);
	}
}
