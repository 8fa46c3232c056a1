/*
 * Maps a CA code and a TEST/REAL status to a CA server IP string and port, and maps a CA code to
 * an RA IP and port, all from fixed constants. Callers pass one of YESSIGN, SIGNKOREA, SIGNGATE or
 * CROSSCERT with TEST or REAL. The IP and port lookups switch on the same codes, so a caller
 * wanting a matching address and port should pass identical arguments to both.
 */
package com.selvetra.ks;

public class KSAddress {
	
	// CA server addresses
	public static final String CA_SIGNKOREA_IP_TEST = "211.175.81.101";
	public static final int CA_SIGNKOREA_PORT_TEST = 4099;
	
	public static final String CA_SIGNKOREA_IP_REAL = "210.207.195.100";
	public static final int CA_SIGNKOREA_PORT_REAL = 4099;
	
	public static final String CA_YESSIGN_IP_TEST = "203.233.91.231";
	public static final int CA_YESSIGN_PORT_TEST = 4512;
	
	public static final String CA_YESSIGN_IP_REAL = "203.233.91.71";
	public static final int CA_YESSIGN_PORT_REAL = 4512;
	
	public static final String CA_SIGNGATE_IP_TEST = "61.72.247.152";
	public static final int CA_SIGNGATE_PORT_TEST = 4502;
	
	public static final String CA_SIGNGATE_IP_REAL = "61.72.247.152";
	public static final int CA_SIGNGATE_PORT_REAL = 4502;
	
	public static final String CA_CROSSCERT_IP_TEST = "203.248.34.28";
	public static final int CA_CROSSCERT_PORT_TEST = 4512;
	
	public static final String CA_CROSSCERT_IP_REAL = "203.248.34.28";
	public static final int CA_CROSSCERT_PORT_REAL = 4512;
	
	// RA server address
	public static final String RA_YESSIGN_IP = "210.124.178.77";
	public static final int RA_YESSIGN_PORT = 19610;
	
	/**
	 * These are the CA codes the lookup methods accept; any other value falls through every case
	 * and gets the empty-string or zero default.
	 */
	public static final int YESSIGN = 200;
	public static final int SIGNKOREA = 300;
	public static final int SIGNGATE = 400;
	public static final int CROSSCERT = 500;
	
	/**
	 * Only REAL is tested explicitly, so any status other than 0 selects the TEST entry; for
	 * example, a status of 5 behaves as TEST.
	 */
	public static final int TEST = 1;
	public static final int REAL = 0;
	
	/**
	 * Returns "" rather than null for an unknown ca code, so callers must check for an empty
	 * string.
	 */
	public static String getCaIp(int ca, int status) {
		String ip = "";
		switch (ca) {
		case YESSIGN:
			if (status == REAL)
				ip = CA_YESSIGN_IP_REAL;
			else
				ip = CA_YESSIGN_IP_TEST;
			break;
			
		case SIGNKOREA:
			if (status == REAL)
				ip = CA_SIGNKOREA_IP_REAL;
			else
				ip = CA_SIGNKOREA_IP_TEST;
			break;
			
		case SIGNGATE:
			if (status == REAL)
				ip = CA_SIGNGATE_IP_REAL;
			else
				ip = CA_SIGNGATE_IP_TEST;
			break;
			
		case CROSSCERT:
			if (status == REAL)
				ip = CA_CROSSCERT_IP_REAL;
			else
				ip = CA_CROSSCERT_IP_TEST;
			
		}
		
		return ip;
	}
	
	/**
	 * Returns 0 for an unknown ca code; for example, getCaPort(SIGNGATE, TEST) gives 4502.
	 */
	public static int getCaPort(int ca, int status) {
		int port = 0;
		switch (ca) {
		case YESSIGN:
			if (status == REAL)
				port = CA_YESSIGN_PORT_REAL;
			else
				port = CA_YESSIGN_PORT_TEST;
			break;
			
		case SIGNKOREA:
			if (status == REAL)
				port = CA_SIGNKOREA_PORT_REAL;
			else
				port = CA_SIGNKOREA_PORT_TEST;
			break;
			
		case SIGNGATE:
			if (status == REAL)
				port = CA_SIGNGATE_PORT_REAL;
			else
				port = CA_SIGNGATE_PORT_TEST;
			break;
			
		case CROSSCERT:
			if (status == REAL)
				port = CA_CROSSCERT_PORT_REAL;
			else
				port = CA_CROSSCERT_PORT_TEST;
			break;
		}
		
		return port;
	}
	
	/**
	 * Only YESSIGN has an RA entry, so every other code yields "".
	 */
	public static String getRaIp(int ca) {
		String ip = "";
		
		switch (ca) {
		case YESSIGN:
			ip = RA_YESSIGN_IP;
			break;
		}
		
		return ip;
	}
	
	/**
	 * Only YESSIGN has an RA port, so every other code yields 0.
	 */
	public static int getRaPort(int ca) {
		int port = 0;
		
		switch (ca) {
		case YESSIGN:
			port = RA_YESSIGN_PORT;
			break;
		}
		
		return port;
	}
}
