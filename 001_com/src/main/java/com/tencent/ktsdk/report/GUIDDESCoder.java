/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding under one fixed 8-byte
 * key, and carries the cipher text as unwrapped Base64. encryptData and decryptData are inverses:
 * text goes UTF-8 to cipher to Base64, and back the same way. Empty input and any failure both
 * give "", so a caller cannot tell a bad record from an empty one.
 */
package com.tencent.ktsdk.report;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.ktsdk.common.log.TVCommonLog;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES coder of the GUID record kept in the system settings.
 */
public class GUIDDESCoder {
    private static final String TAG = "GUIDDESCoder";
    private static final byte[] KEY = "ktGuidDs".getBytes();

    public static String encryptData(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            TVCommonLog.e(TAG, "encryptData, ex: " + e.toString());
            return "";
        }
    }

    public static String decryptData(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(out, "UTF-8");
        } catch (Exception e) {
            TVCommonLog.e(TAG, "decryptData, ex: " + e.toString());
            return "";
        }
    }

    /**
     * A new Cipher is built on each call, so the static methods share no mutable cipher state;
     * DESKeySpec uses the first 8 bytes of KEY.
     */
    private static Cipher cipher(int mode) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, factory.generateSecret(new DESKeySpec(KEY)));
        return cipher;
    }
}
