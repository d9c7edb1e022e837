/*
 * Holds the shared output buffering for block codecs; each subclass supplies process, which writes
 * its output into a CodecState, and isInAlphabet. decode passes the whole input to process, calls
 * it again with length -1 to flush what remains, then copies the buffered bytes out with
 * readResults. Each decode call builds its own CodecState, so no output carries over between
 * calls.
 */
package com.dorvavel.codec;

public abstract class BaseCodec {
    protected final byte defaultPad = (byte) 61;
    protected final int lineLength;
    private final int encodedBlockSize;
    private final int lineSeparatorLength;
    private final int unencodedBlockSize;
    protected final byte pad;

    protected abstract boolean isInAlphabet(byte octet);

    protected BaseCodec(int unencodedBlockSize, int encodedBlockSize, int lineLength, int lineSeparatorLength) {
        this(unencodedBlockSize, encodedBlockSize, lineLength, lineSeparatorLength, (byte) 61);
    }

    protected BaseCodec(int unencodedBlockSize, int encodedBlockSize, int lineLength, int lineSeparatorLength, byte pad) {
        this.unencodedBlockSize = unencodedBlockSize;
        this.encodedBlockSize = encodedBlockSize;
        // Chunking needs both lengths positive; otherwise lineLength is stored as 0. For example,
        // 75 with a block size of 4 becomes 72.
        boolean useChunking = lineLength > 0 && lineSeparatorLength > 0;
        // Round the line length down to a multiple of the encoded block size
        this.lineLength = useChunking ? (lineLength / encodedBlockSize) * encodedBlockSize : 0;
        this.lineSeparatorLength = lineSeparatorLength;
        this.pad = pad;
    }

    /**
     * Counts bytes already written but not yet read, or 0 when there is no buffer.
     */
    static int availableBytes(CodecState c) {
        if (c.buffer != null) {
            return c.pos - c.readPos;
        }
        return 0;
    }

    protected int getDefaultBufferSize() {
        return 8192;
    }

    /**
     * On first use this allocates 8192 bytes and resets both positions. Later, if size more bytes
     * would not fit after pos, it doubles the array once and keeps the content and positions.
     */
    protected byte[] ensureBufferSize(int size, CodecState c) {
        if (c.buffer == null) {
            c.buffer = new byte[getDefaultBufferSize()];
            c.readPos = 0;
            c.pos = 0;
        } else if (c.buffer.length < c.pos + size) {
            byte[] b = new byte[(c.buffer.length << 1)];
            System.arraycopy(c.buffer, 0, b, 0, c.buffer.length);
            c.buffer = b;
        }
        return c.buffer;
    }

    /**
     * Copies at most bAvail pending bytes and drops the buffer once it is drained; after that the
     * method returns -1 if eof is set, otherwise 0.
     */
    final int readResults(byte[] b, int bPos, int bAvail, CodecState c) {
        if (c.buffer != null) {
            int len = Math.min(availableBytes(c), bAvail);
            System.arraycopy(c.buffer, c.readPos, b, bPos, len);
            c.readPos += len;
            if (c.readPos >= c.pos) {
                c.buffer = null;
            }
            return len;
        } else if (c.eof) {
            return -1;
        } else {
            return 0;
        }
    }

    abstract void process(byte[] input, int inPos, int inAvail, CodecState c);

    public byte[] decode(byte[] data) {
        if (data != null && data.length != 0) {
            CodecState c = new CodecState();
            process(data, 0, data.length, c);
            // A negative length signals the end of the input
            process(data, 0, -1, c);
            // readPos is still 0 at this point, so pos equals the total output length, and no
            // buffer at all gives an empty array.
            byte[] decodedData = new byte[c.pos];
            readResults(decodedData, 0, decodedData.length, c);
            data = decodedData;
        }
        return data;
    }

    /**
     * A null array gives false; otherwise it returns true at the first byte that is the pad or in
     * the alphabet.
     */
    protected boolean containsAlphabetOrPad(byte[] arrayOctet) {
        if (arrayOctet == null) {
            return false;
        }
        for (byte element : arrayOctet) {
            if (this.pad == element || isInAlphabet(element)) {
                return true;
            }
        }
        return false;
    }
}
