/*
 * Stand-in for the QR certificate relay server, which can't be had here. offer() keeps a certificate
 * and key and makes the QR code's text for them: Base64 of a 16-byte IV and AES-128-CBC, under the
 * key SHA-256("QR relay")[0..16], of type, version, service code, the relay URL, the
 * authentication number and a fresh SEED key. Over HTTPS the relay answers the phone's POST
 * (auth_num) with "APP0000\t" and the hex of SEED-CBC (zero IV, that key) of the certificate and
 * key, each after a 2-byte length.
 */
package stubs.pki;

import com.selvetra.ks.KSHex;
import com.selvetra.ks.KSSeed;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

import stubs.TcpServer;

public class QrRelayServer {
    private final Map<String, byte[][]> offers = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;

    public QrRelayServer start(File keyStore, char[] password) throws Exception {
        SSLContext ssl = TcpServer.tls(keyStore, password);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/relay", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply;
            try {
                reply = answer(body);
            } catch (Exception e) {
                reply = "APP9999\t" + e;
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String answer(String form) throws Exception {
        String auth = null;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("auth_num")) auth = URLDecoder.decode(kv[1], "UTF-8");
        }
        byte[][] offer = offers.remove(auth);
        if (offer == null) return "APP9001\tno certificate waits for this number";
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (byte[] part : new byte[][]{offer[0], offer[1]}) {
            plain.write(part.length >> 8);
            plain.write(part.length);
            plain.write(part);
        }
        int pad = 16 - plain.size() % 16;
        for (int i = 0; i < pad; i++) plain.write(pad);
        return "APP0000\t" + KSHex.encodeUpper(new KSSeed().CBCEncrypt(plain.toByteArray(), new byte[16], offer[2]));
    }

    /** Keeps the certificate and key for one pick-up and returns the QR code's text. */
    public synchronized String offer(byte[] cert, byte[] key) throws Exception {
        String auth = String.valueOf(10_000_000 + random.nextInt(90_000_000));
        byte[] seedKey = new byte[16];
        random.nextBytes(seedKey);
        offers.put(auth, new byte[][]{cert, key, seedKey});
        byte[] url = ("https://127.0.0.1:" + server.getAddress().getPort() + "/relay").getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream qr = new ByteArrayOutputStream();
        qr.write(new byte[]{1, 1, 1});
        for (byte[] field : new byte[][]{url, auth.getBytes(StandardCharsets.US_ASCII), seedKey}) {
            qr.write(field.length);
            qr.write(field);
        }
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] qrKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest("QR relay".getBytes(StandardCharsets.US_ASCII)), 16);
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(qrKey, "AES"), new IvParameterSpec(iv));
        byte[] sealed = aes.doFinal(qr.toByteArray());
        byte[] data = Arrays.copyOf(iv, 16 + sealed.length);
        System.arraycopy(sealed, 0, data, 16, sealed.length);
        return Base64.getEncoder().encodeToString(data);
    }
}
