/*
 * Encrypts byte arrays with AES under a key built directly from the password's bytes. encrypt
 * passes data through unchanged for a null or empty password, and gives null when createCipher
 * yields no cipher or doFinal reports a block size or padding error. These failures are logged,
 * not thrown. Passing false to createCipher builds a decrypting cipher from the same key
 * derivation.
 */
package com.belsanor.backup.util;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Basic AES Cipher support
 */
public final class AesCipher {
	
	public static byte[] encrypt(byte[] data, String password) {
		if (password == null || password.length() == 0)
			return data;
		byte[] result = null;
		// createCipher returns null when the AES transformation is unavailable, having already
		// logged why, and result then stays null.
		Cipher cipher = createCipher(password, true);
		if (cipher != null) {
			try {
				result = cipher.doFinal(data);
			} catch (IllegalBlockSizeException e) {
				Log.e("com.belsanor.backup", e.getMessage(), e);
			} catch (BadPaddingException e) {
				Log.e("com.belsanor.backup", e.getMessage(), e);
			}
		}
		return result;
	}

	public static Cipher createCipher(String password, boolean encrypt) {
		byte[] bytes = password.getBytes();
		byte[] keyBytes = new byte[32]; // 256-bit key, password bytes zero-padded or truncated
		// For example a 5-byte password fills bytes 0 to 4 and leaves 27 zero bytes, while a
		// 40-byte password keeps only its first 32.
		System.arraycopy(bytes, 0, keyBytes, 0, bytes.length > keyBytes.length ? keyBytes.length : bytes.length);
		SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("AES");
			int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
			cipher.init(mode, key);
		} catch (NoSuchAlgorithmException e) {
			Log.e("com.belsanor.backup", e.getMessage(), e);
		} catch (NoSuchPaddingException e) {
			Log.e("com.belsanor.backup", e.getMessage(), e);
		} catch (InvalidKeyException e) {
			Log.e("com.belsanor.backup", e.getMessage(), e);
		}
		return cipher;
	}
}
