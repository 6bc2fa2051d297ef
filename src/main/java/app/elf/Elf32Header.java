/*
 * Decodes where the tables of a 32-bit ELF header sit and builds the 32-bit entry, segment and
 * section readers that depend on that. The constructor reads the program and section header
 * offsets and entry sizes from fixed header offsets through the reader. It reuses one 4-byte
 * buffer set to the file's byte order. Each read method passes this header along so the record it
 * builds can find itself from these fields.
 */
package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32Header extends ElfHeader {
    private final ElfReader reader;

    public Elf32Header(boolean bigEndian, ElfReader reader) throws IOException {
        this.bigEndian = bigEndian;

        this.reader = reader;

        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        reader.readHalf(buffer, 0x10);

        // In the 32-bit ELF header layout, 0x1c and 0x20 hold the program and section header table
        // offsets.
        programHeaderOffset = reader.readWord(buffer, 0x1c);
        sectionHeaderOffset = reader.readWord(buffer, 0x20);

        // 0x2a, 0x2c and 0x2e hold the program header entry size, program header count and section
        // header entry size.
        programHeaderEntrySize = reader.readHalf(buffer, 0x2a);
        programHeaderCount = reader.readHalf(buffer, 0x2c);

        sectionHeaderEntrySize = reader.readHalf(buffer, 0x2e);
        this.reader.readHalf(buffer, 0x30);

        this.reader.readHalf(buffer, 0x32);
    }

    @Override
    public ElfEntry readEntry(long base, int index) throws IOException {
        return new Elf32Entry(reader, this, base, index);
    }

    @Override
    public ElfSegment readSegment(long index) throws IOException {
        return new Elf32Segment(reader, this, index);
    }

    @Override
    public ElfSection readSection(int index) throws IOException {
        return new Elf32Section(reader, this, index);
    }
}
