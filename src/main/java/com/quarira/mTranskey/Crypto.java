/*
 * Decrypts hex strings into typed characters using a 16-byte key held in a cipher-data object,
 * with a cipher context rebuilt from that key. Each 16-byte block decrypts to two 1-based indices:
 * the first picks a row of STRING_TABLE, the second a character in that row. The static
 * decryptSecureData reads a packed string of 8 header hex chars, 32 key hex chars and then the
 * ciphertext, builds an instance, sets the key and decodes. seedCipher is only set by
 * setSecureKey, generateSecureKey or the Serializable constructor, so one of these must run before
 * encryptData or decryptData.
 */
package com.quarira.mTranskey;

import java.io.Serializable;
import java.security.SecureRandom;

public class Crypto
{
	/**
	 * Rows are chosen by the first decrypted byte minus one, so byte 2 picks the uppercase row.
	 */
	static final String[] STRING_TABLE =
		{ "abcdefghijklmnopqrstuvwxyz", "ABCDEFGHIJKLMNOPQRSTUVWXYZ", "1234567890`-=\\[];',./",
			"!@#$%^&*()~_+|{}:\"<>?", "1234567890" };
	public static final String CIPHER_ALGORITHM_SEED = "SEED";
	mTransKeyCipherData transkeyCipherData;
	/**
	 * Null after the two String-based constructors until a key is set.
	 */
	SeedCBCJava seedCipher;

	/**
	 * The same IV is passed to every encrypt and decrypt call, so decrypting a block needs only
	 * the key.
	 */
	private static byte[] DEFAULT_IV = { 'M', 'o', 'b', 'i', 'l', 'e', 'T', 'r', 'a', 'n', 's', 'K', 'e', 'y', '1',
			'0' };

	public Crypto(String algorithm)
	{
		transkeyCipherData = new mTransKeyCipherData();
		transkeyCipherData.algorithm = algorithm;
	}

	public Crypto()
	{
		transkeyCipherData = new mTransKeyCipherData();
		transkeyCipherData.algorithm = CIPHER_ALGORITHM_SEED;
	}

	/**
	 * Only an mTransKeyCipherData is accepted, and its cryptKey is used at once to key the cipher.
	 */
	public Crypto(Serializable transkeyCipherData) throws Exception
	{
		if (!(transkeyCipherData instanceof mTransKeyCipherData))
		{
			throw new Exception("Invalid Data!");
		}

		this.transkeyCipherData = (mTransKeyCipherData) transkeyCipherData;
		seedCipher = new SeedCBCJava();
		seedCipher.SeedContext_SetKey(this.transkeyCipherData.cryptKey);
	}

	/**
	 * Set Secure Key
	 * 
	 * @param key - secure key
	 */
	public void setSecureKey(byte[] key)
	{
		// The array itself is stored, not a copy, and a fresh cipher context replaces any earlier
		// one.
		transkeyCipherData.cryptKey = key;
		seedCipher = new SeedCBCJava();
		seedCipher.SeedContext_SetKey(transkeyCipherData.cryptKey);
	}

	/**
	 * Get SecureKey
	 * 
	 * @return secure key
	 */
	public byte[] getSecureKey()
	{
		return transkeyCipherData.cryptKey;
	}

	/**
	 * Auto Generate SecureKey
	 */
	public void generateSecureKey()
	{
		transkeyCipherData.cryptKey = new byte[16];
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 16; i++)
		{
			// nextInt(128) keeps every key byte in 0..127.
			transkeyCipherData.cryptKey[i] = (byte) random.nextInt(128);
		}
		seedCipher = new SeedCBCJava();
		seedCipher.SeedContext_SetKey(transkeyCipherData.cryptKey);
	}

	/**
	 * Encrypt data
	 *
	 * @param bufferData - data array
	 * @param length - bytes to encrypt
	 * @return encrypt data
	 */
	public byte[] encryptData(byte[] bufferData, int length)
	{
		// The output buffer is always 16 bytes, whatever length is.
		byte[] tmpEncrypt = new byte[16];
		seedCipher.SeedContext_EncryptCbc(DEFAULT_IV, bufferData, length, tmpEncrypt);
		return tmpEncrypt;
	}

	public static String asHexString(byte[] arr)
	{
		StringBuffer buf = new StringBuffer(arr.length * 2);
		int i;
		for (i = 0; i < arr.length; i++)
		{
			// Pads values below 0x10 so each byte gives two digits, e.g. 0x0a becomes "0a".
			if ((arr[i] & 0xff) < 0x10)
				buf.append("0");
			buf.append(Long.toString(arr[i] & 0xff, 16));
		}
		return buf.toString();
	}

	public static byte[] toByteArray(String data)
	{
		// Two hex chars make one byte; with an odd length, charAt(i + 1) throws on the last pair.
		int nLen = data.length();
		byte[] buffer = new byte[nLen / 2];

		for (int i = 0; i < nLen; i += 2)
			buffer[i / 2] =
					(byte) ((Character.digit(data.charAt(i), 16) << 4) + Character.digit(data.charAt(i + 1), 16));

		return buffer;
	}

	/**
	 * Decrypt encrypt string
	 * 
	 * @param encryptStr - encrypt data
	 * @return decrypt string
	 */
	public String getDecryptCipherData(String encryptStr)
	{
		// 32 hex chars make one 16-byte block, so any other length returns "".
		if (encryptStr == null || encryptStr.length() < 32 || encryptStr.length() % 32 != 0)
			return "";

		byte[] cryptByteArray = toByteArray(encryptStr);
		byte[] tmpByteArray = new byte[16];
		String plainText = "";

		int loop = encryptStr.length() / 32;
		try
		{
			for (int i = 0; i < loop; ++i)
			{
				System.arraycopy(cryptByteArray, i * 16, tmpByteArray, 0, 16);
				byte tmpDecrypt[] = decryptData(tmpByteArray, 16);
				// Example: a block decrypting to {5, 3, ...} picks row 4, "1234567890", and
				// character 2, '3'; an index out of range throws.
				String tmp = STRING_TABLE[tmpDecrypt[0] - 1];
				plainText += tmp.charAt(tmpDecrypt[1] - 1);
			}
		} catch (Exception e)
		{
			return "";
		}
		return plainText;
	}

	/**
	 * Decrypt data
	 *
	 * @param bufferData - data array
	 * @param length - bytes to decrypt
	 * @return Decrypt data
	 */
	public byte[] decryptData(byte[] bufferData, int length)
	{
		byte[] tmpDecrypt = new byte[16];
		seedCipher.SeedContext_DecryptCbc(DEFAULT_IV, bufferData, length, tmpDecrypt);
		return tmpDecrypt;
	}

	public static String decryptSecureData(String trusCharData)
	{
		// 40 is the 8-char header plus the 32-char key.
		if (trusCharData == null || trusCharData.length() < 40)
			return "";

		byte secureKey[];

		Crypto clsSeed;
		String mtkHeader = trusCharData.substring(0, 8);
		// The 4 decoded header bytes become a String in the platform default charset.
		String header = new String(toByteArray(mtkHeader));

		if (header.equalsIgnoreCase("MTK1"))
		{
			String hexKey = trusCharData.substring(8, 40);
			secureKey = toByteArray(hexKey);
			// The rest is the ciphertext, checked for length by getDecryptCipherData.
			trusCharData = trusCharData.substring(40);

			clsSeed = new Crypto(Crypto.CIPHER_ALGORITHM_SEED);
			clsSeed.setSecureKey(secureKey);

			return clsSeed.getDecryptCipherData(trusCharData);
		}
		else
		{
			System.out.println("DecryptSecureData - Not Matched Protocol Header");
		}
		return "";
	}
}
