/*
 * Turns a scanned QR string into a certificate and private key fetched from a relay server. The
 * constructors Base64-decode the string, decrypt it natively, and parse the plaintext into a
 * QRByteDataBean holding a URL, an auth number and a SEED key. requestServer then posts the auth
 * number and device details to that URL over HTTPS, with trust built from a BKS store read from
 * assets or from base64, hex or PEM text. It SEED-CBC-decrypts the reply with the QR key and keeps
 * the certificate and key bytes for the getters and saveCertAndKey.
 */
package com.selvetra.qrrelay;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;

import com.selvetra.ks.KSBase64;
import com.selvetra.ks.KSCertificateManager;
import com.selvetra.ks.KSException;
import com.selvetra.ks.KSHex;
import com.selvetra.ks.KSNative;
import com.selvetra.ks.KSPem;
import com.selvetra.ks.KSSeed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class QRRelay {
	/**
	 * Kept so httpsConnection_SelfSign can open the trust store from assets when the source type
	 * is "assets".
	 */
	Context context = null;

	/**
	 * Filled by requestServer during construction, so a QRRelay that was built without an
	 * exception holds both byte arrays.
	 */
	private byte[] certFileData;
	private byte[] keyFileData;
	private QRByteDataBean qrBean;
	
	/**
	 * Returned by the instance getVersion(), not to be confused with the static
	 * getVersion(Context) that reports the host app.
	 */
	private final String ver = "2.0.0"; // QuickRelay Android SDK Version

	/**
	 * QRRelay 생성자 함수
	 * @param qrImageString;
	 * @param serverIP;
	 * @param context;
	 */
	public QRRelay(final String qrImageString, final String serverIP, Context context) throws QRRelayException {
		this.context = context;
		
		byte[] base64Data;
		try {
			base64Data = KSBase64.decode(qrImageString.trim());
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new QRRelayException(KSException.QR_CODE_IS_INVALID);
		}
		
		// The native call writes the plaintext into this fixed 1000-byte buffer and returns how
		// many bytes are valid.
		byte[] plainData = new byte[1000];
		int n = KSNative.getInstance().qrdecrypt(plainData, base64Data, base64Data.length);
		
		// A negative count means the native decryption rejected the data.
		if (n == -1 || n < 0) {
			throw new QRRelayException(KSException.QR_CODE_IS_INVALID);
		}
		
		// Trims the buffer to the n valid bytes so the parser below never reads the unused tail.
		byte[] realPlainData = new byte[n];
		System.arraycopy(plainData, 0, realPlainData, 0, n);
		
		qrBean = getQRByteDataBeanFromQRImage(realPlainData);
		// The server IP argument is handed on as the trust-store source; with "assets" it is
		// opened as an asset file name.
		requestServer(serverIP, context, "assets");		
	}
	
	/**
	 * QRRelay 생성자 함수
	 * @param qrImageString;
	 * @param serverIP;
	 * @param context;
	 * @param inputType;	인증서 소스 형식 (assets, base64, hex, pem)
	 */
	public QRRelay(final String qrImageString, final String serverIP, Context context, String inputType) throws QRRelayException {
		this.context = context;
		
		byte[] base64Data;
		try {
			base64Data = KSBase64.decode(qrImageString.trim());
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new QRRelayException(KSException.QR_CODE_IS_INVALID);
		}
		
		byte[] plainData = new byte[1000];
		int n = KSNative.getInstance().qrdecrypt(plainData, base64Data, base64Data.length);
		
		if (n == -1 || n < 0) {
			throw new QRRelayException(KSException.QR_CODE_IS_INVALID);
		}
		
		byte[] realPlainData = new byte[n];
		System.arraycopy(plainData, 0, realPlainData, 0, n);
		
		qrBean = getQRByteDataBeanFromQRImage(realPlainData);
		// Same flow as the three-argument constructor, but inputType chooses how serverIP is read:
		// assets, base64, hex or pem.
		requestServer(serverIP, context, inputType);		
	}
	
	/**
	 * 인증서 바이트 배열 값을 반환한다.
	 * @param void
	 * @return byte[]
	 */
	public byte[] getCertByte()	{
		return certFileData;
	}
	
	/**
	 * 사용자 개인키 바이트 배열 값을 반환한다.
	 * @param void
	 * @return byte[]
	 */
	public byte[] getKeyByte()	{
		return keyFileData;
	}

	/**
	 * QR 정보를 QR객체에 저장한다.
	 * @param qrImage
	 * @return QRByteDataBean
	 */
	private QRByteDataBean getQRByteDataBeanFromQRImage(byte[] qrImage) {
		// Layout: type, version and service code take one byte each, then url, auth number and
		// key, each prefixed by a one-byte length.
		QRByteDataBean qrBean = new QRByteDataBean();
		int index = 0;

		// QR Type
		qrBean.setType(qrImage[index++]);
		qrBean.setVersion(qrImage[index++]);
		qrBean.setServiceCode(qrImage[index++]);

		// URL
		int urlLen = (int) (qrImage[index++] & 0x00ff);
		byte[] url = new byte[urlLen];
		// If the plaintext is shorter than the declared length, arraycopy throws an index
		// exception that is not caught here.
		System.arraycopy(qrImage, index, url, 0, url.length);
		index += url.length;
		qrBean.setUrl(url);

		// AUTH NUMBER
		int authLen = (int) (qrImage[index++] & 0x00ff);
		byte[] authNumber = new byte[authLen];
		System.arraycopy(qrImage, index, authNumber, 0, authNumber.length);
		index += authNumber.length;
		qrBean.setAuthNumber(authNumber);

		// KEY
		int keyLen = (int) (qrImage[index++] & 0x00ff);
		byte[] key = new byte[keyLen];
		System.arraycopy(qrImage, index, key, 0, key.length);
		index += key.length;
		qrBean.setKey(key);
		
		return qrBean;
	}
	
	/**
	 * APK의 버전을 반환한다.
	 * @param context
	 * @return String
	 */
	public static String getVersion(Context context) {
		ApplicationInfo ai = context.getApplicationInfo();
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(ai.packageName, 0);
			// Joins name and code with an underscore, e.g. "1.2_5"; on lookup failure the literal
			// text "null" is returned.
			return pi.versionName + "_" + pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return "null";
		}

	}
	
	/**
	 * APK의 이름을 반환한다.
	 * @param context
	 * @return String
	 */
	public static String getAppName(Context context) {
		ApplicationInfo ai = context.getApplicationInfo();
		PackageManager pm = context.getPackageManager();

		return (String) pm.getApplicationLabel(ai);
	}
	
	// QR의 AuthNumber를 포함시켜 ClusterServer에 cert와 key request
	/**
	 * 서버에서 인증서 및 개인키 데이터를 수신한다.
	 * 
	 * @param serverIP
	 * @param context
	 * @throws QRRelayException
	 */
	private void requestServer(String serverIP, Context context, String inputType) throws QRRelayException {
		
		// The name and value parsed from the URL are replaced just below, so only the address part
		// of the link is used.
		ReqInfoBean qrStringBean = parsingLink(new String(qrBean.getUrl()));
		qrStringBean.setName("auth_num");
		qrStringBean.setValue(new String(qrBean.getAuthNumber()));
				
		HashMap<String, String> params = new HashMap<String, String>();
		if (qrStringBean.getName() != null) {
			params.put(qrStringBean.getName(), qrStringBean.getValue());
			
			try {
				String os_info = "android|" + Build.VERSION.RELEASE + "|" +  Build.MODEL + "|" + getAppName(context) + "|" + getVersion(context);
				// getQuery URL-encodes every value again, so this field reaches the server encoded
				// twice.
				params.put("os_info", URLEncoder.encode(os_info, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}			
		}

		String result = httpsConnection_SelfSign(qrStringBean.getAddress(), params, serverIP, inputType);

		// A reply is tab-separated: a status code, then either hex ciphertext or an error message;
		// a null result from a failed request ends in QR_VALUE_IS_INVALID.
		String[] resultList = result == null ? null : result.split("\t");
		if (resultList != null && resultList.length >= 2) {
			// Any status other than this one is raised with the second field as the exception
			// message.
			if (resultList[0].equals("APP0000")) {
				// E2E 복호화
				byte[] decodebody;
				
				try {
					decodebody = decryptE2E(KSHex.decode(resultList[1].trim()));
				} catch (KSException e) {
					throw new QRRelayException(KSException.CRYPTO_DECRYPTING_IS_FAILED);
				}			
								
				int index = 0;
				
				////////// cert PART //////////
				int certLen = ((int) (decodebody[index++] & 0x00ff) * 256) + (int) (decodebody[index++] & 0x00ff);
				
				certFileData = new byte[certLen];
				System.arraycopy(decodebody, index, certFileData, 0, certFileData.length);				
				index += certFileData.length;				
				
				////////// key PART //////////
				int keyLen = ((int) (decodebody[index++] & 0x00ff) * 256) + (int) (decodebody[index++] & 0x00ff);				
				keyFileData = new byte[keyLen];
				System.arraycopy(decodebody, index, keyFileData, 0, keyFileData.length);				
				index += keyFileData.length;
			} else {
				throw new QRRelayException(resultList[1]);
			}

		} else {
			throw new QRRelayException(KSException.QR_VALUE_IS_INVALID);
		}
	}
	
	/**
	 * 클러스터 서버와 SSL 접속
	 * 
	 * @param targetURL
	 * @param paramsHash
	 * @param sourceValue
	 * @param sourceType
	 * @return String
	 * @throws QRRelayException
	 */
	@SuppressWarnings("unused")
	private String httpsConnection_SelfSign(String targetURL, HashMap<String, String> paramsHash, String sourceValue, String sourceType) throws QRRelayException {

		//////////////////////////////////////////////////////////////////////////////////////////
		KeyStore store = null;
		try {
			store = KeyStore.getInstance("BKS");
		} catch (KeyStoreException e) {
			e.printStackTrace();
			throw new QRRelayException(KSException.QR_KEY_STORE);
		}
		
		InputStream store_file = null;
		// Every branch below either sets store_file or throws, so the close in the later finally
		// always has a stream.
		if ( sourceType.equals("assets") )	{			
			AssetManager am = context.getAssets();

			try {
				store_file = am.open(sourceValue);
			} catch (IOException e) {
				throw new QRRelayException(KSException.QR_READING_CERT_IS_FAILED);
			}
		}
		else if ( sourceType.equals("base64") )	{		
			byte[] baseByte = KSBase64.decode(sourceValue);
			if ( baseByte == null )	{
				throw new QRRelayException(KSException.QR_READING_CERT_IS_FAILED);
			}
			store_file = new ByteArrayInputStream(baseByte);
		}
		else if ( sourceType.equals("hex") )	{		
			byte[] hexByte = null; 
			try
			{
				hexByte = KSHex.decode(sourceValue);
				store_file = new ByteArrayInputStream(hexByte);
			}
			catch (Exception e) {
				throw new QRRelayException(KSException.QR_READING_CERT_IS_FAILED);
			}
		}
		else if ( sourceType.equals("pem") )	{		
			byte[] pemByte = null; 
			
			try {
				pemByte = KSPem.decode(new String(sourceValue));
				store_file = new ByteArrayInputStream(pemByte);
			} catch (Exception e) {
				throw new QRRelayException(KSException.QR_READING_CERT_IS_FAILED);
			}			
		}
		else	{
			throw new QRRelayException(KSException.QR_READING_CERT_IS_FAILED);
		}

		try {
			// The loaded BKS store becomes the set of trusted certificates for the TLS handshake.
			store.load(store_file, "<keystore-password>".toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(store);
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, tmf.getTrustManagers(), null);
			// This sets the default factory for the whole process, so later HttpsURLConnection
			// instances elsewhere in the app use this trust store too.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new QRRelayException(KSException.QR_NO_SUCH_ALGORITHM);
		} catch (CertificateException e) {
			e.printStackTrace();
			throw new QRRelayException(KSException.QR_SERVERCERT_IS_INVALID);
		} catch (IOException e) {
			e.printStackTrace();
			throw new QRRelayException(KSException.QR_READING_CERT_IS_FAILED);
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} finally {
			try {
				store_file.close();
			} catch (IOException e) {}
		}
		
		//////////////////////////////////////////////////////////////////////////////////////////
		String result = null;
		HttpsURLConnection conn = null;
		try {
			URL url = new URL(targetURL);
			conn = (HttpsURLConnection) url.openConnection();
			if (conn != null) {
				String query = getQuery(paramsHash);

				// Connect and read timeouts are each 120000 ms, i.e. two minutes.
				conn.setConnectTimeout(120000);
				conn.setReadTimeout(120000);
				conn.setRequestMethod("POST");

				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);

				// DO_NOT_VERIFY delegates to the platform default verifier, so hostname checking
				// is the standard one.
				conn.setHostnameVerifier(DO_NOT_VERIFY);
	            OutputStream os = conn.getOutputStream();
	            os.write(query.toString().getBytes());
	            os.flush();

				int resCode = conn.getResponseCode();

				// Only 200 and 201 have their body read; any other code leaves result null.
				if (resCode == HttpsURLConnection.HTTP_OK || resCode == HttpsURLConnection.HTTP_CREATED) {
					InputStream is = conn.getInputStream();
					InputStreamReader isr = new InputStreamReader(is, "UTF-8");

					int numCharsRead;
					char[] charArray = new char[4096];
					StringWriter sw = new StringWriter();

					while ((numCharsRead = isr.read(charArray)) != -1) {
						sw.write(charArray, 0, numCharsRead);
					}

					result = sw.toString();
					conn.disconnect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			return result;
		} finally {
			if (conn != null)
				conn.disconnect();
		}

		return result;
	}
	
	
	/**
	 * 수신한 E2E 암호문을 SEED CBC로 복호화한다.
	 * 
	 * @param cipherValue
	 * @return byte[]
	 * @throws KSException
	 */
	private byte[] decryptE2E(byte[] cipherValue) throws KSException {
		KSSeed seed = new KSSeed();
		// The IV is sixteen zero bytes, so server and client must use the same fixed IV with the
		// key taken from the QR code.
		byte[] IV = new byte[16];
		for (int i = 0; i < IV.length; i++) {
			IV[i] = 0;
		}
		byte[] key = qrBean.getKey(); 
		byte[] decodebody = seed.CBCDecrypt(cipherValue, IV, key);
		// The last decrypted byte is the padding length; a value above 16 cannot be valid padding
		// for a 16-byte block.
		if (decodebody[decodebody.length - 1] > 16) {
			throw new KSException(KSException.CRYPTO_PADDING_IS_INVALID);
		}
		byte[] returndecodebody = new byte[decodebody.length];
		System.arraycopy(decodebody, 0, returndecodebody, 0, decodebody.length);
		return returndecodebody;
	}

	/**
	 * QR 스트링을 주소와 파라미터 값으로 파싱한다
	 * 
	 * @param link
	 * @return ReqInfoBean
	 */
	private ReqInfoBean parsingLink(String link) {
		ReqInfoBean bean = new ReqInfoBean();
		if (link == null) {
			return null;
		}

		int startIndex = 0;
		int splitIndex = -1;

		startIndex = link.indexOf("?");
		if (startIndex < 0) {
			bean.setAddress(link);
		} else {
			bean.setAddress(link.substring(0, startIndex));

			link = link.substring(startIndex);
			startIndex = 0;

			splitIndex = link.indexOf("=");
			if (splitIndex != -1) {
				bean.setName(link.substring(startIndex, splitIndex));

				startIndex = splitIndex + 1;
				bean.setValue(link.substring(startIndex));
			}

			// A query with no "=" still gets an empty value rather than null.
			if (bean.getValue() == null) {
				bean.setValue("");
			}
		}
		
		return bean;
	}
	
	/**
	 * 인증서와 키를 저장한다.
	 * 
	 * @param certFile
	 * @param keyFile
	 * @param context
	 * @return boolean
	 */
	public boolean saveCertAndKey(byte[] certFile, byte[] keyFile, Context context)	{
		boolean resultFlag = false;
		
		// An IOException is swallowed and reported as false; the overload below lets it propagate
		// instead.
		try {
			resultFlag = KSCertificateManager.saveCertAndKey(certFile, keyFile, context);
		} catch (IOException e) {
		}		
		return resultFlag;
	}
	
	
	/**
	 * 인증서와 키를 지정한 폴더에 저장한다.
	 * 
	 * @param directoryName
	 * @param certFile
	 * @param keyFile
	 * @param context
	 * @return boolean
	 * @throws IOException
	 */
	public boolean saveCertAndKey(String directoryName, byte[] certFile, byte[] keyFile, Context context) throws IOException	{
		return KSCertificateManager.saveCertAndKey(directoryName, certFile, keyFile, context);
	}
	
	/**
	 * Request Parameter 만들기 함수
	 * @param params
	 * @return String
	 */
	public String getQuery(HashMap<String, String> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
        boolean first = true;
        // Pairs come out in HashMap iteration order, not insertion order; {auth_num="12 34"}
        // becomes "auth_num=12+34". A null value throws at toString.
        for(String key : params.keySet())  {
            if (first)
                first = false;
            else 
                result.append("&");
         
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(params.get(key).toString(), "UTF-8"));
        }
         
        return result.toString();
    }
	
	public String getVersion()	{
		return this.ver;
	}
	
	public static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
}
