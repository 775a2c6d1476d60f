// Stands in for the platform's Encrypter: turns text into its encrypted text and back.
package kd.bos.encrypt;

public interface Encrypter {
    String encrypt(String text);

    String decrypt(String text);
}
