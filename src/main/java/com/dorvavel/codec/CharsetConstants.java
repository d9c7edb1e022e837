/*
 * Names UTF-8 as the default charset for turning text into bytes and back.
 */
package com.dorvavel.codec;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class CharsetConstants {
    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
}
