package com.welvaria.bas.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The encoding the ad server expects for a request: RSA (PKCS#1 v1.5) with its public key.
 */
public class EncryptUtils {
    private static final String TAG = "EncryptUtils";

    /**
     * Encrypts the UTF-8 bytes of data with the base64 X.509 public key (line breaks allowed), in
     * blocks as long as the key allows (117 bytes for 1024 bits), and gives the result in base64
     * on one line; null if it cannot.
     */
    public static String encryptByPublicKey(String data, String publicKey) {
        try {
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int block = key.getModulus().bitLength() / 8 - 11;
            byte[] in = data.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < in.length; i += block) {
                out.write(cipher.doFinal(in, i, Math.min(block, in.length - i)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e(TAG, "encryptByPublicKey : " + e);
            return null;
        }
    }
}
