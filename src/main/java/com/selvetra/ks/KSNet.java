package com.selvetra.ks;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP 클라이언트. 토큰은 [종류 1바이트][길이 4바이트 빅엔디언][데이터] 로 주고받는다.
 */
public class KSNet {
	public static final int TIMEOUT = 10000;
	/** 서버가 실패를 알리는 토큰 종류: readToken 은 null 을 돌려준다. */
	public static final byte TOKEN_FAIL = 0x00;

	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;

	public KSNet(String host, int port) throws KSNetException {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			in = new DataInputStream(socket.getInputStream());
			out = socket.getOutputStream();
		} catch (IOException e) {
			throw new KSNetException(e.getMessage());
		}
	}

	public void write(byte[] data) throws IOException {
		out.write(data);
		out.flush();
	}

	/** buffer 를 가득 채울 때까지 읽고 읽은 길이를 돌려준다. */
	public int read(byte[] buffer) throws IOException {
		in.readFully(buffer);
		return buffer.length;
	}

	public void readFully(byte[] buffer) throws IOException {
		in.readFully(buffer);
	}

	public void writeToken(byte[] data, byte type) throws IOException {
		byte[] token = new byte[data.length + 5];
		token[0] = type;
		token[1] = (byte) (data.length >>> 24);
		token[2] = (byte) (data.length >>> 16);
		token[3] = (byte) (data.length >>> 8);
		token[4] = (byte) data.length;
		System.arraycopy(data, 0, token, 5, data.length);
		write(token);
	}

	public byte[] readToken() throws IOException {
		byte type = in.readByte();
		int length = in.readInt();
		byte[] data = new byte[length];
		in.readFully(data);
		return type == TOKEN_FAIL ? null : data;
	}

	public void close() throws KSNetException {
		try {
			socket.close();
		} catch (IOException e) {
			throw new KSNetException(e.getMessage());
		}
	}
}
