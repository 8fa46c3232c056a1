/*
 * Saves a freshly issued certificate and encrypted key through saveCertAndKey before each test,
 * then checks the library's certificate jobs on that pair. Each test finds the pair again by
 * subject DN through the user certificate list, and the @After step deletes whatever is still
 * listed. The subject is unique per test, so one test never picks up another's pair. Besides
 * storage and listing, the tests check field parsing, password check and change, the random value
 * read from the key, secure keypad decoding, RSA padding and HMAC against the JCE, and signatures
 * checked with Bouncy Castle.
 */
package com.selvetra.ks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;

import com.quarira.mTranskey.Crypto;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.io.ByteArrayInputStream;

import stubs.kms.KmsServer;
import stubs.phone.Phone;

/** The PKI library's certificate jobs on a certificate and key file the test saves where the loader looks. */
@RunWith(RobolectricTestRunner.class)
public class CertificateJobsTest {
    private static final String PASSWORD = "Pki!4567890";
    private Context context;
    /**
     * Holds the cert bytes, key bytes and subject DN of the pair issued in save; find matches on
     * its dn.
     */
    private KmsServer.Issued issued;

    @Before
    public void save() throws Exception {
        // Phone is constructed before the static Phone.kms is used on the next lines.
        new Phone();
        context = RuntimeEnvironment.getApplication();
        // The nanoTime suffix gives every test its own subject DN, so a pair left by another test
        // can never match in find.
        issued = Phone.kms.issue("시험" + System.nanoTime(), PASSWORD);
        // Every test depends on this save, so a false return fails setup before the test body
        // runs.
        assertTrue(KSCertificateManager.saveCertAndKey(issued.cert, issued.key, context));
    }

    @After
    public void delete() throws Exception {
        // Looks the pair up again instead of keeping a reference, because a test may already have
        // deleted it; find then returns null and nothing more is deleted.
        KSCertificate cert = find();
        if (cert != null) KSCertificateManager.deleteCert(cert);
    }

    /**
     * Scans the user list and returns the first entry whose subject DN equals the issued one
     * exactly, or null if none is listed; several tests pass the result straight into
     * KSCertificateManager.
     */
    private KSCertificate find() throws Exception {
        for (KSCertificate c : KSCertificateLoader.getUserCertificateList(context)) {
            if (c.getSubjectDn().equals(issued.dn)) return c;
        }
        return null;
    }

    @Test
    public void aSavedCertificateIsListedWithItsFields() throws Exception {
        KSCertificate cert = find();
        assertNotNull(cert);
        // The issued DN is the cn with the unique suffix, followed by a fixed OU, O and C path.
        assertTrue(issued.dn.startsWith("cn=시험") && issued.dn.endsWith(",ou=DCMC,ou=personal4IB,o=yessign,c=KR"));
        assertEquals("cn=stand-in CA,ou=AccreditedCA,o=yessign,c=KR", cert.getIssuerDn());
        assertEquals("sha256RSA", cert.getSignatureAlgorithm());
        assertEquals("General Purpose (Personal)", KSTranslator.ENGLISH.TranslatePolicy(cert.getOIDBytes()));
        assertFalse(cert.isExpired());
        // Parses the same bytes with the JDK factory, so the library's serial string can be
        // compared with the decimal BigInteger.toString form.
        X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(issued.cert));
        assertEquals(x509.getSerialNumber().toString(), cert.getSerialNumberInt());
        assertEquals(issued.dn, new KSX509Util(issued.cert).getSubjectDnUtf8());
        // A KSCertificate built from the cert bytes and the saved directory must read back exactly
        // the issued key bytes, so the key file has to be stored in that directory.
        assertArrayEquals(issued.key, new KSCertificate(issued.cert, cert.getDirPath(), null, null).getKeyByteArray());
        // Builds one search root from the mounted-media path and searches it under the "NPKI"
        // folder name, so the general loader must also list the pair that the user list found.
        String[] roots = {KSCertificateLoader.getAbsolutePath(Environment.MEDIA_MOUNTED, context)};
        boolean listed = false;
        for (KSCertificate c : KSCertificateLoader.getCertificateList(context, roots, new StringBuilder("NP").append("KI").toString())) {
            // The |= keeps listed true once any entry matches, so the order and number of entries
            // don't matter.
            listed |= c.getSubjectDn().equals(issued.dn);
        }
        assertTrue(listed);
    }

    @Test
    public void aCertificateOfANewCaIsSavedUnderUserAndListed() throws Exception {
        // Builds a self-signed certificate from a CA with a new organisation name; the nanoTime
        // suffix keeps its subject unique.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name subject = new X500Name("C=KR,O=NewCA" + System.nanoTime() + ",CN=새기관");
        // Serial 1, the issuer equal to the subject, valid from now for 86,400,000 ms (one day),
        // signed with SHA256withRSA.
        byte[] der = new JcaX509v3CertificateBuilder(subject, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L),
                subject, pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();
        // Reuses the issued key bytes, since this test checks only where the pair is stored and
        // that it is listed.
        assertTrue(KSCertificateManager.saveCertAndKey(der, issued.key, context));
        KSCertificate saved = null;
        for (KSCertificate c : KSCertificateLoader.getUserCertificateList(context)) {
            if (c.getSubjectDn().equals(new KSX509Util(der).getSubjectDn())) saved = c;
        }
        assertNotNull(saved);
        // A certificate from this CA must land in the /USER/ folder.
        assertTrue(saved.getDirPath().contains("/USER/"));
        // The subject has no OU, and getSubjectOu must give the empty string for it.
        assertEquals("", new KSX509Util(der).getSubjectOu());
        // Deleted here because @After removes only the issued pair.
        KSCertificateManager.deleteCert(saved);
    }

    @Test
    public void rsaPaddingAndHmacReadWhatTheStandardAlgorithmsWrite() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key; the next line unwraps its PKCS#8 encoding to the bare PKCS#1
        // RSAPrivateKey structure that KSPkcs1PrivateKey takes.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        KSPkcs1PrivateKey key = new KSPkcs1PrivateKey(PrivateKeyInfo.getInstance(pair.getPrivate().getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded());
        // An empty, a one-byte ASCII and a multi-byte UTF-8 message cover zero-length and
        // non-ASCII payloads.
        for (String message : new String[]{"", "1", "동의"}) {
            // OAEP with SHA-1 and MGF1 and the default empty label, which the library decrypt must
            // undo.
            Cipher oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            oaep.init(Cipher.ENCRYPT_MODE, pair.getPublic());
            assertEquals(message, new String(new KSPkcs1().RsaesOaepDecrypt(key, oaep.doFinal(message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8));
        }
        Cipher labelled = Cipher.getInstance("RSA/ECB/OAEPPadding");
        // The same OAEP but with a one-byte label, so the label hash differs and decrypt must
        // throw KSException; fail() is reached only if decrypt returns.
        labelled.init(Cipher.ENCRYPT_MODE, pair.getPublic(), new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, new PSource.PSpecified(new byte[]{1})));
        try {
            new KSPkcs1().RsaesOaepDecrypt(key, labelled.doFinal(new byte[]{7}));
            fail();
        } catch (KSException expected) {
        }
        // A PKCS#1 v1.5 type 2 block: a 0, block type 2, eight nonzero padding bytes (the fewest
        // the standard allows), the 0 separator, then the message, so decoding must return just
        // 'm'.
        byte[] block = {0, 2, 9, 9, 9, 9, 9, 9, 9, 9, 0, 'm'};
        assertArrayEquals(new byte[]{'m'}, new KSPkcs1().EmePkcs1V15Decode(block));

        // A 100-byte key is longer than the 64-byte SHA-1 block, so HMAC must hash the key first;
        // comparing with the JCE HmacSHA1 covers that path.
        byte[] longKey = new byte[100];
        Arrays.fill(longKey, (byte) 'k');
        KSHmacSha hmac = new KSHmacSha(longKey);
        hmac.update("page".getBytes());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(longKey, "HmacSHA1"));
        assertArrayEquals(mac.doFinal("page".getBytes()), hmac.doFinal());
    }

    @Test
    public void thePasswordCheckTellsRightFromWrong() throws Exception {
        // The password the key was saved with passes, and one that differs only in the last
        // character fails.
        assertTrue(KSCertificateManager.checkPwd(find(), PASSWORD));
        assertFalse(KSCertificateManager.checkPwd(find(), "Pki!4567891"));
    }

    @Test
    public void afterAChangeOnlyTheNewPasswordOpensTheKey() throws Exception {
        // A wrong old password gives -3205 and leaves the key as it was, since the next call with
        // the original password still succeeds with 0.
        assertEquals(-3205, KSCertificateManager.changePwd(find(), "wrong", "New!2345678"));
        assertEquals(0, KSCertificateManager.changePwd(find(), PASSWORD, "New!2345678"));
        // After the change only the new password opens the key.
        assertFalse(KSCertificateManager.checkPwd(find(), PASSWORD));
        assertTrue(KSCertificateManager.checkPwd(find(), "New!2345678"));
    }

    @Test
    public void aDeletedCertificateLeavesTheList() throws Exception {
        // deleteCert returns 0 on success and the pair leaves the user list; @After then finds
        // nothing to delete.
        assertEquals(0, KSCertificateManager.deleteCert(find()));
        assertNull(find());
    }

    @Test
    public void theVidRandomComesFromTheKeyOnlyWithItsPassword() throws Exception {
        // The value is 20 bytes and the same on each call, so it is read from the key and not
        // generated; a wrong password gives null rather than an exception.
        byte[] random = KSCertificateManager.getRandom(find(), PASSWORD);
        assertEquals(20, random.length);
        assertArrayEquals(random, KSCertificateManager.getRandom(find(), PASSWORD));
        assertNull(KSCertificateManager.getRandom(find(), "Pki!0000000"));
    }

    @Test
    public void secureKeypadOutputTurnsIntoThePassword() throws Exception {
        Crypto keypad = new Crypto();
        // generateSecureKey runs before encryptData and getSecureKey use the key.
        keypad.generateSecureKey();
        StringBuilder cipher = new StringBuilder();
        // Builds what the secure keypad outputs: for each character, a 16-byte block holding the
        // 1-based table number and the 1-based position in that table, encrypted and hex-encoded.
        // For example, 'P' is missing from table 0 and sits at index 15 of table 1, so block[0]=2
        // and block[1]=16; '!' gives 4 and 1.
        for (char c : PASSWORD.toCharArray()) {
            byte[] block = new byte[16];
            for (int table = 0; table < 4; table++) {
                int at = new String[]{"abcdefghijklmnopqrstuvwxyz", "ABCDEFGHIJKLMNOPQRSTUVWXYZ", "1234567890`-=\\[];',./",
                        "!@#$%^&*()~_+|{}:\"<>?"}[table].indexOf(c);
                // The block[0] == 0 check keeps the first table that holds the character, so a
                // character found in two tables takes the earlier one.
                if (at >= 0 && block[0] == 0) {
                    block[0] = (byte) (table + 1);
                    block[1] = (byte) (at + 1);
                }
            }
            cipher.append(Crypto.asHexString(keypad.encryptData(block, 16)));
        }
        // Both decoders must recover the password: checkTransKey returns it as a string given
        // "SEED" as the algorithm, and getPasswdFromTranskeyEncData returns bytes that checkPwd
        // accepts.
        assertEquals(PASSWORD, KSKoscom.checkTransKey(cipher.toString(), keypad.getSecureKey(), "SEED"));
        byte[] password = KSUtil.getPasswdFromTranskeyEncData(cipher.toString().getBytes(), keypad.getSecureKey());
        assertTrue(KSCertificateManager.checkPwd(find(), password));
        try {
            // A single hex byte is shorter than one encrypted block and must be refused with
            // KS_INVALID_PASSWORD.
            KSUtil.getPasswdFromTranskeyEncData("00".getBytes(), keypad.getSecureKey());
            fail();
        } catch (KSException e) {
            assertEquals(KSException.KS_INVALID_PASSWORD, e.errorCode);
        }
    }

    @Test
    public void koscomAndCmsSignaturesVerifyAgainstTheCertificate() throws Exception {
        KSCertificate cert = find();
        byte[] message = "동의서 페이지 해시".getBytes(StandardCharsets.UTF_8);
        // Both calls must give an attached CMS SignedData whose content is the message, whose
        // signer certificate is the issued certificate, and whose signature verifies.
        for (byte[] signed : new byte[][]{KSSign.koscomSign(cert, new String(message, StandardCharsets.UTF_8), PASSWORD),
                KSSign.cmsSign(cert, message, PASSWORD.getBytes())}) {
            CMSSignedData data = new CMSSignedData(signed);
            assertArrayEquals(message, (byte[]) data.getSignedContent().getContent());
            // Checks only the first signer and the first certificate matching its SID.
            SignerInformation signer = data.getSignerInfos().getSigners().iterator().next();
            X509CertificateHolder holder = (X509CertificateHolder) data.getCertificates().getMatches(signer.getSID()).iterator().next();
            assertArrayEquals(issued.cert, holder.getEncoded());
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder)));
        }
        // briefSign returns a bare signature rather than CMS; it must verify as SHA256withRSA over
        // the raw message with the certificate's public key.
        byte[] brief = KSSign.briefSign(cert, message, PASSWORD.getBytes());
        Signature rsa = Signature.getInstance("SHA256withRSA");
        rsa.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(issued.cert)));
        rsa.update(message);
        assertTrue(rsa.verify(brief));
        try {
            // A wrong password must throw KSException with KS_INVALID_PASSWORD instead of
            // returning a signature.
            KSSign.koscomSign(cert, "x", "Pki!0000000");
            fail();
        } catch (KSException e) {
            assertEquals(KSException.KS_INVALID_PASSWORD, e.errorCode);
        }
    }
}
