package com.priletor.saas.driver.tool;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesHexCipher {

    public static String encrypt(String key, String clear) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] rawKey = deriveKey(key.getBytes());
        byte[] encrypted = aesEncrypt(rawKey, clear.getBytes());
        return bytesToHex(encrypted);
    }

    public static String decrypt(String key, String encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] rawKey = deriveKey(key.getBytes());
        byte[] enc = hexToBytes(encrypted);
        byte[] result = aesDecrypt(rawKey, enc);
        return new String(result);
    }

    private static byte[] deriveKey(byte[] password) throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "SUN");
        sr.setSeed(password);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        return raw;
    }

    private static byte[] aesEncrypt(byte[] key, byte[] clear) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] aesDecrypt(byte[] key, byte[] encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    private static String bytesToHex(byte[] array) {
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
        buffer.append(HEX_CHARS.charAt((b >> 4) & 0xF))
                .append(HEX_CHARS.charAt(b & 0xF));
    }
}
