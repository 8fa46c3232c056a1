package com.selvetra.kslog;

import android.util.Log;

public class KSLog {

	public static boolean FLAG;

	private static final String	LOGKEY = "raon";
	private static KSLog instance = new KSLog();

	private KSLog() {}

	public static KSLog getInstance() {
		return instance;
	}

	public static void d(String tag, String msg) {
		if (FLAG)
			Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (FLAG)
			Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (FLAG)
			Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (FLAG)
			Log.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (FLAG)
			Log.w(tag, msg);
	}

	public static void printHex(String title, byte[] buffer) {
		if (FLAG & title != null & buffer != null) {
			Log.v(LOGKEY, "> [" + title + "] " + buffer.length + "byte");
			printHex(buffer);
		}
	}

	// Logs the data as a hex dump, 16 bytes per row
	private static void printHex(byte[] data) {

		if (!FLAG) {
			return;
		}

		String pad = "   ";
		int displen = 16;
		int len = data.length;
		int rows = len / displen;
		int off = 0;

		Log.v(LOGKEY, "> 00 01 02 03 04 05 06 07 08 09 10 11 12 13 14 15    0123456789abcdef");
		Log.v(LOGKEY, "> ===============================================    ================");

		while (rows >= 0) {
			StringBuffer tmpBuf = new StringBuffer(83);
			int valid_data = off * displen;
			int counts = Math.min(displen, len - valid_data);

			for (int i = 0; i < counts; ++i) {

				char high = forDigit((data[valid_data + i] >> 4) & (0x00ff & 0x0f), 16);
				char low = forDigit(data[valid_data + i] & (0x00ff & 0x0f), 16);

				tmpBuf.append(Character.toUpperCase(high));
				tmpBuf.append(Character.toUpperCase(low));
				tmpBuf.append(':');
			}

			for (int i = displen; i >= counts; --i) {
				tmpBuf.append(pad);
			}

			for (int i = 0; i < counts; ++i) {
				if (isISOControl((char) data[valid_data + i])) {
					tmpBuf.append('.');
				} else {
					tmpBuf.append((char) data[valid_data + i]);
				}
			}
			Log.v(LOGKEY, "> " + tmpBuf);

			--rows;
			++off;
		}
	}

	private static char forDigit(int digit, int radix) {
		if ((digit >= radix) || (digit < 0)) {
			return '\u0000';
		}
		if ((radix < 2) || (radix > 36)) {
			return '\u0000';
		}
		if (digit < 10) {
			return (char) (digit + 48);
		}
		return (char) (digit + 87);
	}

	private static boolean isISOControl(char ch) {
		return (ch <= 159) && ((ch <= 31) || ((ch >= 127) && (ch <= 159)));
	}
}
