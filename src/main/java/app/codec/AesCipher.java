/*
 * An AES block cipher in ECB mode without padding; PanelSession.setCipherKey only builds it for
 * 16-, 24- or 32-byte keys.
 */
package app.codec;

import javax.crypto.spec.SecretKeySpec;

public final class AesCipher extends BlockCipher {

    public AesCipher(byte[] key) {
        super("AES/ECB/NoPadding", new SecretKeySpec(key, "AES"));
    }
}
