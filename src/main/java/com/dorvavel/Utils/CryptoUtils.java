/*
 * Encrypts and decrypts request bodies with AES keyed from a check code: encrypt and decrypt
 * derive the key via md5Half, and the AES methods convert between ciphertext bytes and spaced hex
 * text using bytesToHex and hexToBytes. The last result of each direction is kept in a static
 * field.
 */
package com.dorvavel.Utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * Overwritten by every call and set to null when that call fails.
     */
    public static String lastEncrypted;
    public static String lastDecrypted;

    public static byte hexCharToByte(char c) {
        // Maps an upper-case hex digit to its value; any other character gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static final String encrypt(String checkCode, String body) {
        // Passing a String[] as the varargs array makes the code appear twice, e.g. "1234" becomes
        // "12341234".
        String key = String.format("%s%s", new String[]{checkCode, checkCode});
        key = md5Half(key);
        return encryptAes(key, body);
    }

    public static String bytesToHex(byte[] bArray) {
        StringBuilder sb = new StringBuilder("");
        if (bArray == null || bArray.length <= 0) {
            return "";
        }
        for (int i = 0; i < bArray.length; i++) {
            String sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2) {
                sb.append(0);
            }
            // Every byte is followed by a space, so {0x0A, 0xFF} yields "0A FF " with a trailing
            // space.
            sb.append(sTemp).append(" ");
        }
        return sb.toString().toUpperCase();
    }

    public static byte[] hexToBytes(String supData) {
        if (supData == null || supData.equals("")) {
            return null;
        }
        // Spaces are stripped and case is raised, so the output of bytesToHex parses back; with an
        // odd length the last digit is ignored.
        supData = supData.toUpperCase().replace(" ", "");
        int len = supData.length() / 2;
        byte[] out = new byte[len];
        char[] ch = supData.toCharArray();
        for (int i = 0; i < len; i++) {
            int p = 2 * i;
            out[i] = (byte) (hexCharToByte(ch[p]) << 4 | hexCharToByte(ch[p + 1]));
        }
        return out;
    }

    public static final String md5Half(String s) {
        try {
            StringBuffer hexString = new StringBuffer();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(s.getBytes());
            byte hash[] = md5.digest();
            int i;
            for (i = 0; i < hash.length; i++) {
                if ((0xff & hash[i]) < 0x10) hexString.append("0"
                        + Integer.toHexString((0xFF & hash[i])));
                else hexString.append(Integer.toHexString(0xFF & hash[i]));
            }
            // The 32-digit MD5 hex is cut to its middle 16 digits, whose UTF-8 bytes form a
            // 128-bit AES key.
            return hexString.toString().substring(8, 24);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final String decrypt(String checkCode, String body) {
        String key = String.format("%s%s", new String[]{checkCode, checkCode});
        key = md5Half(key);
        return decryptAes(key, body);
    }

    public static String encryptAes(String key, String body) {
        try {
            byte[] bytes = key.getBytes("UTF-8");
            SecretKeySpec skeySpec = new SecretKeySpec(bytes, "AES");
            // Bare "AES" leaves mode and padding to the provider default, and decryptAes uses the
            // same string.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            lastEncrypted = bytesToHex(cipher.doFinal(body
                    .getBytes("UTF-8")));
        } catch (Throwable e) {
            e.printStackTrace();
            lastEncrypted = null;
        }
        return lastEncrypted;
    }

    public static String decryptAes(String key, String body) {
        try {
            byte[] keyBytes = key.getBytes("UTF-8");
            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // Any exception here, including one caused by bad hex input, makes the method return
            // null.
            byte[] org = cipher.doFinal(hexToBytes(body));
            lastDecrypted = new String(org, "UTF-8");
        } catch (Throwable t) {
            t.printStackTrace();
            lastDecrypted = null;
        }
        return lastDecrypted;
    }
}
