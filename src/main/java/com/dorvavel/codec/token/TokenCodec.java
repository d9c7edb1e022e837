/*
 * Decodes a token with a new Base64Codec on every call, so no decoding state carries over from one
 * token to the next.
 */
package com.dorvavel.codec.token;

import com.dorvavel.codec.Base64Codec;

/**
 * Decodes the key server's login token, Base64 text, into the JSON it carries.
 */
public class TokenCodec {
    public static byte[] decode(byte[] token) {
        return new Base64Codec().decode(token);
    }
}
