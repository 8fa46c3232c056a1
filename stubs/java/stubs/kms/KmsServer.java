/*
 * Stand-in for the key-management (KMS) server, which can't be had here. It makes a CA at start and,
 * for every user of the stand-in hospital server's data, a certificate issued by that CA and a key
 * file (PKCS#8, pbeWithSHA1AndSEED under the user's certificate password, with a VID random), in the
 * format the PKI library reads. It hands them out over TCP to the RalviFen stand-in
 * (stubs/native/RalviFen.c): "GET <id>\n" -> "OK <issuer>\t<dn>\t<certLen>\t<keyLen>\n" + both files.
 */
package stubs.kms;

import com.selvetra.ks.KSPkcs8Util;
import com.selvetra.ks.KSX509Util;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import stubs.TcpServer;
import stubs.hospital.HospitalServer;

public class KmsServer {
    public static final String ISSUER_DIR = "yessign";
    static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("1.2.410.200005.1.1.1");
    static final ASN1ObjectIdentifier RANDOM_NUM = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");

    /** A certificate and its encrypted key file. */
    public static class Issued {
        public final byte[] cert;
        public final byte[] key;
        public final String dn;

        Issued(byte[] cert, byte[] key) throws Exception {
            this.cert = cert;
            this.key = key;
            this.dn = new KSX509Util(cert).getSubjectDn();
        }
    }

    private final KeyPair caKey;
    private final X500Name caName = new X500Name("C=KR,O=yessign,OU=AccreditedCA,CN=stand-in CA");
    /** The CA's own certificate (self-signed). */
    public final byte[] caCert;
    private final Map<String, Issued> issued = new HashMap<>();
    private TcpServer server;

    /** Issues a certificate and key for every user in the hospital data file. */
    public KmsServer(File hospitalData) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        caKey = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder ca = new JcaX509v3CertificateBuilder(caName, BigInteger.ONE,
                new Date(now - 86_400_000L), new Date(now + 3650L * 86_400_000L), caName, caKey.getPublic());
        ca.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        caCert = ca.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate())).getEncoded();
        for (Map<String, String> user : HospitalServer.readTables(hospitalData).get("users")) {
            if (!issued.containsKey(user.get("userId"))) {
                issued.put(user.get("userId"), issue(user.get("userName") + "(" + user.get("userId") + ")", user.get("certPassword")));
            }
        }
    }

    public Issued get(String userId) {
        return issued.get(userId);
    }

    /** A certificate for cn, signed by this CA, and its key file encrypted under password. */
    public Issued issue(String cn, String password) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Name subject = new X500Name("C=KR,O=yessign,OU=personal4IB,OU=DCMC,CN=" + cn);
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(caName, BigInteger.valueOf(now),
                new Date(now - 86_400_000L), new Date(now + 365L * 86_400_000L), subject, pair.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        builder.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(POLICY)));
        byte[] cert = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate())).getEncoded();

        byte[] random = new byte[20];
        new SecureRandom().nextBytes(random);
        PrivateKeyInfo plain = PrivateKeyInfo.getInstance(pair.getPrivate().getEncoded());
        ASN1EncodableVector attribute = new ASN1EncodableVector();
        attribute.add(RANDOM_NUM);
        attribute.add(new DERSet(new DERBitString(random)));
        ASN1EncodableVector info = new ASN1EncodableVector();
        info.add(new ASN1Integer(0));
        info.add(plain.getPrivateKeyAlgorithm());
        info.add(new DEROctetString(plain.parsePrivateKey().toASN1Primitive().getEncoded()));
        info.add(new DERTaggedObject(false, 0, new DERSet(new DERSequence(attribute))));
        byte[] key = KSPkcs8Util.encrypt(new DERSequence(info).getEncoded(), password.getBytes(StandardCharsets.UTF_8), 2048);
        return new Issued(cert, key);
    }

    public KmsServer start(int port) throws Exception {
        server = new TcpServer(port, "kms", this::serve);
        return this;
    }

    private void serve(Socket s) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = s.getOutputStream();
        for (String line; (line = in.readLine()) != null; ) {
            Issued found = line.startsWith("GET ") ? issued.get(line.substring(4).trim()) : null;
            if (found == null) {
                out.write("ERR unknown user\n".getBytes(StandardCharsets.UTF_8));
            } else {
                out.write(("OK " + ISSUER_DIR + "\t" + found.dn + "\t" + found.cert.length + "\t" + found.key.length + "\n")
                        .getBytes(StandardCharsets.UTF_8));
                out.write(found.cert);
                out.write(found.key);
            }
            out.flush();
        }
    }

    public void stop() throws Exception {
        server.stop();
    }

    /** java stubs.kms.KmsServer HOSPITAL_DATA PORT: runs until killed. */
    public static void main(String[] args) throws Exception {
        new KmsServer(new File(args[0])).start(Integer.parseInt(args[1]));
        System.out.println("KMS stand-in listening on 127.0.0.1:" + args[1]);
    }
}
