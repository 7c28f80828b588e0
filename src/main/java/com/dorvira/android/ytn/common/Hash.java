/*
 * Computes SHA-256, SHA-1 or MD5 digests of a string's bytes in the platform default charset, and
 * turns a digest into uppercase hex with convertToHex. Each digest method starts from a 32-byte
 * all-zero array and returns it unchanged when the input is null or the digest throws. On success
 * it returns the digest itself, which is 32, 20 or 16 bytes long.
 */
package com.dorvira.android.ytn.common;

import java.security.MessageDigest;

public class Hash {

	public static byte[] SHA256(String data) {
		byte[] result = new byte[32];
		if (data != null) {
			try {
				MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
				messageDigest.update(data.getBytes());
				result = messageDigest.digest();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static byte[] SHA1(String data) {
		byte[] result = new byte[32];
		if (data != null) {
			try {
				MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
				messageDigest.update(data.getBytes());
				result = messageDigest.digest();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static byte[] MD5(String data) {
		byte[] result = new byte[32];
		if (data != null) {
			try {
				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				messageDigest.update(data.getBytes());
				result = messageDigest.digest();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Emits two hex digits per byte, high nibble first. The do-while runs twice as two_halfs goes
	 * 0 then 1, switching to the low nibble in between, so byte 0x3C gives "3c", which the final
	 * uppercase turns into "3C".
	 */
	public static String convertToHex(byte data[]) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			int halfbyte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				if ((halfbyte >= 0) && (halfbyte <= 9))
					sb.append((char) ('0' + halfbyte));
				else
					sb.append((char) ('a' + (halfbyte - 10)));
				halfbyte = data[i] & 0x0F;
			} while (two_halfs++ < 1);
		}
		return sb.toString().toUpperCase();
	}
}
