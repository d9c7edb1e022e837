/*
 * Robolectric unit tests that pin down the wire formats shared by the key-server client and the
 * car link: the SHA-256 request signature, the AES body cipher keyed from the check code, hex
 * decoding, the packed time code, and the command frame with its checksum. Each test rebuilds the
 * expected value on its own, from the JDK's digest and cipher classes or from the format's
 * arithmetic, and compares it with the app's helper.
 */
package com.dorvavel.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorvavel.service.BleVehicleManager;
import com.dorvavel.service.CarStatusManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The signing, body encryption and frame building every key-server call and car command rests on. */
@RunWith(RobolectricTestRunner.class)
public class RequestSchemeTest {

    private static String sha256Upper(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger drops leading zero bytes, so %064X pads back to the full 64 uppercase hex
        // digits of a 32-byte digest.
        return String.format("%064X", new BigInteger(1, digest));
    }

    @Test
    public void signatureSortsKeysSkipsSignAndBlanksAndTrims() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("transationid", "T1");
        params.put("timestamp", "20240102030405");
        params.put("randomstr", "abc");
        params.put("appId", "APP");
        params.put("sign", "ignored");
        params.put("phone", " 13800000000 ");
        params.put("body", "  ");
        // Expected input: keys in ascending order (appId, phone, randomstr, timestamp,
        // transationid), with sign and the blank body left out, the phone trimmed, and the secret
        // appended last as secretKey.
        String expected = sha256Upper("appId=APP&phone=13800000000&randomstr=abc&timestamp=20240102030405&transationid=T1&secretKey=KEY");
        assertEquals(expected, SignUtils.buildSignature(params, "KEY"));
    }

    @Test
    public void bodyIsAesUnderHalfTheMd5OfTheDoubledCheckCode() throws Exception {
        String checkCode = "123456";
        String plain = "{\"phone\":\"138\",\"token\": \"t\"}";
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest((checkCode + checkCode).getBytes())));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is characters 8 to 23 of the 32-digit lowercase MD5 hex: 16 ASCII characters,
        // which make a 128-bit AES key.
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5.substring(8, 24).getBytes(StandardCharsets.UTF_8), "AES"));
        StringBuilder expected = new StringBuilder();
        for (byte b : aes.doFinal(plain.getBytes(StandardCharsets.UTF_8))) {
            // Each byte becomes two uppercase hex digits followed by a space, including a trailing
            // one, which is the exact form encrypt must return.
            expected.append(String.format("%02X ", b));
        }
        String encrypted = CryptoUtils.encrypt(checkCode, plain);
        assertEquals(expected.toString(), encrypted);
        // decrypt must accept the hex without spaces and in lowercase; with the wrong check code
        // it yields null rather than throwing.
        assertEquals(plain, CryptoUtils.decrypt(checkCode, encrypted.replace(" ", "").toLowerCase()));
        assertNull(CryptoUtils.decrypt("654321", encrypted));
    }

    @Test
    public void hexOfABindNumberWithLettersDecodes() throws Exception {
        assertEquals("KRBIND0002", new String(BleVehicleManager.hexToBytes("4B5242494E4430303032"), "US-ASCII"));
    }

    @Test
    public void theTimeCodeHasTwoHexDigitsForEachField() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // a zone in which it is now 03:05, an early hour and a minute below 16
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Offset in milliseconds from UTC to a zone whose clock reads 03:05. For example, at
            // 22:40 UTC it is (185 - 1360) * 60000, or minus 19 h 35 min. Hour and minute both
            // below 16 make the zero padding of each field visible.
            int offset = ((3 * 60 + 5) - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE))) * 60000;
            TimeZone.setDefault(new SimpleTimeZone(offset, "early"));
            Calendar now = Calendar.getInstance();
            int day = now.get(Calendar.DATE);
            // First byte: the low four bits of the day above the month number. Second byte: the
            // hour shifted left once, with the day's bit 4 as its lowest bit. Then the minute. On
            // 25 May that gives 9 << 4 | 5 = 95, 6 | 1 = 07, and 05, so the code is 950705.
            String expected = String.format("%02x%02x05", (day & 15) << 4 | (now.get(Calendar.MONTH) + 1) & 15, 3 << 1 | day >> 4);
            assertEquals(expected, ((CarStatusManager) CarStatusManager.getInstance()).currentTimeCode());
        } finally {
            // Restoring the default zone keeps the made-up zone from leaking into later tests in
            // the same JVM.
            TimeZone.setDefault(zone);
        }
    }

    private static int checksumOf(String hex) {
        int sum = 0;
        for (int i = 0; i < hex.length(); i += 2) {
            sum += (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        // Sums the bytes as signed values, keeps the low byte and inverts it: bytes 01 and 02 sum
        // to 3, giving FC. The low byte of a signed sum equals that of the unsigned sum, so
        // negative bytes do not change the result.
        return (sum & 0xFF) ^ 0xFF;
    }

    @Test
    public void commandWithoutKeysKeepsTheFrameAndAppendsItsChecksum() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing is stored under keyCount, phoneIndexNew or key for this test's application, and
        // the command must still keep the frame's first 16 hex characters.
        String command = CommandUtils.buildCommand("000000000204F2010000000000000000", context);
        String body = command.substring(0, command.length() - 2);
        assertTrue(body.startsWith("000000000204F201"));
        assertEquals(String.format("%02x", checksumOf(body)), command.substring(command.length() - 2));
    }

    @Test
    public void commandTakesTheIssuedKeyCountPhoneIndexAndTeaKey() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsUtils.putValue(context, "keyCount", "A1B2C3D4", "String");
        PrefsUtils.putValue(context, "phoneIndexNew", "2", "String");
        PrefsUtils.putValue(context, "key", "0102030405060708", "String");
        String frame = "000000000204F2010000000000000000";
        String command = CommandUtils.buildCommand(frame, context);
        // The command is exactly the frame plus two checksum characters, so the stored values
        // overwrite frame characters in place and never lengthen it.
        assertEquals(frame.length() + 2, command.length());
        // The stored keyCount replaces the frame's first 8 hex characters, and the phone index
        // lands at character index 10.
        assertTrue(command.startsWith("A1B2C3D4"));
        assertEquals('2', command.charAt(10));
        String body = command.substring(0, command.length() - 2);
        byte[] block = CommandUtils.hexToBytes(body.substring(body.length() - 16));
        TeaCipher.decrypt(block, 8, CommandUtils.hexToSignedBytes("0102030405060708"));
        // The body's last 8 bytes are TEA-encrypted. In plain form they are frame hex characters
        // 16 to 29 (bytes 8 to 14), followed by the two characters xorHexValues makes from
        // characters 14 to 29 and FF. The frame's final byte is not part of that block.
        String plainTail = frame.substring(frame.length() - 16, frame.length() - 2) + CommandUtils.xorHexValues(frame.substring(14, frame.length() - 2), "FF");
        assertArrayEquals(CommandUtils.hexToBytes(plainTail.toUpperCase()), block);
        assertEquals(String.format("%02x", checksumOf(body)), command.substring(command.length() - 2));
    }
}
