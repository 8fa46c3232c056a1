/*
 * Wraps one certificate byte array together with the directory and file paths it was loaded from,
 * and answers field queries by delegating to a KSX509Util built in the constructor. The cert and
 * key path getters fall back to signCert.der and signPri.key inside the directory when a path is
 * unset or contains "null", unless the certificate is GPKI. The file readers load the key, km
 * certificate and km key from disk and return null when a file is absent or unreadable. The policy
 * and issuer-name getters replace parse failures with fixed strings instead of throwing.
 */
package com.selvetra.ks;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class KSCertificate {
	private byte[] certHash;
	private byte[] certByteArray;
	private String dirPath;
	private String keyPath;
	private String certPath;
	private String policy;		// unicode
	private String subjectName;	// unicode
	private String issuerName;	// unicode
	private String expiredTime;	// unicode
	private boolean isExpired;

	KSX509Util ksx509Util = null;
	
	/**
	 * The path fields start null, so this constructor always sets the default key and certificate
	 * file names under path; the hash is computed once over the raw bytes.
	 */
	public KSCertificate(byte[] cert, String path) throws KSException {			
		certByteArray = cert;
		ksx509Util	= new KSX509Util(certByteArray);
		dirPath = path;
		
		if(keyPath == null)
			keyPath = path + "/signPri.key";

		if(certPath == null)
			certPath = path + "/signCert.der";

		certHash = new KSSha1().digest(cert);	
	}

	public KSCertificate(byte[] cert, String dirpath, String certpath, String keypath) throws KSException {		
		certByteArray = cert;
		ksx509Util	= new KSX509Util(certByteArray);
		dirPath = dirpath;
		certPath = certpath;
		keyPath = keypath;

		certHash = new KSSha1().digest(cert);	
	}
	/**
	 * A GPKI certificate is identified by its certificate file path, and any other by its
	 * directory.
	 */
	public String getPath() {
		return ksx509Util.isGPKI() ? certPath:dirPath ;
	}
	
	public String getDirPath() {
		return dirPath;
	}
	
	/**
	 * If the certificate is GPKI or isGPKI throws, the stored path is returned even when it is
	 * null.
	 */
	public String getCertPath() {

		if(certPath == null || certPath.contains("null"))	// fall back to the default file name in the directory
		{
			try {
				if(!isGPKI())
				{
					return dirPath + "/signCert.der";
				}
			} catch (KSException e) {
				
			}
		}
		return certPath;
	}

	public String getKeyPath() {

		if(keyPath == null || keyPath.contains("null"))
		{
			try {
				if(!isGPKI())
				{
					return dirPath + "/signPri.key";
				}
			} catch (KSException e) {

			}
		}
		return keyPath;
	}

	public String getPolicy() {
		try
		{
			policy = ksx509Util.getPolicy();

			if(policy == null) throw new Exception();
		}
		catch(Exception e)
		{
			// This branch runs both when parsing throws and when it yields null; a directory path
			// containing KISA selects the root-CA label.
			if(dirPath.indexOf("KISA") != -1)
				policy = "최상위CA";
			else
				policy = "공인CA";
		}
		return policy;
	}

	public String getPolicyNumString()  {
		try
		{
			policy = ksx509Util.getPolicyNumString();
		}
		catch(KSException e)
		{
			if(dirPath.indexOf("KISA") != -1)
				policy = "최상위CA";
			else
				policy = "공인CA";
		}
		return policy;

	}

	public String getSubjectName() {
		subjectName = ksx509Util.getSubjectNameOnly();
		return new String(subjectName.getBytes());
	}	

	public String getIssuerName() {				
		try{
			issuerName = ksx509Util.getIssuerOrg();
		} catch(UnsupportedEncodingException e)	{
			issuerName = "null";
		}
		return issuerName;
	}

	public String getIssuerOrg() {		
		return getIssuerName();
	}

	public String getSubjectDn() {				
		return ksx509Util.getSubjectDn();
	}

	public String getIssuerDn() {				
		return ksx509Util.getIssuerDn();
	}

	/**
	 * Takes the first comma-separated part of the issuer DN and returns the text after its '='.
	 * For example, "CN=Test CA,O=Org" gives "Test CA".
	 */
	public String getIssuerCn() {		
		String[] cn = null;
		
		issuerName = ksx509Util.getIssuerDn();
		cn = issuerName.split("\\,");
		cn = cn[0].split("\\=");				
				
		return cn[1];
	}

	public String getExpiredTime() {
		Calendar certNotAfter = ksx509Util.getExpirationDate();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
		return dateFormat.format(certNotAfter.getTime());
	}

	/**
	 * A notAfter equal to the current instant counts as expired, because only a strictly later
	 * date returns false.
	 */
	public boolean isExpired() {
		Calendar certNotAfter = ksx509Util.getExpirationDate();
		Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

		if(certNotAfter.after(currentTime))
			return false;
		else 
			return true;
	}

	/**
	 * Returns -1 once expired, 1 when more than 30 days (2,592,000,000 ms) remain, and 0 within
	 * that window. The L suffix keeps the product in long arithmetic, because the value exceeds
	 * the int range.
	 */
	public int isExpiredTime() {
		Calendar certNotAfter = ksx509Util.getExpirationDate();
		Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));		
		long diff = certNotAfter.getTimeInMillis() - currentTime.getTimeInMillis();

		if(diff < 0)
			return -1;
		else if(diff > 30*24*60*60*1000L)
			return 1;
		else
			return 0;
	}

	/**
	 * Spaces in the lower-case hex string become colons, which gives a colon-separated digest.
	 */
	public String getCertHashHex() {
		String hash = KSHex.encodeLowerSpace(certHash);

		return hash.replace(' ', ':');
	}

	public String getVersion() {

		return ksx509Util.getVersion();
	}

	public String getSerialNumberInt() {

		return ksx509Util.getSerialNumberInt();
	}

	public String getSerialNumberHex() {

		return ksx509Util.getSerialNumberHex();
	}

	public String getSignatureAlgorithm() {

		return ksx509Util.getSignatureAlgorithm();
	}

	public String getNotBefore() {

		return ksx509Util.getNotBefore();
	}

	public String getNotAfter() {

		return ksx509Util.getNotAfter();
	}

	public byte[] getVidMsg() {

		return ksx509Util.getVidMsg();
	}

	public byte[] getPublicKey() {

		return ksx509Util.getSubjectPublicKey_ByteArray();
	}


	public String getPublicKey_HexLow() {

		return KSHex.encodeLower(ksx509Util.getSubjectPublicKey_ByteArray());
	}

	public String getPublicKey_HexUpper() {

		return KSHex.encodeUpper(ksx509Util.getSubjectPublicKey_ByteArray());
	}


	public String getOID() {

		return ksx509Util.getOID();
	}

	public String getOID(byte[] bb) {

		return ksx509Util.getOID(bb);
	}

	public byte[] getOIDBytes() {

		return ksx509Util.getOIDBytes();
	}

	public byte[] getCertByteArray() {

		return certByteArray;
	}

	/**
	 * Returns null when the path is unset, the file is missing, or the read fails.
	 */
	public byte[] getKeyByteArray() {
		byte[] key = null;
		// Uses getKeyPath(), so an unset key path falls back to the default name in the directory.
		String path = getKeyPath();

		if(path != null && new File(path).exists())
		{
			try
			{
				key = KSUtil.readFile(path);

				return key;
			} catch(IOException ioe) {
				return key;
			}							
		}
		return key;
	}

	/**
	 * Looks only for kmCert.der in the directory and ignores certPath; returns null if the file is
	 * absent or unreadable.
	 */
	public byte[] getKmCertByteArray() {
		byte[] kmCert = null;
		File file = new File(dirPath + "/kmCert.der");

		if(file.exists())
		{
			try
			{
				kmCert = KSUtil.readFile(dirPath + "/kmCert.der");

				return kmCert;
			} catch(IOException ioe) {
				return kmCert;
			}				
		}
		return kmCert;
	}

	public byte[] getKmKeyByteArray() {
		byte[] kmkey = null;
		File file = new File(dirPath + "/kmPri.key");

		if(file.exists())
		{
			try
			{
				kmkey = KSUtil.readFile(dirPath + "/kmPri.key");

				return kmkey;
			} catch(IOException ioe) {
				return kmkey;
			}						
		}
		return kmkey;
	}

	/**
	 * Parses the stored bytes again on every call instead of reusing ksx509Util.
	 */
	public boolean isGPKI() throws KSException
	{
		KSX509Util certInfo	= new KSX509Util(certByteArray);		

		return certInfo.isGPKI();
	}

	/**
	 * The certificate counts as well formed when reading both DNs throws nothing.
	 */
	public boolean isValidFormat()
	{
		try
		{
			getIssuerDn();
			getSubjectDn();
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Uses the fallback key path; because of isFile, a directory at that path counts as missing.
	 */
	public boolean isKeyFileExist()
	{
		String keypath = getKeyPath();
		if(keypath == null)
		{
			return false;
		}
		else
		{
			return (new File(keypath)).isFile();	
		}				
	}
}
