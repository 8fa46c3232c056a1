/*
 * Parses a DER SEQUENCE of certificate extensions and keeps the value of each recognised one.
 * dExtensions walks the outer SEQUENCE, and dExtension handles one extension SEQUENCE. dExtension
 * compares the OID bytes at the current position against a fixed set of KSOid constants, steps
 * over an optional critical BOOLEAN and decodes the OCTET STRING value. That value is copied into
 * the matching field, or handed to KSCertificatePolicies. Unrecognised extensions are skipped by
 * their length. The constructor runs the parse at once.
 */
package com.selvetra.ks;

class KSX509Extension {
	/**
	 * Bytes consumed from the constructor's offset, including the outer SEQUENCE header.
	 */
	public int ret;
	private byte[] authorityKeyIdentifier;
	private byte[] subjectKeyIdentifier;
	private byte[] keyUsage;
	public KSCertificatePolicies certificatePolicies;
	public byte[] subjectAltName;
	private byte[] issuerAltName;
	private byte[] crlDistributionPoint;
	private byte[] authorityInfoAccess;

	public KSX509Extension(byte[] in, int inoff) throws KSException {
		ret = dExtensions(in, inoff);
	}

	public int dExtensions(byte[] in, int inoff) throws KSException {
		int pos = inoff;
		KSDerType d;
		d = KSDer.dSEQUENCE(in, pos);
		pos += d.ret;
		// Counts bytes from inoff (header plus content), so it is compared with parsed, which is
		// also measured from inoff rather than as an absolute index.
		int seqEndPos = d.ret + d.len;
		int parsed;

		// The test comes after the body, so one extension is read before the length is ever
		// checked.
		do {
			pos += dExtension(in, pos);
			if (pos < 0)
				throw new KSException("Invalid parse");
			parsed = pos - inoff;
		} while (parsed < seqEndPos);

		return parsed;
	}

	public int dExtension(byte[] in, int inoff) throws KSException {
		int pos = inoff;
		KSDerType d;
		d = KSDer.dSEQUENCE(in, pos);
		pos += d.ret;

		// Each KSOid constant is compared starting at the OID's tag byte and then skipped whole,
		// so it must hold the OID exactly as it is encoded in the input.
		if (KSDer.byteCompare(KSOid.authorityKeyIdentifier, 0, in, pos, KSOid.authorityKeyIdentifier.length) == 0) {
			pos += KSOid.authorityKeyIdentifier.length;
			d = KSDer.dOCTETSTRING(in, pos);
			pos += d.ret;
			authorityKeyIdentifier = new byte[d.dest.length];
			System.arraycopy(d.dest, 0, authorityKeyIdentifier, 0,
					authorityKeyIdentifier.length);
		} else if (KSDer.byteCompare(KSOid.subjectKeyIdentifier, 0, in, pos,
				KSOid.subjectKeyIdentifier.length) == 0) {
			pos += KSOid.subjectKeyIdentifier.length;
			d = KSDer.dOCTETSTRING(in, pos);
			pos += d.ret;
			subjectKeyIdentifier = new byte[d.dest.length];
			System.arraycopy(d.dest, 0, subjectKeyIdentifier, 0,
					subjectKeyIdentifier.length);
		} else if (KSDer.byteCompare(KSOid.keyUsage, 0, in, pos,
				KSOid.keyUsage.length) == 0) {
			pos += KSOid.keyUsage.length;
			// optional critical flag (BOOLEAN)
			if (in[pos]==0x01) {
				d = KSDer.dBOOLEAN(in, pos);
				pos += d.ret;
			}
			d = KSDer.dOCTETSTRING(in, pos);
			pos += d.ret;
			keyUsage = new byte[d.dest.length];
			System.arraycopy(d.dest, 0, keyUsage, 0, keyUsage.length);
		} else if (KSDer.byteCompare(KSOid.certificatePolicies, 0, in, pos,
				KSOid.certificatePolicies.length) == 0) {
			pos += KSOid.certificatePolicies.length;
			// 0x01 is the BOOLEAN tag; when present it is decoded only to step past it, and its
			// value is not kept.
			if (in[pos]==0x01) {
				d = KSDer.dBOOLEAN(in, pos);
				pos += d.ret;
			}
			d = KSDer.dOCTETSTRING(in, pos);
			pos += d.ret;
			// Here the OCTET STRING contents go to the KSCertificatePolicies constructor instead
			// of into a byte field.
			certificatePolicies = new KSCertificatePolicies(d.dest);
		} else if (KSDer.byteCompare(KSOid.subjectAltName, 0, in, pos,
				KSOid.subjectAltName.length) == 0) {
			pos += KSOid.subjectAltName.length;
			if (in[pos]==0x01) {
				d = KSDer.dBOOLEAN(in, pos);
				pos += d.ret;
			}
			d = KSDer.dOCTETSTRING(in, pos);
			pos += d.ret;

			subjectAltName = new byte[d.dest.length];
			System.arraycopy(d.dest, 0, subjectAltName, 0, subjectAltName.length);
		} else if (KSDer.byteCompare(KSOid.issuerAltName, 0, in, pos,
				KSOid.issuerAltName.length) == 0) {
			pos += KSOid.issuerAltName.length;
			if (in[pos]==0x01) {
				d = KSDer.dBOOLEAN(in, pos);
				pos += d.ret;
			}
			d = KSDer.dOCTETSTRING(in, pos);
			pos += d.ret;

			issuerAltName = new byte[d.dest.length];
			System.arraycopy(d.dest, 0, issuerAltName, 0, issuerAltName.length);
		} else if (KSDer.byteCompare(KSOid.crlDistributionPoint, 0, in, pos,
				KSOid.crlDistributionPoint.length) == 0) {
			pos += KSOid.crlDistributionPoint.length;
			if (in[pos]==0x01) {
				d = KSDer.dBOOLEAN(in, pos);
				pos += d.ret;
			}
			d = KSDer.dOCTETSTRING(in, pos);
			pos += d.ret;

			crlDistributionPoint = new byte[d.dest.length];
			System.arraycopy(d.dest, 0, crlDistributionPoint, 0,
					crlDistributionPoint.length);
		} else if (KSDer.byteCompare(KSOid.authorityInfoAccess, 0, in, pos,
				KSOid.authorityInfoAccess.length) == 0) {
			pos += KSOid.authorityInfoAccess.length;
			if (in[pos]==0x01) {
				d = KSDer.dBOOLEAN(in, pos);
				pos += d.ret;
			}
			d = KSDer.dOCTETSTRING(in, pos);
			pos += d.ret;

			authorityInfoAccess = new byte[d.dest.length];
			System.arraycopy(d.dest, 0, authorityInfoAccess, 0, authorityInfoAccess.length);
		} else {
			// d still holds the extension SEQUENCE, so adding its content length skips an
			// unrecognised extension whole; with a 2-byte header and 10 content bytes, dExtension
			// returns 12.
			pos += d.len;
		}

		// Returned relative to inoff so dExtensions can add it to its running position.
		pos -= inoff;
		return pos;
	}

}
