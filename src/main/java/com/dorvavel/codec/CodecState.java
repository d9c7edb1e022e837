/*
 * Mutable state that Base64Codec.process reads and updates as it goes, so two decoding runs must
 * not share one instance.
 */
package com.dorvavel.codec;

/**
 * Working state of one codec run: the output buffer with its write and read positions, the end
 * flag, and the bits gathered for the block in progress.
 */
class CodecState {
    byte[] buffer;
    int pos;
    int readPos;
    boolean eof;
    int bitWorkArea;
    int modulus;
}
