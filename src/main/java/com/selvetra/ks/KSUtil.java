/*
 * Static helpers with no shared state: whole-file I/O, zeroing sensitive bytes, choosing the
 * message language, decrypting a keypad-entered password, deriving NPKI or GPKI key and
 * certificate paths, and checking a new password against fixed rules.
 */
package com.selvetra.ks;

import com.quarira.mTranskey.Crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

/**
 * 파일, 경로, 비밀번호 관련 공용 기능
 */
public class KSUtil {
	/** 비밀번호에 쓸 수 없는 문자 (출력 가능한 ASCII 가운데) */
	private static final String UNAVAILABLE = "'\"\\| ";

	public static byte[] readFile(String path) throws IOException {
		// Loads the whole file into one array; a missing file gives an IOException.
		return Files.readAllBytes(new File(path).toPath());
	}

	public static void saveFileAppend(String path, byte[] data, boolean append) throws IOException {
		// append false truncates the file first; try-with-resources closes the stream even if
		// write throws.
		try (FileOutputStream out = new FileOutputStream(path, append)) {
			out.write(data);
		}
	}

	/** 비밀번호 등 민감한 값을 0 으로 지운다. */
	public static void removeBytes(byte[] data) {
		if (data != null) {
			Arrays.fill(data, (byte) 0);
		}
	}

	public static KSTranslator getTranslator() {
		// Only the language code is compared, so ko_KR and ko both give KOREAN; every other
		// language gives ENGLISH.
		return Locale.getDefault().getLanguage().equals("ko") ? KSTranslator.KOREAN : KSTranslator.ENGLISH;
	}

	/** 보안 키패드의 암호문(pw)과 키(encData)로 비밀번호를 꺼낸다. */
	public static byte[] getPasswdFromTranskeyEncData(byte[] pw, byte[] encData) throws KSException {
		if (pw == null || encData == null) {
			throw new KSException(KSException.PASSWORD_IS_NULL);
		}
		Crypto crypto = new Crypto();
		// The key must be set before decrypting. An empty result counts as a wrong password, and
		// both String conversions use the platform default charset.
		crypto.setSecureKey(encData);
		String password = crypto.getDecryptCipherData(new String(pw));
		if (password.isEmpty()) {
			throw new KSException(KSException.KS_INVALID_PASSWORD);
		}
		return password.getBytes();
	}

	/** 폴더, signCert.der/signPri.key 경로, GPKI 의 x_sig.cer/x_sig.key 경로에서 개인키 파일 경로를 만든다. */
	public static String makeKeyFilePath(String path) {
		return makeFilePath(path, "signPri.key", "_sig.key");
	}

	/** makeKeyFilePath 와 같은 규칙으로 인증서 파일 경로를 만든다. */
	public static String makeSignCertFilePath(String path) {
		return makeFilePath(path, "signCert.der", "_sig.cer");
	}

	private static String makeFilePath(String path, String npkiName, String gpkiSuffix) {
		// A GPKI name swaps only its 8-character suffix, e.g. dir/a_sig.cer with _sig.key gives
		// dir/a_sig.key. An NPKI file is replaced within its folder, and anything else is taken as
		// the folder.
		if (path.endsWith("_sig.cer") || path.endsWith("_sig.key")) {
			return path.substring(0, path.length() - 8) + gpkiSuffix;
		}
		if (path.endsWith("signCert.der") || path.endsWith("signPri.key")) {
			return new File(new File(path).getParentFile(), npkiName).getPath();
		}
		return new File(path, npkiName).getPath();
	}

	/** 비밀번호 규칙을 어기면 해당 코드(-1501 ~ -1509)의 KSException 을 던진다. */
	public static void isValidPassword(byte[] pwd) throws KSException {
		// Checks run in this order and the first failure is thrown; null reads as empty and fails
		// the length check.
		String p = pwd == null ? "" : new String(pwd);
		if (p.length() < 10) throw new KSException(KSException.KS_INVALID_PWD_SHORT_LENGTH);
		if (!p.matches(".*[A-Za-z].*")) throw new KSException(KSException.KS_INVALID_PWD_NO_ALPHABET);
		if (!p.matches(".*[0-9].*")) throw new KSException(KSException.KS_INVALID_PWD_NO_NUMERIC);
		if (!p.matches(".*[^A-Za-z0-9].*")) throw new KSException(KSException.KS_INVALID_PWD_NO_SPECIAL_CHAR);
		for (char c : p.toCharArray()) {
			if (c < 0x21 || c > 0x7e || UNAVAILABLE.indexOf(c) >= 0) {
				throw new KSException(KSException.KS_INVALID_PWD_UNAVAILABLE_CHAR);
			}
		}
		// Failing samples in turn: aaaa, ababab, abcabc.
		if (p.matches(".*(.)\\1{3}.*")) throw new KSException(KSException.KS_INVALID_PWD_REPEATED_SAME_CHARS);
		if (p.matches(".*(..)\\1{2}.*")) throw new KSException(KSException.KS_INVALID_PWD_REPEATED_TWO_CHARS);
		if (p.matches(".*(...)\\1.*")) throw new KSException(KSException.KS_INVALID_PWD_REPEATED_THREE_CHARS);
		// Each four-char window that starts with a letter or digit and steps all +1 or all -1
		// fails, as abcd and 4321 do; abce passes.
		for (int i = 0; i + 3 < p.length(); i++) {
			int step = p.charAt(i + 1) - p.charAt(i);
			if ((step == 1 || step == -1) && Character.isLetterOrDigit(p.charAt(i))
					&& p.charAt(i + 2) - p.charAt(i + 1) == step && p.charAt(i + 3) - p.charAt(i + 2) == step) {
				throw new KSException(KSException.KS_INVALID_PWD_CONSECUTIVE_LETTERS);
			}
		}
	}
}
