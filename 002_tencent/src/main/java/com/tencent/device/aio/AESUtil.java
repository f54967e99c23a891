package com.tencent.device.aio;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the message columns at rest. The key is the text of the given key object (the self din),
 * hashed to 128 bits; the stored form is Base64. null stays null both ways.
 */
public class AESUtil implements EncryptInterface {

    public AESUtil() {
    }

    @Override
    public String encrypt(String data, Object key) throws Exception {
        if (data == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyOf(key));
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    @Override
    public String decrypt(String data, Object key) throws Exception {
        if (data == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyOf(key));
        return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
    }

    private static SecretKeySpec keyOf(Object key) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes("UTF-8"));
        return new SecretKeySpec(md5, "AES");
    }
}
