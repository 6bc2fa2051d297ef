/*
 * Decodes where the tables of a 64-bit ELF header sit and builds the 64-bit entry, segment and
 * section readers that depend on that. The constructor reads the program and section header
 * offsets as 8-byte longs, and the entry sizes and count as halves. It reuses one 8-byte buffer
 * set to the file's byte order. Each read method passes this header so the record can find itself.
 */
package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64Header extends ElfHeader {
    private final ElfReader reader;

    public Elf64Header(boolean bigEndian, ElfReader reader) throws IOException {
        this.bigEndian = bigEndian;

        this.reader = reader;

        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        reader.readHalf(buffer, 0x10);

        // In the 64-bit layout the table offsets widen to 8 bytes, which moves them to 0x20 and
        // 0x28 and pushes the size and count fields to 0x36 onward.
        programHeaderOffset = reader.readLong(buffer, 0x20);
        sectionHeaderOffset = reader.readLong(buffer, 0x28);

        programHeaderEntrySize = reader.readHalf(buffer, 0x36);
        programHeaderCount = reader.readHalf(buffer, 0x38);

        sectionHeaderEntrySize = reader.readHalf(buffer, 0x3a);
        this.reader.readHalf(buffer, 0x3c);

        this.reader.readHalf(buffer, 0x3e);
    }

    @Override
    public ElfEntry readEntry(long base, int index) throws IOException {
        return new Elf64Entry(reader, this, base, index);
    }

    @Override
    public ElfSegment readSegment(long index) throws IOException {
        return new Elf64Segment(reader, this, index);
    }

    @Override
    public ElfSection readSection(int index) throws IOException {
        return new Elf64Section(reader, this, index);
    }
}
