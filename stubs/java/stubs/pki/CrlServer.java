/*
 * Stand-in for the CRL check server, which can't be had here. It does KSClient's key agreement
 * (ECDH (P-256); SHA-256 of the shared secret gives the SEED key and IV), decrypts the certificate the
 * client sends and answers from its list of revoked serial numbers: a token of type 0x02 for a valid
 * certificate, a failure token (0x00) for a revoked or unreadable one. Tokens as KSNet frames them.
 */
package stubs.pki;

import com.selvetra.ks.KSSeed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.crypto.KeyAgreement;

import stubs.TcpServer;

public class CrlServer {
    public final Set<BigInteger> revoked = new CopyOnWriteArraySet<>();
    private TcpServer server;

    public CrlServer start(int port) throws IOException {
        server = new TcpServer(port, "crl-server", this::handle);
        return this;
    }

    public int port() {
        return server.port();
    }

    public void stop() throws IOException {
        server.stop();
    }

    private void handle(Socket client) throws Exception {
        DataInputStream in = new DataInputStream(client.getInputStream());
        DataOutputStream out = new DataOutputStream(client.getOutputStream());
        byte[] key = null;
        byte[] iv = null;
        while (true) {
            int type = in.read();
            if (type < 0) return;
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            if (type == 0x01) {
                KeyPair pair = ecKeyPair();
                KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
                agreement.init(pair.getPrivate());
                agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(data)), true);
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
                key = Arrays.copyOfRange(hash, 0, 16);
                iv = Arrays.copyOfRange(hash, 16, 32);
                token(out, 0x01, pair.getPublic().getEncoded());
            } else if (type == 0xf0 && key != null) {
                token(out, valid(new KSSeed().CBCDecrypt(data, iv, key)) ? 0x02 : 0x00, "CRL".getBytes());
            } else {
                token(out, 0x00, "unexpected".getBytes());
            }
        }
    }

    /** The decrypted message is a 2-byte length, the certificate, then PKCS#7 padding. */
    private boolean valid(byte[] plain) {
        try {
            int length = (plain[0] & 0xff) << 8 | (plain[1] & 0xff);
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(plain, 2, length));
            return !revoked.contains(cert.getSerialNumber());
        } catch (Exception e) {
            return false;
        }
    }

    private static void token(DataOutputStream out, int type, byte[] data) throws IOException {
        out.writeByte(type);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    private static KeyPair ecKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new java.security.spec.ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }
}
