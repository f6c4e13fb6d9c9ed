package app.io;

import java.io.BufferedInputStream;
import java.io.IOException;

public final class SeekableByteOrderedInputStream extends ByteOrderedInputStream {
    /**
     * Creates a new stream to read data from the provided byte array.
     *
     * @param buf the byte array to read data from
     */
    public SeekableByteOrderedInputStream(byte[] buf) {
        super(buf);
        // The mark uses the largest limit so seekTo can reset back here however much has been read
        // since.
        this.seekableIn.mark(Integer.MAX_VALUE);
    }

    /**
     * Creates a new stream to read data from the provided
     * BufferedInputStream, which must support mark/reset.
     *
     * @param in the InputStream to read data from
     */
    public SeekableByteOrderedInputStream(BufferedInputStream in) {
        super(in);
        if (!in.markSupported())
            throw new IllegalArgumentException("Cannot create SeekableByteOrderedDataInputStream with stream that does not support mark/reset");
        this.seekableIn.mark(Integer.MAX_VALUE);
    }

    /**
     * Provides random-access for the underlying stream.
     * Seeking backwards resets the stream to its mark at the beginning
     * and skips forward from there.
     *
     * @param offsetInStream the offset to seek to
     * @throws IOException if resetting or skipping the stream fails
     */
    public void seekTo(long offsetInStream) throws IOException {
        long offset = offsetInStream;
        // A backward seek resets and keeps the absolute offset. A forward seek keeps only the
        // distance: at 100, a target of 40 stays 40 after reset, and 150 becomes 50.
        if (this.currentOffset > offset) {
            // Reset returns to the mark, so the tracked offset restarts at 0.
            this.currentOffset = 0;
            this.seekableIn.reset();
        } else offset -= this.currentOffset;

        skipTo((int) offset);
    }
}
