/*
 * Opens one file and reads fixed-width ELF fields at absolute offsets through positional channel
 * reads, so no read depends on or moves the channel's position. parseHeader picks the 32- or
 * 64-bit header subclass and hands it this reader. The caller closes the reader when done.
 */
package app.elf;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * Reads the fields of an ELF file at absolute offsets, in the byte order of the buffer it is
 * given.
 */
public class ElfReader implements Closeable {
    /**
     * Compared with a word read little-endian, so the constant holds the file's first four bytes
     * in reverse order.
     */
    private static final int MAGIC = 0x464C457F;

    private final FileInputStream input;
    private final FileChannel channel;

    public ElfReader(File file) throws FileNotFoundException {
        this.input = new FileInputStream(file);
        this.channel = input.getChannel();
    }

    /**
     * Checks the magic number, then reads an ELF32 or ELF64 header by the class byte, big endian
     * when the data byte is 2.
     */
    public ElfHeader parseHeader() throws IOException {
        // Eight bytes fit the widest field, readLong; a longer read would exceed the buffer's
        // capacity.
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        if (readWord(buffer, 0) != MAGIC) {
            throw new IllegalArgumentException("Invalid ELF magic");
        }

        short fileClass = readByte(buffer, 0x4);
        // Any data byte other than 2, including 1, gives little endian.
        boolean bigEndian = readByte(buffer, 0x5) == 2;
        if (fileClass == 1) {
            return new Elf32Header(bigEndian, this);
        } else if (fileClass == 2) {
            return new Elf64Header(bigEndian, this);
        }
        throw new IllegalStateException("Invalid class type " + fileClass);
    }

    long readLong(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 8);
        return buffer.getLong();
    }

    long readWord(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 4);
        // Masked to an unsigned value, so an int of -1 becomes 4294967295 rather than staying
        // negative.
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    int readHalf(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 2);
        return buffer.getShort() & 0xFFFF;
    }

    private short readByte(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 1);
        return (short) (buffer.get() & 0xFF);
    }

    private void read(ByteBuffer buffer, long offset, int length) throws IOException {
        // Position and limit are reset on each call, so one buffer serves every read and the
        // channel fills exactly length bytes.
        buffer.position(0);
        buffer.limit(length);
        long bytesRead = 0;
        while (bytesRead < length) {
            int read = channel.read(buffer, offset + bytesRead);
            // A file shorter than offset plus length fails here instead of returning a partly
            // filled buffer.
            if (read == -1) {
                throw new EOFException();
            }
            bytesRead += read;
        }
        // Rewound so the following getX call decodes from the first byte, in the buffer's byte
        // order.
        buffer.position(0);
    }

    @Override
    public void close() throws IOException {
        channel.close();
        input.close();
    }
}
