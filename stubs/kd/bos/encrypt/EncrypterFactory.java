// Stands in for the platform's EncrypterFactory: an AES encrypter with the platform's key; its texts start with "MH".
package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class EncrypterFactory {
    private static final SecretKeySpec KEY = new SecretKeySpec("kd-bos-stand-in!".getBytes(StandardCharsets.UTF_8), "AES");
    private static final String PREFIX = "MH";

    private EncrypterFactory() {
    }

    public static Encrypter getAesEncrypter() {
        return new Encrypter() {
            public String encrypt(String text) {
                return PREFIX + Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
            }

            public String decrypt(String text) {
                if (!text.startsWith(PREFIX)) {
                    throw new IllegalArgumentException("not an encrypted text");
                }
                return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text.substring(PREFIX.length()))), StandardCharsets.UTF_8);
            }
        };
    }

    private static byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, KEY);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
