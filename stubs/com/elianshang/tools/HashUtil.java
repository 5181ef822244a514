// Stand-in for the maker's utility library com.elianshang.tools: MD5 as lower-case hex, of a
// string (UTF-8) or of a file's content.
package com.elianshang.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    public static String hash(String text) {
        MessageDigest digest = newMd5();
        try {
            digest.update(text.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return toHex(digest.digest());
    }

    /**
     * The MD5 of the file's content, or null when it cannot be read.
     */
    public static String getFileMd5(File file) {
        MessageDigest digest = newMd5();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static MessageDigest newMd5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0xf, 16));
            builder.append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }
}
