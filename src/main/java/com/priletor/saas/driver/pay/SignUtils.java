/*
 * RSA signing and verification with SHA1withRSA, with keys and signatures carried as Base64 text.
 * sign creates a signature from a PKCS#8 private key, and verify checks one against an X.509
 * public key.
 */
package com.priletor.saas.driver.pay;

import android.util.Base64;

import com.dodola.rocoo.Hack;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * 签名验证工具类
 */
public class SignUtils {
    private static final String ALGORITHM = "RSA";

    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    private static final String DEFAULT_CHARSET = "UTF-8";

    public SignUtils() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Signs the UTF-8 bytes of content and returns the signature as Base64. Any failure, including
     * a malformed key or null content, is printed and yields null rather than an exception.
     */
    public static String sign(String content, String privateKey) {
        String charset = DEFAULT_CHARSET;
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey priKey = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);

            signature.initSign(priKey);
            signature.update(content.getBytes(charset));

            byte[] signed = signature.sign();

            // Base64.DEFAULT output contains line breaks and a trailing newline.
            return Base64.encodeToString(signed, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Unlike sign, this method surfaces key and algorithm errors as checked exceptions, and
     * invalid Base64 as an IllegalArgumentException from Base64.decode. A well-formed signature
     * that does not match returns false.
     */
    public static boolean verify(byte[] data, String alipayPublicKey, String sign)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException,
            InvalidKeySpecException {

        byte[] keyBytes;
        keyBytes = Base64.decode(alipayPublicKey, Base64.DEFAULT);

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PublicKey publicKey = keyFactory.generatePublic(keySpec);

        Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
        signature.initVerify(publicKey);
        signature.update(data);
        boolean bverify = signature.verify(Base64.decode(sign, Base64.DEFAULT));
        return bverify;
    }
}
