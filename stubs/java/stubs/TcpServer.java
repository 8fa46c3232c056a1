/*
 * Part of the stand-in servers (stubs/): a TCP listener on 127.0.0.1 that serves each client on a
 * thread of its own, and the TLS context the HTTPS stand-ins share.
 */
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class TcpServer {
    /** What one client connection gets; the socket is closed afterwards. */
    public interface Client {
        void serve(Socket socket) throws Exception;
    }

    private final ServerSocket server;

    /** Listens on 127.0.0.1:port (0 picks a free port) until stop(). */
    public TcpServer(int port, String name, Client client) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread serve = new Thread(() -> {
                        try (Socket s = socket) {
                            client.serve(s);
                        } catch (Exception e) {
                            // the client went away
                        }
                    }, name + "-client");
                    serve.setDaemon(true);
                    serve.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, name);
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** A TLS context with the key in a PKCS#12 keystore. */
    public static SSLContext tls(File keyStore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }
}
