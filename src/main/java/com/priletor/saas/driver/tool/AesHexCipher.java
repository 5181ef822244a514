/*
 * Encrypts and decrypts strings with a text key, producing and reading a single uppercase hex
 * string. Each encrypt call derives a fresh 128-bit key from the text key and a new random salt,
 * then encrypts with a new random IV. decrypt splits the bytes back at fixed offsets and repeats
 * the derivation, so both sides must share the key text, iteration count and layout.
 */
package com.priletor.saas.driver.tool;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * encrypt gives the hex of a random 16-byte salt, a random 16-byte IV and the AES/CBC cipher text.
 * The AES key is derived from the text key and the salt by PBKDF2.
 */
public class AesHexCipher {

    /**
     * Hex length is 32 chars for the salt, 32 for the IV and 32 per cipher block; for example, a
     * 5-byte text pads to one 16-byte block, giving 96 chars.
     */
    public static String encrypt(String key, String clear) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] salt = randomBytes(16);
        byte[] iv = randomBytes(16);
        byte[] rawKey = deriveKey(key, salt);
        byte[] encrypted = aesEncrypt(rawKey, iv, clear.getBytes());
        return bytesToHex(salt) + bytesToHex(iv) + bytesToHex(encrypted);
    }

    /**
     * Bytes 0 to 15 are the salt, 16 to 31 the IV and the rest the cipher text, in the order
     * encrypt writes them; a wrong key or altered text can make doFinal throw BadPaddingException.
     */
    public static String decrypt(String key, String encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] enc = hexToBytes(encrypted);
        byte[] rawKey = deriveKey(key, Arrays.copyOfRange(enc, 0, 16));
        byte[] result = aesDecrypt(rawKey, Arrays.copyOfRange(enc, 16, 32), Arrays.copyOfRange(enc, 32, enc.length));
        return new String(result);
    }

    private static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        // A fresh salt and IV on every call mean that encrypting the same text twice gives
        // different hex.
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    private static byte[] deriveKey(String password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // PBKDF2 with HMAC-SHA1, 10000 iterations and a 128-bit output yields a 16-byte key, so
        // AES runs with a 128-bit key.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 128);
        byte[] raw = factory.generateSecret(spec).getEncoded();
        return raw;
    }

    private static byte[] aesEncrypt(byte[] key, byte[] ivBytes, byte[] clear) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        // PKCS5 padding rounds the text up to the next multiple of 16 bytes, adding a whole block
        // when the length is already a multiple.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] aesDecrypt(byte[] key, byte[] ivBytes, byte[] encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    private static String bytesToHex(byte[] array) {
        // A null array becomes an empty string rather than an exception.
        if (array == null) {
            return "";
        }
        final int len = array.length;
        final StringBuffer buffer = new StringBuffer(len * 2);
        for (byte b : array) {
            appendHexByte(buffer, b);
        }
        return buffer.toString();
    }

    private static byte[] hexToBytes(final String hex) {
        // Reads two hex digits per byte; Integer.valueOf accepts either case, and byteValue wraps
        // 128 to 255 into negative bytes, so "FF" gives 255 and then -1.
        final int len = hex.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i += 1) {
            bytes[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return bytes;
    }

    private static final String HEX_CHARS = "0123456789ABCDEF";

    /**
     * Appends the hexadecimal representation of the byte as two chars,
     * for example 0x0 as "00", 0x10 as "10", 0xff as "FF".
     *
     * @param buffer StringBuffer to append the hex representation
     * @param b      the byte to append
     */
    private static void appendHexByte(
            final StringBuffer buffer, final byte b) {
        // The masks undo sign extension: for b = -1, b >> 4 is still -1, and masking gives 15, so
        // 'F'.
        buffer.append(HEX_CHARS.charAt((b >> 4) & 0xF))
                .append(HEX_CHARS.charAt(b & 0xF));
    }
}
