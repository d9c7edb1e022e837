/*
 * Process-wide static settings: a raw HashMap cache, appId and signKey strings, and timestamp
 * formats to the second and to the millisecond.
 */
package com.dorvavel.config;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class AppConfig {
    public static Map cache = new HashMap();
    public static String appId = "YOUR_APP_ID";
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    public static SimpleDateFormat dateTimeMsFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    public static String signKey = "YOUR_SIGN_KEY";
}
