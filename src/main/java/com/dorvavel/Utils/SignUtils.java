/*
 * Produces request signatures: buildSignature turns the parameters and secret into one canonical
 * string and hashes it through sha256Hex and digestHex, which returns uppercase hex built by
 * toHexString.
 */
package com.dorvavel.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

public class SignUtils {

    /**
     * Keys go in case-sensitive String order, "sign" in any case and blank values are skipped,
     * values are trimmed and "secretKey=" comes last: {b:"2", a:" 1 ", sign:"x", c:""} with secret
     * S hashes "a=1&b=2&secretKey=S"; a null map returns null.
     */
    public static String buildSignature(Map params, String appSecret) throws Exception {
        if (params == null) {
            return null;
        }
        try {
            // A non-String key throws here and a non-String value throws at the cast below; both
            // surface as the wrapping Exception.
            String[] keys = (String[])params.keySet().toArray(new String[params.keySet().size()]);
            Arrays.sort(keys);//字典排序
            StringBuilder query = new StringBuilder();
            //1.添加参数
            for (String key : keys) {
                if ("sign".equalsIgnoreCase(key)) {
                    continue;
                }
                String value = (String)params.get(key);
                if (value == null || isBlank(value)) {
                    continue;
                }
                query.append(key).append("=").append(value.trim()).append("&");
            }
            query.append("secretKey=").append(appSecret);
            byte[] bytes = query.toString().getBytes("UTF-8");
            //生成SHA-256摘要
            return sha256Hex(bytes);
        } catch (Exception e) {
            throw new Exception("生成签名失败", e);
        }
    }

    public static String sha256Hex(byte[] bytes){
        return digestHex(bytes, "SHA-256");
    }
    /**
     * A null or empty algorithm falls back to SHA-256; an unknown name returns null instead of
     * throwing.
     */
    public static String digestHex(byte[] bytes, String algorithm)
    {
        MessageDigest messageDigest = null;
        if(algorithm == null || algorithm.equals("")) {
            algorithm = "SHA-256";
        };
        try
        {
            messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(bytes);
            // 获取摘要
            byte[] digest = messageDigest.digest();
            return toHexString(digest).toUpperCase();
        }
        catch (NoSuchAlgorithmException e)
        {
        }
        return null;
    }

    public static boolean isBlank(CharSequence str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if ((Character.isWhitespace(str.charAt(i)) == false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Masks with 0xFF and pads to two lowercase digits per byte, so a 32-byte SHA-256 digest gives
     * 64 characters.
     */
    public static String toHexString(byte[] hash) {
        StringBuffer hexString = new StringBuffer();
        for(int i = 0; i < hash.length; i++){
            String hex = Integer.toHexString(0xFF & hash[i]);
            if(hex.length() == 1){
                hexString.append('0');
            }
            hexString.append(hex);
        }


        return hexString.toString();
    }
}
