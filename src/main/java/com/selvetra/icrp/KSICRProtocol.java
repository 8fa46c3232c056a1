/*
 * Runs the client side of a request/reply exchange with one server host and port, importing a
 * certificate and private key in two steps and exporting local key material in one. import1 draws
 * a fresh index, random value and seed key/IV, then sends an R1 request; import2 reuses that index
 * for R2, and receiverIN decrypts the returned material with the same seed, so import1 must run
 * first on the same instance. Each step opens its own connection, reads one reply through
 * receiverIN and closes it. Every outcome, failures included, returns as a Hashtable with CODE and
 * MESSAGE rather than as an exception.
 */
package com.selvetra.icrp;

import android.content.Context;

import com.selvetra.ks.KSCertificate;
import com.selvetra.ks.KSCertificateManager;
import com.selvetra.ks.KSException;
import com.selvetra.ks.KSNet;
import com.selvetra.ks.KSNetException;
import com.selvetra.ks.KSUtil;
import com.selvetra.ks.KSX509Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class KSICRProtocol extends KSICRProtocolTools {

	public static final String ver = "2.1.0";

	/**
	 * Index picked from makeIndex() in import1 and sent again in the R2 request of import2; null
	 * until import1 has run.
	 */
	private byte[] index = null;

	/**
	 * Random value made in import1 and handed back as RANDOMNUMBER only when the R1 reply code
	 * starts with SC.
	 */
	public String userRandomValue = null;

	/**
	 * Replaced by the seed values from makeIndex() in import1; receiverIN uses them to decrypt the
	 * body of an R2 reply, so they must come from this instance's own import1.
	 */
	private byte[] seedIv = new byte[16];
	private byte[] seedKey = new byte[16];

	/**
	 * Sent in the R1, R2 and S2 requests; the constructors substitute a 5-byte zero array when
	 * none is given.
	 */
	private byte[] stockCode = null;

	private String ip = null;

	private int port = 0;

	static final int HEADER_LENGTH = 4;

	/**
	 * Number of bytes receiverIN reads first, from which it takes the reply type and the body
	 * length.
	 */
	static final int HEADER_WITH_INDEX_LENGTH = 44;

	/**
	 * One connection per exchange, kept in fields so close() can release them; export1 and export2
	 * both store theirs in ksNetS1.
	 */
	KSNet ksNetR1 = null;
	KSNet ksNetR2 = null;
	KSNet ksNetS1 = null;

	public KSICRProtocol(String ip, int port, byte[] stockCode) {
		this.ip = ip;
		this.port = port;
		if (stockCode == null) {
			this.stockCode = new byte[5];
		} else {
			this.stockCode = stockCode;
		}
	}

	/**
	 * Also sets hashFlag, a static field of KSICRProtocolTools, so the value holds for every
	 * instance and decides the pushKeyFlag chosen in export2.
	 */
	public KSICRProtocol(String ip, int port, byte[] stockCode, boolean hashFlag) {
		this.ip = ip;
		this.port = port;
		KSICRProtocolTools.hashFlag = hashFlag;
		if (stockCode == null) {
			this.stockCode = new byte[5];
		} else {
			this.stockCode = stockCode;
		}
	}

	public KSICRProtocol(String ip, int port) {
		this(ip, port, new byte[5]);
	}

	/**
	 * Closes whichever connections were opened; close failures are swallowed.
	 */
	public void close() {
		try {
			if (ksNetR1 != null) {
				ksNetR1.close();
			}
			if (ksNetR2 != null) {
				ksNetR2.close();
			}
			if (ksNetS1 != null) {
				ksNetS1.close();
			}
		} catch (KSNetException e) {
		}
	}

	/**
	 * Builds a failure result whose MESSAGE is the translation of the given code.
	 */
	private Hashtable<String, Object> getErrorStruct(String code) {
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		result.put("CODE", code);
		result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage(code));
		return result;
	}

	/**
	 * First import step. Returns NL108 if the request cannot be built, NT110 if connecting fails
	 * and NT302 if sending fails; otherwise receiverIN's result, with RANDOMNUMBER added when the
	 * code starts with SC.
	 */
	public Hashtable<String, Object> import1() {
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		byte[] requestData;
		// New index, random value and seed are drawn on every call, so calling import1 again
		// discards what an earlier call prepared for import2.
		Hashtable<String, Object> indexStruct = makeIndex();
		index = pickIndex(indexStruct);
		userRandomValue = (String) indexStruct.get("USERRANDOMVALUE");
		seedKey = (byte[]) indexStruct.get("SEED_SECRETKEY");
		seedIv = (byte[]) indexStruct.get("SEED_IV");
		try {
			requestData = makeRequestData_R("R1", index, stockCode);
		} catch (KSICRProtocolException e) {
			return getErrorStruct("NL108");
		}
		try {
			ksNetR1 = new KSNet(ip, port);
		} catch (KSNetException e) {
			return getErrorStruct("NT110");
		}
		try {
			ksNetR1.write(requestData);
		} catch (IOException e) {
			result.put("CODE", "NT302");
			result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage("NT302"));
			try {
				ksNetR1.close();
			} catch (KSNetException ex) {
			}
			return result;
		}
		result = receiverIN(ksNetR1);
		String code = (String) result.get("CODE");
		if (!code.substring(0, 2).equals("SC")) {
			try {
				ksNetR1.close();
			} catch (KSNetException e) {
			}
			return result;
		} else {
			result.put("RANDOMNUMBER", userRandomValue);
			try {
				ksNetR1.close();
			} catch (KSNetException e) {
			}
			return result;
		}
	}

	/**
	 * Second import step: sends an R2 request with the index stored by import1, and receiverIN
	 * decrypts any returned key material with the stored seed. Build, connect and send failures
	 * give the same codes as import1, and the connection is closed before every return after it
	 * opens.
	 */
	public Hashtable<String, Object> import2() {
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		byte[] requestData;
		try {
			requestData = makeRequestData_R("R2", index, stockCode);
		} catch (KSICRProtocolException e) {
			result.put("CODE", "NL108");
			result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage("NL108"));
			return result;
		}
		try {
			ksNetR2 = new KSNet(ip, port);
		} catch (KSNetException e) {
			result.put("CODE", "NT110");
			result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage("NT110"));
			return result;
		}
		try {
			ksNetR2.write(requestData);
		} catch (IOException e) {
			result.put("CODE", "NT302");
			result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage("NT302"));
			try {
				ksNetR2.close();
			} catch (KSNetException ex) {
				ex.printStackTrace();
			}
			return result;
		}
		result = receiverIN(ksNetR2);
		String code = (String) result.get("CODE");
		if (!code.substring(0, 1).equals("SC")) {
			try {
				ksNetR2.close();
			} catch (KSNetException e) {
			}
			return result;
		} else {
			try {
				ksNetR2.close();
			} catch (KSNetException e) {
			}
			return result;
		}
	}

	/**
	 * Reads one reply: a 44-byte header giving type and body length, then exactly that many body
	 * bytes, from which CODE and MESSAGE are taken. A failed header read gives NT301, an unknown
	 * type PT202, an unparsable or negative length PT205, and a failed body read NT301. For R2
	 * with SC201 the decrypted body yields CERT and KEY; SC203 adds KMCERT and KMKEY. Decryption
	 * failures give PT206 or PT201.
	 */
	private Hashtable<String, Object> receiverIN(KSNet ksNet) {
		byte[] headerWithIndex = new byte[HEADER_WITH_INDEX_LENGTH];
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		try {
			ksNet.read(headerWithIndex);
		} catch (IOException e) {
			e.printStackTrace();
			result.put("CODE", "NT301");
			result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage("NT301"));
			return result;
		}

		String type = pickTypeToString(headerWithIndex);

		if (!type.equals("R1") && !type.equals("R2") && !type.equals("S1") && !type.equals("S2")) {
			result.put("CODE", "PT202");
			result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage("PT202"));
			return result;
		}

		int lengthWithoutIndex;
		try {
			lengthWithoutIndex = pickLengthWithoutIndexLength(headerWithIndex);
		} catch (KSICRProtocolException e) {
			e.printStackTrace();
			result.put("CODE", "PT205");
			result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage("PT205"));
			return result;
		}

		if (lengthWithoutIndex < 0) {
			result.put("CODE", "PT205");
			result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage("PT205"));
			return result;
		}

		byte[] body;
		try {
			body = readBody(ksNet, lengthWithoutIndex);
		} catch (IOException e) {
			e.printStackTrace();
			result.put("CODE", "NT301");
			result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage("NT301"));
			return result;
		}

		String message = pickMessageToString(body);
		String code = pickCodeToString(body);
		result.put("CODE", code);
		result.put("MESSAGE", message);

		// Only R2 replies with SC201 or SC203 carry key material; any other reply leaves just CODE
		// and MESSAGE in the result.
		byte[] certPlusKey = null;
		if (type.equals("R2")) {
			if (code.equals("SC201")) {
				try {
					certPlusKey = pickCertPlusKey(body, seedIv, seedKey);
				} catch (KSICRProtocolException e) {
					e.printStackTrace();
					result.put("CODE", "PT206");
					result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage("PT206"));
					return result;
				} catch (KSException e) {
					e.printStackTrace();
					result.put("CODE", "PT201");
					result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage("PT201"));
					return result;
				}
				byte[] cert = pickCert(certPlusKey);
				byte[] key = pickKey(certPlusKey);
				result.put("CERT", cert);
				result.put("KEY", key);
			} else if(code.equals("SC203")){
				try {
					certPlusKey = pickCertPlusKey(body, seedIv, seedKey);
				} catch (KSICRProtocolException e) {
					e.printStackTrace();
					result.put("CODE", "PT206");
					result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage("PT206"));
					return result;
				} catch (KSException e) {
					e.printStackTrace();
					result.put("CODE", "PT201");
					result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage("PT201"));
					return result;
				}

				byte[] cert = pickCert(certPlusKey);
				byte[] key = pickKey(certPlusKey);
				byte[] kmcert = pickKmCert(certPlusKey);
				byte[] kmkey = pickKmKey(certPlusKey);
				result.put("CERT", cert);
				result.put("KEY", key);
				result.put("KMCERT", kmcert);
				result.put("KMKEY", kmkey);
			}
		}
		return result;
	}

	/**
	 * Reads exactly length bytes in chunks of at most 4096: for 10000 bytes it reads 4096, 4096,
	 * then a fresh 1808-byte chunk for the tail. A length of 0 gives an empty array without
	 * reading.
	 */
	private static byte[] readBody(KSNet ksNet, int length) throws IOException {
		byte[] chunk = new byte[Math.min(length, 4096)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while (remaining > 0) {
			if (remaining < chunk.length) {
				// Shrinking the buffer for the last piece keeps readFully from asking for bytes
				// past the body.
				chunk = new byte[remaining];
			}
			ksNet.readFully(chunk);
			out.write(chunk, 0, chunk.length);
			remaining -= chunk.length;
		}
		return out.toByteArray();
	}

	/**
	 * Exports a certificate and key given as raw bytes: joins them, wraps them with randomNumber
	 * into an S1 request (PT204 or PT200 if that fails), sends it over a new connection (NT110 or
	 * NT302 on failure) and returns receiverIN's result after closing.
	 */
	public Hashtable<String, Object> export1(byte[] cert, byte[] key, String randomNumber) {
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		byte[] certPlusKey = makeCertPlusKey(cert, key);
		byte[] requestData;
		try {
			requestData = makeRequestData_S1("S1", randomNumber, certPlusKey);
		} catch (KSICRProtocolException e) {
			result.put("CODE", "PT204");
			result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage("PT204"));
			return result;
		} catch (KSException e) {
			e.printStackTrace();
			result.put("CODE", "PT200");
			result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage("PT200"));
			return result;
		}

		try {
			ksNetS1 = new KSNet(ip, port);
		} catch (KSNetException e) {
			e.printStackTrace();
			result.put("CODE", "NT110");
			result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage("NT110"));
			return result;
		}
		try {
			ksNetS1.write(requestData);
		} catch (IOException e) {
			e.printStackTrace();
			result.put("CODE", "NT302");
			result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage("NT302"));
			try {
				ksNetS1.close();
			} catch (KSNetException ex) {
			}
			return result;
		}

		result = receiverIN(ksNetS1);
		try {
			ksNetS1.close();
		} catch (KSNetException e) {
		}
		return result;
	}

	/**
	 * Exports a stored certificate with its private key, plus its km certificate and km key when
	 * one exists, as an S2 request that also carries the stock code, a pushKeyFlag and the subject
	 * DN; error codes follow export1.
	 */
	public Hashtable<String, Object> export2(KSCertificate cert, String randomNumber) {
		Hashtable<String, Object> result = new Hashtable<String, Object>();

		byte[] certBytes = cert.getCertByteArray();
		byte[] keyBytes = KSCertificateManager.getPri(cert);

		// pushKeyFlag by case: without a km certificate it becomes 0, or 2 when hashFlag is set;
		// with one it stays 1, or becomes 3 when hashFlag is set.
		int pushKeyFlag = 1;
		byte[] certPlusKey = null;
		if(KSCertificateManager.getKmCert(cert) == null) {
			certPlusKey = makeCertPlusKey(certBytes, keyBytes);
			if (hashFlag == true) {
				pushKeyFlag = 2;
			} else {
				pushKeyFlag = 0;
			}
		}
		else {
			certPlusKey = makeCertPlusKeyPlusKmCertPlusKmKey(
					certBytes, keyBytes,
					KSCertificateManager.getKmCert(cert),
					KSCertificateManager.getKmPri(cert));
			if (hashFlag == true) {
				pushKeyFlag = 3;
			}
		}

		byte[] requestData = null;
		try {
			String userVID = cert.getSubjectDn();
			// The subject DN is encoded with the platform default charset, decoded as UTF-8, then
			// encoded again as UTF-8 for the request.
			userVID = new String(userVID.getBytes(), "UTF-8");
			requestData = makeRequestData_S2("S2", randomNumber, stockCode, pushKeyFlag,
					userVID.getBytes("UTF-8"), certPlusKey);
		} catch (KSICRProtocolException e) {
			result.put("CODE", "PT204");
			result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage("PT204"));
			return result;
		} catch (KSException e) {
			result.put("CODE", "PT200");
			result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage("PT200"));
			return result;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			ksNetS1 = new KSNet(ip, port);
		} catch (KSNetException e) {
			result.put("CODE", "NT110");
			result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage("NT110"));
			return result;
		}
		try {
			ksNetS1.write(requestData);
		} catch (IOException e) {
			e.printStackTrace();
			result.put("CODE", "NT302");
			result.put("MESSAGE", KSUtil.getTranslator().TranslateICRPErrorMessage("NT302"));
			try {
				ksNetS1.close();
			} catch (KSNetException ex) {
			}
			return result;
		}
		result = receiverIN(ksNetS1);
		try {
			ksNetS1.close();
		} catch (KSNetException e) {
		}
		return result;
	}

	/**
	 * Reads the key file at the path KSUtil derives from the DN; a read error and null contents
	 * both end in KSICRProtocolException.
	 */
	public byte[] getKey(String userDN) throws KSICRProtocolException {
		byte[] key = null;
		try {
			String GUID = KSUtil.makeKeyFilePath(userDN);
			key = KSUtil.readFile(GUID);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (key == null) {
			throw new KSICRProtocolException();
		}
		return key;
	}

	/**
	 * Same as getKey, but for the signing certificate file path derived from the DN.
	 */
	public byte[] getCert(String userDN) throws KSICRProtocolException {
		byte[] cert = null;
		try {
			String GUID = KSUtil.makeSignCertFilePath(userDN);
			cert = KSUtil.readFile(GUID);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (cert == null) {
			throw new KSICRProtocolException();
		}
		return cert;
	}

	/**
	 * Delegates to KSCertificateManager; the overload below also passes an ID.
	 */
	public boolean saveCertAndKey(byte[] cert, byte[] prikey, Context context) throws IOException {
		return KSCertificateManager.saveCertAndKey(cert, prikey, context);
	}

	public boolean saveCertAndKey(String ID, byte[] cert, byte[] prikey, Context context) throws IOException {
		return KSCertificateManager.saveCertAndKey(ID, cert, prikey, context);
	}

	/**
	 * Picks the storage call by certificate kind: when the parsed certificate is GPKI only the
	 * signing pair is saved and the km pair is ignored, otherwise both pairs are saved. A
	 * certificate that fails to parse returns false without saving anything.
	 */
	public boolean saveCertAndKey(byte[] cert, byte[] prikey, byte[] kmcert, byte[] kmprikey, Context context)
			throws IOException {
		KSX509Util x509;
		try {
			x509 = new KSX509Util(cert);
		} catch (KSException e) {
			e.printStackTrace();
			return false;
		}
		if (x509.isGPKI()) {
			return KSCertificateManager.saveCertAndKey(cert, prikey, context);
		} else {
			return KSCertificateManager.saveCertAndKey_Sign_Km(cert, prikey, kmcert, kmprikey, context);
		}
	}
}
