/*
 * Encrypts and decrypts payloads with a key fixed by the app's package name, so any side that
 * knows the name derives the same key. encode returns raw cipher bytes, while decode takes Base64
 * text; both go through crypt.
 */
package com.velnelin.domestic;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's payload encoding: AES/CBC with key and IV taken from the SHA-256 of the package
 * name. On the wire the cipher bytes travel as Base64 text.
 */
public class PayloadCodec {
    /** The cipher bytes of text; null for null text. */
    public static byte[] encode(Context context, String text) {
        if (text == null) return null;
        return crypt(Cipher.ENCRYPT_MODE, context, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The plain text of Base64 cipher text; null where it doesn't decode. */
    public static String decode(Context context, String text) {
        if (text == null) return null;
        try {
            // Malformed Base64 throws IllegalArgumentException, which is caught below. A wrong key
            // or bad padding makes crypt return null instead.
            byte[] plain = crypt(Cipher.DECRYPT_MODE, context, Base64.decode(text, Base64.DEFAULT));
            return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] crypt(int mode, Context context, byte[] data) {
        try {
            // The 32-byte digest gives the AES-128 key in bytes 0 to 15 and the IV in bytes 16 to
            // 31. So one package always encrypts the same text to the same bytes.
            byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(hash, 16, 16));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
