/*
 * Implements counter-mode streaming over a BlockCipher: each input block is XORed with the
 * encryption of a counter block, and the counter then increments as a big-endian number.
 * Encrypting and decrypting are the same XOR, so both public methods call crypt and differ only in
 * layout: encrypt writes output from index 8, and decrypt reads input from index 8. The counter
 * persists across calls, so both sides must process the same sequence of blocks.
 */
package app.codec;

public final class CounterMode
{
	private final BlockCipher cipher;
	private final byte[] counter;

	public CounterMode(final BlockCipher cipher, final byte[] initialBlock) {
		if (cipher == null) {
			throw new NullPointerException("cipher");
		}
		if (cipher.getBlockSize() <= 0) {
			throw new IllegalArgumentException("Invalid block size in cipher.");
		}
		this.cipher = cipher;

		final int length = cipher.getBlockSize();
		this.counter = new byte[length];
		// An initial block shorter than the block size is zero-padded; a longer one is truncated.
		System.arraycopy(initialBlock, 0, this.counter, 0, Math.min(length, initialBlock.length));
	}
	
	private int crypt (final int inputLength, final byte[] inputBuffer, final int inputOffset, final byte[] outputBuffer, final int outputOffset) {
		final int blockSize = this.cipher.getBlockSize();

		if (inputBuffer == null) {
			throw new NullPointerException("inputBuffer");
		}
		if (outputBuffer == null) {
			throw new NullPointerException("outputBuffer");
		}
		if (inputOffset < 0 || inputOffset > inputBuffer.length - inputLength) {
			throw new IllegalArgumentException("inputOffset");
		}
		if (outputOffset < 0 || outputOffset > outputBuffer.length - inputLength) {
			throw new IllegalArgumentException("outputOffset");
		}
		
		final byte[] encryptedCounter = new byte[blockSize];

		for (int position = 0; position < inputLength; position += blockSize) {
			System.arraycopy(this.counter, 0, encryptedCounter, 0, blockSize);
			cipher.encryptBlock(encryptedCounter);
			// The last block may be partial. For 20 bytes with block size 16, the second pass XORs
			// only 4 bytes, yet the counter still advances.
			final int blockLength = Math.min (inputLength - position, blockSize);
			for (int i = 0; i < blockLength; i++) {
				encryptedCounter[i] ^= inputBuffer[inputOffset + position + i];
			}
			System.arraycopy(encryptedCounter, 0, outputBuffer, outputOffset + position, blockLength);
			incrementCounter();
		}
		
		return inputLength;
	}

	private void incrementCounter () {
		// Adds one at the last byte and carries left while a byte wraps to zero, so ..00 FF
		// becomes ..01 00 and all FF wraps to all zero.
		for (int i = this.counter.length - 1; i >= 0; i--) {
			this.counter[i]++;
			if (this.counter[i] != 0) {
				break;
			}
		}
	}

	public final int encrypt(final int inputLength, final byte[] inputBuffer, final byte[] outputBuffer) {
		return crypt (inputLength, inputBuffer, 0, outputBuffer, 8);
	}
	
	public final int decrypt(final int inputLength, final byte[] inputBuffer, final byte[] outputBuffer) {
		return crypt (inputLength, inputBuffer, 8, outputBuffer, 0);
	}
}
