/*
 * Turns a certificate parsed by the KSX509 superclass into display strings and byte arrays. It
 * renders distinguished names, organisational units, validity times, policy identifiers and a
 * digest-sized tail of the subjectAltName. Validity fields are read as twelve-digit UTC text and
 * turned into Calendar values, which are converted to the default zone for display. Policy
 * identifiers are decoded from base-128 subidentifiers into dotted text. The byte-array
 * constructor lets the superclass parse the input and keeps a copy of it. That copy is what
 * getCert and getPEMCert return, and it stays null when the no-argument constructor is used.
 */
package com.selvetra.ks;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.TimeZone;

public class KSX509Util extends KSX509 {
	/**
	 * Appended after each name component; getSubjectOu trims exactly one character, so it relies
	 * on this being a single character.
	 */
	private String sep = ",";
	private String FCN = "cn=";
	private String FOU = "ou=";
	private String FO = "o=";
	private String FC = "c=";
	private static final String PEMHEADER = "CERTIFICATE";
	private byte[] certificate = null;

	public KSX509Util() {}
	public KSX509Util(byte[] input) throws KSException {
		super(input);
		certificate = new byte[input.length];
		System.arraycopy(input, 0, certificate, 0, input.length);
	}

	/**
	 * Matches the issuer organisation exactly against four fixed names; an
	 * UnsupportedEncodingException is swallowed and the answer is false.
	 */
	public boolean isGPKI() {
		try {
			String org = getIssuerOrg();
			if("Private of Korea".equals(org)) return true;
			if("Government of Korea".equals(org)) return true;
			if("Republic of Korea".equals(org)) return true;
			if("Public of Korea".equals(org)) return true;
		} catch(UnsupportedEncodingException e) {}
		return false;
	}


	public String getVersion() {
		return new String("V" + version);
	}

	public String getSerialNumberHex() {
		return KSHex.encodeLowerSpace(serialNumberByte);
	}

	public String getSerialNumberInt() {
		return new String("" + serialNumber);
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	/**
	 * Reads the first twelve characters as two-digit year, month, day, hour, minute and second in
	 * UTC; any later character is ignored.
	 */
	private Calendar dateBytesToCalendar(byte[] dateByteArray) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		String t = new String(dateByteArray);
		// The year digits are offset by 2000 and the month is reduced by one because Calendar
		// months start at 0, so month text 01 becomes 0.
		c.set(
				Integer.parseInt(t.substring(0, 2)) + 2000,	// year
				Integer.parseInt(t.substring(2, 4)) - 1,	// month
				Integer.parseInt(t.substring(4, 6)),	// day of month
				Integer.parseInt(t.substring(6, 8)),	// hour
				Integer.parseInt(t.substring(8, 10)),	// minute
				Integer.parseInt(t.substring(10, 12))	// second
				);
		return c;
	}

	public String getNotBefore() {
		// Converts to the default zone before formatting, whereas getIssuedDate returns the UTC
		// calendar unchanged.
		Calendar c = dateBytesToCalendar(notBefore);
		c = convertToLocalTimeZone(c);
		return calendarToString(c);
	}

	public Calendar getIssuedDate() {
		return dateBytesToCalendar(notBefore);
	}

	public String getNotAfter() {
		Calendar c = dateBytesToCalendar(notAfter);
		c = convertToLocalTimeZone(c);
		return calendarToString(c);
	}

	public Calendar getExpirationDate() {
		return dateBytesToCalendar(notAfter);
	}

	private String calendarToString(Calendar c) {
		// The month is shifted back to 1-based before it goes to the translator.
		return KSUtil.getTranslator().TranslateDate(
		    c.get(Calendar.YEAR),
		    c.get(Calendar.MONTH) + 1,
		    c.get(Calendar.DAY_OF_MONTH),
		    c.get(Calendar.HOUR_OF_DAY),
		    c.get(Calendar.MINUTE),
		    c.get(Calendar.SECOND));
	}
	/**
	 * Builds a default-zone calendar for the same instant, so the field values change but the
	 * moment does not.
	 */
	private Calendar convertToLocalTimeZone(Calendar c) {
		Calendar localTime = Calendar.getInstance();
		localTime.setTimeInMillis(c.getTimeInMillis());
		return localTime;
	}

	public String getCname(KSX501Name name) throws UnsupportedEncodingException {
		byte[] b = getCn(name);
		return new String(b);
	}
	public byte[] getCn(KSX501Name name) throws UnsupportedEncodingException {
		return name.cn;
	}

	/**
	 * Drops the last character, which is the separator that getOu appends after every OU; a
	 * subject with no OU gives an empty string.
	 */
	public String getSubjectOu() {
		String sub = getOu(subject, sep);
		return sub.isEmpty() ? sub : sub.substring(0, sub.length() - 1);
	}
	public String getSubjectOu(String cha) throws UnsupportedEncodingException {
		return getOu(subject, cha, sep);
	}
	public String getSubjectOu(String cha, String sub) throws UnsupportedEncodingException {
		String s= getOu(subject, sub);
		return s;
	}

	/**
	 * Walks the OU array from the last entry to the first, writing ou= and the value followed by
	 * sub each time; stored OUs X then Y with sub "," give "ou=Y,ou=X,".
	 */
	public String getOu(KSX501Name name, String sub) {
		StringBuffer sb = new StringBuffer();
		for (int i = name.ouCount - 1; i >= 0; i--) {
			sb.append(FOU + new String(name.ou[i]) + sub);
		}
		return sb.toString();
	}
	public String getOu(KSX501Name name, String cha, String sub) throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();
		for (int i = name.ouCount - 1; i >= 0; i--) {
			sb.append(FOU + new String(name.ou[i]) + sub);
		}
		return sb.toString();
	}

	public String getSubjectPublicKey() {
		return KSHex.encodeLowerSpace(subjectPublicKey);
	}

	public byte[] getSubjectPublicKey_ByteArray() {
		return subjectPublicKey;
	}

	public byte[] getSubjectPublicKeyDer() {
		return subjectPublicKey;
	}

	public KSPkcs1PublicKey getPkcs1PublicKey() throws KSException{
		return new KSPkcs1PublicKey(subjectPublicKey);
	}

	public String getPolicyCode() {
		// Empty string when no certificatePolicies extension was parsed.
		if (extension.certificatePolicies == null) {
			return "";
		}

		return KSHex.encodeLowerSpace(extension.certificatePolicies.policyIdentifier);
	}
	public byte[] getOIDBytes() {
		return extension.certificatePolicies.policyIdentifier;
	}
	public String getOID() {
		if (extension.certificatePolicies == null) {
			return "";
		}
		return getOID(extension.certificatePolicies.policyIdentifier);
	}
	/**
	 * Decodes base-128 subidentifiers, where a clear high bit ends each number; the first number
	 * is split into the first two arcs by dividing by 40.
	 */
	public String getOID(byte[] octets) {
	    StringBuffer objId = new StringBuffer();
	    long value = 0;
	    BigInteger bigValue = null;
	    boolean first = true;

	    for (int i = 0; i != octets.length; i++)
	    {
	        int b = octets[i] & 0xff;

	        // Once value reaches 2^55 a further 7-bit shift may not fit in a long, so the rest of
	        // that subidentifier is built in a BigInteger.
	        if (value < 0x80000000000000L)
	        {
	            value = value * 128 + (b & 0x7f);
	            if ((b & 0x80) == 0)             // end of number reached
	            {
	                if (first)
	                {
	                    // For bytes 0x2A 0x03: 42/40 is 1, so "1" is written and value becomes 2,
	                    // giving "1.2"; the next byte adds ".3".
	                    switch ((int)value / 40)
	                    {
	                    case 0:
	                        objId.append('0');
	                        break;
	                    case 1:
	                        objId.append('1');
	                        value -= 40;
	                        break;
	                    default:
	                        objId.append('2');
	                        value -= 80;
	                    }
	                    first = false;
	                }

	                objId.append('.');
	                objId.append(value);
	                value = 0;
	            }
	        }
	        else
	        {
	            if (bigValue == null)
	            {
	                bigValue = BigInteger.valueOf(value);
	            }
	            bigValue = bigValue.shiftLeft(7).or(BigInteger.valueOf(b & 0x7f));
	            if ((b & 0x80) == 0)
	            {
	                objId.append('.');
	                objId.append(bigValue);
	                bigValue = null;
	                value = 0;
	            }
	        }
	    }


	    return objId.toString();
	}

	public String getPolicy() throws KSException {
		byte[] b = null;
		// When the extension is absent, null is passed to the translator.
		if (extension.certificatePolicies != null) {
			b = extension.certificatePolicies.policyIdentifier;
		}
		return KSUtil.getTranslator().TranslatePolicy(b);
	}
	
	/**
	 * Writes the fixed prefix 1.2 and then each subidentifier in decimal, without the divide-by-40
	 * split that getOID applies; an empty identifier yields "1.2".
	 */
	public String getPolicyNumString() throws KSException {
		if (extension.certificatePolicies == null) {
			return "";
		}

		byte[] policyOids = extension.certificatePolicies.policyIdentifier;
		if (policyOids == null) return "";

		byte[] temp_policyOid = new byte[64];
		String result = "1.2";

		int stop_pos = 0;

		while (stop_pos!=policyOids.length)
		{
			result += ".";

			// The low 7 bits of each byte are collected in temp_policyOid; a set high bit means
			// another byte follows.
			temp_policyOid[0] = (byte)(policyOids[stop_pos] & 0x7F);

			if ( (policyOids[stop_pos++] & 0x80) == 0x80 )
			{
				// A continuation bit on the final byte means the subidentifier is cut short, and
				// that is rejected.
				if (stop_pos >= policyOids.length)
					throw new KSException("Invalid parse");
				temp_policyOid[1] = (byte)(policyOids[stop_pos] & 0x7F);

				if ( (policyOids[stop_pos++] & 0x80) == 0x80 )
				{
					if (stop_pos >= policyOids.length)
						throw new KSException("Invalid parse");
					temp_policyOid[2] = (byte)(policyOids[stop_pos] & 0x7F);

					if ( (policyOids[stop_pos++] & 0x80) == 0x80 )
					{
						if (stop_pos >= policyOids.length)
							throw new KSException("Invalid parse");
						// at most four sub-identifier bytes are decoded
						temp_policyOid[3] = (byte)(policyOids[stop_pos] & 0x7F);
						stop_pos++;

						byte byLen = 4;
						int iVal = 0;

						for (int i=0; i<byLen; i++)
						{
							iVal = iVal + (temp_policyOid[byLen - (i+1)] << (i*7));
						}

						result = result + Integer.toString(iVal);
					}
					else
					{
						byte byLen = 3;
						int iVal = 0;

						for (int i=0; i<byLen; i++)
						{
							iVal = iVal + (temp_policyOid[byLen - (i+1)] << (i*7));
						}

						result = result + Integer.toString(iVal);
					}
				}
				else
				{
					byte byLen = 2;
					int iVal = 0;

					for (int i=0; i<byLen; i++)
					{
						// temp_policyOid[0] holds the most significant group, so bytes 0x82 0x01
						// give 1 + (2 << 7) = 257.
						iVal = iVal + (temp_policyOid[byLen - (i+1)] << (i*7));
					}

					result = result + Integer.toString(iVal);
				}
			}

			else
			{
				byte byLen = 1;
				int iVal = 0;

				for (int i=0; i<byLen; i++)
				{
					iVal = iVal + (temp_policyOid[byLen - (i+1)] << (i*7));
				}

				result = result + Integer.toString(iVal);
			}

		}

		return result;
	}

	public String getIssuerOrg() throws UnsupportedEncodingException {
		return getOrg(issuer);
	}
	public String getSubjectOrg() throws UnsupportedEncodingException {
		return getOrg(subject);
	}
	public String getOrg(KSX501Name name) throws UnsupportedEncodingException {
		return new String(name.o);
	}

	public byte[] getIssuerDer() {
		return issuerDer;
	}

	public byte[] getSubjectDer() {
		return subjectDer;
	}

	public byte[] getSerialNumberDer() {
		return serialNumberDer;
	}

	public byte[] getSubjectAltName() {
		return extension.subjectAltName;
	}
	/**
	 * Returns the trailing bytes of the subjectAltName value: 20 for sha1RSA and 32 for sha256RSA,
	 * the SHA-1 and SHA-256 digest sizes; a missing or shorter value gives an empty array.
	 */
	public byte[] getVidMsg() {
		byte[] svb = getSubjectAltName();

		if(svb==null)
		{
			return "".getBytes();
		}

		int sub_len =0;

		if(getSignatureAlgorithm() == "sha1RSA")
		{
			sub_len=20;
		}
		else if(getSignatureAlgorithm() == "sha256RSA")
		{
			sub_len=32;
		}

		// When neither algorithm branch matched, sub_len stays 0 and a zero-length array comes
		// back.
		if(svb.length < sub_len)
		{
			return "".getBytes();
		}

		byte[] t_svb = new byte[sub_len];

		// Copies from svb.length - sub_len, so a 40-byte value with sha1RSA yields bytes 20 to 39.
		System.arraycopy(svb, svb.length-sub_len, t_svb, 0, t_svb.length);

		return t_svb;
	}

	public String getIssuerDn() {
		return getDn(issuer);
	}
	public String getSubjectDn() {
		return getDn(subject);
	}

	/**
	 * An encoding failure becomes null rather than an exception.
	 */
	public byte[] getIssuerDnByteArray() {
		try {
			return getDnByteArray(issuer);
		} catch(UnsupportedEncodingException e) {
			return null;
		}
	}
	public byte[] getSubjectDnByteArray() {
		try {
			return getDnByteArray(subject);
		} catch(UnsupportedEncodingException e) {
			return null;
		}
	}

	public String getIssuerDnUtf8() {
		try {
			return getDnUtf8(issuer);
		} catch(UnsupportedEncodingException e) {
			return null;
		}
	}
	public String getSubjectDnUtf8() {
		try {
			return getDnUtf8(subject);
		} catch(UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Empty string when the subject has no common name.
	 */
	public String getSubjectNameOnly() {
		if(subject.cn == null) return "";
		return new String(subject.cn);
	}

	/**
	 * Order is cn, then the OUs from last stored to first, then o and c, and finally l and s only
	 * when present; values are decoded with the platform default charset.
	 */
	public String getDn(KSX501Name name) {
		StringBuffer sb = new StringBuffer();

		sb.append(FCN + new String(name.cn) + sep);

		for (int i = name.ouCount - 1; i >= 0; i--)
		{
			sb.append(FOU + new String(name.ou[i]) + sep);
		}

		sb.append(FO + new String(name.o) + sep);

		sb.append(FC + new String(name.c));

		if (name.l != null) {
			sb.append(sep + "l=" + new String(name.l));
		}

		if (name.st != null) {
			sb.append(sep + "s=" + new String(name.st));
		}

		return sb.toString();
	}
	/**
	 * Same order as getDn but copies the raw value bytes without decoding and leaves out l and st;
	 * labels and separator use default-charset bytes.
	 */
	public byte[] getDnByteArray(KSX501Name name) throws UnsupportedEncodingException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(FCN.getBytes(), 0, FCN.getBytes().length);
		b.write(name.cn, 0, name.cn.length);
		b.write(sep.getBytes(), 0, sep.getBytes().length);
		for (int i = name.ouCount - 1; i >= 0; i--)
		{
			b.write(FOU.getBytes(), 0, FOU.getBytes().length);
			b.write(name.ou[i], 0, name.ou[i].length);
			b.write(sep.getBytes(), 0, sep.getBytes().length);
		}
		b.write(FO.getBytes(), 0, FO.getBytes().length);
		b.write(name.o, 0, name.o.length);
		b.write(sep.getBytes(), 0, sep.getBytes().length);
		b.write(FC.getBytes(), 0, FC.getBytes().length);
		b.write(name.c, 0, name.c.length);
		return b.toByteArray();
	}
	/**
	 * Decodes each value as UTF-8 and, like getDnByteArray, leaves out l and st.
	 */
	public String getDnUtf8(KSX501Name name) throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();
		sb.append("cn=" + new String(name.cn, "UTF-8") + sep);
		for (int i = name.ouCount - 1; i >= 0; i--) sb.append("ou=" + new String(name.ou[i], "UTF-8") + sep);
		sb.append("o=" + new String(name.o, "UTF-8") + sep);
		sb.append("c=" + new String(name.c, "UTF-8"));
		return sb.toString();
	}

	/**
	 * Returns the stored array itself, so changes made by a caller show up in later getPEMCert
	 * output.
	 */
	public byte[] getCert() {
		return certificate;
	}

	public String getPEMCert() throws KSException {
		// PEM-encodes the kept input bytes under the CERTIFICATE label.
		return KSPem.encode(PEMHEADER, certificate);
	}
}
