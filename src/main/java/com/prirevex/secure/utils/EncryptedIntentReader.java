/*
 * Reads the byte-array extra "infinityId" from an intent and decrypts it with
 * AES/ECB/PKCS5Padding, using a key built from a string resource, and returns null when the intent
 * or the extra is missing or decryption fails.
 */
package com.prirevex.secure.utils;

import android.content.Context;
import android.content.Intent;

import com.fenvetec.R;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedIntentReader {

    private Intent intent;
    private Context context;
    private Object host;

    public EncryptedIntentReader(Context context, Object host, Intent intent) {
        this.intent = intent;
        this.context = context;
        this.host = host;
    }

    private String decrypt(byte[] encrypted_data, String encryption_key) {
        String decrypted_string = "";
        try {
            // The key is the resource string's bytes in the platform charset; unless that comes to
            // 16, 24 or 32 bytes, init throws and null is returned.
            SecretKeySpec secretKey = new SecretKeySpec(encryption_key.getBytes(), "AES");

            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            byte[] decryptedData = cipher.doFinal(encrypted_data);

            decrypted_string = new String(decryptedData);

        } catch (Exception e) {
            // Any failure, such as a bad key length, bad padding or a null input array, gives null
            // rather than an empty string.
            decrypted_string = null;
        }

        return decrypted_string;
    }

    public String getInfinityId() {
        String infinityId = null;

        if (this.intent != null) {
            if (this.intent.hasExtra("infinityId")) {
                byte[] encryptedInfinityId = this.intent.getByteArrayExtra("infinityId");

                try {
                    infinityId = decrypt(encryptedInfinityId, context.getResources().getString(R.string.encryption_key));
                } catch (Exception e) {
                    infinityId = null;
                }
            }
        }

        return infinityId;
    }
}
