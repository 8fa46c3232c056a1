/*
 * Stand-in for the certificate-copy (ICRP) relay server between PC and phone, which can't be had
 * here. It keeps what an export (S1/S2) sends under its index and hands it to the import (R2) that
 * asks with the same index; an R1 is only answered (SC101) and records nothing. Messages as
 * KSICRProtocol writes and reads them: type (2), length (2), index (40), then the body.
 */
package stubs.pki;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stubs.TcpServer;

public class IcrpRelay {
    private final Map<String, byte[]> exported = new HashMap<>();
    private final Map<String, Boolean> withKmKey = new HashMap<>();
    private TcpServer server;

    public IcrpRelay start(int port) throws IOException {
        server = new TcpServer(port, "icrp-relay", this::handle);
        return this;
    }

    public int port() {
        return server.port();
    }

    public void stop() throws IOException {
        server.stop();
    }

    private void handle(Socket client) throws IOException {
        DataInputStream in = new DataInputStream(client.getInputStream());
        byte[] header = new byte[44];
        in.readFully(header);
        String type = new String(header, 0, 2, StandardCharsets.US_ASCII);
        String index = new String(header, 4, 40, StandardCharsets.US_ASCII);
        byte[] rest = new byte[((header[2] & 0xff) << 8 | (header[3] & 0xff)) - 40];
        in.readFully(rest);
        DataOutputStream out = new DataOutputStream(client.getOutputStream());
        synchronized (this) {
            switch (type) {
                case "R1":
                    reply(out, type, index, "SC101", "waiting for the export", null);
                    break;
                case "S1":
                    exported.put(index, Arrays.copyOfRange(rest, 2, 2 + length(rest, 0)));
                    withKmKey.put(index, false);
                    reply(out, type, index, "SC102", "stored", null);
                    break;
                case "S2": {
                    int at = 1 + (rest[0] & 0xff);
                    int option = rest[at];
                    at += 2 + (rest[at + 1] & 0xff);
                    exported.put(index, Arrays.copyOfRange(rest, at + 2, at + 2 + length(rest, at)));
                    withKmKey.put(index, option == 1 || option == 3);
                    reply(out, type, index, "SC102", "stored", null);
                    break;
                }
                case "R2": {
                    byte[] data = exported.remove(index);
                    if (data == null) {
                        reply(out, type, index, "ER201", "nothing exported for this number", null);
                    } else {
                        reply(out, type, index, withKmKey.remove(index) ? "SC203" : "SC201", "exported", data);
                    }
                    break;
                }
                default:
                    reply(out, "R1", index, "ER202", "unknown type", null);
            }
        }
    }

    private static int length(byte[] data, int at) {
        return (data[at] & 0xff) << 8 | (data[at + 1] & 0xff);
    }

    /** Header (type, length, index) and body: code, message and, when given, the stored data. */
    private static void reply(DataOutputStream out, String type, String index, String code, String message, byte[] data)
            throws IOException {
        byte[] msg = message.getBytes(StandardCharsets.UTF_8);
        int body = 1 + code.length() + 2 + msg.length + (data == null ? 0 : 2 + data.length);
        out.writeBytes(type);
        out.writeShort(40 + body);
        out.writeBytes(index);
        out.writeByte(code.length());
        out.writeBytes(code);
        out.writeShort(msg.length);
        out.write(msg);
        if (data != null) {
            out.writeShort(data.length);
            out.write(data);
        }
        out.flush();
    }
}
