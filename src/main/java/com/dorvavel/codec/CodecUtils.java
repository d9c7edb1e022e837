/*
 * Builds a String from a byte array with CharsetConstants.DEFAULT_CHARSET, and returns null for a
 * null array.
 */
package com.dorvavel.codec;

import com.dorvavel.codec.CharsetConstants;

import java.nio.charset.Charset;

public class CodecUtils {
    public static String bytesToString(byte[] bytes) {
        Charset charSet = CharsetConstants.DEFAULT_CHARSET;
        if (bytes == null) {
            return null;
        }
        return new String(bytes, charSet);
    }
}
