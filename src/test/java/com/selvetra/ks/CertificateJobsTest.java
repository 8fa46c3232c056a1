package com.selvetra.ks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.quarira.mTranskey.Crypto;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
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
    private KmsServer.Issued issued;

    @Before
    public void save() throws Exception {
        new Phone();
        context = RuntimeEnvironment.getApplication();
        issued = Phone.kms.issue("시험" + System.nanoTime(), PASSWORD);
        assertTrue(KSCertificateManager.saveCertAndKey(issued.cert, issued.key, context));
    }

    @After
    public void delete() throws Exception {
        KSCertificate cert = find();
        if (cert != null) KSCertificateManager.deleteCert(cert);
    }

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
        assertTrue(issued.dn.startsWith("cn=시험") && issued.dn.endsWith(",ou=DCMC,ou=personal4IB,o=yessign,c=KR"));
        assertEquals("cn=stand-in CA,ou=AccreditedCA,o=yessign,c=KR", cert.getIssuerDn());
        assertEquals("sha256RSA", cert.getSignatureAlgorithm());
        assertEquals("General Purpose (Personal)", KSTranslator.ENGLISH.TranslatePolicy(cert.getOIDBytes()));
        assertFalse(cert.isExpired());
        X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(issued.cert));
        assertEquals(x509.getSerialNumber().toString(), cert.getSerialNumberInt());
    }

    @Test
    public void thePasswordCheckTellsRightFromWrong() throws Exception {
        assertTrue(KSCertificateManager.checkPwd(find(), PASSWORD));
        assertFalse(KSCertificateManager.checkPwd(find(), "Pki!4567891"));
    }

    @Test
    public void afterAChangeOnlyTheNewPasswordOpensTheKey() throws Exception {
        assertEquals(-3205, KSCertificateManager.changePwd(find(), "wrong", "New!2345678"));
        assertEquals(0, KSCertificateManager.changePwd(find(), PASSWORD, "New!2345678"));
        assertFalse(KSCertificateManager.checkPwd(find(), PASSWORD));
        assertTrue(KSCertificateManager.checkPwd(find(), "New!2345678"));
    }

    @Test
    public void aDeletedCertificateLeavesTheList() throws Exception {
        assertEquals(0, KSCertificateManager.deleteCert(find()));
        assertNull(find());
    }

    @Test
    public void theVidRandomComesFromTheKeyOnlyWithItsPassword() throws Exception {
        byte[] random = KSCertificateManager.getRandom(find(), PASSWORD);
        assertEquals(20, random.length);
        assertArrayEquals(random, KSCertificateManager.getRandom(find(), PASSWORD));
        assertNull(KSCertificateManager.getRandom(find(), "Pki!0000000"));
    }

    @Test
    public void secureKeypadOutputTurnsIntoThePassword() throws Exception {
        Crypto keypad = new Crypto();
        keypad.generateSecureKey();
        StringBuilder cipher = new StringBuilder();
        for (char c : PASSWORD.toCharArray()) {
            byte[] block = new byte[16];
            for (int table = 0; table < 4; table++) {
                int at = new String[]{"abcdefghijklmnopqrstuvwxyz", "ABCDEFGHIJKLMNOPQRSTUVWXYZ", "1234567890`-=\\[];',./",
                        "!@#$%^&*()~_+|{}:\"<>?"}[table].indexOf(c);
                if (at >= 0 && block[0] == 0) {
                    block[0] = (byte) (table + 1);
                    block[1] = (byte) (at + 1);
                }
            }
            cipher.append(Crypto.asHexString(keypad.encryptData(block, 16)));
        }
        assertEquals(PASSWORD, KSKoscom.checkTransKey(cipher.toString(), keypad.getSecureKey(), "SEED"));
        byte[] password = KSUtil.getPasswdFromTranskeyEncData(cipher.toString().getBytes(), keypad.getSecureKey());
        assertTrue(KSCertificateManager.checkPwd(find(), password));
        try {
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
        for (byte[] signed : new byte[][]{KSSign.koscomSign(cert, new String(message, StandardCharsets.UTF_8), PASSWORD),
                KSSign.cmsSign(cert, message, PASSWORD.getBytes())}) {
            CMSSignedData data = new CMSSignedData(signed);
            assertArrayEquals(message, (byte[]) data.getSignedContent().getContent());
            SignerInformation signer = data.getSignerInfos().getSigners().iterator().next();
            X509CertificateHolder holder = (X509CertificateHolder) data.getCertificates().getMatches(signer.getSID()).iterator().next();
            assertArrayEquals(issued.cert, holder.getEncoded());
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder)));
        }
        byte[] brief = KSSign.briefSign(cert, message, PASSWORD.getBytes());
        Signature rsa = Signature.getInstance("SHA256withRSA");
        rsa.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(issued.cert)));
        rsa.update(message);
        assertTrue(rsa.verify(brief));
        try {
            KSSign.koscomSign(cert, "x", "Pki!0000000");
            fail();
        } catch (KSException e) {
            assertEquals(KSException.KS_INVALID_PASSWORD, e.errorCode);
        }
    }
}
