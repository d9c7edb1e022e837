/*
 * Decodes Base64 text in chunks through process, with CodecState carrying the work between calls.
 * Every four alphabet characters shift 24 bits into bitWorkArea and emit three bytes, and a pad or
 * an end-of-input call flushes the last partial block. The static table maps each ASCII character
 * to its 6-bit value, or to -1 when it is outside the alphabet.
 */
package com.dorvavel.codec;

/**
 * Base64 decoding on BaseCodec: the standard and the URL-safe alphabet, '=' padding, characters
 * outside the alphabet skipped.
 */
public class Base64Codec extends BaseCodec {
    /**
     * Sized 123 so that the highest alphabet character, 'z' (122), is the last index.
     */
    private static final byte[] DECODE_TABLE = new byte[123];

    static {
        // -1 marks characters outside the alphabet, which isInAlphabet rejects and process skips.
        java.util.Arrays.fill(DECODE_TABLE, (byte) -1);
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < alphabet.length(); i++) {
            DECODE_TABLE[alphabet.charAt(i)] = (byte) i;
        }
        // The standard and the URL-safe characters both map to 62 and 63, so either alphabet
        // decodes.
        DECODE_TABLE['+'] = DECODE_TABLE['-'] = 62;
        DECODE_TABLE['/'] = DECODE_TABLE['_'] = 63;
    }

    public Base64Codec() {
        super(3, 4, 0, 0);
    }

    @Override
    protected boolean isInAlphabet(byte octet) {
        // Bytes are signed, so non-ASCII input is negative and fails the first test; the second
        // test keeps the lookup inside the table.
        return octet >= 0 && octet < DECODE_TABLE.length && DECODE_TABLE[octet] != -1;
    }

    @Override
    void process(byte[] input, int inPos, int inAvail, CodecState c) {
        if (c.eof) {
            return;
        }
        // A negative count is the end-of-input signal: the loop below does nothing and the last
        // block is flushed.
        if (inAvail < 0) {
            c.eof = true;
        }
        for (int i = 0; i < inAvail; i++) {
            byte[] buffer = ensureBufferSize(3, c);
            byte b = input[inPos++];
            // Input after the pad in this call is not read, and the eof flag makes every later
            // call return at once.
            if (b == pad) {
                c.eof = true;
                break;
            }
            if (isInAlphabet(b)) {
                c.modulus = (c.modulus + 1) % 4;
                // Older bits move above bit 24 and are dropped by the byte casts below. For "TWFu"
                // the values 19, 22, 5 and 46 leave 0x4D616E, which is emitted as 0x4D, 0x61,
                // 0x6E.
                c.bitWorkArea = (c.bitWorkArea << 6) + DECODE_TABLE[b];
                if (c.modulus == 0) {
                    buffer[c.pos++] = (byte) (c.bitWorkArea >> 16);
                    buffer[c.pos++] = (byte) (c.bitWorkArea >> 8);
                    buffer[c.pos++] = (byte) c.bitWorkArea;
                }
            }
        }
        // The last, incomplete block: 2 characters give 1 byte, 3 give 2.
        if (c.eof && c.modulus > 1) {
            byte[] buffer = ensureBufferSize(3, c);
            // Two characters hold 12 bits, so shifting out 4 leaves one byte: "TQ" gives 19<<6 +
            // 16 = 1232, and 1232 >> 4 = 77. Three characters hold 18 bits, and shifts of 10 and 2
            // take the top 16. A single leftover character carries only 6 bits and yields nothing.
            if (c.modulus == 2) {
                buffer[c.pos++] = (byte) (c.bitWorkArea >> 4);
            } else {
                buffer[c.pos++] = (byte) (c.bitWorkArea >> 10);
                buffer[c.pos++] = (byte) (c.bitWorkArea >> 2);
            }
        }
    }
}
