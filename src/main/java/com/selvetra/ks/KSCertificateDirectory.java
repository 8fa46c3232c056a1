/*
 * Names the external storage root and the relative folder paths where certificate directories are
 * expected, built by joining fixed names with '/'.
 */
package com.selvetra.ks;

import android.os.Environment;

public interface KSCertificateDirectory
{
	/**
	 * Read from Environment once, when the interface is first initialized, so a later change of
	 * storage location is not reflected here.
	 */
	public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getPath();	
	public static final String NPKI = "NPKI";
	public static final String GPKI = "GPKI";
	public static final String KISA = "KISA";
	public static final String KICA = "KICA";
	public static final String YESSIGN = "yessign";
	public static final String SIGNKOREA = "SignKorea";
	public static final String CROSSCERT = "CrossCert";
	public static final String TRADESIGN = "TradeSign";
	public static final String NCASIGN = "NCASign";
	public static final String GOVERNMANT_OF_KOREA = "Government of Korea";
	public static final String CERTIFICATE = "Certificate";
	public static final String CLASS1 = "class1";
	public static final String CLASS2 = "class2";
	
	/**
	 * Each NPKI path is relative; for example, YESSIGN_DIR is "NPKI/yessign".
	 */
	public static final String KISA_DIR = NPKI + "/" + KISA;
	public static final String KICA_DIR = NPKI +"/" + KICA;
	public static final String YESSIGN_DIR = NPKI + "/" + YESSIGN;
	public static final String SIGNKOREA_DIR = NPKI + "/" + SIGNKOREA;
	public static final String CROSSCERT_DIR = NPKI + "/" + CROSSCERT;
	public static final String TRADESIGN_DIR = NPKI + "/" + TRADESIGN;
	public static final String NCASIGN_DIR = NPKI + "/" + NCASIGN;
	/**
	 * The GPKI class folders sit one level deeper, giving "GPKI/Certificate/class1".
	 */
	public static final String CLASS1_DIR = GPKI + "/" + CERTIFICATE + "/" + CLASS1;
	public static final String CLASS2_DIR = GPKI + "/" + CERTIFICATE + "/" + CLASS2;
}
