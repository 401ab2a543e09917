/*
 * Wraps a JCE Cipher for the given transformation and initialises one instance for encryption and
 * one for decryption with the same key. encryptBlock transforms a buffer in place, in whole blocks
 * only. Each checked JCE exception is rethrown as an ErrorCodeException with its own code.
 */
package app.codec;

import app.core.ErrorCodeException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public class BlockCipher {
	
	private final Cipher encryptCipher;
	private final Cipher decryptCipher;
	
	/**
	 * Lookup failures and key rejection each map to a separate error code, and the exception
	 * leaves the constructor, so no partly initialised object is returned.
	 */
	BlockCipher (final String aesOS, final SecretKeySpec key) {
		try {
			encryptCipher = Cipher.getInstance(aesOS);
			decryptCipher = Cipher.getInstance(aesOS);
		} catch (final NoSuchAlgorithmException e) {
			throw new ErrorCodeException(0xC62704, e);
		} catch (final NoSuchPaddingException e) {
			throw new ErrorCodeException(0xC62705, e);
		}
		try {
			this.encryptCipher.init(Cipher.ENCRYPT_MODE, key);
			this.decryptCipher.init(Cipher.DECRYPT_MODE, key);
		} catch (final InvalidKeyException e) {
			throw new ErrorCodeException(0xC62706, e);
		}
	}
	
	final public int getBlockSize() { return this.encryptCipher.getBlockSize(); }

	public final void encryptBlock (final byte[] block) {
		final Cipher cipher = this.encryptCipher;
		// Rejects partial blocks before the cipher sees them; for example, 20 bytes with a block
		// size of 16 fail here.
		if (block.length % cipher.getBlockSize() != 0) {
			throw new ErrorCodeException(0xC62700);
		}
		try {
			// Output overwrites the input from offset 0, and doFinal resets the cipher, so each
			// call starts fresh.
			cipher.doFinal(block, 0, block.length, block, 0);
		} catch (final IllegalBlockSizeException e) {
			throw new ErrorCodeException(0xC62701, e);
		} catch (final ShortBufferException e) {
			throw new ErrorCodeException(0xC62702, e);
		} catch (final BadPaddingException e) {
			throw new ErrorCodeException(0xC62703, e);
		}
	}
}
