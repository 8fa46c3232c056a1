package com.selvetra.ks;

/**
 * Keeps only the last policyIdentifier, policyQualifierId and CPS string parsed. Earlier entries
 * are overwritten.
 */
public class KSCertificatePolicies {

	// 1. CertificatePolicies ::= SEQUENCE SIZE (1..MAX) OF PolicyInformation
	// 2. PolicyInformation ::= SEQUENCE {
	//	    policyIdentifier   CertPolicyId,
	//	    policyQualifiers   SEQUENCE SIZE (1..MAX) OF
	//	    PolicyQualifierInfo OPTIONAL }
	// 3. CertPolicyId ::= OBJECT IDENTIFIER
	// 4. PolicyQualifierInfo ::= SEQUENCE (
	//	    policyQualifierId  PolicyQualifierId,
	//	    qualifier          ANY DEFINED BY policyQualifierId }
	// 5. PolicyQualifierId ::= OBJECT IDENTIFIER (cps:{id-qt 1})
	// 6. Qualifier ::= CPS(IA5String) or UserNotice(SEQUENCE)

	byte[] policyIdentifier; // CertPolicyId
	byte[] policyQualifierId; // PolicyQualifierId
	byte[] cPSuir; // Qualifier

	/**
	 * CertificatePolicies 파싱 생성자
	 * 
	 * @param source 파싱할 바이트 배열
	 * @throws KSException
	 *             Parsing 도중에 Exception
	 */
	public KSCertificatePolicies(byte[] source) throws KSException {
		dCertificatePolicies(source, 0);
	}

	/**
	 * 
	 * @param source 파싱할 바이트 배열
	 * @param offset
	 *            Parsing 시작 위치
	 * @return Parsing 개수
	 * @throws KSException
	 *             Parsing 도중에 Exception
	 */
	public int dCertificatePolicies(byte[] source, int offset)
			throws KSException {
		KSDerType pos = null;
		int uLength, checkLen;
		int first = offset;

		pos = KSDer.dSEQUENCE(source, offset);
		uLength = pos.len;
		offset += pos.ret;

		// Loops until the bytes consumed equal the header plus content length. A zero-length
		// SEQUENCE still runs the body once.
		do {
			offset += dPolicyInformation(source, offset);

			// A negative offset means the arithmetic went wrong, so parsing stops.
			if (offset < 0)
				throw new KSException("Invalid parse");
			checkLen = offset - first;
		} while (checkLen < uLength + pos.ret);

		return checkLen;
	}

	/**
	 * 
	 * @param source 파싱할 바이트 배열
	 * @param offset
	 *            Parsing 시작 위치
	 * @return Parsing 개수
	 * @throws KSException
	 *             Parsing 도중에 Exception
	 */
	public int dPolicyInformation(byte[] source, int offset)
			throws KSException {
		KSDerType pos = null;
		int uLength, checkLen;
		int first;

		first = offset;

		pos = KSDer.dSEQUENCE(source, offset);
		uLength = pos.len;
		offset += pos.ret;

		offset += dCertPolicyId(source, offset);
		checkLen = offset - first;

		// The qualifiers are OPTIONAL. When the OID alone fills the SEQUENCE, parsing stops here.
		if (checkLen >= pos.ret + uLength)
			return checkLen;

		pos = KSDer.dSEQUENCE(source, offset);
		offset += pos.ret;

		// The end test uses the outer PolicyInformation length, because the qualifier SEQUENCE
		// ends together with it.
		do {
			offset += dPolicyQualifierInfo(source, offset);

			if (offset < 0)
				throw new KSException("Invalid parse");

			checkLen = offset - first;
		} while (checkLen < pos.ret + uLength);

		checkLen = offset - first;

		return checkLen;
	}

	/**
	 * policyIdentifier 저장
	 * 
	 * @param source 파싱할 바이트 배열
	 * @param offset
	 *            Parsing 시작 위치
	 * @return Parsing 개수
	 * @throws KSException
	 *             Parsing 도중에 Exception
	 */
	public int dCertPolicyId(byte[] source, int offset) throws KSException {
		KSDerType pos = null;

		pos = KSDer.dOBJECTIDENTIFIER(source, offset);
		policyIdentifier = new byte[pos.len];
		System.arraycopy(pos.dest, 0, this.policyIdentifier, 0, pos.len);

		return pos.ret;
	}

	/**
	 * 
	 * @param source 파싱할 바이트 배열
	 * @param offset
	 *            Parsing 시작 위치
	 * @return Parsing 개수
	 * @throws KSException
	 *             Parsing 도중에 Exception
	 */
	public int dPolicyQualifierInfo(byte[] source, int offset)
			throws KSException {
		KSDerType pos = null;
		int first;

		first = offset;
		pos = KSDer.dSEQUENCE(source, offset);
		offset += pos.ret;

		offset += dPolicyQualifierId(source, offset);

		offset += dQualifier(source, offset);

		return offset - first;
	}

	/**
	 * policyQualifierId 저장
	 * 
	 * @param source 파싱할 바이트 배열
	 * @param offset
	 *            Parsing 시작 위치
	 * @return Parsing 개수
	 * @throws KSException
	 *             Parsing 도중에 Exception
	 */
	public int dPolicyQualifierId(byte[] source, int offset)
			throws KSException {
		int offset2;

		KSDerType pos = null;

		pos = KSDer.dOBJECTIDENTIFIER(source, offset);
		offset2 = pos.ret;

		policyQualifierId = new byte[pos.len];
		System.arraycopy(pos.dest, 0, policyQualifierId, 0, pos.len);

		return offset2;
	}

	/**
	 * cPSuir 저장
	 * 
	 * @param source 파싱할 바이트 배열
	 * @param offset
	 *            Parsing 시작 위치
	 * @return Parsing 개수
	 * @throws KSException
	 *             Parsing 도중에 Exception
	 */
	public int dQualifier(byte[] source, int offset) throws KSException {
		// 0x16 is the IA5String tag (the CPS URI) and 0x30 is the SEQUENCE tag (UserNotice).
		int temp = KSDer.cint(source[offset]);
		KSDerType pos = null;

		if (temp == 0x16) {
			pos = KSDer.dIA5STRING(source, offset);
			// The return value here is the count of bytes consumed, not an absolute position,
			// because dPolicyQualifierInfo adds it to its own offset.
			offset = pos.ret;
			cPSuir = new byte[pos.len];
			System.arraycopy( pos.dest, 0, cPSuir, 0, pos.len);
		} 
		else if (temp == 0x30) 
		{
			pos = KSDer.dSEQUENCE(source, offset);
			offset = pos.ret;
			// A UserNotice is skipped whole, header plus content, without being stored.
			offset += pos.len;
		} 
		else 
		{
			throw new KSException("Tag is not Qualifier");
		}
		return offset;
	}
}
