/*
 * Checks the library calls that go through a socket server or KSNative: relay copy, QR import over
 * TLS, the CRL check, chain verification, a PKCS#10 request and the VID envelope. Setup issues a
 * fresh pair but doesn't save it. saved() stores it only for the tests that need a KSCertificate,
 * and those tests delete it themselves. Every test that starts a server stops it in a finally
 * block, so a failed assertion doesn't leave it running.
 */
package com.selvetra.ks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selvetra.icrp.KSICRProtocol;
import com.selvetra.qrrelay.QRRelay;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Hashtable;

import stubs.kms.KmsServer;
import stubs.phone.Phone;
import stubs.pki.CrlServer;
import stubs.pki.IcrpRelay;
import stubs.pki.QrRelayServer;

/** The PKI library's jobs that reach a server or the native core, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RemoteJobsTest {
    private static final String PASSWORD = "Pki!4567890";
    private Context context;
    private KmsServer.Issued issued;

    @Before
    public void open() throws Exception {
        new Phone();
        context = RuntimeEnvironment.getApplication();
        // The nanoTime suffix keeps each issued subject unique, so getUserCertificate in saved()
        // finds this test's pair.
        issued = Phone.kms.issue("원격" + System.nanoTime(), PASSWORD);
    }

    /**
     * Saves the issued pair, ignoring the result, and returns the listed entry at the index
     * getUserCertificate gives for the DN.
     */
    private KSCertificate saved() throws Exception {
        KSCertificateManager.saveCertAndKey(issued.cert, issued.key, context);
        return KSCertificateLoader.getUserCertificateList(context).get(KSCertificateLoader.getUserCertificate(issued.dn, context));
    }

    @Test
    public void aCertificateIsCopiedFromOneStoreToAnotherThroughTheRelay() throws Exception {
        // The relay starts on port 0 and its port is read back for each client.
        IcrpRelay relay = new IcrpRelay().start(0);
        try {
            // The importing client stays the same across import1 and both import2 calls; export1
            // uses a second client as the other device.
            KSICRProtocol phone = new KSICRProtocol("127.0.0.1", relay.port());
            // import1 answers SC101 with a random number, which the exporting side must quote for
            // the relay to pair the two.
            Hashtable<String, Object> waiting = phone.import1();
            assertEquals("SC101", waiting.get("CODE"));
            String number = (String) waiting.get("RANDOMNUMBER");
            assertEquals("SC102", new KSICRProtocol("127.0.0.1", relay.port()).export1(issued.cert, issued.key, number).get("CODE"));
            // import2 then receives the exported bytes with SC201; a second import2 gets ER201, so
            // a transfer can be fetched only once.
            Hashtable<String, Object> copied = phone.import2();
            assertEquals("SC201", copied.get("CODE"));
            assertArrayEquals(issued.cert, (byte[]) copied.get("CERT"));
            assertArrayEquals(issued.key, (byte[]) copied.get("KEY"));
            assertEquals("ER201", phone.import2().get("CODE"));
        } finally {
            relay.stop();
        }
    }

    @Test
    public void aCertificateIsImportedFromAQrCode() throws Exception {
        // Adds Bouncy Castle only if it is not registered yet, because the BKS keystore type below
        // comes from it.
        if (Security.getProvider("BC") == null) Security.addProvider(new BouncyCastleProvider());
        // The relay serves TLS with the PKCS#12 key; the client's truststore holds only the
        // matching server certificate.
        QrRelayServer relay = new QrRelayServer().start(new File(Phone.TARGET, "stub-tls/server.p12"), "changeit".toCharArray());
        try {
            KeyStore trust = KeyStore.getInstance("BKS");
            trust.load(null, null);
            trust.setCertificateEntry("relay", CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Files.readAllBytes(new File(Phone.TARGET, "stub-tls/server.cer").toPath()))));
            // The BKS truststore is serialised and passed to QRRelay as Base64.
            ByteArrayOutputStream store = new ByteArrayOutputStream();
            trust.store(store, "<keystore-password>".toCharArray());
            // The value returned by offer is QRRelay's first argument, and the client must return
            // exactly the offered cert and key bytes.
            QRRelay qr = new QRRelay(relay.offer(issued.cert, issued.key), Base64.getEncoder().encodeToString(store.toByteArray()), context, "base64");
            assertArrayEquals(issued.cert, qr.getCertByte());
            assertArrayEquals(issued.key, qr.getKeyByte());
        } finally {
            relay.stop();
        }
    }

    @Test
    public void theCrlCheckTellsARevokedCertificateFromAValidOne() throws Exception {
        CrlServer crl = new CrlServer().start(0);
        try {
            KSCertificate cert = saved();
            // The certificate reads valid until its serial is in the server's revoked set;
            // getSerialNumberInt is decimal, so BigInteger parses it directly.
            assertEquals(KSException.SUCC_CRL_VALID_CERT, KSCertificateManager.crlVerify(cert, "127.0.0.1", crl.port()));
            crl.revoked.add(new BigInteger(cert.getSerialNumberInt()));
            assertEquals(KSException.FAIL_CRL_INVALID_CERT, KSCertificateManager.crlVerify(cert, "127.0.0.1", crl.port()));
            KSCertificateManager.deleteCert(cert);
        } finally {
            crl.stop();
        }
    }

    @Test
    public void aChainVerifiesOnlyAgainstItsOwnCa() throws Exception {
        // Gives 0 with the issuing CA and -1 with the CA of a second KmsServer loaded from another
        // data file.
        assertEquals(0, KSCertificateManager.verifyChainCert(issued.cert, Phone.kms.caCert));
        assertEquals(-1, KSCertificateManager.verifyChainCert(issued.cert, new KmsServer(new File("stubs/data/hospital.tsv")).caCert));
    }

    @Test
    public void aRequestParsesAsPkcs10WithTheGivenSubject() throws Exception {
        // The request must parse as PKCS#10 with the first argument as CN and the fifth as OU and
        // be signed by its own public key; the returned Key is only checked to be longer than 1000
        // bytes.
        CertReq request = KSNative.getInstance().pkcs10_CertReq("홍길동", "010-1111-2222", "", "hong@example.org", "DCMC", "", 2048);
        PKCS10CertificationRequest pkcs10 = new PKCS10CertificationRequest(request.CertRequest);
        assertEquals("홍길동", pkcs10.getSubject().getRDNs(BCStyle.CN)[0].getFirst().getValue().toString());
        assertEquals("DCMC", pkcs10.getSubject().getRDNs(BCStyle.OU)[0].getFirst().getValue().toString());
        assertTrue(pkcs10.isSignatureValid(new JcaContentVerifierProviderBuilder().build(pkcs10.getSubjectPublicKeyInfo())));
        assertTrue(request.Key.length > 1000);
    }

    @Test
    public void theVidEnvelopeOpensWithTheServerKey() throws Exception {
        KSCertificate cert = saved();
        // A second issued pair acts as the VID server; the envelope is encrypted to its
        // certificate.
        KmsServer.Issued server = Phone.kms.issue("VID 서버", "Srv!1234567");
        byte[] envelope = KSSign.xwVid(cert, PASSWORD.getBytes(), "8001011234567".getBytes(), server.cert);
        KSPkcs8Util pkcs8 = new KSPkcs8Util();
        // Decrypts the server key with its password; the PKCS#1 key it gives is wrapped into
        // PKCS#8 with the rsaEncryption identifier and a NULL parameter so the JCE KeyFactory can
        // load it.
        pkcs8.getDecryptedPrivateKey(server.key, "Srv!1234567");
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                new org.bouncycastle.asn1.pkcs.PrivateKeyInfo(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
                        org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.rsaEncryption, org.bouncycastle.asn1.DERNull.INSTANCE),
                        org.bouncycastle.asn1.pkcs.RSAPrivateKey.getInstance(pkcs8.getPrivateKeyInfo().getPrivateKey())).getEncoded()));
        RecipientInformation recipient = new CMSEnvelopedData(envelope).getRecipientInfos().getRecipients().iterator().next();
        // The decrypted content must be a sequence of the ID number as a PrintableString followed
        // by the key's random value as a BIT STRING.
        ASN1Sequence vid = ASN1Sequence.getInstance(recipient.getContent(new JceKeyTransEnvelopedRecipient(key)));
        assertEquals("8001011234567", DERPrintableString.getInstance(vid.getObjectAt(0)).getString());
        // The second element must equal getRandom for the same certificate and password.
        assertArrayEquals(KSCertificateManager.getRandom(cert, PASSWORD), DERBitString.getInstance(vid.getObjectAt(1)).getBytes());
        KSCertificateManager.deleteCert(cert);
    }
}
