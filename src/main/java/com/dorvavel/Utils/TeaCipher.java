/*
 * Scrambles a byte array in place with TEA-style rounds that treat each byte as one word, and
 * formats bytes as spaced hex text; decrypt reverses encrypt for the same length and key, and
 * CommandUtils.buildCommand uses encrypt with bytesToHex on an 8-byte block.
 */
package com.dorvavel.Utils;

public class TeaCipher {
    // Tea加解密
    public static int delta = 0x9e3779b9;
    public static int sum;
    public static byte[] keyOne = { 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00 };
    public static byte[] keyTwo = { 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00 };

      /**
       * Each byte becomes "0x" plus two digits, space-separated and uppercased: {0x1f, 0x0a} gives
       * "0X1F 0X0A".
       */
      public static String bytesToHex(byte[] bytes) {
          StringBuilder stringBuilder = new StringBuilder("");
          for (int i = 0; i < bytes.length; i++) {
              String hv;
              if (Integer.toHexString(bytes[i] & 0xFF).length() == 1) {
                  hv = ("0x0" + Integer.toHexString(bytes[i] & 0xFF)).toString();
              } else {
                  hv = ("0x" + Integer.toHexString(bytes[i] & 0xFF)).toString();
              }
              if (hv.length() == 1) {
                  hv = "0" + hv;
              }
              stringBuilder.append(hv).append(" ");
          }
          return stringBuilder.toString().toUpperCase().trim();
      }
    // 加密数据：数据，数据长度，密钥
    public static void encrypt(byte[] arr, int len, byte[] k) {
        // Runs q = 6 + 52/len rounds, 12 for len 8; len must be at least 1 because arr[len - 1] is
        // read first, and len 1 changes nothing since n is 0.
        int n = len - 1;
        int z = arr[n] & 0xFF, y = arr[0] & 0xFF, sum = 0, e;
        int DELTA = delta;
        int q = 6 + 52 / (n + 1);
        if (n > 0) {
            while (q-- > 0) {

                sum += DELTA;
                // (p & 3) ^ e always lies in 0 to 3, so only the first four key bytes are read and
                // k needs at least four.
                e = (sum >> 2) & 3;
                for (int p = 0; p < n; p++) {

                    y = arr[p + 1] & 0xFF;

                    int mx = ((z >> 5) ^ (y << 2)) + ((y >> 3) ^ (z << 4))
                            ^ (sum ^ y)
                            + (k[p & 3 ^ e] ^ (z & 0xFF));
                    // The mask applies after the addition, so each byte wraps modulo 256.
                    arr[p] = (byte) (mx + (int) arr[p] & 0xFF);
                    z = arr[p] & 0xFF;

                }
                y = arr[0] & 0xFF;
                int mx = ((z >> 5) ^ (y << 2)) + ((y >> 3) ^ (z << 4))
                        ^ (sum ^ y)
                        + (k[n & 3 ^ e] ^ (z & 0xFF));

                arr[n] = (byte) (mx + (int) arr[n] & 0xFF);
                z = arr[n] & 0xFF;
            }
        }
    }

    // 解密数据：数据，数据长度，密钥
    public static void decrypt(byte[] arr, int len, byte[] k) {
        // Starts sum at q * DELTA and runs the rounds backwards; DELTA is odd, so sum first
        // returns to 0 after exactly q rounds despite int overflow.
        int n = len - 1;
        int z = arr[n] & 0xFF, y = arr[0] & 0xFF, sum = 0, e;
        int DELTA = delta;
        int q = 6 + 52 / (n + 1);

        sum = q * DELTA;

        if (n > 0) {
            while (sum != 0) {
                e = (sum >> 2) & 3;
                for (int p = n; p > 0; p--) {

                    z = arr[p - 1] & 0xFF;

                    int mx = ((z >> 5) ^ (y << 2)) + ((y >> 3) ^ (z << 4))
                            ^ (sum ^ y)
                            + (k[p & 3 ^ e] ^ (z & 0xFF));
                    arr[p] = (byte) ((int) arr[p] - mx & 0xFF);
                    y = arr[p] & 0xFF;

                }
                z = arr[n] & 0xFF;
                int mx = ((z >> 5) ^ (y << 2)) + ((y >> 3) ^ (z << 4))
                        ^ (sum ^ y)
                        + (k[0 & 3 ^ e] ^ (z & 0xFF));

                arr[0] = (byte) ((int) arr[0] - mx & 0xFF);
                y = arr[0] & 0xFF;

                sum -= DELTA;

            }
        }
    }
}
