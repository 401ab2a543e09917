/*
 * Encrypts and decrypts strings with AES under a key derived from a password by PBKDF2, and
 * carries ciphertext as upper-case hex. encryptText runs deriveKey, aesEncrypt and toHex;
 * decryptText runs fromHex, deriveKey and aesDecrypt. Text round-trips only when both calls
 * receive the same password.
 */
package com.evtetra.utc.core;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
	public static String encryptText(String password, String text) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] key = deriveKey(password.getBytes());
		return (toHex(aesEncrypt(key, text.getBytes())));
	}

	public static String toHex(byte[] bytes) {
		if (bytes == null)
			return "";
		// Each byte becomes exactly two hex characters, so the capacity is fixed in advance.
		final StringBuffer result = new StringBuffer(2 * bytes.length);
		for (byte b : bytes)
			appendHexByte(result, b);
		return result.toString();
	}

	private static void appendHexByte(StringBuffer buffer, byte b) {
		final String HEX_CHARS = "0123456789ABCDEF";
		// The mask keeps only the high nibble because a negative byte sign-extends when shifted:
		// 0xA5 is -91, -91 >> 4 is -6, and -6 & 0x0F is 10, giving A; the low nibble 5 then gives
		// 5.
		buffer.append(HEX_CHARS.charAt((b >> 4) & 0x0F));
		buffer.append(HEX_CHARS.charAt(b & 0x0F));
	}

	public static byte[] fromHex(final String hexString) {
		// Each output byte comes from two hex digits, and an odd-length string drops its last
		// digit. A non-hex pair throws NumberFormatException, and byteValue wraps FF (255) to -1.
		final byte[] bytes = new byte[hexString.length() / 2];
		for (int i = 0; i < bytes.length; ++i)
			bytes[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		return bytes;
	}

	private static byte[] aesEncrypt(byte[] key, byte[] text) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
		// Encryption and decryption request the same transformation name, so both get the same
		// provider defaults; changing one side alone breaks decryption of stored values.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		return cipher.doFinal(text);
	}

	public static String decryptText(String password, String text) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] key = deriveKey(password.getBytes());
		byte[] texte = fromHex(text);
		byte[] bis = aesDecrypt(key, texte);
		String s = new String(bis);
		return s;
	}

	// the seed bytes serve both as the password and as the salt
	private static byte[] deriveKey(byte[] seed) throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] bytes = seed;
		// ISO-8859-1 maps each byte to exactly one char, so every byte value converts without
		// replacement.
		char[] ch = Charset.forName("ISO-8859-1").decode(ByteBuffer.wrap(bytes)).array();

		final int iterationCount = 200;
		// 256 bits gives a 32-byte AES key.
		final int keyLength = 256;

		final PBEKeySpec keySpec = new PBEKeySpec(ch, seed,
				iterationCount, keyLength);
		final SecretKeyFactory keyFactory = SecretKeyFactory
				.getInstance("PBKDF2WithHmacSHA1");
		byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();

		return keyBytes;
	}

	private static byte[] aesDecrypt(byte[] rawKey, byte[] cipher) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec secretKey = new SecretKeySpec(rawKey, "AES");
		Cipher cipherIn = Cipher.getInstance("AES");
		cipherIn.init(Cipher.DECRYPT_MODE, secretKey);
		return cipherIn.doFinal(cipher);
	}


}
