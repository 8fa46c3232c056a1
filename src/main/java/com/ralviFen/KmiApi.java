/*
 * Declares native methods implemented in the RalviFen native library, which the static block loads
 * once when the class is initialised, so every method here runs in that library.
 */
package com.ralviFen;

public class KmiApi {
	static {
		System.loadLibrary("RalviFen");
	}

	public native boolean kmsInit();
	public native boolean kmsConnect(String ip, int port);
	public native boolean kmsDisconnect();
	public native String GetKeyAndCert(String id);
	public native boolean CertBatchDel(String certList);
	public native boolean LocalDelKeyAndCert(String id);
	public native String errorMsg();
}
