/*
 * Builds and parses PKCS#7-style DER messages by hand: signed data, enveloped data and
 * signed-and-enveloped data. Each encoder builds its inner fields, joins them with
 * System.arraycopy and wraps them through KSDer in a SEQUENCE or SET; the outer Encode methods
 * then put a content-type OID and a [0] wrapper around the body. Instance fields carry state
 * between steps: mKey and mIv hold the 16-byte session key and IV that must exist before any
 * SEED-CBC encryption, and algorithmFlag picks the digest. The d-prefixed methods walk an
 * enveloped message with a moving offset, each returning how many bytes it consumed. They need
 * setPrivateKey first so the session key can be RSA-decrypted into mKey before the content is
 * decrypted into mDecrypted.
 */
package com.selvetra.ks;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Instances hold per-message state in mKey, mIv, mInfo and algorithmFlag, which encode and decode
 * calls overwrite as they run.
 */
class KSPkcs7 implements Serializable {
	public KSPkcs7() {
	}
	
	private byte[] mEncodeEnvelopedData;
	/**
	 * Written only by dEncryptedContent and returned by dEncodeEnvelopedData; it holds the
	 * plaintext with its padding already stripped.
	 */
	public byte[] mDecrypted;
	
	public KSDer der = new KSDer();
	/**
	 * Must be set through setPrivateKey before dEncodeEnvelopedData, because dEncryptedKey throws
	 * while this is null.
	 */
	private KSPkcs1PrivateKey mPrivateKey = null;
	/**
	 * The 16-byte session key: EncryptedKey fills it with random bytes and dEncryptedKey with the
	 * RSA-decrypted key, and EncryptedContent and dEncryptedContent read it.
	 */
	private byte[] mKey = null;
	/**
	 * The 16-byte CBC IV, set by ContentEncryptionAlgorithmIdentifier when encoding or by
	 * dContentEncryptionAlgorithmIdentifier when decoding, before any content is encrypted or
	 * decrypted.
	 */
	private byte[] mIv = null;

	public void setPrivateKey(byte[] pkcs1key) throws KSException {
		mPrivateKey = new KSPkcs1PrivateKey(pkcs1key);
	}

	/**
	 * Filled by the password-taking encoders from KSPkcs8Util; GetPrivateKeyInfo throws while it
	 * is still null.
	 */
	KSPrivateKeyInfo mInfo;

	/**
	 * Chooses the digest OID in DigestAlgorithmIdentifiers and SignerInfo and the hash inside
	 * KSPkcs1 signing; the 4-argument EncodeSingedData resets it and the signed-and-enveloped path
	 * for KCP forces sha2.
	 */
	int algorithmFlag = KSPkcs7.sha2;
	final static int sha1 = 1;
	final static int sha2 = 2;

	public byte[] EncodeSingedData(byte[] src, byte[] cert_der, byte[] key_der, String pwd) throws KSException
	{
		// Password bytes come from the platform default charset.
		byte[] byte_pwd = pwd.getBytes();

		// null check
		if (src == null) {
			throw new KSException("src is null");
		}
		if (cert_der == null) {
			throw new KSException("cert is null");
		}
		if (key_der == null) {
			throw new KSException("key is null");
		}

		KSPkcs8Util util = new KSPkcs8Util();

		byte[] pkcs1_privatekey_der;
		// The PKCS#8 key is decrypted to PKCS#1 DER first, and mInfo is read from the same util
		// afterward, so these two calls must stay in this order.
		pkcs1_privatekey_der = util.getDecryptedPrivateKey(key_der, byte_pwd);
		mInfo = util.getPrivateKeyInfo();

		KSX509 x509 = new KSX509();
		x509.CerificateStructure(cert_der); // 인증서구조체

		// 알고리즘 구분 : 공개키 길이가 140바이트를 넘으면 sha-2, 아니면 sha-1
		if (x509.subjectPublicKey.length > 140) {
			algorithmFlag = KSPkcs7.sha2;
		} else {
			algorithmFlag = KSPkcs7.sha1;
		}

		// Uses the algorithmFlag just chosen, which both the digest OIDs and the signature hash in
		// SignedData read.
		return EncodeSingedData(src, cert_der, pkcs1_privatekey_der);
	}

	/**
	 * key_der here is already a plain PKCS#1 private key, and the digest is whatever algorithmFlag
	 * currently holds. The result is SEQUENCE { signed-data OID, [0] { SignedData } }.
	 */
	public byte[] EncodeSingedData(byte[] in, byte[] cert_der, byte[] key_der) throws KSException {

		byte[] OID = KSOid.pkcs7SignedData;

		byte[] out = SignedData(in, cert_der, key_der);
		out = KSDer.CONTEXTSPECIFIC(out, (byte) 0);

		byte[] tmp = new byte[OID.length + out.length];

		System.arraycopy(OID, 0, tmp, 0, OID.length);
		System.arraycopy(out, 0, tmp, OID.length, out.length);

		return KSDer.SEQUENCE(tmp);
	}

	/**
	 * Each call draws a fresh random session key and IV through EnvelopedData, so two encodings of
	 * the same input differ.
	 */
	public byte[] EncodeEnvelopedData(byte[] in, byte[] cert_der) throws KSException {
		// null check
		if (in == null)
			throw new KSException("src is null");

		if (cert_der == null)
			throw new KSException("cert is null");

		byte[] OID = KSOid.pkcs7EnvelopedData;
		byte[] out = EnvelopedData(in, cert_der);

		out = KSDer.CONTEXTSPECIFIC(out, (byte) 0);

		byte[] tmp = new byte[OID.length + out.length];

		System.arraycopy(OID, 0, tmp, 0, OID.length);
		System.arraycopy(out, 0, tmp, OID.length, out.length);

		return KSDer.SEQUENCE(tmp);
	}

	/**
	 * Parses SEQUENCE { enveloped-data OID, [0] { EnvelopedData } } from offset 0, filling mKey,
	 * mIv and finally mDecrypted; any tag or OID mismatch throws KSException.
	 */
	public byte[] dEncodeEnvelopedData(byte e[]) throws KSException {
		KSDerType der;
		int p		 	 = 0;

		der = KSDer.dSEQUENCE(e, p);
		p+=der.ret;

		p+=dContentType(e, p);

		der = KSDer.dCONTEXTSPECIFIC(e, p);
		// Only a context-specific tag with number 0 is accepted here.
		if (der.spec != 0) {
			throw new KSException("Tag is not constructed type");
		}
		p+=der.ret;

		dEnvelopedData(e, p);

		return mDecrypted;
	}

	/**
	 * Matches the raw bytes at p against the enveloped-data OID constant and reports the OID
	 * length as consumed.
	 */
	public int dContentType(byte[] in, int p) throws KSException {
		int ret = p;

		byte[] oid = KSOid.pkcs7EnvelopedData;

		int com = KSDer.byteCompare(in, p, oid, 0, oid.length);

		if (com != 0) {
			throw new KSException("Content type is not match");
		}
		p+=oid.length;

		return p-ret;
	}

	/**
	 * Version 0, then recipient infos, then encrypted content info; the order is required because
	 * dEncryptedKey fills mKey before dEncryptedContent uses it.
	 */
	public int dEnvelopedData(byte[] in, int p) throws KSException {
		KSDerType der;

		int len 	 = p;
		der = KSDer.dSEQUENCE(in, p);
		p+= der.ret;

		p+=dVersion(in, p, 0);

		p+=dRecipientInfos(in, p);

		p+=dEncryptedContentInfo(in, p);

		len = p - len;

		return len;
	}

	/**
	 * Assembles version 1, digest algorithms, the content with the data embedded, optional
	 * certificate and one signer info into a SEQUENCE.
	 */
	public byte[] SignedData(byte[] in, byte[] cert_der, byte[] key_der) throws KSException {

		byte tmp[] = null;
		int tmp_len = 0;

		// 0. version
		byte[] VERSION = Version();

		// 1. digestAlgorithms
		byte[] DIGESTALGORITHMS = DigestAlgorithmIdentifiers();

		// 2. contentInfo
		byte[] CONTENTINFO = ContentInfo(in);

		// 3. certificates
		byte[] CERTIFICATES = null;
		// mCertFlag defaults to 1; OmitCert sets it to 0, and then tmp_len stays 0 so the array
		// size and the copy below both skip the certificate.
		if (mCertFlag != 0) {
			CERTIFICATES = KSDer.CONTEXTSPECIFIC(cert_der, (byte) 0);
			tmp_len = CERTIFICATES.length;
		}

		// 4. Signerinfo
		byte[] SIGNERINFOS = SignerInfos(in, cert_der, key_der);

		tmp = new byte[VERSION.length + DIGESTALGORITHMS.length + CONTENTINFO.length + tmp_len + SIGNERINFOS.length];
		int i = 0;

		System.arraycopy(VERSION, 0, tmp, i, VERSION.length);
		i += VERSION.length;
		System.arraycopy(DIGESTALGORITHMS, 0, tmp, i, DIGESTALGORITHMS.length);
		i += DIGESTALGORITHMS.length;
		System.arraycopy(CONTENTINFO, 0, tmp, i, CONTENTINFO.length);
		i += CONTENTINFO.length;

		if (tmp_len != 0) {
			System.arraycopy(CERTIFICATES, 0, tmp, i, CERTIFICATES.length);
			i += CERTIFICATES.length;
		}
		System.arraycopy(SIGNERINFOS, 0, tmp, i, SIGNERINFOS.length);
		i += SIGNERINFOS.length;
		return KSDer.SEQUENCE(tmp);
	}

	/**
	 * Version 1 INTEGER, shared by SignedData, SignerInfo and SignedAndEnvelopedData.
	 */
	public byte[] Version() {
		// 0 == envelopeddata
		// 1 == signed data
		return Version(1);
	}

	/**
	 * Writes t as a DER INTEGER with tag 2 and length 1, e.g. Version(0) gives 02 01 00; t must be
	 * 0 to 127 to stay a one-byte positive value.
	 */
	public byte[] Version(int t) {

		byte[] out;
		out = new byte[3];
		out[0] = 2;
		out[1] = 1;
		out[2] = (byte) t;
		return out;
	}

	/**
	 * Reads an INTEGER and throws unless its value equals ver; returns the bytes it consumed.
	 */
	public int dVersion(byte[] in, int p, int ver) throws KSException {
		KSDerType der;

		int ret = p;

		der = KSDer.dINTEGER(in, p);

		if (der.num != ver) {
			throw new KSException("Invalid version");
		}
		p += der.ret;

		return p - ret;
	}

	/**
	 * Same walk without a value check; getVersion below reads the value without reporting
	 * consumption.
	 */
	public int dVersion(byte[] in, int p) throws KSException {
		KSDerType der;

		int ret = p;

		der = KSDer.dINTEGER(in, p);
		p += der.ret;

		return p - ret;
	}

	public int getVersion(byte in[], int p) throws KSException {
		KSDerType der;

		der = KSDer.dINTEGER(in, p);

		return der.num;
	}

	/**
	 * The SET tag 0x31 and a one-byte length are written by hand, which is valid DER only while
	 * the identifier is under 128 bytes; an n-byte identifier yields n+2 bytes.
	 */
	public byte[] DigestAlgorithmIdentifiers() {

		byte[] out;
		byte[] tmp;

		if (algorithmFlag == KSPkcs7.sha2) {
			tmp = KSOid.digestAlgorithmSha2;
		} else {
			tmp = KSOid.digestAlgorithmSha1;
		}

		out = new byte[tmp.length + 2];
		out[0] = 0x31; // set
		out[1] = (byte) tmp.length;
		System.arraycopy(tmp, 0, out, 2, tmp.length);
		return out;
	}

	/**
	 * Produces SEQUENCE { data OID, [0] { OCTET STRING in } }, so the signed content travels
	 * inside the message.
	 */
	public byte[] ContentInfo(byte[] in) {

		byte[] out;
		byte[] tmp;

		out = KSDer.OCTETSTRING(in);
		out = KSDer.CONTEXTSPECIFIC(out, (byte) 0);

		tmp = new byte[KSOid.pkcs7Data.length + out.length];

		System.arraycopy(KSOid.pkcs7Data, 0, tmp, 0, KSOid.pkcs7Data.length);
		System.arraycopy(out, 0, tmp, KSOid.pkcs7Data.length, out.length);

		out = KSDer.SEQUENCE(tmp);

		return out;
	}

	/**
	 * The SET always holds exactly one SignerInfo.
	 */
	public byte[] SignerInfos(byte[] in, byte[] cert_der, byte[] key_der) throws KSException {
		byte[] out;

		out = SignerInfo(in, cert_der, key_der);
		out = KSDer.SET(out);

		return out;
	}

	// signerinfo
	public byte[] SignerInfo(byte[] in, byte[] cert_der, byte[] key_der) throws KSException {
		byte[] out;
		byte[] tmp;
		byte[] VERSION;
		byte[] ISSUERANDSERIALNUMBER;
		byte[] DIGESTALGORITHM;
		byte[] DIGESTENCRYPTIONALGORITHM;
		byte[] ENCRYPTEDDIGEST;

		// 1. version
		VERSION = Version();

		// 2. issuerandserialnumber
		ISSUERANDSERIALNUMBER = IssuerAndSerialNumber(cert_der);

		// 3. digestAlgorithm
		if (algorithmFlag == KSPkcs7.sha2) {
			DIGESTALGORITHM = KSOid.digestAlgorithmSha2;
		} else {
			DIGESTALGORITHM = KSOid.digestAlgorithmSha1;
		}

		// 4. digestEncryptionAlgorithm
		DIGESTENCRYPTIONALGORITHM = KSOid.RSAEncryption;

		// 5. encrypteddigest
		ENCRYPTEDDIGEST = EncryptedDigest(in, key_der);

		int i = VERSION.length + ISSUERANDSERIALNUMBER.length + DIGESTALGORITHM.length
				+ DIGESTENCRYPTIONALGORITHM.length + ENCRYPTEDDIGEST.length;
		tmp = new byte[i];
		i = 0;
		System.arraycopy(VERSION, 0, tmp, i, VERSION.length);
		i += VERSION.length;
		System.arraycopy(ISSUERANDSERIALNUMBER, 0, tmp, i, ISSUERANDSERIALNUMBER.length);
		i += ISSUERANDSERIALNUMBER.length;
		System.arraycopy(DIGESTALGORITHM, 0, tmp, i, DIGESTALGORITHM.length);
		i += DIGESTALGORITHM.length;
		System.arraycopy(DIGESTENCRYPTIONALGORITHM, 0, tmp, i, DIGESTENCRYPTIONALGORITHM.length);
		i += DIGESTENCRYPTIONALGORITHM.length;
		System.arraycopy(ENCRYPTEDDIGEST, 0, tmp, i, ENCRYPTEDDIGEST.length);
		i += ENCRYPTEDDIGEST.length;

		out = KSDer.SEQUENCE(tmp);

		return out;
	}

	// Issuerandserialnumber
	public byte[] IssuerAndSerialNumber(byte[] cert_der) throws KSException {
		byte[] out;
		byte[] tmp;
		byte[] serial;

		KSX509Util util = new KSX509Util(cert_der);

		tmp = util.getIssuerDer();
		serial = util.getSerialNumberDer();

		out = new byte[tmp.length + serial.length];

		System.arraycopy(tmp, 0, out, 0, tmp.length);
		System.arraycopy(serial, 0, out, tmp.length, serial.length);

		return KSDer.SEQUENCE(out);
	}

	/**
	 * Skips the SEQUENCE header and its der.len content bytes without checking them, and returns
	 * header plus content length.
	 */
	public int dIssuerAndSerialNumber(byte[] in, int p) throws KSException {
		KSDerType der;

		int ret = p;

		der = KSDer.dSEQUENCE(in, p);
		p += der.ret;

		byte[] tmp = new byte[der.len];
		System.arraycopy(in, p, tmp, 0, der.len);
		p += der.len;

		return p - ret;
	}

	// encrypteddigest
	public byte[] EncryptedDigest(byte[] in, byte[] key_der) throws KSException {
		byte[] out;

		KSPkcs1PrivateKey rsa_key = new KSPkcs1PrivateKey(key_der);

		KSPkcs1 pkcs1 = new KSPkcs1(algorithmFlag);
		
		out = pkcs1.RsassaPkcs1V15Sign(rsa_key, in);
		out = KSDer.OCTETSTRING(out);

		return out;
	}

	/**
	 * RecipientInfos runs before EncryptedContentInfo because EncryptedKey creates mKey, which
	 * EncryptedContent then encrypts with.
	 */
	public byte[] EnvelopedData(byte[] in, byte[] cert_der) throws KSException {
		byte[] out;
		byte[] tmp;

		// 1. version
		byte[] VERSION = Version(0);

		// 2. recipientinfos
		byte[] RECIPIENTINFOS = RecipientInfos(cert_der);

		// 3. encryptedcontentinfo
		byte[] ENCRYPTEDCONTENTINFO = EncryptedContentInfo(in);

		tmp = new byte[VERSION.length + RECIPIENTINFOS.length + ENCRYPTEDCONTENTINFO.length];
		int i = 0;
		System.arraycopy(VERSION, 0, tmp, i, VERSION.length);
		i += VERSION.length;
		System.arraycopy(RECIPIENTINFOS, 0, tmp, i, RECIPIENTINFOS.length);
		i += RECIPIENTINFOS.length;
		System.arraycopy(ENCRYPTEDCONTENTINFO, 0, tmp, i, ENCRYPTEDCONTENTINFO.length);
		i += ENCRYPTEDCONTENTINFO.length;

		out = KSDer.SEQUENCE(tmp);

		return out;
	}

	// recipientinfos
	public byte[] RecipientInfos(byte[] cert_der) throws KSException {
		byte[] out;

		out = RecipientInfo(cert_der);
		out = KSDer.SET(out);

		return out;
	}

	/**
	 * Reads the SET header and then exactly one RecipientInfo.
	 */
	public int dRecipientInfos(byte[] in, int p) throws KSException {
		KSDerType der;

		int ret = p;

		der = KSDer.dSET(in, p);
		p += der.ret;

		p += dRecipientInfo(in, p);

		return p - ret;
	}

	public byte[] RecipientInfo(byte[] cert_der) throws KSException {
		byte[] out;
		byte[] tmp;

		// 1. version
		byte[] VERSION = Version(0);

		// 2. issuerandserialnumber
		byte[] ISSUERANDSERIALNUMBER = IssuerAndSerialNumber(cert_der);

		// 3. keyencryptionalgorithm
		byte[] KEYENCRYPTIONALGORITHM = KSOid.RSAEncryption;

		// 4. encrypted key
		byte[] ENCRYPTEDKEY = EncryptedKey(cert_der);

		tmp = new byte[VERSION.length + ISSUERANDSERIALNUMBER.length + KEYENCRYPTIONALGORITHM.length
				+ ENCRYPTEDKEY.length];

		int i = 0;
		System.arraycopy(VERSION, 0, tmp, i, VERSION.length);
		i += VERSION.length;
		System.arraycopy(ISSUERANDSERIALNUMBER, 0, tmp, i, ISSUERANDSERIALNUMBER.length);
		i += ISSUERANDSERIALNUMBER.length;
		System.arraycopy(KEYENCRYPTIONALGORITHM, 0, tmp, i, KEYENCRYPTIONALGORITHM.length);
		i += KEYENCRYPTIONALGORITHM.length;
		System.arraycopy(ENCRYPTEDKEY, 0, tmp, i, ENCRYPTEDKEY.length);
		i += ENCRYPTEDKEY.length;

		out = KSDer.SEQUENCE(tmp);

		return out;
	}

	/**
	 * Requires version 0, skips issuer and serial, and demands the RSA key-encryption OID byte for
	 * byte before the encrypted key is decrypted.
	 */
	public int dRecipientInfo(byte[] in, int p) throws KSException {
		KSDerType der;

		int ret = p;

		der = KSDer.dSEQUENCE(in, p);
		p += der.ret;

		p += dVersion(in, p, 0);

		p += dIssuerAndSerialNumber(in, p);

		int com = KSDer.byteCompare(in, p, KSOid.RSAEncryption, 0, KSOid.RSAEncryption.length);

		if (com != 0) {
			throw new KSException("Invalid KeyEncryptionAlgorithm");
		}
		p += KSOid.RSAEncryption.length;

		p += dEncryptedKey(in, p);

		return p - ret;
	}

	/**
	 * Stores the new random key in mKey before RSA-encrypting it to the certificate's public key,
	 * so the later content encryption uses the same key.
	 */
	public byte[] EncryptedKey(byte[] cert_der) throws KSException {
		byte[] out;

		byte[] random16byte;

		KSRand rand = new KSRand();
		random16byte = rand.getRandByte(16); // 세션키
		mKey = random16byte; // 세션키

		KSX509Util util = new KSX509Util(cert_der);

		KSPkcs1PublicKey pkcs1_publickey = util.getPkcs1PublicKey();
		KSPkcs1 pkcs1 = new KSPkcs1();
		out = pkcs1.RsaesPkcs1V15Encrypt(pkcs1_publickey, random16byte);
		out = KSDer.OCTETSTRING(out);

		return out;
	}

	/**
	 * Decrypts the octet-string contents with mPrivateKey into mKey; the key is not length-checked
	 * here.
	 */
	public int dEncryptedKey(byte in[], int p) throws KSException {
		KSDerType der;

		int ret = p;

		der = KSDer.dOCTETSTRING(in, p);
		p += der.ret;

		if (mPrivateKey == null) {
			throw new KSException("mPrivateKey is null");
		}

		KSPkcs1 pkcs1 = new KSPkcs1();
		mKey = pkcs1.RsaesPkcs1V15Decrypt(mPrivateKey, der.dest);

		return p - ret;
	}

	/**
	 * ContentEncryptionAlgorithmIdentifier must run before EncryptedContent because it sets the
	 * mIv that encryption reads.
	 */
	public byte[] EncryptedContentInfo(byte[] in) throws KSException {
		byte[] out;

		// 1. contenttype(data)
		byte[] CONTENTTYPE = KSOid.pkcs7Data;

		// 2. contentencryptionAlgorithmIdentifier
		byte[] CONTENTENCRYPTIONALGORITHMIDENTIFIER = ContentEncryptionAlgorithmIdentifier();

		// 3.encryptedContent
		byte[] ENCRYPTEDCONTENT = EncryptedContent(in);

		int i = CONTENTTYPE.length + CONTENTENCRYPTIONALGORITHMIDENTIFIER.length + ENCRYPTEDCONTENT.length;
		byte[] tmp = new byte[i];

		i = 0;
		System.arraycopy(CONTENTTYPE, 0, tmp, i, CONTENTTYPE.length);
		i += CONTENTTYPE.length;
		System.arraycopy(CONTENTENCRYPTIONALGORITHMIDENTIFIER, 0, tmp, i, CONTENTENCRYPTIONALGORITHMIDENTIFIER.length);
		i += CONTENTENCRYPTIONALGORITHMIDENTIFIER.length;
		System.arraycopy(ENCRYPTEDCONTENT, 0, tmp, i, ENCRYPTEDCONTENT.length);
		i += ENCRYPTEDCONTENT.length;

		out = KSDer.SEQUENCE(tmp);

		return out;
	}

	/**
	 * The algorithm identifier is parsed before the content so that mIv is loaded before
	 * decryption.
	 */
	public int dEncryptedContentInfo(byte[] in, int p) throws KSException {
		KSDerType der;

		int ret = p;

		der = KSDer.dSEQUENCE(in, p);
		p += der.ret;

		int com = KSDer.byteCompare(in, p, KSOid.pkcs7Data, 0, KSOid.pkcs7Data.length);

		if (com != 0) {
			throw new KSException("contentType mismatch");
		}
		p += KSOid.pkcs7Data.length;

		p += dContentEncryptionAlgorithmIdentifier(in, p);

		p += dEncryptedContent(in, p);

		return p - ret;
	}

	/**
	 * Stores the random IV in mIv, then emits SEQUENCE { OID, OCTET STRING IV }.
	 */
	public byte[] ContentEncryptionAlgorithmIdentifier() {

		byte[] OID = KSOid.pbeWithSHA1AndSEED;
		byte[] IV;
		byte[] out;

		KSRand rand = new KSRand();
		IV = rand.getRandByte(16);

		mIv = IV;

		IV = KSDer.OCTETSTRING(IV);

		int i = IV.length + OID.length;
		byte tmp[] = new byte[i];

		i = 0;
		System.arraycopy(OID, 0, tmp, i, OID.length);
		i += OID.length;
		System.arraycopy(IV, 0, tmp, i, IV.length);
		i += IV.length;

		out = KSDer.SEQUENCE(tmp);

		return out;
	}

	/**
	 * Throws unless the algorithm OID matches exactly, then copies the IV octet string into mIv.
	 */
	public int dContentEncryptionAlgorithmIdentifier(byte[] in, int p) throws KSException {
		KSDerType der;
		int ret = p;

		der = KSDer.dSEQUENCE(in, p);
		p += der.ret;

		int com = KSDer.byteCompare(in, p, KSOid.pbeWithSHA1AndSEED, 0, KSOid.pbeWithSHA1AndSEED.length);

		if (com != 0) {
			throw new KSException("Not supported alogrithm");
		}
		p += KSOid.pbeWithSHA1AndSEED.length;

		der = KSDer.dOCTETSTRING(in, p);
		p += der.ret;

		mIv = new byte[der.len + 0];
		System.arraycopy(der.dest, 0, mIv, 0, der.len);

		return p - ret;
	}

	public byte[] EncryptedContent(byte[] in) throws KSException {
		byte[] PADDING; // 패딩바이트
		byte[] tmp;

		KSSeed seed;

		// Always pads 1 to 16 bytes: 20 input bytes give 20 % 16 = 4, so 12 bytes of value 12 are
		// added to make 32; 32 input bytes get a whole extra block of sixteen 16s.
		int len = 16 - (in.length % 16); // 총 패딩바이트수
		PADDING = new byte[in.length + len];

		System.arraycopy(in, 0, PADDING, 0, in.length);

		for (int i = in.length; i < PADDING.length; i++) {
			PADDING[i] = (byte) len;
		}

		seed = new KSSeed();
		// Needs mKey and mIv already set; the padded copy is passed to KSUtil.removeBytes after
		// encryption.
		tmp = seed.CBCEncrypt(PADDING, mIv, mKey);

		KSUtil.removeBytes(PADDING);
		// The ciphertext goes under a context-specific tag 0 through CONTEXTSPECIFIC0.
		return KSDer.CONTEXTSPECIFIC0(tmp, (byte) 0);
	}

	/**
	 * Copies der.len ciphertext bytes after the tag header and decrypts them with mIv and mKey.
	 */
	public int dEncryptedContent(byte[] in, int p) throws KSException {
		KSDerType der;

		int ret = p;
		int len;

		der = KSDer.dCONTEXTSPECIFIC(in, p);
		p += der.ret;

		KSSeed seed = new KSSeed();
		byte tmp[] = new byte[der.len + 0];

		System.arraycopy(in, p, tmp, 0, der.len);

		tmp = seed.CBCDecrypt(tmp, mIv, mKey);
		// The last plaintext byte gives the pad count: a 32-byte result ending in 12 leaves 20
		// bytes in mDecrypted, and counts above 16 throw.
		len = tmp[tmp.length - 1] & 0xff;

		if (len > 16) {
			throw new KSException("Invalid padding length : len = " + len);
		}

		mDecrypted = new byte[tmp.length - len + 0];

		System.arraycopy(tmp, 0, mDecrypted, 0, tmp.length - len);

		return p - ret;
	}

	/**
	 * Read only by SignedData; SignedAndEnvelopedData includes the certificate regardless.
	 */
	int mCertFlag = 1;

	public void AddCert() {
		mCertFlag = 1;
	}

	public void OmitCert() {
		mCertFlag = 0;
	}

	/**
	 * Available only after a password-taking encoder has run.
	 */
	public KSPrivateKeyInfo GetPrivateKeyInfo() throws KSException {
		if (mInfo == null) {
			throw new KSException("KSPrivateKeyInfo is null");
		}

		return mInfo;
	}

	// kcp
	public byte[] EncodeSignedAndEnvelopedDataForKCP(byte[] src, byte[] cert, byte[] key, String pwd, byte[] recipientcert) throws KSException
	{
		// Checks all five inputs for null, forces sha2, decrypts the key with pwd, appends the
		// Base64 text of the key info's random value to src and builds SignedAndEnvelopedData over
		// the joined bytes.
		byte[] tmp, random;

		if (src == null) {
			throw new KSException("EncodeSignedAndEnvelopedDataForKCP error : src is null");
		}
		if (cert == null) {
			throw new KSException("EncodeSignedAndEnvelopedDataForKCP error : cert is null");
		}
		if (key == null) {
			throw new KSException("EncodeSignedAndEnvelopedDataForKCP error : key is null");
		}
		if (pwd == null) {
			throw new KSException("EncodeSignedAndEnvelopedDataForKCP error : passwd is null");
		}
		if (recipientcert == null) {
			throw new KSException("EncodeSignedAndEnvelopedDataForKCP error : recipientCert is null");
		}

		algorithmFlag = KSPkcs7.sha2;

		KSPkcs8Util p8 = new KSPkcs8Util();

		byte[] pkcs1_privatekey_der = p8.getDecryptedPrivateKey(key, pwd);
		mInfo = p8.getPrivateKeyInfo();

		// The appended Base64 bytes become part of what is both encrypted and digested into the
		// signed attributes.
		random = KSBase64.encode(mInfo.getRandom());

		tmp = new byte[src.length + random.length];
		System.arraycopy(src, 0, tmp, 0, src.length);
		System.arraycopy(random, 0, tmp, src.length, random.length);

		// Returns the bare SignedAndEnvelopedData without the content-type OID and [0] wrapper
		// that EncodeSignedAndEnvelopedData adds.
		return SignedAndEnvelopedData(tmp, cert, pkcs1_privatekey_der, recipientcert);
	}

	/**
	 * purekey is used directly as PKCS#1 private key DER, and algorithmFlag keeps its current
	 * value.
	 */
	public byte[] EncodeSignedAndEnvelopedData(byte[] src, byte[] cert, byte[] purekey, byte[] recipientcert) throws KSException
	{
		byte[] forReturn;
		byte[] oid, by;

		if (src == null) {
			throw new KSException("EncodeSignedAndEnvelopedData error : src is null");
		}
		if (cert == null) {
			throw new KSException("EncodeSignedAndEnvelopedData error : cert is null");
		}
		if (purekey == null) {
			throw new KSException("EncodeSignedAndEnvelopedData error : pureKey is null");
		}
		if (recipientcert == null) {
			throw new KSException("EncodeSignedAndEnvelopedData error : recipientCert is null");
		}

		oid = KSOid.pkcs7SignedAndEnvelopedData;

		by = SignedAndEnvelopedData(src, cert, purekey, recipientcert);
		by = der.CONTEXTSPECIFIC(by, (byte) 0);

		byte[] tmp = new byte[oid.length + by.length];
		int i = 0;

		System.arraycopy(oid, 0, tmp, i, oid.length);
		i += oid.length;
		System.arraycopy(by, 0, tmp, i, by.length);
		i += by.length;
		forReturn = der.SEQUENCE(tmp);
		return forReturn;
	}

	/**
	 * Copies a fixed attribute template, writes the current UTC time at offset 45 and the digest
	 * of Random at offset 75, and returns the patched block.
	 */
	public byte[] getAttributes(byte[] Random) throws KSException
	{
		byte[] ori = {
				(byte) 0x31, (byte) 0x69, (byte) 0x30, // signedattributes
															// 전체
				// contenttype
				(byte) 0x18, (byte) 0x06, (byte) 0x09, (byte) 0x2a, (byte) 0x86,
				(byte) 0x48, (byte) 0x86, (byte) 0xf7, (byte) 0x0d,
				(byte) 0x01, (byte) 0x09, (byte) 0x03, (byte) 0x31, (byte) 0x0b,
				(byte) 0x06, (byte) 0x09, (byte) 0x2a, (byte) 0x86,
				(byte) 0x48, (byte) 0x86, (byte) 0xf7, (byte) 0x0d,
				(byte) 0x01, (byte) 0x07, (byte) 0x01, (byte) 0x30,
				// signingtime
				(byte) 0x1c, (byte) 0x06, (byte) 0x09, (byte) 0x2a, (byte) 0x86,
				(byte) 0x48, (byte) 0x86, (byte) 0xf7, (byte) 0x0d,
				(byte) 0x01, (byte) 0x09, (byte) 0x05, (byte) 0x31, (byte) 0x0f,
				// 실제시간 (offset 45부터 12바이트를 현재시간으로 덮어씀)
				(byte) 0x17, (byte) 0x0d, (byte) 0x30, (byte) 0x33, (byte) 0x30,
				(byte) 0x34, (byte) 0x32, (byte) 0x33, (byte) 0x30, (byte) 0x37,
				(byte) 0x30, (byte) 0x34, (byte) 0x35, (byte) 0x32,
				(byte) 0x5a,
				// messageDigest 전체
				(byte) 0x30, (byte) 0x2f, (byte) 0x06, (byte) 0x09,
				(byte) 0x2a, (byte) 0x86, (byte) 0x48, (byte) 0x86,
				(byte) 0xf7, (byte) 0x0d, (byte) 0x01, (byte) 0x09,
				(byte) 0x04, (byte) 0x31, (byte) 0x22, (byte) 0x04,
				(byte) 0x20,
				// 해쉬값 (offset 75부터 32바이트를 덮어씀)
				(byte) 0x6a, (byte) 0xd8, (byte) 0xbd, (byte) 0x32,
				(byte) 0x88, (byte) 0x9c, (byte) 0xc0, (byte) 0xd7,
				(byte) 0xd5, (byte) 0x45, (byte) 0x35, (byte) 0x3a,
				(byte) 0x9a, (byte) 0xa2, (byte) 0x73, (byte) 0x9b,
				(byte) 0x5a, (byte) 0xae, (byte) 0x7c, (byte) 0x80,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00 };

		// "yyMMddHHmmss" always yields 12 ASCII digits, which fill the 12 time bytes starting at
		// offset 45.
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		TimeZone tz = TimeZone.getTimeZone("UTC");
		format.setTimeZone(tz);
		String time = format.format(new Date());
		System.arraycopy(time.getBytes(), 0, ori, 45, time.getBytes().length);

		KSSha2 sha = new KSSha2();
		byte[] b;
		// The digest length comes from KSSha2, and all of it is copied in from offset 75.
		b = sha.digest(Random);
		System.arraycopy(b, 0, ori, 75, b.length);

		return ori;
	}

	/**
	 * Signs in, then SEED-CBC encrypts the signature with the same mKey and mIv as the content,
	 * padding included.
	 */
	public byte[] EncryptedDigestEx(byte[] in, byte[] key_der) throws KSException
	{
		byte[] forReturn;
		KSPkcs1PrivateKey rsa_key = new KSPkcs1PrivateKey(key_der);

		KSPkcs1 pkcs1 = new KSPkcs1(algorithmFlag);
		forReturn = pkcs1.RsassaPkcs1V15Sign(rsa_key, in);
		forReturn = EncryptedContent(forReturn);

		// encryptedcontent 의 tag를 0x04 로 변경
		forReturn[0] = 0x04;
		return forReturn;
	}

	public byte[] SignerInfosEx(byte[] in, byte[] cert_der, byte[] key_der) throws KSException
	{
		byte[] forReturn;
		forReturn = SignerInfoEx(in, cert_der, key_der);
		forReturn = der.SET(forReturn);
		return forReturn;
	}

	/**
	 * Signs the attribute block produced by getAttributes rather than the content, and places the
	 * block between the digest algorithm and the signature algorithm.
	 */
	public byte[] SignerInfoEx(byte[] in, byte[] cert_der, byte[] key_der) throws KSException
	{
		byte[] forReturn, tmp;
		byte[] VERSION, ISSUERANDSERIALNUMBER, DIGESTALGORITHM, DIGESTENCRYPTIONALGORITHM, ENCRYPTEDDIGEST;

		VERSION = Version();

		ISSUERANDSERIALNUMBER = IssuerAndSerialNumber(cert_der);
		DIGESTALGORITHM = KSOid.digestAlgorithmSha2;
		in = getAttributes(in);
		DIGESTENCRYPTIONALGORITHM = KSOid.RSAEncryption;
		ENCRYPTEDDIGEST = EncryptedDigestEx(in, key_der);

		// This runs after EncryptedDigestEx, so the signature covers the block with its template
		// first byte while the embedded copy carries 0xa0; moving it above the signing changes the
		// signed bytes.
		in[0] = (byte) 0xa0;

		int i = VERSION.length + ISSUERANDSERIALNUMBER.length + DIGESTALGORITHM.length + in.length
				+ DIGESTENCRYPTIONALGORITHM.length + ENCRYPTEDDIGEST.length;
		tmp = new byte[i];
		i = 0;

		System.arraycopy(VERSION, 0, tmp, i, VERSION.length);
		i += VERSION.length;

		System.arraycopy(ISSUERANDSERIALNUMBER, 0, tmp, i, ISSUERANDSERIALNUMBER.length);
		i += ISSUERANDSERIALNUMBER.length;

		System.arraycopy(DIGESTALGORITHM, 0, tmp, i, DIGESTALGORITHM.length);
		i += DIGESTALGORITHM.length;

		System.arraycopy(in, 0, tmp, i, in.length);
		i += in.length;

		System.arraycopy(DIGESTENCRYPTIONALGORITHM, 0, tmp, i, DIGESTENCRYPTIONALGORITHM.length);
		i += DIGESTENCRYPTIONALGORITHM.length;

		System.arraycopy(ENCRYPTEDDIGEST, 0, tmp, i, ENCRYPTEDDIGEST.length);
		i += ENCRYPTEDDIGEST.length;

		forReturn = der.SEQUENCE(tmp);
		return forReturn;
	}

	/**
	 * Order matters: RecipientInfos sets mKey and EncryptedContentInfo sets mIv, and
	 * SignerInfosEx, called last, reuses both to encrypt the signature.
	 */
	public byte[] SignedAndEnvelopedData(byte[] in, byte[] cert_der, byte[] key_der, byte[] recipientcert) throws KSException
	{
		byte[] forReturn;
		byte[] tmp;
		byte[] VERSION, RECIPIENTINFOS, ENCRYPTEDCONTENTINFO, CERTIFICATES, SIGNERINFOS, DIGESTALGORITHMIDENTIFIERS;

		VERSION = Version();
		
		RECIPIENTINFOS = RecipientInfos(recipientcert);
		
		// Unlike DigestAlgorithmIdentifiers, this SET is built through KSDer and always names
		// sha2.
		DIGESTALGORITHMIDENTIFIERS = der.SET(KSOid.digestAlgorithmSha2);
		
		ENCRYPTEDCONTENTINFO = EncryptedContentInfo(in);
		
		// The signer certificate is always included here; mCertFlag is not consulted.
		CERTIFICATES = der.CONTEXTSPECIFIC(cert_der, (byte) 0);
		
		SIGNERINFOS = SignerInfosEx(in, cert_der, key_der);
		
		int i = VERSION.length + RECIPIENTINFOS.length + DIGESTALGORITHMIDENTIFIERS.length
				+ ENCRYPTEDCONTENTINFO.length + CERTIFICATES.length + SIGNERINFOS.length;
		
		tmp = new byte[i];
		
		i = 0;
		System.arraycopy(VERSION, 0, tmp, i, VERSION.length);
		i += VERSION.length;
		System.arraycopy(RECIPIENTINFOS, 0, tmp, i, RECIPIENTINFOS.length);
		i += RECIPIENTINFOS.length;
		System.arraycopy(DIGESTALGORITHMIDENTIFIERS, 0, tmp, i, DIGESTALGORITHMIDENTIFIERS.length);
		i += DIGESTALGORITHMIDENTIFIERS.length;
		System.arraycopy(ENCRYPTEDCONTENTINFO, 0, tmp, i, ENCRYPTEDCONTENTINFO.length);
		i += ENCRYPTEDCONTENTINFO.length;
		System.arraycopy(CERTIFICATES, 0, tmp, i, CERTIFICATES.length);
		i += CERTIFICATES.length;
		System.arraycopy(SIGNERINFOS, 0, tmp, i, SIGNERINFOS.length);
		i += SIGNERINFOS.length;

		forReturn = der.SEQUENCE(tmp);
		return forReturn;
	}
}
