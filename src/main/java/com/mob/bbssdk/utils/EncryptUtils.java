/*
 * Encrypts a password with AES, using a key derived from the MD5 digest of a second string, and
 * returns Base64 text with that second string appended.
 */
package com.mob.bbssdk.utils;

import android.util.Base64;

import com.mob.bbssdk.impl.BBSSDKLog;
import com.mob.tools.utils.Data;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EncryptUtils {
	
    public static String encryptPassword(String password, String key) {
        // key -> md5 -> substring(0,16) and substring(16,32)
        String keyMd5 = Data.MD5(key);
        // Splitting the digest and writing both halves back in order gives the whole digest
        // string; writeBytes keeps the low byte of each char, so a 32-character hex digest becomes
        // a 32-byte key.
        String keyMd5part1 = keyMd5.substring(0, 16);
        String keyMd5part2 = keyMd5.substring(16);
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytesOut);
        try {
            dos.writeBytes(keyMd5part1);
            dos.writeBytes(keyMd5part2);
            dos.close();
            byte[] aeskey = bytesOut.toByteArray();
            byte[] encrypt = Data.AES128Encode(aeskey, password);
            password = Base64.encodeToString(encrypt, Base64.NO_WRAP); 
            // The plain key is appended after the Base64 ciphertext.
            password += key; 
            return password;
        } catch (Throwable t) {
        	t.printStackTrace();
        	BBSSDKLog.getLogInstance().d(t);
        } finally {
            try {
                bytesOut.close();
            } catch (IOException e) {
            	e.printStackTrace();
            }
        }
        // Reached only when encoding threw; callers get null instead of an exception.
        return null;
    }
}
