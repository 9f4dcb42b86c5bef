/*
 * Stand-in for the maker's digest and cipher helper (outside code that can't be had), over the
 * JDK's MessageDigest and Cipher.
 */
package com.mob.tools.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Data {
	/** MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits. */
	public static String MD5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** AES-128 in ECB mode with PKCS5 padding, keyed by the key's first 16 bytes. */
	public static byte[] AES128Encode(byte[] key, String text) throws Throwable {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
		return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}
}
